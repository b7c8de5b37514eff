// Stand-in for the Ximalaya open SDK's AlbumList (com.ximalaya.ting.android.opensdk.model.album):
// one page of albums, the answer of CommonRequest.getAlbums.
package com.ximalaya.ting.android.opensdk.model.album;

import java.util.ArrayList;
import java.util.List;

public class AlbumList {
    private List<Album> albums = new ArrayList<>();

    /** Never null; empty past the last page or for an unknown category/tag. */
    public List<Album> getAlbums() {
        return albums;
    }
}
