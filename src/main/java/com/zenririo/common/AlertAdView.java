/*
 * Builds the same ad layout as a plain view, to be laid over the host activity's content instead
 * of being opened as an activity. getView inflates the layout, loads the web ad URL for the
 * current orientation and decorates the bottom corners with rotated mask copies. The static view
 * field is shared with showSkipButton, which reveals the skip image after three seconds unless the
 * view has been dismissed. Tapping skip removes the last child of the host's content view and
 * clears that field.
 */
package com.zenririo.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brinovel.JoJoStory.R;
import com.zenririo.web.TinWebView;

public class AlertAdView {
	private static View view =null;
	public static View getView(Context context)
	{
		view = View.inflate(context, R.layout.ralneza_alert_ad, null);

		// Orientation value 2 is Configuration.ORIENTATION_LANDSCAPE. It is read from
		// ZenriRio.mContext, not from the passed context, and it picks the landscape or portrait
		// ad URL.
		boolean isLand = ZenriRio.mContext.getResources().getConfiguration().orientation==2;
       
		
		String weburl = ZenriRio.getAPIURL(ZenriRio.APIType.getWebAd,isLand);
		((TinWebView)view.findViewById(R.id.web)).InitSet(weburl);	
		// image skip
		view.findViewById(R.id.img_skip).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Activity mainActivity = (Activity)ZenriRio.mContext;
						ViewGroup rootView = ((ViewGroup) mainActivity.getWindow().getDecorView()
								.findViewById(android.R.id.content));
						// TinPopAD appends this view with addView, so it is the last child here.
						// Clearing the field turns a pending showSkipButton timer into a no-op.
						rootView.removeViewAt(rootView.getChildCount()-1);
						view = null;
					}
				});
		// image left_bottom
		Bitmap mask = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.mask_corner);
		Log.d("test", "-------" + mask.getWidth() + "----" + mask.getHeight());
		Matrix matrix = new Matrix();
	
		// The same matrix is reused: it is set to 270 degrees for the left corner, then replaced
		// with 180 degrees for the right corner.
		matrix.setRotate(270);

		((ImageView) view.findViewById(R.id.img_left_bottom))
				.setImageDrawable(new BitmapDrawable(
						context.getResources(), Bitmap.createBitmap(mask, 0, 0,
								mask.getWidth(), mask.getHeight(), matrix, true)));
		// image right_bottom
		matrix.setRotate(180);
		((ImageView) view.findViewById(R.id.img_right_bottom))
				.setImageDrawable(new BitmapDrawable(
						context.getResources(), Bitmap.createBitmap(mask, 0, 0,
								mask.getWidth(), mask.getHeight(), matrix, true)));
		return view;
	}
	public static void showSkipButton()
	{
		Handler myhandler = new Handler();
		myhandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The view may have been dismissed through skip during the 3000 ms wait.
				if (view == null) {
					return;
				}
				view.findViewById(R.id.img_skip)
						.setVisibility(View.VISIBLE);
			}
		}, 3000);
	}
}
