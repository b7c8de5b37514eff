/*
 * Callbacks for an update cycle: checking, update found, no update, check failed, updating, failed
 * and succeeded. onHasUpdate and the three update-stage methods receive a newToyRomInfo; the other
 * three receive a String id.
 */
package com.ralneza.jojo.device.helper;

import com.ralneza.jojo.app.model.appupdate.newToyRomInfo;

public interface IUpdateListener {
    public void onCheckIngUpdate(String appid);
    public void onHasUpdate(newToyRomInfo current);
    public void onNoUpdate(String appid);
    public void onCheckUpdateFailure(String appid,int reason);
    public void onUpdating(newToyRomInfo appid);
    public void onUpdateFailure(newToyRomInfo mAppInfo);
    public void onUpdateSuccess(newToyRomInfo mAppInfo);

}
