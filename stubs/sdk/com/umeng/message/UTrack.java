// Stand-in for the Umeng push SDK's message tracking (JojoApplication reports clicks and
// dismissals through it). It only logs; nothing is sent anywhere.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class UTrack {
    private static UTrack instance;

    private UTrack() {
    }

    public static synchronized UTrack getInstance(Context context) {
        if (instance == null) {
            instance = new UTrack();
        }
        return instance;
    }

    public void trackMsgClick(UMessage msg) {
        Log.d("UTrack", "click: " + (msg == null ? null : msg.title));
    }

    public void trackMsgDismissed(UMessage msg) {
        Log.d("UTrack", "dismissed: " + (msg == null ? null : msg.title));
    }
}
