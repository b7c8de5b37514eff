/*
 * Keeps UPnP discovery and the shared device list in step with Wi-Fi. When the radio turns off or
 * the network leaves the connected state, UPnP stops, every known device is marked offline, and
 * devices whose base-info flag is -1 are removed. When the radio is enabled or the network
 * connects, UPnP starts again.
 */
package com.ralneza.jojo.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;

import com.ralneza.jojo.app.util.Log;
import com.ralneza.jojo.device.IDevice;
import com.ralneza.jojo.device.JojoDeviceManager;
import com.ralneza.jojo.device.helper.UpnpManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConnectionChangeReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
      Log.e("UPNP", "wifi changed");
      int wifistate =
          intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
      if (wifistate == WifiManager.WIFI_STATE_DISABLED) {
        Log.e("UPNP", "wifi disable");
        UpnpManager.getInstance().getUpnp().stop();
        Log.e("UPNP", "upnp stop");
        // Devices are collected first and removed after the loop, so the map is never modified
        // while it is being iterated.
        List<IDevice> tempDeviceList = new ArrayList<IDevice>();
        for (Map.Entry<String, IDevice> entry : JojoDeviceManager.getInstance().getJojoDeviceList()
            .entrySet()) {
          IDevice device = entry.getValue();
          device.isOnLine = false;
          // Only flag -1 devices leave the list, while all others stay but are marked offline.
          if (device.device_base_info.getFlag() == -1) {
            tempDeviceList.add(device);
          }
        }
        for (IDevice item : tempDeviceList) {
          JojoDeviceManager.getInstance().removeDeviceItem(item);
        }
      } else if (wifistate == WifiManager.WIFI_STATE_ENABLED) {
        Log.e("UPNP", "upnp start");
        UpnpManager.getInstance().getUpnp().start();// wifi连接上后，咱们搜索设备
      }
    }

    if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
      Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
      if (null != parcelableExtra) {
        NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
        NetworkInfo.State state = networkInfo.getState();
        // Any state other than CONNECTED, including CONNECTING, counts as disconnected and
        // triggers the teardown below.
        boolean isConnected = state == NetworkInfo.State.CONNECTED;// 当然，这边可以更精确的确定状态
        Log.e("UPNP", "isConnected" + isConnected);
        if (isConnected) {
          Log.e("UPNP", "upnp start22");
          UpnpManager.getInstance().getUpnp().start();
        } else {
          Log.e("UPNP", "wifi disable22");
          UpnpManager.getInstance().getUpnp().stop();
          // This is the same teardown as the Wi-Fi-disabled branch.
          List<IDevice> tempDeviceList = new ArrayList<IDevice>();
          for (Map.Entry<String, IDevice> entry : JojoDeviceManager.getInstance().getJojoDeviceList()
              .entrySet()) {
            IDevice device = entry.getValue();
            device.isOnLine = false;
            if (device.device_base_info.getFlag() == -1) {
              tempDeviceList.add(device);
            }
          }
          for (IDevice item : tempDeviceList) {
            JojoDeviceManager.getInstance().removeDeviceItem(item);
          }
          Log.e("UPNP", "upnp stop22");
        }
      }
    }

  }

}
