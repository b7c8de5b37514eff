/*
 * After the toy should have joined the chosen WiFi, scans the devices known to JojoDeviceManager
 * every 5 s and queries each one's status by its IP, until one reports the uuid of the device
 * being configured. A 20 s timer reports con_status_upnptimeout and reposts itself while enabled,
 * so the search continues after each timeout.
 */
package com.ralneza.jojo.device.helper;

import android.content.Context;
import android.os.Handler;

import com.ralneza.jojo.app.util.Log;
import com.ralneza.jojo.device.IDevice;
import com.ralneza.jojo.device.JojoDeviceManager;
import com.ralneza.jojo.device.controller.ConfigNetworkController;
import com.ralneza.jojo.device.model.smartdevice.NetworkItem;

import java.util.Map;

public class ConToWifiObserver extends ConStatusObserverBase {

    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
	@Override
	public void run() {
	    if (enabled) {
		Log.d("Connect", "WiFi unpn search time out");
		_delegate.onStatusChanged(ConfigNetworkHelper.con_status_upnptimeout);
		handler.postDelayed(runnable, 20000);
	    }
	}
    };

    public ConToWifiObserver(Context context, IDevice device) {
	super(context, device);
    }

    @Override
    public void doStart() {
	handler.postDelayed(runnable, 20000);
	Log.d("Connect", "WiFi unpn searching...");
	_delegate.onStatusChanged(ConfigNetworkHelper.con_status_upnpwaiting);
	checkInUpnpdevices();
    }

    @Override
    public void doStop() {
	// Removes the timeout and the pending 5 s rescan. Replies already requested still arrive, but
	// they are ignored once enabled is false.
	handler.removeCallbacksAndMessages(null);
    }

    private void checkInUpnpdevices() {
	if (!enabled) {
	    return;
	}
	Map<String, IDevice> list = JojoDeviceManager.getInstance().getJojoDeviceList();
	Log.d("Connect", "WiFi found devices " + Integer.toString(list.size()));
	for (Map.Entry<String, IDevice> entry : list.entrySet()) {
	    IDevice checkdevice = entry.getValue();
	    final String deviceIP = checkdevice.device_ip;
	    Log.d("Connect", "WiFi check device info IP " + deviceIP);
	    ConfigNetworkController.getInstance().getStatus(deviceIP, new ConfigNetworkController.IGetStatusCallBack() {
		@Override
		public void onSuccess(final NetworkItem item) {
		    if (!enabled) {
			return;
		    }
		    // On a match, stop is called first, so enabled becomes false and any later replies
		    // from this round are dropped before the delegate is told.
		    if (item.getuuid().equals(mDevice.device_base_info.getUuid())) {
			stop();
			mDevice.device_base_info = item.toDeviceBaseInfo();
			_delegate.onSuccess(mDevice);
			handler.removeCallbacks(runnable);
		    } else {
			Log.d("Connect", "WiFi device " + item.getuuid() + " is not current toy " + mDevice.device_base_info.getUuid());
		    }
		}

		@Override
		public void onFailure(int errorCode) {
		}
	    }, this);
	}
	// Rescans every 5 s regardless of the replies; an empty device list just schedules the next
	// pass.
	Handler h = handler;
	h.postDelayed(new Runnable() {
	    @Override
	    public void run() {
		checkInUpnpdevices();
	    }
	}, 5000);
    }
}
