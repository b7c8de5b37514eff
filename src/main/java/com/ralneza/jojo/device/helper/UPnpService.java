/*
 * Runs UPnP device discovery as an Android service and turns matching devices into managed device
 * objects. onCreate makes this service the listener of the shared UPnP instance from UpnpManager,
 * then calls init and start on it; onDestroy calls stop and then uninit. Each added device is
 * logged and passed to deviceAdded. deviceAdded accepts three model names, announces the device by
 * broadcast, wraps it in WiFiJojoDevice or SmartJojoDevice, and registers it with
 * JojoDeviceManager only after its first status query succeeds. Removed devices are only logged.
 */
package com.ralneza.jojo.device.helper;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.velrevo.platinum.PltDevice;
import com.velrevo.platinum.UPnP;
import com.ralneza.jojo.app.util.Log;
import com.ralneza.jojo.device.IDevice;
import com.ralneza.jojo.device.JojoDeviceManager;
import com.ralneza.jojo.device.SmartJojoDevice;
import com.ralneza.jojo.device.WiFiJojoDevice;
import com.ralneza.jojo.device.model.DeviceBaseInfo;

public class UPnpService extends Service implements UPnP.UpnpDeviceListener {

	private static final int DEVICEADD = 1;
	private static final int DEVICEREMOVED = 2;

	/**
	 * Receivers must match these action strings; the come broadcast carries ip and friendname
	 * extras.
	 */
	public static final String DEVICE_COME_ACTION = "com.brinovel.jojotoy.upnpdevice.come";
	public static final String DEVICE_REMOVED_ACTION = "com.brinovel.jojotoy.upnpdevice.removed";

	private final String TAG;

	public UPnpService() {
		TAG = "upnp";
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.e("upnp", "service onCreated=============ttttttt");
		// The listener is set before start so that devices found right away are not missed.
		UpnpManager.getInstance().getUpnp().setUpnpDeviceListener(this);
		UpnpManager.getInstance().getUpnp().init();
		UpnpManager.getInstance().getUpnp().start();

	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can be started but not bound.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		UpnpManager.getInstance().getUpnp().stop();
		UpnpManager.getInstance().getUpnp().uninit();
	}

	@Override
	public void onDeviceAdded(PltDevice device) {
		String devInfo = "onDeviceAdded[\n    Dev ip:" + device.getmIp()
				+ "\n    Dev friendly name:" + device.getmFriendlyName()
				+ "\n    Dev modelName:" + device.getmModelName()
				+ "\n    Dev UUID:" + device.getmUuid() + "\n]";

		Log.e("upnp", devInfo);

		deviceAdded(device);
	}

	@Override
	public void onDeviceRemoved(PltDevice device) {
		String devInfo = "onDeviceRemoved[\n    Dev ip:" + device.getmIp()
				+ "\n    Dev friendly name:" + device.getmFriendlyName()
				+ "\n    Dev modelName:" + device.getmModelName()
				+ "\n    Dev UUID:" + device.getmUuid() + "\n]";

		Log.e("upnp", devInfo);

		deviceRemoved(device);
	}

	private void deviceAdded(PltDevice device) {
		String ip = device.getmIp();
		String name = device.getmFriendlyName();
		String modeName = device.getmModelName();

		// A null or unrecognised model name is ignored: no broadcast is sent and no device object
		// is made.
		if (modeName != null
				&& (modeName.equals("Smart JOJO-1")
						|| modeName.equals("WiiMu Media player") || modeName
							.equals("SJ-TW1"))) {
			
			Intent intent = new Intent();
			intent.putExtra("ip", ip);
			intent.putExtra("friendname", name);
			intent.setAction(DEVICE_COME_ACTION);
			// The broadcast goes out before the status check, so receivers also hear about devices
			// that may never reach JojoDeviceManager.
			sendBroadcast(intent);

			// Only one of the three accepted model names selects WiFiJojoDevice; the other two
			// become SmartJojoDevice.
			final IDevice device1 = modeName
					.equals("SJ-TW1") ? new WiFiJojoDevice(
					getApplicationContext(), device) : new SmartJojoDevice(
					getApplicationContext(), device);

			device1.addDeviceMessageListener(new DeviceMessageListenerImp() {

				@Override
				public void onDeviceStatus(int errorCode,
						DeviceBaseInfo deviceInfo) {
					// Removing itself first makes this a one-shot handler for the first status
					// reply, whether it succeeds or fails.
					device1.removeDeviceMessageListener(this);
					super.onDeviceStatus(errorCode, deviceInfo);

					// Any code other than 200 drops the device: it is neither marked online nor
					// added.
					if (errorCode == 200) {
						device1.isOnLine = true;
						JojoDeviceManager.getInstance().addDeviceItem(device1);
					}
				}

			});

			// Requested only after the listener is attached, so the reply is caught.
			device1.getDeviceStatus();
		}
	}

	private void deviceRemoved(PltDevice device) {
	}
}
