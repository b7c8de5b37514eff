/*
 * Shows up to 50 most recently played stories, newest first, read only from the local story table
 * with no network request. It supplies its own title, dialog type, "more" menu items and
 * empty-list message to the shared story list base class.
 */
package com.ralneza.jojo.ui.fragment;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.util.Log;
import com.ralneza.jojo.clouds.resource.bean.DB_Story;
import com.ralneza.jojo.clouds.resource.dao.DB_StoryDao;
import com.ralneza.jojo.resource.model.Story;
import com.ralneza.jojo.ui.adapter.DialogItem;
import com.ralneza.jojo.ui.dialog.StoryMoreOperationDialog_2;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class StoryHistoryPlayFragment extends StoryListFragment {
	
	@Override
	protected void onGetData() {
		setTitle("最近播放");
		getHistoryStory();
	}
	private void getHistoryStory() {
		// The query runs synchronously on the calling thread. It keeps rows flagged as history,
		// sorts them by history date descending and caps the result at 50 rows.
		QueryBuilder<DB_Story> qb_story = JojoApplication.mStoryDao.queryBuilder();
		qb_story.where(DB_StoryDao.Properties.IsHistory.eq(true))
			.orderDesc(DB_StoryDao.Properties.Date_history).limit(50);
		List<DB_Story> list_story_db = qb_story.list();
		List<Story> listStory = new ArrayList<Story>();
		for(DB_Story story_db : list_story_db){
			listStory.add(Story.getFromStoryDB(story_db));
		}
		Log.i("StoryDataBase", listStory.size()+"");
		// The list may be empty when nothing has been played; the null second argument means no
		// collection list is shown.
		showSuccessView(listStory, null);
	}
	@Override
	protected List<DialogItem> getPlayAllMoreDialogItems() {
		List<DialogItem> list = new ArrayList<DialogItem>();
		list.add(new DialogItem(DialogItem.DialogItemType.ADD_OMNIBUS));
		list.add(new DialogItem(DialogItem.DialogItemType.CHECK_DEVICE));
		list.add(new DialogItem(DialogItem.DialogItemType.DOWNLOAD_PHONE));
		return list;
	}
	@Override
	protected StoryMoreOperationDialog_2.DialogType getDialogType() {
		// The same no-collection dialog type as the hot list, unlike the favorites screen.
		return StoryMoreOperationDialog_2.DialogType.Normal_NoColl;
	}
	@Override
	protected String getPlayAllDialogTitle() {
		return "最近播放";
	}
	@Override
	protected String getErrorMsg() {
		return "你还没有播放任何内容哦";
	}
	
}
