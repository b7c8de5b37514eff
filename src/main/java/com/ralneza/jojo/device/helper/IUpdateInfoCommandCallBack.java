/*
 * Update-info query result: a string status map plus a JojoOSUpdateInfo on success, an int on
 * failure.
 */
package com.ralneza.jojo.device.helper;

import com.ralneza.jojo.device.model.wifidevice.JojoOSUpdateInfo;

import java.util.Map;

public interface IUpdateInfoCommandCallBack {
    public void onSuccess(Map<String,String> status,JojoOSUpdateInfo updateInfo);
    public void onFailure(int reason);
}
