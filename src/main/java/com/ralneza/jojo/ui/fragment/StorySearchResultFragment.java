/*
 * Runs the search for the query passed in the fragment arguments and shows the results through
 * StoryListFragment's list views. With flag "search_channel" it shows only collections, under a
 * title that names channelid. In any other mode the title bar is replaced by two radio buttons
 * that switch the list between the last fetched stories and collections. onGetData starts the
 * request, and onSuccess and both radio listeners each pass one list and null to showSuccessView.
 */
package com.ralneza.jojo.ui.fragment;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.resource.helper.FMTag;
import com.ralneza.jojo.resource.helper.V3FMHelper;
import com.ralneza.jojo.resource.model.Coll;
import com.ralneza.jojo.resource.model.SearchResult;
import com.ralneza.jojo.resource.model.Story;
import com.ralneza.jojo.ui.adapter.DialogItem;
import com.ralneza.jojo.ui.dialog.StoryMoreOperationDialog_2;
import com.brinovel.JoJoStory.R;

import java.util.ArrayList;
import java.util.List;

public class StorySearchResultFragment extends StoryListFragment {
    private String queryStr; //搜索词
    List<Story> story_list;
    private List<Coll> coll_list;

    private RadioButton rb_coll;
    private RadioButton rb_story;

    /**
     * getSearchStory makes no request when Utils.isEmpty rejects the query, so neither a result
     * nor a failure view follows.
     */
    @Override
    protected void onGetData() {


        if (getArguments() != null)
            queryStr = getArguments().getString("queryStr");

        getSearchStory(queryStr);
    }

    private void getSearchStory(String queryStr) {
        if (!Utils.isEmpty(queryStr)) {
            V3FMHelper.getInstance().search(queryStr, new V3FMHelper.IBaseListener<SearchResult>() {
                @Override
                public void onSuccess(BaseResult<SearchResult> result) {
                    // Both lists are kept in fields so the radio listeners can redraw either one
                    // later without a new request.
                    story_list = result.getData().getStory().getListData();
                    coll_list = result.getData().getColl().getListData();

                    if (flag.equals("search_channel"))
                        showSuccessView(null, coll_list);
                    else {
                        // When stories are empty but collections aren't, the collections tab is
                        // selected automatically: 0 stories and 3 collections show the
                        // collections. rb_coll and rb_story are assigned only outside channel
                        // mode, which is why only this branch touches them.
                        if ((story_list == null || story_list.size() == 0) && coll_list != null && coll_list.size() != 0) {
                            rb_coll.setChecked(true);
                        }
                        if (rb_coll.isChecked()) {
                            showSuccessView(null, coll_list);

                        } else
                            showSuccessView(story_list, null);
                    }

                }

                @Override
                public void onFailure(int errorcode) {
                    // A failure is reported under FMTag.SEARCH_ALL with the server's error code.
                    showGetDataFailed(FMTag.SEARCH_ALL, errorcode);
                }
            }, this);


        }
    }

    @Override
    protected String getErrorMsg() {
        String errorStr = null;
        // Channel mode only searches collections, so its message names albums; both messages quote
        // the query.
        if (flag.equals("search_channel")) {
            errorStr = "没有找到“" + queryStr + "”相关的专辑";
        }else
            errorStr = "没有找到“" + queryStr + "”相关的内容";

        return errorStr;
    }


    @Override
    protected void initTitleView(View containerView) {
        super.initTitleView(containerView);

        // Channel mode registers its activity with addTempActivitys and keeps the title bar.
        if (flag.equals("search_channel")) {
            JojoApplication.getInstance().addTempActivitys(getActivity());

            if (getArguments() != null) {
                setTitle("修改频道" + channelid + "绑定的专辑");
            }
        }else{
            containerView.findViewById(R.id.title).setVisibility(View.GONE);
            containerView.findViewById(R.id.rgroup).setVisibility(View.VISIBLE);
            rb_coll = (RadioButton) containerView.findViewById(R.id.rb_coll);
            rb_story = (RadioButton) containerView.findViewById(R.id.rb_story);

            rb_coll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only the button that becomes checked redraws, so a tab switch calls
                    // showSuccessView once rather than once per button.
                    if (isChecked)
                        showSuccessView(null, coll_list);
                }
            });
            rb_story.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked)
                        showSuccessView(story_list, null);
                }
            });
        }
    }

    @Override
    protected StoryMoreOperationDialog_2.DialogType getDialogType() {
        return StoryMoreOperationDialog_2.DialogType.Normal_NoColl;
    }

    @Override
    protected List<DialogItem> getPlayAllMoreDialogItems()
    {
        // The play-all menu offers three actions, in this order.
        List<DialogItem> list = new ArrayList<DialogItem>();
            list.add(new DialogItem(
                    DialogItem.DialogItemType.ADD_OMNIBUS));
            list.add(new DialogItem(
                    DialogItem.DialogItemType.CHECK_DEVICE));
            list.add(new DialogItem(
                    DialogItem.DialogItemType.DOWNLOAD_PHONE));
        return list;
    }

    @Override
    protected String getPlayAllDialogTitle()
    {
        return "搜索“"+ queryStr+"”的结果";
    }
}
