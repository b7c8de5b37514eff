// Stand-in for the Ximalaya open SDK's XmPlayListControl (com.ximalaya.ting.android.opensdk.player.service):
// only its PlayMode enum, which the app passes to XmPlayerManager.setPlayMode.
package com.ximalaya.ting.android.opensdk.player.service;

public final class XmPlayListControl {
    private XmPlayListControl() {
    }

    /**
     * How XmPlayerManager moves on when a track ends: LIST stops after the last track, LIST_LOOP
     * wraps to the first, RANDOM picks another track, SINGLE stops after the track, SINGLE_LOOP
     * repeats it.
     */
    public enum PlayMode {
        PLAY_MODEL_LIST, PLAY_MODEL_LIST_LOOP, PLAY_MODEL_RANDOM, PLAY_MODEL_SINGLE, PLAY_MODEL_SINGLE_LOOP
    }
}
