// Stand-in for the Ximalaya open SDK's TrackList (com.ximalaya.ting.android.opensdk.model.track):
// one page of an album's tracks, the answer of CommonRequest.getTracks.
package com.ximalaya.ting.android.opensdk.model.track;

import java.util.ArrayList;
import java.util.List;

public class TrackList {
    private List<Track> tracks = new ArrayList<>();

    /** Never null; empty past the last page or for an unknown album. */
    public List<Track> getTracks() {
        return tracks;
    }
}
