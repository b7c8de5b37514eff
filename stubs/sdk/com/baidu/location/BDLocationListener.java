// Stand-in for the Baidu location SDK: what LocationClient tells of each fix
// (AppLanucherImageActivity's listener forwards it to V3FMHelper.setHeartbeat).
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
