/*
 * Command callback with an untyped Object on success, so callers must cast it.
 */
package com.ralneza.jojo.device.helper;

public interface IJojoOSCommandCallBack {
    public void onSuccess(Object data);
    public void onFailure(int reason);
}
