package com.ralneza.jojo.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.brinovel.JoJoStory.R;

/**
 * Video page (cartoon.html?id=&title=, or an openUrl link with way "webview"). Same extras and
 * page as JojoHelpActivity (helpuri, title; the cartoon url pauses the player), which does all
 * the work; this adds what a video in the page needs: full screen for the page's player, and
 * pausing the page with the activity so the video stops.
 */
public class JojoVedioActivity extends JojoHelpActivity {
	private WebView web_view;
	/** The page's full-screen video view while it is shown, else null. */
	private View customView;
	private FrameLayout fullScreenHolder;
	private WebChromeClient.CustomViewCallback customViewCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		web_view = (WebView) findViewById(R.id.web_view_help);
		web_view.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				if (customView != null) {
					callback.onCustomViewHidden();
					return;
				}
				showFullScreen(view, callback);
			}

			@Override
			public void onHideCustomView() {
				hideFullScreen();
			}
		});
	}

	private void showFullScreen(View view, WebChromeClient.CustomViewCallback callback) {
		customView = view;
		customViewCallback = callback;
		fullScreenHolder = new FrameLayout(this);
		fullScreenHolder.setBackgroundColor(Color.BLACK);
		fullScreenHolder.addView(view, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		((ViewGroup) getWindow().getDecorView()).addView(fullScreenHolder, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	private void hideFullScreen() {
		if (customView == null)
			return;
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		((ViewGroup) getWindow().getDecorView()).removeView(fullScreenHolder);
		fullScreenHolder.removeAllViews();
		fullScreenHolder = null;
		customView = null;
		if (customViewCallback != null)
			customViewCallback.onCustomViewHidden();
		customViewCallback = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		web_view.onResume();
	}

	@Override
	protected void onPause() {
		// Stops the video's sound as well, which pauseTimers alone does not.
		web_view.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		hideFullScreen();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back first leaves full screen, then behaves as on the help page.
		if (customView != null) {
			hideFullScreen();
		} else {
			super.onBackPressed();
		}
	}
}
