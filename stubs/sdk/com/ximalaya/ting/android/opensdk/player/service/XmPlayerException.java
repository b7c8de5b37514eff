// Stand-in for the Ximalaya open SDK's XmPlayerException (com.ximalaya.ting.android.opensdk.player.service):
// what XmPlayerManager hands to IXmPlayerStatusListener.onError when a track cannot be played.
package com.ximalaya.ting.android.opensdk.player.service;

public class XmPlayerException extends Exception {
    public XmPlayerException(String message) {
        super(message);
    }

    public XmPlayerException(String message, Throwable cause) {
        super(message, cause);
    }
}
