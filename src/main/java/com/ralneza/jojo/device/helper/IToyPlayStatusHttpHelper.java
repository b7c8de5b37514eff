/*
 * Base class for checking a device's play status. It holds the device, its Handler, the last
 * DevicePlayStatus and a list of onPlayStatusListener observers. Subclasses decide how checking
 * starts and stops.
 */
package com.ralneza.jojo.device.helper;

import android.os.Handler;

import com.ralneza.jojo.device.IDevice;
import com.ralneza.jojo.device.model.DevicePlayStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * 类名: IToyPlayStatusHttpHelper.java
 * 类描述：获取聚聚博士播放状态<br>
 */
public abstract class IToyPlayStatusHttpHelper {
    protected Handler mHandler;
    /**
     * A plain ArrayList with no locking and no duplicate check. Adding a listener twice stores it
     * twice, and removeListener removes only the first occurrence.
     */
    protected List<onPlayStatusListener> listener_list = new ArrayList<onPlayStatusListener>();
    protected IDevice mJojoDevice;
    protected DevicePlayStatus _playstatus;

    public IToyPlayStatusHttpHelper(IDevice JojoDevice) {
        this.mJojoDevice = JojoDevice;
        // The Handler is read once, here, so later changes to the device's handler are not seen. A
        // null device throws NullPointerException.
        this.mHandler = mJojoDevice.getHandler();
    }

    public abstract void startCheckPlayStatus();

    public abstract void stopCheckPlayStatus();

    public void addListener(onPlayStatusListener _onPlayStatus) {
        this.listener_list.add(_onPlayStatus);
    }

    public void addListenerList(List<onPlayStatusListener> _onPlayStatus) {
        this.listener_list.addAll(_onPlayStatus);
    }

    public void removeListener(onPlayStatusListener _onPlayStatus) {
        this.listener_list.remove(_onPlayStatus);
    }


    public void clearListener() {
        this.listener_list.clear();
    }


    /**
     * Returns the live list, not a copy, so any change a caller makes alters this helper's
     * listeners directly.
     */
    public List<onPlayStatusListener> getListener() {
        return listener_list;
    }


}
