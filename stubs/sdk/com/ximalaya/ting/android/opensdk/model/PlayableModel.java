// Stand-in for the Ximalaya open SDK's PlayableModel (com.ximalaya.ting.android.opensdk.model):
// base of what the player plays (Track extends it), written from the app's callers only.
package com.ximalaya.ting.android.opensdk.model;

public class PlayableModel {
    private long dataId;

    /** Id of the track in the catalogue. */
    public long getDataId() {
        return dataId;
    }
}
