/*
 * Holds the appId and inner command of a pass-through message's src_info object. An absent key
 * leaves appId null or cmd 0, and DeviceMessage dispatches on that cmd.
 */
package com.ralneza.jojo.device.model.wifidevice;

import org.json.JSONException;
import org.json.JSONObject;

public class DevicePTMessageInfo{
    private String appId;
    private int cmd;

    public String getAppId() {
        return appId;
    }
    public void setAppId(String appId) {
        this.appId = appId;
    }
    public int getCmd() {
        return cmd;
    }
    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public DevicePTMessageInfo(JSONObject jsonObject) throws JSONException{
        if(jsonObject.has("appId")){ appId=jsonObject.getString("appId");}
        // A "cmd" that is present but not numeric makes getInt throw JSONException, so the message
        // is not built.
        if(jsonObject.has("cmd")){ cmd=jsonObject.getInt("cmd");}
    }
    }
