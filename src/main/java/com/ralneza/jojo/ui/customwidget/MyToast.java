package com.ralneza.jojo.ui.customwidget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Toast;

/**
 * Toast shown for a chosen number of milliseconds instead of Toast's two fixed lengths. The
 * system toast is cancelled when the time is up, or earlier by hide(). Both show() and hide()
 * may be called from any thread; the work is done on the main thread.
 */
public class MyToast {

	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	private final Context mContext;
	private final String mText;
	private final int mDuration;
	private Toast mToast;
	private volatile boolean mHidden;
	private volatile long mEnd;

	private final Runnable mShowRunnable = new Runnable() {
		@Override
		public void run() {
			if (mHidden) {
				return;
			}
			sHandler.removeCallbacks(mHideRunnable);
			mHideRunnable.run();
			long left = mEnd - SystemClock.uptimeMillis();
			// Toast's own timer must not end it before ours, so the long length covers > 2 s.
			mToast = Toast.makeText(mContext, mText,
					left > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
			mToast.show();
			// The long length ends after about 3.5 s, so a longer time shows the message again.
			if (left > 3500) {
				sHandler.postDelayed(this, 3000);
			} else {
				sHandler.postDelayed(mHideRunnable, left);
			}
		}
	};

	private final Runnable mHideRunnable = new Runnable() {
		@Override
		public void run() {
			if (mToast != null) {
				mToast.cancel();
				mToast = null;
			}
		}
	};

	private MyToast(Context context, String text, int duration) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mText = text;
		mDuration = duration;
	}

	/**
	 * @param duration how long the message stays, in milliseconds
	 */
	public static MyToast makeText(Context context, String text, int duration) {
		return new MyToast(context, text, duration);
	}

	public void show() {
		mHidden = false;
		mEnd = SystemClock.uptimeMillis() + mDuration;
		runOnMain(mShowRunnable);
	}

	/** Removes the message at once; a show() still waiting to run is dropped. */
	public void hide() {
		mHidden = true;
		sHandler.removeCallbacks(mShowRunnable);
		sHandler.removeCallbacks(mHideRunnable);
		runOnMain(mHideRunnable);
	}

	private static void runOnMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			sHandler.post(r);
		}
	}
}
