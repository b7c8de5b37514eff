/*
 * Toggles a container view between visible and gone based on the message code, and holds the
 * activity only weakly so that queued messages do not keep a destroyed activity alive.
 */
package com.ralneza.ar.vuforia.sdk.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.lang.ref.WeakReference;

// Shows or hides the loading dialog container on request
public final class LoadingDialogHandler extends Handler
{
    private final WeakReference<Activity> mActivity;
    public static final int SHOW_LOADING_DIALOG = 1;
    public static final int HIDE_LOADING_DIALOG = 0;
    /** Constructor setting activity context... */
    public LoadingDialogHandler(Activity activity)
    {
        mActivity = new WeakReference<>(activity);
    }
    
    /**
     * Must be assigned before any show or hide message arrives, because the handler never sets it
     * itself.
     */
    public View mLoadingDialogContainer;
    public void handleMessage(Message msg) {
        Activity imageTargets = mActivity.get();
        // Once the activity has been collected, messages are dropped silently.
        if (imageTargets == null) {
            return;
        }
        if (msg.what == SHOW_LOADING_DIALOG) {
            mLoadingDialogContainer.setVisibility(View.VISIBLE);
        } else if (msg.what == HIDE_LOADING_DIALOG) {
            mLoadingDialogContainer.setVisibility(View.GONE);
        }
    }
}
