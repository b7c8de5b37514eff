/*
 * Wraps a native UPnP instance behind a long handle and a flag, so init must run before start or
 * stop, and uninit passes the handle to native cleanup and clears it. Native code reports devices
 * through the two public string callbacks, which log them, wrap them in a PltDevice and forward it
 * to the listener when one is set.
 */
package com.velrevo.platinum;

import android.util.Log;

public class UPnP {
	static {
		// Loads the native library when the class is first used, so the native methods below can
		// bind.
		System.loadLibrary("upnp-jni");
	}
	
	private final String TAG = "UPnP";
	
	// handle to the native UPnP instance
	private long cSelf = 0L;
	/**
	 * Keeps a second init from replacing, and losing, the handle already held.
	 */
	private boolean bInited = false;
	
	public UPnP() {
		bInited = false;
		cSelf = 0L;
	}
	
	public void init() {
		if(!bInited) {
			cSelf = initNative();
			bInited = true;
		}
		else {
			Log.w(TAG, "upnp server has already been inited");
		}
	}
	
	public void uninit() {
		if(bInited) {
			uninitNative(cSelf);
			cSelf = 0L;
			bInited = false;
		}
		else {
			Log.w(TAG, "upnp server has already been uninited");
		}
	}
	
	public boolean start() {
		boolean ret = false;
		
		if(bInited) {
			// The native result is discarded, so true only means init had run.
			startNative(cSelf);
			ret = true;
		}
		else {
			Log.w(TAG, "upnp server has not been inited");
		}
		
		return ret;
	}
	
	public boolean stop() {
		boolean ret = false;
		
		if(bInited) {
			stopNative(cSelf);
			ret = true;
		}
		else {
			Log.w(TAG, "upnp server has not been inited");
		}
		
		return ret;
	}
	
	private native long initNative();
	private native int startNative(long self);
	private native int stopNative(long self);
	private native int uninitNative(long self);
	
	private UpnpDeviceListener mListener;
	
	public interface UpnpDeviceListener {
		public void onDeviceAdded(PltDevice device);
		public void onDeviceRemoved(PltDevice device);
	}
	
	/**
	 * A null listener turns forwarding off; the callbacks then only log.
	 */
	public void setUpnpDeviceListener(UpnpDeviceListener listener) {
		mListener = listener;
	}
	
	// called from native code when a device appears
	public void onDeviceAdded(String uuid, String friendlyName, String modelName, String localIP) {
		Log.v(TAG,
				"onDeviceAdded, uuid=" + uuid
				+ ", friendlyName=" + friendlyName
				+ ", modelName=" + modelName
				+ ", IP=" + localIP
				);
		
		if(mListener != null) {
			mListener.onDeviceAdded(new PltDevice(uuid, friendlyName, modelName, localIP));
		}
	}
	
	// called from native code when a device disappears
	public void onDeviceRemoved(String uuid, String friendlyName, String modelName, String localIP) {
		Log.v(TAG,
				"onDeviceRemoved, uuid=" + uuid
				+ ", friendlyName=" + friendlyName
				+ ", modelName=" + modelName
				+ ", IP=" + localIP
				);
		
		if(mListener != null) {
			mListener.onDeviceRemoved(new PltDevice(uuid, friendlyName, modelName, localIP));
		}
	}
}
