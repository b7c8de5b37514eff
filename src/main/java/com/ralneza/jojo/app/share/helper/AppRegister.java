/*
 * A broadcast receiver that, on every intent it gets, creates a WeChat API handle for the context
 * and registers the app under Constants.WEIXIN_APP_ID.
 */
package com.ralneza.jojo.app.share.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		final IWXAPI api = WXAPIFactory.createWXAPI(context, null); 
		api.registerApp(Constants.WEIXIN_APP_ID);
	}
}
