// Stand-in for the Ximalaya open SDK's SubordinatedAlbum (com.ximalaya.ting.android.opensdk.model.album):
// the album a Track belongs to (Track.getAlbum()).
package com.ximalaya.ting.android.opensdk.model.album;

public class SubordinatedAlbum {
    private long albumId;
    private String albumTitle;
    private String coverUrlMiddle;

    public long getAlbumId() {
        return albumId;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public String getCoverUrlMiddle() {
        return coverUrlMiddle;
    }
}
