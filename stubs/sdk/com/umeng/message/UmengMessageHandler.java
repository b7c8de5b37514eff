// Stand-in for the Umeng push SDK: the handler the app subclasses for incoming push messages.
// PushAgent.deliverCustomMessage / deliverNotification call it as the push service would.
package com.umeng.message;

import android.app.Notification;
import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

    /** A custom (non-notification) message arrived. The base class ignores it. */
    public void dealWithCustomMessage(Context context, UMessage msg) {
    }

    /** The notification to show for a message; null means none is shown. */
    public Notification getNotification(Context context, UMessage msg) {
        return null;
    }
}
