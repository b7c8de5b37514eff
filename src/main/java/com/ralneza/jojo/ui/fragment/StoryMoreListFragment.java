/*
 * Fills a shared story/collection list screen with one of several feeds, chosen by the "type"
 * string in the fragment's arguments. onGetData reads that type, and getCollByType sets the screen
 * title and starts the matching load: collection lists from V3FMHelper, guess-like or hot story
 * lists, a tag list from the Ximalaya CommonRequest, or the in-memory recently-updated list from
 * MainStoryFragment. Success callbacks replace the banner header with one built from the same
 * type, then pass the data to showSuccessView. Failures go to showGetDataFailed with a tag. The
 * stored title is reused as the play-all dialog title.
 */
package com.ralneza.jojo.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.ralneza.jojo.app.JojoConfig;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.resource.helper.FMTag;
import com.ralneza.jojo.resource.helper.V3FMHelper;
import com.ralneza.jojo.resource.model.Coll;
import com.ralneza.jojo.resource.model.Story;
import com.ralneza.jojo.resource.model.StoryAndColl;
import com.ralneza.jojo.ui.adapter.DialogItem;
import com.ralneza.jojo.ui.dialog.StoryMoreOperationDialog_2;
import com.brinovel.JoJoStory.R;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.tag.TagList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoryMoreListFragment extends StoryListFragment {
    /**
     * Set once in onGetData and read later by getHeaderView, so header building depends on
     * onGetData having run first; it stays null when the fragment has no arguments.
     */
    private String type;
    String title;
    /**
     * Holds the banner currently attached to the list, so each later successful load can remove it
     * before adding a fresh one and headers never pile up.
     */
    private View headerView;
    @Override
    protected void onGetData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getString("type");
            getCollByType(type);
        }
    }
    private void getCollByType(String type){
        // Type must be non-null here, because a switch on a null String throws
        // NullPointerException. A value that matches no case sets no title and loads nothing.
        switch (type){
            case "getSerializeList":{//连载
                title="连载";
                setTitle(title);
                // The three collection cases differ only in title and the integer passed to
                // getCollList. All of them share the rsponse listener, which never adds a header.
                V3FMHelper.getInstance().getCollList(3,rsponse,this);
                break;
            }
            case "getEmceeList":{//主播
                title="主播";
                setTitle(title);
                V3FMHelper.getInstance().getCollList(4,rsponse,this);
                break;
            }
            case "guesslike":{//猜你喜欢
                title="猜你喜欢";
                setTitle(title);
                getGuesslike();
                break;
            }
            case "getThemeList":{//主题
                setTitle("主题");
                title="主题";
                V3FMHelper.getInstance().getCollList(2,rsponse,this);
                break;
            }
            case "getHotStoryList":{//热门
                title="热门单曲";
                setTitle(title);
                getHotStoryList();
                break;
            }
            case "himalaya":{//喜马拉雅
                title="喜马拉雅";
                setTitle(title);
                getChildTags();
                break;
            }
            case "lastUpdate":{//最近更新
                // This case starts no request: it turns on the "new" badges, drops any header left
                // from an earlier load, and shows the static list MainStoryFragment already holds.
                coll_adapter.setIsNeedNewTips(true);
                title="最近更新";
                setTitle(title);
                if (headerView != null){
                    removeHeader(headerView);
                }
                showSuccessView(null,MainStoryFragment.newCollList);
                break;
            }
        }
    }

    /**
     * Hands the collection list to showSuccessView in the second slot with stories null. Errors
     * are reported under the CLASSIFIED_LIST tag.
     */
    private V3FMHelper.IBaseListener<List<Coll>> rsponse = new V3FMHelper.IBaseListener<List<Coll>>() {
        @Override
        public void onSuccess(BaseResult<List<Coll>> result) {
            showSuccessView(null,result.getData());
        }
        @Override
        public void onFailure(int errorcode) {
            showGetDataFailed(FMTag.CLASSIFIED_LIST,errorcode);
        }
    };
    @Override
    protected void handleCollItemClick(Coll collItem) {
        super.handleCollItemClick(collItem);
        // After the base click handling, only the recently-updated list records which new items
        // the user has opened.
        if (getArguments()!= null && getArguments().getString("type").equals("lastUpdate")){
            if (collItem.isNew()) {
                collItem.setNew(false);
                // Appends the clicked id to the comma-joined list stored in JojoConfig. For
                // example, stored "12,15" and clicked id 20 become "12,15,20". Arrays.asList gives
                // a fixed-size view, so it is copied into an ArrayList before the add.
                String[] words = JojoConfig.getInstance().getNewCollList().split(",");
                List<String> list = Arrays.asList(words);
                List<String> list_ = new ArrayList<>();
                list_.addAll(list);
                list_.add(String.valueOf(collItem.getId()));
                StringBuffer s = new StringBuffer();
                for (int i = 0; i < list_.size(); i++) {
                    s.append(list_.get(i));
                    if (i < list_.size() - 1) {
                        s.append(",");
                    }
                }
                JojoConfig.getInstance().setNewCollList(s.toString());
            }
            // Redraws from the same static list so that the cleared new flag shows at once.
            showSuccessView(null, MainStoryFragment.newCollList);
        }
    }
    private void getGuesslike(){
        V3FMHelper.getInstance().getGuessLikeStoryList(new V3FMHelper.IBaseListener<StoryAndColl>() {
            @Override
            public void onSuccess(BaseResult<StoryAndColl> result) {
                if (headerView!=null){
                    removeHeader(headerView);
                }
                // The banner is rebuilt on every success because getHeaderView makes a new view
                // each call. For this type it is the guess-like image.
                headerView = getHeaderView();
                addHeaderView(headerView);
                // Only the story part of the combined result is shown; its collections are ignored
                // here.
                showSuccessView(result.getData().getStory(),null);
            }
            @Override
            public void onFailure(int errorcode) {
                showGetDataFailed(FMTag.TOP_STORY_LIST,errorcode);
            }
        }, this);
    }
    private void getHotStoryList(){
        // Errors here and in getGuesslike share the TOP_STORY_LIST tag.
        V3FMHelper.getInstance().getStoryList(8,new V3FMHelper.IBaseListener<List<Story>>() {
            @Override
            public void onSuccess(BaseResult<List<Story>> result) {
                if (headerView!=null){
                    removeHeader(headerView);
                }
                headerView = getHeaderView();
                addHeaderView(headerView);
                showSuccessView(result.getData(),null);
            }
            @Override
            public void onFailure(int errorcode) {
                showGetDataFailed(FMTag.TOP_STORY_LIST,errorcode);
            }
        },this);
    }
    private void getChildTags(){
        Map<String, String> map = new HashMap<>();
        // Requests tags for category 6 of type 0 from the Ximalaya open SDK. The result callback
        // goes through IDataCallBack, not V3FMHelper's listener.
        map.put("category_id", "6");
        map.put("type", "0");
        CommonRequest.getTags(map, new IDataCallBack<TagList>() {
            @Override
            public void onSuccess(TagList tagList) {
                // Any exception while swapping the header or showing tags is caught and printed,
                // so the list stays as it was.
                try {
                    if (headerView!=null){
                        removeHeader(headerView);
                    }
                    headerView = getHeaderView();
                    addHeaderView(headerView);
                    // Uses the single-argument showSuccessView overload, which takes the tag list.
                    showSuccessView(tagList.getTagList());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(int errorCode, String message) {
                showGetDataFailed(FMTag.CLASSIFIED_LIST,errorCode);
            }
        });
    }
    /**
     * Returns null for the three collection types and for an empty or unmatched type. Only the
     * himalaya, hot-list and guess-like types get an image banner.
     */
    private View getHeaderView(){
        View headerView =null;
        if (!Utils.isEmpty(type)) {
            switch (type) {
                case "getEmceeList":
                case "getSerializeList":
                case "getThemeList": {
                    headerView = null;
                    break;
                }
                case "himalaya": {//喜马拉雅
                    final ImageView view_xm = new ImageView(getActivity());
                    // Unlike the other banners, this one takes its height from its content rather
                    // than from getBannerHeight.
                    AbsListView.LayoutParams lp_xm = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                    view_xm.setLayoutParams(lp_xm);
                    view_xm.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    view_xm.setImageResource(R.drawable.pic_album_ximalaya);
                    view_xm.setBackgroundColor(0xFFFF4E50);
                    headerView = view_xm;
                    break;
                }
                case "getHotStoryList": {//热门单曲
                    final ImageView view_hot = new ImageView(getActivity());
                    AbsListView.LayoutParams lp_hot = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getBannerHeight());
                    view_hot.setLayoutParams(lp_hot);
                    view_hot.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    view_hot.setImageResource(R.drawable.pic_album_hotsingle);
                    view_hot.setBackgroundColor(0xFFFF7473);
                    headerView = view_hot;
                    break;
                }
                case "guesslike": {//猜你喜欢
                    final ImageView view_guess = new ImageView(getActivity());
                    AbsListView.LayoutParams lp_guess = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getBannerHeight());
                    view_guess.setLayoutParams(lp_guess);
                    view_guess.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    view_guess.setImageResource(R.drawable.pic_album_guesslike);
                    view_guess.setBackgroundColor(0xFFD6F7D8);

                    headerView = view_guess;
                    break;
                }
            }
        }
        return headerView;
    }
    private int getBannerHeight(){
        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        // Keeps a 640:260 width-to-height ratio. For example, a 1080 px wide display gives
        // 1080*260/640 = 438, since integer division drops the .75. Multiplying first keeps
        // precision that dividing first would lose.
        int hight = width*260/640;
        return hight;
    }

    @Override
    protected List<DialogItem> getPlayAllMoreDialogItems() {
        List<DialogItem> list = new ArrayList<>();
        list.add(new DialogItem(DialogItem.DialogItemType.ADD_OMNIBUS));
        list.add(new DialogItem(DialogItem.DialogItemType.CHECK_DEVICE));
        list.add(new DialogItem(DialogItem.DialogItemType.DOWNLOAD_PHONE));
        return list;
    }

    @Override
    protected StoryMoreOperationDialog_2.DialogType getDialogType() {
        // Fixes the story operation dialog to the Normal_NoColl variant for every feed type.
        return StoryMoreOperationDialog_2.DialogType.Normal_NoColl;
    }

    @Override
    protected String getPlayAllDialogTitle() {
        // Returns null when onGetData never ran or the type matched no case.
        return this.title;
    }
}
