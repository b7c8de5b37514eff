/*
 * Runs toy network setup as a process-wide singleton. It finds the toy while the phone is on the
 * toy's access point, fetches the toy's AP list, sends the chosen network and password, then
 * watches connectivity changes to follow the toy until it reports in. The toy's uuid and SSID, the
 * chosen SSID and the device object are kept in fields set by the status and connect calls and
 * read later by the connectivity receiver and the observers. Only one observer is active at a
 * time; switchObserver replaces it when the phone's network changes.
 */
package com.ralneza.jojo.device.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.util.Log;
import com.ralneza.jojo.base.WadBaseUrl;
import com.ralneza.jojo.device.IDevice;
import com.ralneza.jojo.device.SmartJojoDevice;
import com.ralneza.jojo.device.controller.ConfigNetworkController;
import com.ralneza.jojo.device.model.smartdevice.ApScanData;
import com.ralneza.jojo.device.model.smartdevice.ApScanItem;
import com.ralneza.jojo.device.model.smartdevice.NetworkItem;

import java.util.List;

public class ConfigNetworkHelper {


    /**
     * Status codes the observers pass to IChkToyConnectCallBack.onStatusChanged.
     */
    public static final int con_status_success = 0;
    public static final int con_status_waiting = 1;
    public static final int con_status_timeout = 2;
    public static final int con_status_checkingAP = 3;
    public static final int con_status_pswerror = 4;
    public static final int con_status_conerror = 5;
    public static final int con_status_upnpwaiting = 6;
    public static final int con_status_upnptimeout = 7;
    public static final int con_status_wrongwifi = 8;

    /**
     * Condition code for switchObserver. It is compared against con_to_ap, con_to_wifi and
     * con_to_other, not against the status codes above.
     */
    public static final int con_nonet = 4;

    private static ConfigNetworkHelper _instance = null;

    /**
     * The observer for the network the phone is on now. switchObserver replaces it and
     * stopChkToyConnect clears it.
     */
    private ConStatusObserverBase observer = null;

    /**
     * Creates the singleton on first use. The constructor reads
     * JojoApplication.currentApplication, which must already be set.
     */
    public static ConfigNetworkHelper getInstance() {
	if (_instance != null) {
	    return _instance;
	} else {
	    _instance = new ConfigNetworkHelper();
	    return _instance;
	}
    }

    private Context context;

    private ConfigNetworkController controller;

    /**
     * The AP list fetched most recently from the toy; it is set to null when a new fetch starts.
     */
    private List<ApScanItem> apList;

    /**
     * Device built once startCheckConToToy finds the toy. The observers receive it, so it is still
     * null if observing starts before that.
     */
    private IDevice mdevice;

    private BroadcastReceiver connectionReceiver = null;

    /**
     * Guards the startCheckConToToy loop: every reply and posted retry checks it, so clearing it
     * ends the loop.
     */
    private boolean checkingConToToy = false;
    /** Holds the retries and failure checks of startCheckConToToy, so stopCheckConToToy drops them. */
    private final Handler conToToyHandler = new Handler(Looper.getMainLooper());
    private boolean checkingToyConnect = false;

    public static final int con_to_ap = 0;
    public static final int con_to_wifi = 1;
    public static final int con_to_other = 2;

    private String toyUuid;

    // -1: not yet connected to the toy, 1: connected to the toy
    private int connectStatus= -1;

    public String getSsidToConnect() {
	return ssidToConnect;
    }

    public String getToySsid() {
	return toySsid;
    }

    public void setToySsid(String toySsid) {
	this.toySsid = toySsid;
    }

    private String toySsid;
    private String ssidToConnect;

    private boolean isStopConn = false;

    private static String firmware_flag = "JOJO";

    private ConfigNetworkHelper () {
	context = JojoApplication.currentApplication;
	controller = ConfigNetworkController.getInstance();
    }

    public interface IGetTempToyInfoCallBack {
	void onSuccess(final NetworkItem item);

	void onFailure(int errorCode);
    }

    /**
     * Queries the status of the toy at the given IP and forwards the reply unchanged, storing
     * nothing.
     */
    public void getToyInfo_Temp(String ip, final IGetTempToyInfoCallBack callBack, Object owner) {
	controller.getStatus(ip, new ConfigNetworkController.IGetStatusCallBack() {
	    @Override
	    public void onSuccess(NetworkItem item) {
		callBack.onSuccess(item);
	    }

	    @Override
	    public void onFailure(int errorCode) {
		callBack.onFailure(errorCode);
	    }
	}, owner);
    }

    /**
     * Same as getToyInfo_Temp, but calls the controller's status query without an IP.
     */
    public void getToyInfo_onetime(final IGetTempToyInfoCallBack callBack, Object owner) {
	controller.getStatus(new ConfigNetworkController.IGetStatusCallBack() {
	    @Override
	    public void onSuccess(NetworkItem item) {
		callBack.onSuccess(item);
	    }

	    @Override
	    public void onFailure(int errorCode) {
		callBack.onFailure(errorCode);
	    }
	}, owner);
    }

    public interface ICheckConToToyCallBack {
	void onConnectToToy(final NetworkItem item);

	void onFailConnectToToy();
    }


    /**
     * Polls the toy's status until the hardware string starts with JOJO. A match builds the
     * SmartJojoDevice at WadBaseUrl.DeviceIP, stores the uuid and SSID, and sets connectStatus to
     * 1. A non-matching reply or a failure retries after 2 s. Each failure also posts its own 10 s
     * check that calls onFailConnectToToy if no match has been seen yet. For example, failed
     * replies at about 0, 2 and 4 s leave checks due at about 10, 12 and 14 s. stopCheckConToToy
     * ends the loop.
     */
    public void startCheckConToToy(final Object owner, final ICheckConToToyCallBack callBack) {

	checkingConToToy = true;
	connectStatus = -1;
	controller.getStatus(new ConfigNetworkController.IGetStatusCallBack() {
	    @Override
	    public void onSuccess(NetworkItem item) {
		if (checkingConToToy == true) {
		    String firmware = item.gethardware();
		    if (firmware.startsWith(firmware_flag)) {
			mdevice = new SmartJojoDevice(context, WadBaseUrl.DeviceIP);
			mdevice.device_base_info = item.toDeviceBaseInfo();
			toyUuid = item.getuuid();
			toySsid = item.getssid();
			connectStatus = 1;
			callBack.onConnectToToy(item);
		    } else {
			Handler h = conToToyHandler;
			h.postDelayed(new Runnable() {
			    @Override
			    public void run() {
				connectStatus = -1;
				if (checkingConToToy) {
				    startCheckConToToy(owner, callBack);
				}
			    }
			}, 2000);
		    }
		}
	    }

	    @Override
	    public void onFailure(int errorCode) {
		if (checkingConToToy == true) {
		    Handler h = conToToyHandler;
		    h.postDelayed(new Runnable() {
			@Override
			public void run() {
			    if(checkingConToToy && connectStatus == -1){
				callBack.onFailConnectToToy();
			    }
			}
		    }, 10000);
		    h.postDelayed(new Runnable() {
			@Override
			public void run() {
			    if (checkingConToToy) {
				startCheckConToToy(owner, callBack);
			    }
			}
		    }, 2000);
		}
	    }
	}, owner);
    }

    /**
     * Clearing the flag makes replies still in flight do nothing, and removing the handler's
     * callbacks drops every pending retry and failure check.
     */
    public void stopCheckConToToy() {
	checkingConToToy = false;
	conToToyHandler.removeCallbacksAndMessages(null);
    }

    public interface IGetToyAPListCallBack {
	void onSuccess(final List<ApScanItem> list);

	void onFailure(int errorCode);
    }

    /**
     * Fetches the list of APs the toy can see; toyversion is passed to the controller unchanged.
     * On success, apList is replaced before the callback runs.
     */
    public void getToyAPList(int toyversion, final Object owner, final IGetToyAPListCallBack callBack) {
	apList = null;
	controller.getApList(toyversion, new ConfigNetworkController.IGetApListCallBack() {
	    @Override
	    public void onSuccess(ApScanData data) {
			apList = data.getaplist();
			callBack.onSuccess(apList);
		    }

	    @Override
	    public void onFailure(int errorCode) {
		callBack.onFailure(errorCode);
	    }
	}, owner);
    }

    public interface IGetToyEssidCallBack {
	void onSuccess(NetworkItem item);

	void onFailure(int errorCode);
    }

    /**
     * Reads the toy's status and stores its uuid and SSID. The connectivity receiver later
     * compares the phone's current SSID with toySsid.
     */
    public void getToyEssid(final Object owner, final IGetToyEssidCallBack callBack) {
	controller.getStatus(new ConfigNetworkController.IGetStatusCallBack() {
	    @Override
	    public void onSuccess(NetworkItem data) {
			data.getessid();
			toyUuid = data.getuuid();
			toySsid = data.getssid();
			callBack.onSuccess(data);
		    }

	    @Override
	    public void onFailure(int errorCode) {
		callBack.onFailure(errorCode);
	    }
	}, owner);
    }

    public interface ICommCallBack {
	void onSuccess(final String data);

	void onFailure(int errorCode);
    }

    /**
     * Records the chosen SSID first, so the connectivity receiver can tell when the phone has
     * joined it. The status query runs alongside the connect request to refresh the uuid and toy
     * SSID; its failure is ignored, and the connect result does not wait for it.
     */
    public void connectTo(final Object owner, ApScanItem item, String password, final ICommCallBack callback) {
	ssidToConnect = item.getssid();
	controller.getStatus(new ConfigNetworkController.IGetStatusCallBack() {
	    @Override
	    public void onSuccess(NetworkItem item) {
		toyUuid = item.getuuid();
		toySsid = item.getssid();
	    }

	    @Override
	    public void onFailure(int errorCode) {

	    }
	}, owner);
	Log.e("", "ssid:"+item.getssid()+"==channel:"+item.getchannel()+"==auth"+item.getauth()+"==encry:"+item.getencry()+"==password:***"+"==extch:"+item.getextch()+"============vvvvvvvvvv");
	controller.connectTo(item.getssid(), item.getchannel(),
		item.getauth(), item.getencry(), password, item.getextch(), owner, new ConfigNetworkController.ICommCallBack() {
                    @Override
                    public void onSuccess(String data) {
        if (callback != null) {
            callback.onSuccess(data);
        }
                    }
                    @Override
                    public void onFailure(int errorCode) {
        if (callback != null) {
            callback.onFailure(errorCode);
        }
                    }
		});
    }

    public interface IChkToyConnectCallBack {
	void onSuccess(final IDevice device);

	void onStatusChanged(int status);
    }

    /**
     * Starts watching connectivity. Any earlier watch is stopped first, so only one receiver is
     * ever registered, and then the current state is evaluated once directly. Each evaluation
     * turns the network state into a condition for switchObserver. stopChkToyConnect must be
     * called to unregister the receiver.
     */
    public void startChkToyConnect(final Object owner, final IChkToyConnectCallBack callBack) {
	if (checkingToyConnect) {
	    stopChkToyConnect();
	}
	checkingToyConnect = true;
	connectionReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context receivedContext, Intent intent) {
		if (!checkingToyConnect) {
		    return ;
		}
		String action = intent.getAction();
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
		    if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
			switchObserver(con_nonet, callBack);
		    } else {
			ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// Only a connected WiFi network is matched by SSID. Any other case selects the
			// no-network observer.
			if (networkInfo != null && networkInfo.isConnected()) {
			    Log.d("Connect", "toy ssid is: " + toySsid + ", connect to: " +  ssidToConnect);
			    WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			    String name = wifiInfo.getSSID();
			    Log.d ("Connect", "current ssid is: " + name);
			    // WifiInfo.getSSID wraps a UTF-8 name in double quotes, so the quotes are stripped
			    // before comparing. toySsid is tested first, so if it equals ssidToConnect, the AP
			    // observer is chosen.
			    name = name.replace("\"", "");
			    if (name.equals(toySsid)) {
			    	switchObserver(con_to_ap, callBack);
			    } else if (name.equals(ssidToConnect)){
			    	switchObserver(con_to_wifi, callBack);
			    } else {
			    	switchObserver(con_to_other, callBack);
			    }
			} else {
			    switchObserver(con_nonet, callBack);
			}
		    }
		}
	    }
	};
	IntentFilter intentFilter = new IntentFilter();
	intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
	context.registerReceiver(connectionReceiver, intentFilter);
	ConnectivityManager connectivityManager = (ConnectivityManager) context
		.getSystemService(Context.CONNECTIVITY_SERVICE);
	if (connectivityManager != null) {
	    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
	    // The first test uses the active network, and WiFi is then looked up separately. An active
	    // mobile network with WiFi down therefore selects the no-network observer.
	    if (networkInfo != null && networkInfo.isConnected()
		    && networkInfo.isAvailable()) {
		networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (networkInfo != null && networkInfo.isConnected()) {
		    WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		    String name = wifiInfo.getSSID();
		    name = name.replace("\"", "");
		    if (name.equals(toySsid)) {
			switchObserver(con_to_ap, callBack);
		    } else if (name.equals(ssidToConnect)) {
			switchObserver(con_to_wifi, callBack);
		    } else {
			switchObserver(con_to_other, callBack);
		    }
		} else {
		    switchObserver(con_nonet, callBack);
		}
	    } else {
		switchObserver(con_nonet, callBack);
	    }
	}

    }

    /**
     * Can be called when not watching: the receiver is unregistered and the observer stopped only
     * if they exist, and both fields end up null.
     */
    public void stopChkToyConnect() {
	checkingToyConnect = false;
	if (connectionReceiver != null) {
	    context.unregisterReceiver(connectionReceiver);
	    connectionReceiver = null;
	}
	if (observer != null) {
	    observer.stop();
	}
	observer = null;
    }

    /**
     * If the current observer already has the wanted type, it is kept and start is called again,
     * which does nothing while it is enabled. Otherwise the old observer is stopped, and a new one
     * gets the callback and starts. For example, two broadcasts in a row for the chosen SSID
     * create one ConToWifiObserver and leave its polling untouched. Unknown conditions fall back
     * to the no-network observer.
     */
    private void switchObserver(int condition, final IChkToyConnectCallBack callBack) {
	switch (condition) {
	    case con_to_ap:
		if (!(observer instanceof ConToAPObserver)) {
		    Log.d("Connect", "switch to AP");
		    if (observer != null) {
			observer.stop();
		    }
		    observer = new ConToAPObserver(context, mdevice);
		    observer.setDelegate(callBack);
		}
		observer.start();
		break;
	    case con_to_wifi:
		if (!(observer instanceof ConToWifiObserver)) {
		    Log.d("Connect", "switch to wifi");
		    if (observer != null) {
			observer.stop();
		    }
		    observer = new ConToWifiObserver(context, mdevice);
		    observer.setDelegate(callBack);
		}
		observer.start();
		break;
	    case con_to_other:
		if (!(observer instanceof ConToOtherObserver)) {
		    Log.d("Connect", "switch to other");
		    if (observer != null) {
			observer.stop();
		    }
		    observer = new ConToOtherObserver(context, mdevice);
		    observer.setDelegate(callBack);
		}
		observer.start();
		break;
	    case con_nonet:
		if (!(observer instanceof NoNetworkObserver)) {
		    Log.d("Connect", "switch to no net");
		    if (observer != null) {
			observer.stop();
		    }
		    observer = new NoNetworkObserver(context, mdevice);
		    observer.setDelegate(callBack);
		}
		observer.start();
		break;
	    default:
		if (!(observer instanceof NoNetworkObserver)) {
		    Log.d("Connect", "switch to no net");
		    if (observer != null) {
			observer.stop();
		    }
		    observer = new NoNetworkObserver(context, mdevice);
		    observer.setDelegate(callBack);
		}
		observer.start();
		break;
	}
    }

    /**
     * The flag is only stored and returned here; nothing in this class reads it.
     */
    public boolean isStopConn() {
	return isStopConn;
    }

    public void setStopConn(boolean isStopConn) {
	this.isStopConn = isStopConn;
    }

    public void cancelRequestByTag(Object object) {
	controller.cancelRequestByTag(object);
    }
}
