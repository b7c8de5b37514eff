// Stand-in for the Umeng analytics SDK: the static calls the app makes (events, timed events,
// activity resume/pause). Nothing is sent anywhere; each call is only logged.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    private MobclickAgent() {
    }

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "event " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.d(TAG, "event " + eventId + " " + label);
    }

    public static void onEventBegin(Context context, String eventId) {
        Log.d(TAG, "begin " + eventId);
    }

    public static void onEventEnd(Context context, String eventId) {
        Log.d(TAG, "end " + eventId);
    }

    public static void onResume(Context context) {
        Log.d(TAG, "resume " + (context == null ? null : context.getClass().getSimpleName()));
    }

    public static void onPause(Context context) {
        Log.d(TAG, "pause " + (context == null ? null : context.getClass().getSimpleName()));
    }
}
