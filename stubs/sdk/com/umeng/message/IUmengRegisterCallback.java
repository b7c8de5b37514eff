// Stand-in for the Umeng push SDK: the callback given to PushAgent.enable, told the device's
// registration id (see PushAgent.register).
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onRegistered(String registrationId);
}
