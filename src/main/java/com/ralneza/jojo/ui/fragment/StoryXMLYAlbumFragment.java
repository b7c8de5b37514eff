/*
 * Shows the albums that the Ximalaya open SDK returns for one tag, named by the "tagname"
 * argument, in the list screen provided by StoryListFragment. onGetData titles the screen with the
 * tag and requests the first page. The callback maps each Album to a Coll and hands the result to
 * showSuccessView, while an SDK error goes to showGetDataFailed.
 */
package com.ralneza.jojo.ui.fragment;

import com.ralneza.jojo.resource.helper.FMTag;
import com.ralneza.jojo.resource.model.Coll;
import com.ralneza.jojo.ui.adapter.DialogItem;
import com.ralneza.jojo.ui.dialog.StoryMoreOperationDialog_2;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 喜马拉雅-按标签筛选专辑
 */
public class StoryXMLYAlbumFragment extends StoryListFragment {
    /**
     * Requests one page of albums for the tag in category "6". pageNum is sent as a decimal
     * string, so 1 becomes "1".
     */
    private void getAlbumByTag(String tagname, int pageNum) {
        // Sets the SDK's default page size to 50 before every request.
        CommonRequest.getInstanse().setDefaultPagesize(50);

        Map<String, String> map = new HashMap<String, String>();
        map.put("category_id", "6");
        map.put("tag_name", tagname);
        map.put("page", pageNum + "");
        CommonRequest.getAlbums(map, new IDataCallBack<AlbumList>() {
            @Override
            public void onSuccess(AlbumList list) {
                try {
                    final List<Album> list_album = list.getAlbums();
                    List<Coll> list_coll = new ArrayList<Coll>();
                    // A null or empty album list still reaches showSuccessView, as an empty list.
                    if (list_album != null && list_album.size() != 0) {
                        for (Album info : list_album) {
                            Coll coll = Coll.getFromXimalay(info);
                            list_coll.add(coll);
                        }
                    }
                    showSuccessView(null, list_coll);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int code, String message) {
                // Reports the SDK error code under the FMTag.EMCEE_LIST tag.
                showGetDataFailed(FMTag.EMCEE_LIST, code);
            }
        });
    }

    @Override
    protected void onGetData() {
        String tagname = getArguments().getString("tagname");
        setTitle(tagname);
        getAlbumByTag(tagname, 1);
    }

    /**
     * Returns null, so this screen supplies no play-all dialog items.
     */
    @Override
    protected List<DialogItem> getPlayAllMoreDialogItems() {
        return null;
    }

    @Override
    protected StoryMoreOperationDialog_2.DialogType getDialogType() {
        return null;
    }

    @Override
    protected String getPlayAllDialogTitle() {
        return getArguments().getString("tagname");
    }
}
