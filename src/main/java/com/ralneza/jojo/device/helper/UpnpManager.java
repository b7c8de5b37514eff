/*
 * Holds the single UPnP instance that UPnpService configures, starts and stops; getInstance
 * creates the holder on its first call and returns it afterwards.
 */
package com.ralneza.jojo.device.helper;

import com.velrevo.platinum.UPnP;

public class UpnpManager {

	private UPnP upnp = new UPnP();

	public UPnP getUpnp() {
		return upnp;
	}

	public void setUpnp(UPnP upnp) {
		this.upnp = upnp;
	}

	private UpnpManager() {

	}

	private static UpnpManager _instance;

	public static UpnpManager getInstance() {
		if (_instance != null) {
			return _instance;
		} else {
			_instance = new UpnpManager();
			return _instance;
		}
	}

}
