/*
 * Loads one album's tracks from the Ximalaya open SDK in pages of 100, sorted ascending, and shows
 * them as story rows under a collapsible album header. onGetData starts at page 1, and LoadMore
 * asks for the next page only while the last one came back full. Each page is turned into Story
 * rows for the list, and the raw Track objects are kept in xmTrackList in the same order, which
 * getPlayAbleList hands to the XMLYPlayer for playback. The isLoadingMore flag is set while a
 * request runs and cleared on every outcome.
 */
package com.ralneza.jojo.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ralneza.jojo.app.util.Log;
import com.ralneza.jojo.app.util.RequestImageManager;
import com.ralneza.jojo.play.helper.IPlayLocalManager;
import com.ralneza.jojo.play.helper.XMLYPlayer;
import com.ralneza.jojo.resource.helper.FMTag;
import com.ralneza.jojo.resource.model.Coll;
import com.ralneza.jojo.resource.model.Story;
import com.ralneza.jojo.ui.adapter.DialogItem;
import com.ralneza.jojo.ui.dialog.StoryMoreOperationDialog_2;
import com.brinovel.JoJoStory.R;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoryXMLYTracksFragment extends StoryListFragment {

	private View headerView;
	/**
	 * One-based page index sent as the "page" parameter; LoadMore also uses it to compute how many
	 * rows a full run of pages would hold.
	 */
	private int pagenumber = 1;

	@Override
	protected void onGetData() {
		// A fresh load always restarts at page 1, so the success branch replaces the list and the
		// track cache instead of appending to them.
		pagenumber = 1;
		getTrackListByAlbumID();
	}

	private void getTrackListByAlbumID() {

		// Placeholder title; it stays only when album_info is null, otherwise the album title
		// replaces it right away.
		setTitle("专辑详情");

		if (album_info != null) {
			setTitle(album_info.getTitle());
			isLoadingMore = true;
			long album_id = album_info.getId();
			// The page size of 100 must match the 100 in LoadMore, or the check for a full page
			// would fail.
			CommonRequest.getInstanse().setDefaultPagesize(100);
			Map<String, String> map = new HashMap<String, String>();
			map.put("album_id", album_id + "");
			map.put("sort", "asc");
			map.put("page", pagenumber + "");
			CommonRequest.getTracks(map, new IDataCallBack<TrackList>() {

				@Override
				public void onSuccess(TrackList arg0) {
					isLoadingMore = false;

					try {
						// A null or empty track list still produces an empty story list, so page 1
						// shows an empty view rather than skipping the update.
						List<Track> trackList = arg0.getTracks();
						List<Story> list_story = new ArrayList<Story>();
						if (trackList != null && trackList.size() > 0) {
							for (Track track : trackList) {
								Story story = Story.getFromXimalaya(track,
										album_info);
								list_story.add(story);
							}						
						}
						Log.i("LoadMore",list_story.size()+ "===size");
						if (pagenumber == 1) {
							// The header is built only the first time; later refreshes of page 1
							// reuse it, so it never appears twice.
							if(headerView==null)
							{
								headerView = getAlaumInfoView(album_info);
								addHeaderView(headerView);
							}
							
							
							showSuccessView(list_story, null);
							// Cleared before the new tracks are added, so play indexes line up
							// with the story rows that showSuccessView just set.
							xmTrackList.clear();
							xmTrackList.addAll(trackList);
						} else {
							Log.i("LoadMore",list_story.size()+ "===add story");
							addStoryList(list_story);
							// Appended in the same order as the story rows added above, so row N
							// and track N stay the same item across pages.
							xmTrackList.addAll(trackList);
						}
					} catch (Exception e) {
						Log.i("LoadMore",e.getMessage()+ "===add story");
						e.printStackTrace();
					}
				}

				@Override
				public void onError(int arg0, String arg1) {
					isLoadingMore = false;
					// The SDK's error code is passed on, so the failure view can show it.
					showGetDataFailed(FMTag.EMCEE_LIST, arg0);
					Log.e("XMLY", arg1);

				}
			});
		} else {
			// With no album there is nothing to ask for; -1 marks the failure as local rather than
			// an SDK error code.
			isLoadingMore = false;
			showGetDataFailed(FMTag.EMCEE_LIST, -1);
		}

	}

	/**
	 * Builds the album header: a cover banner, a short intro in a simple panel, and a longer intro
	 * in a detail panel. Tapping the simple panel shows the detail, and tapping the detail text
	 * returns to the simple one. Returns null when the fragment has no activity.
	 */
	private View getAlaumInfoView(final Coll alarmInfo) {
		View convertView = null;
		if (getActivity() != null) {
			convertView = LayoutInflater.from(getActivity()).inflate(
					R.layout.v2_story_view_album_info_xmly, null);

			NetworkImageView v2_img_album = (NetworkImageView) convertView
					.findViewById(R.id.v2_img_album);
			final TextView tv_info = (TextView) convertView
					.findViewById(R.id.tv_info);
			final TextView tv_detail_info = (TextView) convertView
					.findViewById(R.id.tv_detail_info);

			final View view_detaile = convertView
					.findViewById(R.id.view_detaile);
			final View view_smiple = convertView.findViewById(R.id.view_smiple);

			ViewGroup.LayoutParams lp_detail = view_detaile.getLayoutParams();
			// Both panels get the same computed height, so switching between them does not resize
			// the header.
			lp_detail.height = getBannerHeight();
			view_detaile.setLayoutParams(lp_detail);

			ViewGroup.LayoutParams lp_simple = view_smiple.getLayoutParams();
			lp_simple.height = getBannerHeight();
			view_smiple.setLayoutParams(lp_simple);

			tv_detail_info.setText("简介：\n" + alarmInfo.getIntroduce());

			view_smiple.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					view_detaile.setVisibility(View.VISIBLE);
					view_smiple.setVisibility(View.GONE);
				}
			});

			tv_detail_info.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					view_detaile.setVisibility(View.GONE);
					view_smiple.setVisibility(View.VISIBLE);
				}
			});

			v2_img_album.setErrorImageResId(R.drawable.default_coverimg);
			v2_img_album.setDefaultImageResId(R.drawable.default_coverimg);
			v2_img_album.setImageUrl(alarmInfo.getBanner_img(),
					RequestImageManager.getImageLoader());

			tv_info.setText(alarmInfo.getIntroduce());
		}
		return convertView;
	}

	private int getBannerHeight() {
		int width = getActivity().getWindowManager().getDefaultDisplay()
				.getWidth();// 屏幕宽度
		// Keeps a 640:260 banner ratio at full screen width, using integer division; a 1080 px
		// wide screen gives 1080 * 260 / 640 = 438.
		int hight = width * 260 / 640;
		return hight;
	}

	@Override
	protected List<DialogItem> getPlayAllMoreDialogItems() {
		// The play-all menu for this album offers a single entry, the device check.
		List<DialogItem> list = new ArrayList<DialogItem>();
		list.add(new DialogItem(DialogItem.DialogItemType.CHECK_DEVICE));
		return list;
	}

	@Override
	protected StoryMoreOperationDialog_2.DialogType getDialogType() {
		return StoryMoreOperationDialog_2.DialogType.ximalaya;
	}

	@Override
	protected String getPlayAllDialogTitle() {
		// The title is wrapped in the brackets U+300A and U+300B; with no album, null is returned.
		return album_info != null ? ("专辑：" + "\u300A" + album_info.getTitle()
				+ "\u300B") : null;
	}

	@Override
	protected boolean isNeedLoadMore() {
		return true;
	}

	@Override
	protected void LoadMore() {
		// A page is treated as full when the rows so far reach pagenumber * 100. For example, 100
		// rows after page 1 ask for page 2, while 173 rows after page 2 (fewer than 200) stop
		// paging.
		if (storyList != null && storyList.size() >= pagenumber * 100) {
			pagenumber++;
			getTrackListByAlbumID();
		}
	}

	@Override
	protected List getPlayAbleList() {
		// The list of raw tracks built in step with the story rows, so positions in the list match
		// positions in this list.
		return xmTrackList;
	}

	@Override
	protected IPlayLocalManager getPlayLocalManager() {
		return XMLYPlayer.getInstance();
	}
}
