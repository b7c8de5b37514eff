/*
 * Decides whether to lay a pop-up ad over the host activity. check resets the flags and asks the
 * server, and show marks the host as ready. If the reply arrives first, it builds the view and
 * show attaches it at once. If show comes first, the reply attaches the view only if it arrives
 * within three seconds.
 */
package com.zenririo.common;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralneza.jojo.resource.helper.V3FMHelper;

import org.json.JSONObject;

public class TinPopAD {
	private static V3FMHelper controller;
	private static boolean isShowAd = false;
	private static boolean isLoadAdOver = false;
	private static boolean isCanShow = false;
	private static boolean isInThreeSecond = true;
	private static View alertAdView = null;
	
	/**
	 * Resetting every flag lets each check start fresh and reopens the three-second window.
	 */
	public static void check() {

		Log.d("test", "TinPopAD----check");
		isShowAd = false;
		isLoadAdOver = false;
		isCanShow = false;		
		isInThreeSecond = true;
		// Value 2 means landscape, which selects the landscape variant of the ad URL.
		boolean isLand = ZenriRio.mContext.getResources().getConfiguration().orientation==2;
		if (controller == null) {
			controller = V3FMHelper.getInstance();

		}		
		controller.getContentByUrl(ZenriRio.getAPIURL(ZenriRio.APIType.IsHaveAd,isLand),new V3FMHelper.IBaseStringListener(){

			@Override
			public void onSuccess(String responseString) {
				try {
					// This is set before parsing, so a malformed or non-200 reply still counts as
					// loaded, and show then does nothing.
					isLoadAdOver = true;
					Log.d("test","check----"+responseString);
					
					JSONObject jsonObject = new JSONObject(responseString);
					if (jsonObject != null) {
						if (jsonObject.has("status")) {
							if (jsonObject.getString("status").equals("200")) {
								if (jsonObject.has("data")) {
									JSONObject dataJsonObject = jsonObject.getJSONObject("data");
									if(dataJsonObject.has("has_ad")){										
										// Only has_ad == 1 enables the ad. The view is built right
										// away, so a later show call can attach it immediately.
										isShowAd = dataJsonObject.getInt("has_ad")==1?true:false;										
										if(isShowAd)
										{
											Activity mainActivity = (Activity)ZenriRio.mContext;
											alertAdView = AlertAdView.getView(mainActivity);
											// When show has already run but the window has closed,
											// the view is built but not attached.
											if(isCanShow && isInThreeSecond)
												AlertAd();
										}										
									}
								}
							}
						}
					}
				} catch (Exception e) {					
				e.printStackTrace();
				}
			
			}

			@Override
			public void onFailure(int errorcode) {
				isShowAd = false;
			
				isLoadAdOver = true;
				
			}
			
		
			
			}, false, "");
	}
	private static void AlertAd() {		
		ViewGroup rootView = (ViewGroup) ((Activity)ZenriRio.mContext).getWindow()
				.getDecorView()
				.findViewById(android.R.id.content);
		// lp is the content view's own params object. It is set to fill both axes and then given
		// to the ad view.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)rootView.getLayoutParams();
		
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		alertAdView.setLayoutParams(lp);
		// The skip timer starts just before the view is attached, so the skip image appears about
		// three seconds after the ad.
		AlertAdView.showSkipButton();
		rootView.addView(alertAdView);	
	    // bringToFront keeps the ad above the other content. Its view is the last child, which
	    // AlertAdView's skip handler removes.
	    alertAdView.bringToFront();
	    // The content view holds it from here; the static field must not outlive the activity.
	    alertAdView = null;
			
	
	}
	public static void show() {
		isCanShow = true;
		// The ad shows now only if the server answered has_ad == 1.
		if(isLoadAdOver) // 玩广告了
		{
			if(isShowAd)
				AlertAd();			
		}
		else //还没完广告
		{
			// After 3000 ms, a reply that has not yet arrived can no longer show the ad.
			ZenriRio.getUIHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					isInThreeSecond = false;
				}
			}, 3000);
		}
				
	}
}
