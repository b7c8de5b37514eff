/*
 * Shows the user's favorited stories and collections, with two radio buttons in the title area
 * switching between the two lists. getFavoriteStory asks the server for both lists through
 * V3FMHelper. If that request fails, it reads the rows flagged as favorited from the local story
 * and collection tables instead. Both lists are kept in fields, so the radio listeners can redraw
 * without fetching again, and the checked radio decides which list goes to showSuccessView.
 * Removing a favorite calls the server first; only on success does it update StoryListManager,
 * write the story back locally with its favorite flag cleared, and redraw the story list.
 */
package com.ralneza.jojo.ui.fragment;

import android.os.AsyncTask;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.clouds.resource.bean.DB_Coll;
import com.ralneza.jojo.clouds.resource.bean.DB_Story;
import com.ralneza.jojo.clouds.resource.dao.DB_CollDao;
import com.ralneza.jojo.clouds.resource.dao.DB_StoryDao;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.resource.helper.FMResponseErrorCode;
import com.ralneza.jojo.resource.helper.FMTag;
import com.ralneza.jojo.resource.helper.StoryListManager;
import com.ralneza.jojo.resource.helper.V3FMHelper;
import com.ralneza.jojo.resource.model.Coll;
import com.ralneza.jojo.resource.model.Story;
import com.ralneza.jojo.resource.model.StoryAndColl;
import com.ralneza.jojo.ui.adapter.DialogItem;
import com.ralneza.jojo.ui.dialog.LoadingDialog;
import com.ralneza.jojo.ui.dialog.StoryMoreOperationDialog_2;
import com.brinovel.JoJoStory.R;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class StoryFavoriteFragment extends StoryListFragment {
	/**
	 * Latest story favorites, from the server or the local fallback; the story radio button and
	 * the removal paths read and shrink this list.
	 */
	List<Story> story_list;
	/**
	 * Latest collection favorites; they are shown only while the collection radio button is
	 * checked.
	 */
	List<Coll> coll_list;
	RadioGroup rgroup;
	RadioButton rb_story,rb_coll;
	@Override
	protected void onGetData() {
		getFavoriteStory();
	}

	@Override
	void initView(View containerView) {
		super.initView(containerView);
		((ImageView)containerView.findViewById(R.id.img_fav_all)).setImageResource(R.drawable.ico_slideup_faved);
		((TextView)containerView.findViewById(R.id.tv_fav_all)).setText("取消收藏");
		// The bottom "favorite all" control becomes a bulk unfavorite of the stories currently
		// selected in the inherited list_story_toadd_omnibus. A null story sends
		// userKeepRemoveStory into its list branch, and that override never reads the collID of 0.
		view_fav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing selected, a toast is shown and no request is sent.
				if(list_story_toadd_omnibus.size()<=0){
					JojoApplication.getInstance().showToast("当前没有课取消收藏的内容哦");
				}else
					userKeepRemoveStory(null,list_story_toadd_omnibus,0);
			}
		});
	}
	
	private void getFavoriteStory(){
		V3FMHelper.getInstance().userKeepGetList(new V3FMHelper.IBaseListener<StoryAndColl>() {
			@Override
			public void onSuccess(BaseResult<StoryAndColl> result) {
				// One response carries both lists; the list not shown now is kept for when the
				// user toggles the radio buttons.
				story_list = result.getData().getStory();
				coll_list = result.getData().getColl();
				// The callbacks read rb_coll, so initTitleView must have assigned it before any
				// fetch result arrives.
				if(rb_coll.isChecked())
					showSuccessView(null, coll_list);
				else
					showSuccessView(story_list, null);
			}
			@Override
			public void onFailure(int errorcode) {
				// Fall back to the favorites stored in the local database
				QueryBuilder<DB_Story> qb_story = JojoApplication.mStoryDao.queryBuilder();
				// Only favorited rows are read, with the oldest favorite first.
				qb_story.where(DB_StoryDao.Properties.IsFavorited.eq(true))
				.orderAsc(DB_StoryDao.Properties.Date_favorite);
				List<DB_Story> list_story_db = qb_story.list();
				List<Story> listStory = new ArrayList<Story>();
				for(DB_Story story_db : list_story_db){
					listStory.add(Story.getFromStoryDB(story_db));
				}
				// An empty local result leaves story_list as it was, so a failed fetch after a
				// good one still shows the earlier data.
				if(listStory.size()>0)
					story_list = listStory;
				
				//获取收藏盒子
				QueryBuilder<DB_Coll> qb_coll = JojoApplication.mCollDao.queryBuilder();
				// Collections follow the same rule: favorited rows only, oldest first.
				qb_coll.where(DB_CollDao.Properties.IsFavorited.eq(true))
				.orderAsc(DB_CollDao.Properties.Date_favorited);
				List<DB_Coll> list_coll_db = qb_coll.list();
				List<Coll> listColl = new ArrayList<Coll>();
				for(DB_Coll db_coll : list_coll_db){
					listColl.add(Coll.getFromDBColl(db_coll));
				}
				if(listStory.size()>0)
					story_list = listStory;
				if(listColl.size()>0)
					coll_list = listColl;
				if(rb_coll.isChecked())
					showSuccessView(null, coll_list);
				else
					showSuccessView(story_list, null);
			}
		}, this);
	}
	@Override
	protected void userKeepRemoveStory(final Story story,final List<Story> storyList_,long collID) {
		// An empty string means nothing to remove, and the Utils.isEmpty check below then skips
		// the request and the dialog.
		String storyIDs = "";
		// A single story takes priority; otherwise getStoryIDS builds one ID string from the whole
		// list.
		if(null!=story)
			storyIDs = story.getId()+"";
		else{
			if(null!=storyList_&&storyList_.size()>0)
				storyIDs = getStoryIDS(storyList_);
		}
		if(!Utils.isEmpty(storyIDs)){
			// The dialog is final so that both callbacks can dismiss it.
			final LoadingDialog dialog = LoadingDialog.createDialog(getActivity());
			dialog.show();
			V3FMHelper.getInstance().userKeepRemoveStory(storyIDs, new V3FMHelper.IBaseListener<Object>() {
				@Override
				public void onSuccess(BaseResult<Object> result) {
					if(null!=story){
						story_list.remove(story);
						list_story_toadd_omnibus.remove(story);
						StoryListManager.getInstance().deleteFavStory(story);
						DB_Story db_story = story.toDBStory();
						db_story.setIsFavorited(false);
						// Writing the row back with the flag cleared keeps the story out of the
						// offline fallback query in getFavoriteStory.
						JojoApplication.mStoryDao.insertOrReplace(db_story);
						dialog.dismiss();
						showSuccessView(story_list, null);
					}else{
						// The bulk path does the per-story database writes in an AsyncTask.
						// onPostExecute dismisses the dialog and redraws only after every story
						// has been written.
						new AsyncTask<Void, Void, Void>() {

							@Override
							protected Void doInBackground(Void... params) {
								if(null!=storyList_&&storyList_.size()>0){
									for(Story story_ : storyList_){
										StoryListManager.getInstance().deleteFavStory(story_);
										DB_Story db_story = story_.toDBStory();
										db_story.setIsFavorited(false);
										JojoApplication.mStoryDao.insertOrReplace(db_story);
										story_.setFavorite(false);
										story_list.remove(story_);
									}
									// Clearing the selection means a second tap on the bulk button
									// shows the "nothing to remove" toast.
									list_story_toadd_omnibus.clear();
								}
								return null;
							}
							@Override
							protected void onPostExecute(Void result) {
								super.onPostExecute(result);
								dialog.dismiss();
								showSuccessView(story_list, null);
							}
						}.execute();
					}
				}
				@Override
				public void onFailure(int errorcode) {
					// Here errors go through FMResponseErrorCode with the remove-favorite tag,
					// while the single-story overload only shows a toast.
					new FMResponseErrorCode(getActivity()).handleInfoByCode(FMTag.REMOVE_FAV_STORY, errorcode);
					dialog.dismiss();
				}
			}, this);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The fragment fetches again on each resume, so favorites changed on other screens show
		// up.
		getFavoriteStory();
	}
	@Override
	protected String getErrorMsg() {
		return "你还没有收藏任何内容哦";
	}
	@Override
	protected void initTitleView(View containerView) {
		super.initTitleView(containerView);
		containerView.findViewById(R.id.title).setVisibility(View.GONE);
		containerView.findViewById(R.id.rgroup).setVisibility(View.VISIBLE);
		rb_coll = (RadioButton) containerView.findViewById(R.id.rb_coll);
		rb_story = (RadioButton) containerView.findViewById(R.id.rb_story);
		rb_coll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked-change also fires for the button being unchecked; acting only on
				// isChecked keeps one redraw per toggle.
				if(isChecked){
					showSuccessView(null, coll_list);
				}
			}
		});
		rb_story.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					showSuccessView(story_list, null);
				}
			}
		});
	}
	
	@Override
	protected StoryMoreOperationDialog_2.DialogType getDialogType() {
		return StoryMoreOperationDialog_2.DialogType.Favorite;
	}
	@Override
	protected void handleRemoveStory(Story story_) {
		// A null story is ignored here, because the overload below calls getId on it.
		if(null!=story_)
			userKeepRemoveStory(story_);
	}
	
	/**
	 * This single-story removal serves the per-item dialog: it always sends exactly one ID, and on
	 * success it updates the manager, the database and story_list in that order before redrawing.
	 */
	protected void userKeepRemoveStory(final Story story) {
		final LoadingDialog dialog = LoadingDialog.createDialog(getActivity());
		dialog.show();
		V3FMHelper.getInstance().userKeepRemoveStory(story.getId()+"", new V3FMHelper.IBaseListener<Object>() {
			@Override
			public void onSuccess(BaseResult<Object> result) {
				StoryListManager.getInstance().deleteFavStory(story);
				StoryListManager.getInstance().deleteFavStory(story);
				DB_Story db_story = story.toDBStory();
				db_story.setIsFavorited(false);
				JojoApplication.mStoryDao.insertOrReplace(db_story);
				dialog.dismiss();
				story_list.remove(story);
				showSuccessView(story_list, null);
			}
			@Override
			public void onFailure(int errorcode) {
				JojoApplication.getInstance().showToast("取消收藏失败");
				dialog.dismiss();
			}
		}, this);
	}
	
	public void refreshData(){
		getFavoriteStory();
	}
	@Override
	protected List<DialogItem> getPlayAllMoreDialogItems() {
		// The bulk "more" menu for favorites adds share and bind-channel entries to the three the
		// history and hot lists offer.
		List<DialogItem> list = new ArrayList<DialogItem>();
		list.add(new DialogItem(DialogItem.DialogItemType.ADD_OMNIBUS));
		list.add(new DialogItem(DialogItem.DialogItemType.DOWNLOAD_PHONE));
		list.add(new DialogItem(DialogItem.DialogItemType.SHARE));
		list.add(new DialogItem(DialogItem.DialogItemType.CHECK_DEVICE));
		list.add(new DialogItem(DialogItem.DialogItemType.BOUND_CHANNEL));
		return list;
	}
	@Override
	protected String getPlayAllDialogTitle() {
		return "我的收藏";
	}
	@Override
	protected String getBoundToylistDialogTitle() {
		return "将收藏的单曲绑定到：";
	}
	@Override
	protected String getPlayAllShareTitle() {
		return "将收藏的单曲分享到：";
	}
}
