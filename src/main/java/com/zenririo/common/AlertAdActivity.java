/*
 * Shows a full-window, translucent, untitled ad screen built from the alert-ad layout. onCreate
 * sets the theme and window feature before setContentView and creates a static web view. It then
 * decorates the two bottom corners with rotated copies of one mask bitmap and reveals the skip
 * image after three seconds. Tapping that image finishes the activity, and onDestroy clears the
 * static web view only when it was created with this activity as its context.
 */
package com.zenririo.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.brinovel.JoJoStory.R;
import com.zenririo.web.TinWebView;

public class AlertAdActivity extends Activity {
	private static TinWebView s_webview;
	public static void preWeb(Context context)
	{
		//preload web
		s_webview = new TinWebView(context);
		s_webview.setVerticalScrollBarEnabled(false);
        s_webview.setHorizontalScrollBarEnabled(false);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		Log.d("test","AlertAdActivity---onConfigurationChanged");
	}
	@Override
	protected void onDestroy() {
		// The context check keeps a web view made by another preWeb call from being dropped, and
		// clearing it stops the static field from holding on to this finished activity.
		if (s_webview != null && s_webview.getContext() == this) {
			s_webview = null;
		}
		super.onDestroy();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//set theme
		this.setTheme(android.R.style.Theme_Translucent);
		
		// requestFeature has to run before setContentView, because the platform throws once
		// content has been added.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);// no title

		Log.d("test","TinPopAD----AlertAd222");
		
		//setContentView
		this.setContentView(R.layout.ralneza_alert_ad);
		
		preWeb(this);
		//image skip
		findViewById(R.id.img_skip).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		//image left_bottom
		Bitmap mask = BitmapFactory.decodeResource(getResources(), R.drawable.mask_corner);
		Log.d("test","-------"+mask.getWidth()+"----"+mask.getHeight());
				Matrix matrix = new Matrix();
				// setRotate replaces the matrix rather than adding to it. The left corner
				// therefore gets a 270-degree copy, and the right corner later gets a 180-degree
				// copy. Each is a fresh filtered bitmap of the same mask.
				matrix.setRotate(270);
				
		((ImageView)findViewById(R.id.img_left_bottom)).setImageDrawable(new BitmapDrawable(getResources(),
				Bitmap.createBitmap(mask, 0, 0, mask.getWidth(), mask.getHeight(),
						matrix, true)));
		//image right_bottom
		matrix.setRotate(180);
		((ImageView)findViewById(R.id.img_right_bottom)).setImageDrawable(new BitmapDrawable(getResources(),
				Bitmap.createBitmap(mask, 0, 0, mask.getWidth(), mask.getHeight(),
						matrix, true)));
		//handler
		Handler myhandler = new Handler();
		// The handler belongs to the UI thread that runs onCreate, so the skip image becomes
		// visible 3000 ms later on that thread.
		myhandler.postDelayed(new Runnable() {			
			@Override
			public void run() {
				findViewById(R.id.img_skip).setVisibility(View.VISIBLE);				
			}
		}, 3000);
		
		
	}
}
