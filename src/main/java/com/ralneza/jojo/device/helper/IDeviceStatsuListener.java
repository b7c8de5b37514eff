/*
 * Four callbacks with no arguments that report changes in the device connection state.
 */
package com.ralneza.jojo.device.helper;

/**
 * @ClassName: IDeviceStatsuListener
 * @Description:设备连接状态
 */
public interface IDeviceStatsuListener {
    public void onConnected();

    public void onReConnnected();

    public void onBroken();

    public void onDie();

}
