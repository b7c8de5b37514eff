// Stand-in for the Ximalaya open SDK's Album (com.ximalaya.ting.android.opensdk.model.album):
// one album of the catalogue (stubs/sdk/ximalaya-catalogue.json) as CommonRequest.getAlbums answers it.
package com.ximalaya.ting.android.opensdk.model.album;

public class Album {
    private long id;
    private String albumTitle;
    private String albumIntro;
    private String coverUrlMiddle;
    private long includeTrackCount;
    private long playCount;

    public long getId() {
        return id;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public String getAlbumIntro() {
        return albumIntro;
    }

    public String getCoverUrlMiddle() {
        return coverUrlMiddle;
    }

    /** Number of tracks the album holds in the catalogue. */
    public long getIncludeTrackCount() {
        return includeTrackCount;
    }

    public long getPlayCount() {
        return playCount;
    }
}
