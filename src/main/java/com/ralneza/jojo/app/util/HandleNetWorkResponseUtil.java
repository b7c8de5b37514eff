package com.ralneza.jojo.app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

/**
 * 网络请求错误的提示：Toast 或 对话框。Both may be called from any thread; the UI work is
 * posted to the main thread.
 */
public class HandleNetWorkResponseUtil
{
	/** The error dialog now showing, so that a burst of failures opens only one. */
	private static AlertDialog currentDialog;

	private HandleNetWorkResponseUtil()
	{
	}

	// 以Toast提示错误信息；空信息不提示
	public static void handlerErrorByToast(final Context context, final String msg)
	{
		if (context == null || msg == null || msg.length() == 0)
			return;
		runOnMain(new Runnable()
		{
			@Override
			public void run()
			{
				Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
				Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Shows msg in a dialog with an ok and a cancel button; each button closes the dialog and then
	 * calls its listener (either may be null) with the button view. A context that is not a live
	 * Activity cannot hold a dialog, so msg is shown as a toast instead. While one such dialog is
	 * showing, further calls are ignored.
	 */
	public static void handlerErrorByDialog(final Context context, final String msg, final String ok,
			final String cancel, final View.OnClickListener okListener, final View.OnClickListener cancelListener)
	{
		if (context == null)
			return;
		runOnMain(new Runnable()
		{
			@Override
			public void run()
			{
				if (!(context instanceof Activity) || ((Activity) context).isFinishing())
				{
					handlerErrorByToast(context, msg);
					return;
				}
				if (currentDialog != null && currentDialog.isShowing())
					return;
				final AlertDialog[] holder = new AlertDialog[1];
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage(msg);
				builder.setCancelable(true);
				builder.setPositiveButton(ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if (okListener != null)
							okListener.onClick(holder[0].getButton(which));
					}
				});
				builder.setNegativeButton(cancel, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if (cancelListener != null)
							cancelListener.onClick(holder[0].getButton(which));
					}
				});
				AlertDialog dialog = builder.create();
				holder[0] = dialog;
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface d)
					{
						if (currentDialog == d)
							currentDialog = null;
					}
				});
				currentDialog = dialog;
				dialog.show();
			}
		});
	}

	private static void runOnMain(Runnable r)
	{
		if (Looper.myLooper() == Looper.getMainLooper())
			r.run();
		else
			new Handler(Looper.getMainLooper()).post(r);
	}
}
