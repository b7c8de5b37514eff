/*
 * Base for the connection-status observers. start runs doStart once and does nothing more until
 * stop is called; stop always clears the flag and runs doStop. Subclasses report through the
 * delegate, so setDelegate must come before start.
 */
package com.ralneza.jojo.device.helper;

import android.content.Context;

import com.ralneza.jojo.device.IDevice;

public class ConStatusObserverBase {

    protected boolean enabled = false;
    protected Context context;
    protected IDevice mDevice;

    protected ConfigNetworkHelper.IChkToyConnectCallBack _delegate;

    public ConStatusObserverBase (Context context, IDevice device) {
	this.context = context;
	mDevice = device;
    }

    public void setDelegate(ConfigNetworkHelper.IChkToyConnectCallBack delegate) {
	_delegate = delegate;
    }

    public void start() {
	if (!enabled) {
	    enabled = true;
	    doStart();
	}
    }

    protected void doStart() {
    }

    public void stop() {
	enabled = false;
	doStop();
    }

    protected void doStop() {

    }
}
