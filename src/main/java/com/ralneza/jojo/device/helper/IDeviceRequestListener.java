/*
 * Generic callback: data of type T on success, an int code on failure.
 */
package com.ralneza.jojo.device.helper;

public interface IDeviceRequestListener<T> {


    public void onSuccess(T data);
    public void onFailure(int code);

}
