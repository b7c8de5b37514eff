/*
 * Sends Wi-Fi credentials to a device by calling Cooee.send in a tight loop on a background
 * thread, and makes sure HttpServerHelper has an EasyLink URL. startConncet stores the time,
 * starts the thread if it has never run, and restarts the HTTP server when no URL is set.
 * stopConnector ends the loop by clearing mDone and mThread, then stops the server.
 */
package com.ralneza.jojo.device.helper;

import android.content.Context;

import com.broadcom.cooee.Cooee;

public class WIFIJOJOEasylinkConnectorImp implements IEasyLinkConnector {

	private volatile Thread mThread;
	private String ssid;
	int mLocalIp;
	private Context mContext;
	private String mPassword;
	private long mTime;
	private String url;

	public WIFIJOJOEasylinkConnectorImp(Context context, String ssid,
			String pincode, int localIp) {
		mContext = context;
		mPassword = pincode;
		this.ssid = ssid;
		mLocalIp = localIp;
		Cooee.SetPacketInterval(20);
		mThread = new Thread(this);
	}

	volatile boolean mDone = true;

	@Override
	public void run() {
		// Sends continuously, with no pause between calls, until mDone is cleared or this thread is replaced.
		while (mDone && Thread.currentThread() == mThread) {
			try {

				String usr_data = "akID=" + mTime;
				byte[] test = { 14 };
				String sep = new String(test);

				// Each payload is the password, then a one-byte separator, then akID= followed by
				// the time given to startConncet.
				String buf = mPassword + sep + usr_data;
				Cooee.send(ssid, buf, mLocalIp);

			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
	}

	@Override
	public void startConncet(long time) {
		mTime = time;
		mDone = true;
		if (mThread == null) {
			mThread = new Thread(this);

		}

		// A started thread can't be restarted, so after stopConnector nulls mThread a fresh one is
		// created above; with a null ssid no thread is started.
		if (ssid != null && mThread.getState() == Thread.State.NEW)
			mThread.start();

		url = HttpServerHelper.getInstance().getUrl_EasyLink();
		if (url == null || url.isEmpty()) {
			HttpServerHelper.getInstance().stopHttpServer();
			HttpServerHelper.getInstance().startHttpServer();
			url = HttpServerHelper.getInstance().getUrl_EasyLink();
		}
	}

	@Override
	public void stopConnector() {
		mDone = false;
		mThread = null;
		HttpServerHelper.getInstance().stopHttpServer();
	}
}
