/*
 * Used when the phone is on a network that is neither the toy's nor the chosen one. Starting it
 * only reports con_status_wrongwifi, with no polling.
 */
package com.ralneza.jojo.device.helper;

import android.content.Context;

import com.ralneza.jojo.device.IDevice;

public class ConToOtherObserver extends ConStatusObserverBase {

    public ConToOtherObserver(Context context, IDevice device) {
	super(context, device);
    }

    @Override
    public void doStart() {
	_delegate.onStatusChanged(ConfigNetworkHelper.con_status_wrongwifi);
    }
}
