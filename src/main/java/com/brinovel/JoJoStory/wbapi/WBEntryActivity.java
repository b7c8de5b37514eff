/*
 * Relays the result of a Weibo share back into the app. onCreate builds the share API and passes
 * it the launching intent, and onNewIntent passes any later intent the same way. The SDK then
 * calls onResponse, which shows a toast for the result code and closes the activity.
 */
package com.brinovel.JoJoStory.wbapi;

import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.ui.fragment.BaseActivity;

/**
 * 微博客户端接口的回调页Activity，实现了IWeiboHandler.Response, 该类的onResponse(BaseResponse baseResp)
 * 方法会被调用。
 */
public class WBEntryActivity extends BaseActivity implements IWeiboHandler.Response {

	/** 通过 WeiboShareSDK.createWeiboAPI(Context, String) 获取的IWeiboShareAPI实例 */
	private IWeiboShareAPI mWeiboShareAPI;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 1. 通过 WeiboShareSDK.createWeiboAPI(Context, String)
		// 获取IWeiboShareAPI实例
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this,
				"YOUR_WEIBO_APP_KEY");
	    // Registration only happens when the Weibo client is installed, but the response is
	    // handled either way.
	    if(mWeiboShareAPI.isWeiboAppInstalled())
	    {
	    	// 2. 注册第三方应用到微博客户端中
			mWeiboShareAPI.registerApp();
	    }
		// 3. 处理从微博客户端返回的请求参数
		mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		weiboHelper.getWeiboShareAPI().handleWeiboResponse(intent,
					this);
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// 0: success, 1: cancelled, 2: failed
		switch (baseResp.errCode) {
		case 0:
			JojoApplication.getInstance().showToast("分享成功");
			break;
		case 1:
			JojoApplication.getInstance().showToast("取消分享");
			break;
		case 2:
			JojoApplication.getInstance().showToast("分享失败");
			break;
		}
		// Codes other than 0, 1 and 2 show no toast, but the activity still closes.
		this.finish();
	}

}
