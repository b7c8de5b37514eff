/*
 * Command callback: a string-to-string map on success, an int on failure.
 */
package com.ralneza.jojo.device.helper;

import java.util.Map;

public interface IMapCommandCallBack {
    public void onSuccess(Map<String, String> map);
    public void onFailure(int reason);
}
