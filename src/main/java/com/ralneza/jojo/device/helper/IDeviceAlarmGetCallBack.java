/*
 * Reports an alarm query: a DeviceAlarmModel on success, an int error code on failure.
 */
package com.ralneza.jojo.device.helper;

import com.ralneza.jojo.device.model.DeviceAlarmModel;

public interface IDeviceAlarmGetCallBack {
    public void onSuccess(DeviceAlarmModel deviceAlarm);

    public void onFailure(int errorcode);
}
