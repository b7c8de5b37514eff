// Stand-in for the Ximalaya open SDK's Track (com.ximalaya.ting.android.opensdk.model.track):
// one track of the catalogue (stubs/sdk/ximalaya-catalogue.json) as CommonRequest.getTracks answers it.
package com.ximalaya.ting.android.opensdk.model.track;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum;

public class Track extends PlayableModel {
    private String trackTitle;
    private String coverUrlSmall;
    private String coverUrlMiddle;
    private String coverUrlLarge;
    private String downloadedSaveFilePath;
    private int downloadCount;
    private int favoriteCount;
    private long playCount;
    /** Length in seconds. */
    private int duration;
    private String playUrl64M4a;
    private String playUrl64;
    private String playUrl32;
    private String playUrl24M4a;
    private SubordinatedAlbum album;

    public String getTrackTitle() {
        return trackTitle;
    }

    public String getCoverUrlSmall() {
        return coverUrlSmall;
    }

    public String getCoverUrlMiddle() {
        return coverUrlMiddle;
    }

    public String getCoverUrlLarge() {
        return coverUrlLarge;
    }

    /** Always null here: the stand-in downloads nothing. */
    public String getDownloadedSaveFilePath() {
        return downloadedSaveFilePath;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public long getPlayCount() {
        return playCount;
    }

    /** Length in seconds. */
    public int getDuration() {
        return duration;
    }

    public String getPlayUrl64M4a() {
        return playUrl64M4a;
    }

    public String getPlayUrl64() {
        return playUrl64;
    }

    public String getPlayUrl32() {
        return playUrl32;
    }

    public String getPlayUrl24M4a() {
        return playUrl24M4a;
    }

    public SubordinatedAlbum getAlbum() {
        return album;
    }
}
