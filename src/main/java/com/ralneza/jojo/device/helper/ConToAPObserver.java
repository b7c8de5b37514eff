/*
 * While the phone is on the toy's access point, queries the toy's WLAN connection state and
 * re-queries every 2 s while it is still in progress. It reports success, a password error, or a
 * connection error when 20 s pass without a result. The enabled flag from the base class gates
 * every callback, so replies that arrive after stop are ignored.
 */
package com.ralneza.jojo.device.helper;

import android.content.Context;
import android.os.Handler;

import com.ralneza.jojo.app.util.Log;
import com.ralneza.jojo.device.IDevice;
import com.ralneza.jojo.device.controller.ConfigNetworkController;

public class ConToAPObserver extends ConStatusObserverBase {

    /**
     * The timeout runnable and every poll retry are posted on this handler, so doStop removes them
     * all and a later start() runs a single polling loop.
     */
    private Handler handler = new Handler();
    /**
     * Fires on timeout and reports con_status_conerror. It does not reschedule itself.
     */
    private Runnable runnable = new Runnable() {
	@Override
	public void run() {
	    if (enabled) {
		Log.d("Connect", "AP connect time out");
		_delegate.onStatusChanged(ConfigNetworkHelper.con_status_conerror);
	    }
	}
    };

    public ConToAPObserver (Context context, IDevice device) {
	super(context, device);
    }

    @Override
    public void doStart() {
	Log.d("Connect", "AP start check");
	_delegate.onStatusChanged(ConfigNetworkHelper.con_status_checkingAP);
	handler.postDelayed(runnable, 20000);
	questStatus();
    }

    @Override
    public void doStop() {
	handler.removeCallbacksAndMessages(null);
	// questStatus passes this observer as the request owner, so this call cancels any reply still
	// in flight.
	ConfigNetworkController.getInstance().cancelRequest(this);
    }

    private void questStatus() {
	if (!enabled) {
	    return;
	}
	ConfigNetworkController.getInstance().getwlanConStatus(new ConfigNetworkController.IGetwlanConStatusCallBack() {
	    @Override
	    public void onSuccess(String data) {
		if (!enabled) {
		    return;
		}
		// OK and PAIRFAIL end the polling: they remove the timeout and schedule no further query.
		if (data.equals("OK")) {
		    handler.removeCallbacks(runnable);
		    Log.d("Connect", "AP connect success");
		    _delegate.onSuccess(mDevice);
		} else if (data.equals("PAIRFAIL")) {
		    handler.removeCallbacks(runnable);
		    Log.d("Connect", "AP password error");
		    _delegate.onStatusChanged(ConfigNetworkHelper.con_status_pswerror);
		} else if (data.equals("PROCESS")){
		    Log.d("Connect", "AP connecting...");
		    Handler h = handler;
		    h.postDelayed(new Runnable() {
			@Override
			public void run() {
			    questStatus();
			}
		    }, 2000);
		} else {
		    // An unknown reply keeps polling and also queues another 20 s timeout alongside the
		    // one already pending.
		    Handler h = handler;
		    h.postDelayed(new Runnable() {
			@Override
			public void run() {
			    questStatus();
			}
		    }, 2000);
		    handler.postDelayed(runnable, 20000);
		}
	    }

	    @Override
	    public void onFailure(int errorCode) {
		if (!enabled) {
		    return;
		}
		// A failed query is not retried. It only adds another 20 s timeout, which then reports the
		// connection error.
		handler.postDelayed(runnable, 20000);
	    }
	}, this);
    }

}
