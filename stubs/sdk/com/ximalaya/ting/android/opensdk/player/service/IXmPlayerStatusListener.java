// Stand-in for the Ximalaya open SDK's IXmPlayerStatusListener (com.ximalaya.ting.android.opensdk.player.service):
// the events XmPlayerManager sends on the main thread; the method set is the one the app implements.
package com.ximalaya.ting.android.opensdk.player.service;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;

public interface IXmPlayerStatusListener {
    void onPlayStart();

    void onPlayPause();

    void onPlayStop();

    void onSoundPlayComplete();

    void onSoundPrepared();

    /** lastModel is null when nothing was current before. */
    void onSoundSwitch(PlayableModel lastModel, PlayableModel curModel);

    void onBufferingStart();

    void onBufferingStop();

    /** percent of the current track buffered, 0-100. */
    void onBufferProgress(int percent);

    /** Both in milliseconds; sent about once a second while playing. */
    void onPlayProgress(int currPos, int duration);

    /** The answer is not acted on: the player stays in its error state. */
    boolean onError(XmPlayerException exception);
}
