/*
 * Returns a DeviceBaseInfo on success or an int reason on failure.
 */
package com.ralneza.jojo.device.helper;

import com.ralneza.jojo.device.model.DeviceBaseInfo;

public interface IGetToyStatusCallBack {
    public void onSuccess(DeviceBaseInfo _deviceInfo);
    public void onFailure(int reason);
}
