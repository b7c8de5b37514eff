/*
 * On start, reports status 1 to the delegate at once and schedules status 2 for 20 seconds later;
 * stopping first cancels that pending report.
 */
package com.ralneza.jojo.device.helper;

import android.content.Context;
import android.os.Handler;

import com.ralneza.jojo.device.IDevice;

public class NoNetworkObserver extends ConStatusObserverBase {
	private Handler handler = new Handler();
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// The delayed report is dropped if enabled is false when the timer fires.
			if (enabled) {
				_delegate.onStatusChanged(2);
			}
		}
	};

	public NoNetworkObserver(Context context, IDevice jojoDevice) {
		super(context, jojoDevice);
	}

	@Override
	public void doStart() {
		handler.postDelayed(runnable, 20000);
		_delegate.onStatusChanged(1);
	}

	@Override
	public void doStop() {
		handler.removeCallbacks(runnable);
	}

}
