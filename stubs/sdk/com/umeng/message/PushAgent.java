// Stand-in for the Umeng push SDK's entry point, as JojoApplication uses it. There is no push
// service: the agent keeps the handlers and the register callback the app gives it, and a test's
// own call (register, deliverCustomMessage, deliverNotification, clickNotification) hands them a
// registration id or a message the way the push service would.
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class PushAgent {
    private static PushAgent instance;

    private Context context;
    private boolean debugMode;
    private UmengMessageHandler messageHandler;
    private UmengNotificationClickHandler clickHandler;
    private IUmengRegisterCallback registerCallback;
    private int notificationId;

    private PushAgent() {
    }

    /** The one agent; it keeps the latest context given (its application context). */
    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        Context app = context.getApplicationContext();
        instance.context = app != null ? app : context;
        return instance;
    }

    public void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    public void onAppStart() {
        if (debugMode) {
            Log.d("PushAgent", "onAppStart");
        }
    }

    /** Keeps the callback; it hears of a registration id only through register(String). */
    public void enable(IUmengRegisterCallback callback) {
        registerCallback = callback;
    }

    // ---- calls a test makes in place of the push service ----

    /** Tells the callback given to enable() that the device registered with this id. */
    public void register(String registrationId) {
        if (registerCallback != null) {
            registerCallback.onRegistered(registrationId);
        }
    }

    /** Hands a custom message to the registered message handler. */
    public void deliverCustomMessage(UMessage msg) {
        if (messageHandler != null) {
            messageHandler.dealWithCustomMessage(context, msg);
        }
    }

    /**
     * Asks the registered message handler for the message's notification and, when it gives one,
     * posts it with NotificationManager. Returns that notification (or null).
     */
    public Notification deliverNotification(UMessage msg) {
        if (messageHandler == null) {
            return null;
        }
        Notification n = messageHandler.getNotification(context, msg);
        if (n != null) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify("umeng", ++notificationId, n);
        }
        return n;
    }

    /** Hands a tapped notification's message to the registered click handler. */
    public void clickNotification(UMessage msg) {
        if (clickHandler != null) {
            clickHandler.launchApp(context, msg);
        }
    }
}
