/*
 * Lists every story marked downloaded in the local story table, most recent download first, inside
 * the list screen that StoryListFragment provides. onGetData sets the title and runs the query.
 * The play-all "more" menu adds DELETE_ALL; after confirmation, a background task deletes each
 * listed story's cache file, removes it from StoryListManager's downloaded records and rewrites
 * its table row with isDownloaded false. The list is then queried again on the main thread.
 */
package com.ralneza.jojo.ui.fragment;

import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.clouds.resource.bean.DB_Story;
import com.ralneza.jojo.clouds.resource.dao.DB_StoryDao;
import com.ralneza.jojo.resource.helper.StoryListManager;
import com.ralneza.jojo.resource.model.Story;
import com.ralneza.jojo.ui.adapter.DialogItem;
import com.ralneza.jojo.ui.dialog.FamilySettingDialog;
import com.ralneza.jojo.ui.dialog.LoadingDialog;
import com.ralneza.jojo.ui.dialog.StoryMoreOperationDialog_2;
import com.brinovel.JoJoStory.R;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StoryDownLoadFragment extends StoryListFragment {

    @Override
    protected void onGetData() {
        setTitle("已下载的内容");
        getHistoryStory();
    }

    /**
     * 获取数据，并显示
     */
    private void getHistoryStory() {

        // 查询已下载的故事，并按下载时间倒序排列
        QueryBuilder<DB_Story> qb_story = JojoApplication.mStoryDao.queryBuilder();
        // Rows with IsDownloaded true, ordered by Date_download descending; rows downloaded at
        // times 100 and 200 come out as 200 then 100.
        qb_story.where(DB_StoryDao.Properties.IsDownloaded.eq(true)).orderDesc(DB_StoryDao.Properties.Date_download);
        List<DB_Story> list_story_db = qb_story.list();
        List<Story> story_list = new ArrayList<>();
        for (DB_Story story_db : list_story_db) {
            story_list.add(Story.getFromStoryDB(story_db));
        }
        final List<Story> finalStoryList = story_list;
        // The converted list is passed even when empty, and getErrorMsg supplies this screen's
        // empty-state text.
        showSuccessView(finalStoryList, null);
    }


    @Override
    protected List<DialogItem> getPlayAllMoreDialogItems() {
        List<DialogItem> list = new ArrayList<>();
        list.add(new DialogItem(DialogItem.DialogItemType.ADD_OMNIBUS));
        list.add(new DialogItem(DialogItem.DialogItemType.CHECK_DEVICE));
        list.add(new DialogItem(DialogItem.DialogItemType.DELETE_ALL));
        return list;
    }

    @Override
    protected String getErrorMsg() {
        return "你还没有下载任何内容哦";
    }

    @Override
    protected void handlePlayAllMoreDialogItemClick(DialogItem item) {
        // The base class handles its own item types first; this override adds only DELETE_ALL.
        super.handlePlayAllMoreDialogItemClick(item);
        switch (item.getType()) {
            case DELETE_ALL:
                FamilySettingDialog suerDialog_ = null;
                suerDialog_ = new FamilySettingDialog(getActivity());
                suerDialog_ = new FamilySettingDialog(getActivity(), "是否要删除全部下载？", null);
                // Neither back nor an outside touch closes the dialog, so the user must press one
                // of its two buttons.
                suerDialog_.setCancelable(false);
                suerDialog_.setCanceledOnTouchOutside(false);
                suerDialog_.setCancelBtn("取消", Color.parseColor("#FF999999"),
                        R.drawable.v2_diag_btn_cancel, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                            }
                        });
                suerDialog_.setOkBtn("确定", Color.parseColor("#FFFFFFFF"),
                        R.drawable.v2_diag_btn_yes, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Deletion starts only from the confirm button; the cancel
                                // listener does nothing.
                                deleteAll();
                            }
                        });
                suerDialog_.show();
                break;
            default:
                break;
        }
    }

    private void deleteAll() {
        // Shown before the background work and dismissed in onPostExecute, which runs on the main
        // thread.
        final LoadingDialog dialog = LoadingDialog.createDialog(getActivity());
        dialog.show();
        // 删除所有的story需要在子线程中删除缓存文件
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Iterates the inherited storyList, meaning the rows currently shown, not a fresh
                // query.
                for (Story story : storyList) {
                    // 必须先删除文件，要不删除数据库后，找不到路径
                    if (story != null && !Utils.isEmpty(story.isStoryCacheExist())) {
                        File file = new File(story.isStoryCacheExist());
                        if (file.exists()) {
                            file.delete();
                        }
                    }

                    // 删除本地记录
                    StoryListManager.getInstance().deleteDownloadedStory(story);
                    // The row is rewritten with isDownloaded false, not deleted, so the story
                    // keeps its table row but drops out of this screen's IsDownloaded query.
                    DB_Story dbStory = story.toDBStory();
                    dbStory.setIsDownloaded(false);
                    JojoApplication.mStoryDao
                            .insertOrReplace(dbStory);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                dialog.dismiss();
                JojoApplication.getInstance().showToast("删除成功");
                // 处理ListView相关逻辑
                getHistoryStory();
            }
        }.execute();
    }

    @Override
    protected String getPlayAllDialogTitle() {
        return "已下载的内容";
    }

    @Override
    protected StoryMoreOperationDialog_2.DialogType getDialogType() {
        return StoryMoreOperationDialog_2.DialogType.download;
    }
}
