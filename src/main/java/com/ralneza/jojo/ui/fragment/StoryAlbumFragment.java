/*
 * Shows the contents of one album as either a list of sub-albums or a list of stories, with a
 * header above it. onGetData first settles the album: it uses the inherited album_info or the
 * ALBUM_ID argument, and starts a server request through getAlbumChildren or getCollByID. It then
 * draws at once from the local DAO cache, showing sub-collections if there are any and stories
 * otherwise. When the server reply arrives, the same list is drawn again. The headerView and
 * bound_header_view fields guard against adding a header twice, since both the cache path and the
 * network path may try to add one.
 */
package com.ralneza.jojo.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.util.RequestImageManager;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.clouds.resource.bean.DB_Coll;
import com.ralneza.jojo.clouds.resource.bean.DB_Story;
import com.ralneza.jojo.clouds.resource.dao.DB_CollDao;
import com.ralneza.jojo.clouds.resource.dao.DB_StoryDao;
import com.ralneza.jojo.device.JojoDeviceManager;
import com.ralneza.jojo.device.WiFiJojoDevice;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.resource.helper.FMTag;
import com.ralneza.jojo.resource.helper.V3FMHelper;
import com.ralneza.jojo.resource.model.Coll;
import com.ralneza.jojo.resource.model.Story;
import com.ralneza.jojo.resource.model.StoryAndColl;
import com.ralneza.jojo.ui.adapter.DialogItem;
import com.ralneza.jojo.ui.dialog.StoryMoreOperationDialog_2;
import com.brinovel.JoJoStory.R;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class StoryAlbumFragment extends StoryListFragment {

	/**
	 * Set from album_info when it is present, otherwise from the arguments; the local cache
	 * queries in onGetData are keyed by it.
	 */
	private long albumID;
	/**
	 * Intro header (banner or icon variant), kept so it is added at most once across cache and
	 * network renders.
	 */
	private View headerView;
	/**
	 * Channel-binding header used only when flag is "omnibus_channel" or "search_channel"; kept so
	 * it is added at most once.
	 */
	private View bound_header_view;
	@Override
	public void onStart() {
		super.onStart();
		V3FMHelper.getInstance().logAddCollClick(albumID,null, this);
		MobclickAgent.onEvent(getActivity(), "Album_count");
		if (album_info != null && album_info.getTitle() != null) {
			MobclickAgent.onEvent(getActivity(), "Album_click", album_info.getTitle());
		} 
	}
	/**
	 * The server request is started first and the cached rows are rendered right after, so the
	 * screen fills from the database before the asynchronous reply arrives and replaces it.
	 */
	@Override
	protected void onGetData() {

		if (album_info != null) {
			albumID = album_info.getId();
			setTitle(album_info.getTitle());
			getAlbumChildren(album_info);
		} else {
			// No album object was passed in, so the ID must come from the arguments; getCollByID
			// then fetches the album and chains into getAlbumChildren.
			Bundle bundle = getArguments();
			if (bundle != null) {
				albumID = bundle.getLong(StartMode.ALBUM_ID);
				// Only an explicit -1 stops loading here, after a toast.
				if (albumID == -1) {
					JojoApplication.getInstance().showToast("没有找到对应的专辑信息");
					return;
				}
				getCollByID(albumID);
			}
		}
		// /////从本地缓存获取数据
		if (album_info == null) {
			// Because getCollByID is asynchronous, album_info is usually still null at this point
			// on the ID path, so the cached album row supplies the title and images for the
			// header.
			DB_Coll coll = JojoApplication.mCollDao.load(albumID);
			if (coll != null) {
				album_info = Coll.getFromDBColl(coll);
			} 
		}

		// Sub-albums are rows whose Higher_coll_id is this album, sorted by insert date; if any
		// exist they win over stories.
		QueryBuilder<DB_Coll> qb = JojoApplication.mCollDao.queryBuilder();
		qb.where(com.ralneza.jojo.clouds.resource.dao.DB_CollDao.Properties.Higher_coll_id.eq(albumID)).orderAsc(
				DB_CollDao.Properties.Date_insert);
		List<DB_Coll> list_coll_db = qb.list();
		List<Coll> listColl = new ArrayList<Coll>();
		for (DB_Coll db_coll : list_coll_db) {
			listColl.add(Coll.getFromDBColl(db_coll));
		}
		if (listColl != null && listColl.size() > 0) {

			// The intro header needs a non-empty introduction, and then prefers the banner layout
			// over the icon layout; with neither image no header is added.
			if (headerView == null && album_info != null && !Utils.isEmpty(album_info.getIntroduce())) {
				if (!Utils.isEmpty(album_info.getBanner_img())){
					headerView = getAlaumInfoView(album_info);
					addHeaderView(headerView);
				}else if (!Utils.isEmpty(album_info.getIcon_img())){
					headerView= getAlaumInfoView_(album_info);
					addHeaderView(headerView);
				}
			}
			// Arguments are (stories, collections), matching the order used with the server result
			// in getAlbumChildren.
			showSuccessView(null,listColl);
		}else{
			// With no cached sub-albums, fall back to cached stories under the same parent ID.
			QueryBuilder<DB_Story> qb_story = JojoApplication.mStoryDao.queryBuilder();
			qb_story.where(com.ralneza.jojo.clouds.resource.dao.DB_StoryDao.Properties.Higher_coll_id.eq(albumID)).orderAsc(
					DB_StoryDao.Properties.Date_insert);
			List<DB_Story> list_story_db = qb_story.list();
			List<Story> listStory = new ArrayList<Story>();
			for (DB_Story story_db : list_story_db) {
				listStory.add(Story.getFromStoryDB(story_db));
			}

			if (listStory != null && listStory.size() > 0) {
				if (flag.equals("omnibus_channel") || flag.equals("search_channel")   ) {
					// In the binding modes the hosting activity is registered as temporary, which
					// bandChannel's success handler clears with removeTempActivityList; here it is
					// registered on every cache render, not only when the header is first built.
					JojoApplication.getInstance().addTempActivitys(getActivity());
					if (bound_header_view == null) {
						bound_header_view = getBoundHeader();
						addHeaderView(bound_header_view);
					}
				}else {
					if (headerView == null && album_info != null && !Utils.isEmpty(album_info.getIntroduce())) {
						if (!Utils.isEmpty(album_info.getBanner_img())){
							headerView = getAlaumInfoView(album_info);
							addHeaderView(headerView);
						}else if (!Utils.isEmpty(album_info.getIcon_img())){
							headerView= getAlaumInfoView_(album_info);
							addHeaderView(headerView);
						}
					}
				}
				showSuccessView(listStory, null);
			} 
		}
	};

	/**
	 * On success the fetched album goes straight to getAlbumChildren, which handles a null album
	 * with a toast and a fallback title; on failure the shared error view is shown.
	 */
	private void getCollByID(long albumID) {
		V3FMHelper.getInstance().getCollInfo(albumID, new V3FMHelper.IBaseListener<Coll>() {

			@Override
			public void onSuccess(BaseResult<Coll> result) {
				getAlbumChildren(result.getData());
				if (result.getData() != null && result.getData().getTitle() != null) {
					MobclickAgent.onEvent(getActivity(), "Album_click", result.getData().getTitle());
				} 
			}

			@Override
			public void onFailure(int errorcode) {
				showGetDataFailed(FMTag.CLASSIFIED_LIST, errorcode);
			}
		}, this);

	}

	/**
	 * Stores the album in album_info, sets the title, then asks the server for its children. The
	 * same header rules as the cache path apply in the callback, so whichever path runs first adds
	 * the header.
	 */
	private void getAlbumChildren(Coll coll) {
		if (coll == null) {
			JojoApplication.getInstance().showToast("没有找到对应的专辑信息");
			setTitle("专辑详情");
			return;
		}
		album_info = coll;
		// In the binding modes the title is left as is.
		if ( !flag.equals("omnibus_channel") &&  !flag.equals("search_channel")) {
			setTitle(album_info.getTitle());
		}

		V3FMHelper.getInstance().getCollLower(coll.getId(), new V3FMHelper.IBaseListener<StoryAndColl>() {

			@Override
			public void onSuccess(BaseResult<StoryAndColl> result) {
				if (flag.equals("omnibus_channel")|| flag.equals("search_channel")) {
					if (bound_header_view == null) {
						JojoApplication.getInstance().addTempActivitys(getActivity());
						bound_header_view = getBoundHeader();
						addHeaderView(bound_header_view);
					}
				}else{
					if (headerView == null && album_info != null && !Utils.isEmpty(album_info.getIntroduce())) {
						if (!Utils.isEmpty(album_info.getBanner_img())){
							headerView =  getAlaumInfoView(album_info);
							addHeaderView(headerView );
						}else if (!Utils.isEmpty(album_info.getIcon_img())){
							headerView = getAlaumInfoView_(album_info);
							addHeaderView(headerView );
						}
					}
				}
				// Replaces whatever the cache path showed with the server's stories and
				// sub-albums.
				showSuccessView(result.getData().getStory(), result.getData().getColl());
			}

			@Override
			public void onFailure(int errorcode) {
				showGetDataFailed(FMTag.CLASSIFIED_LIST, errorcode);
			}
		}, this);

	}

	/**
	 * Builds the header shown in binding modes: album title, banner image with a default cover
	 * while loading or on error, and a bind button.
	 */
	private View getBoundHeader() {
		View convertView = LayoutInflater.from(getActivity()).inflate(R.layout.view_storylist_header_bound, null);
		View btn_bound_channel = convertView.findViewById(R.id.btn_bound_channel);
		NetworkImageView img_album = (NetworkImageView) convertView.findViewById(R.id.img_album);
		img_album.setErrorImageResId(R.drawable.default_coverimg);
		img_album.setDefaultImageResId(R.drawable.default_coverimg);
		TextView tv_header_title = (TextView) convertView.findViewById(R.id.tv_header_title);
		if (album_info != null) {
			tv_header_title.setText(album_info.getTitle());
			img_album.setImageUrl(album_info.getBanner_img(), RequestImageManager.getImageLoader());
		}
		btn_bound_channel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getActivity(), "BindAlbum_count");
				// Binding needs both the fragment arguments and a loaded album; the inherited uuid
				// and channelid identify the target device and channel, and tag 1 is sent.
				if (getArguments() != null&&album_info!=null) {
					bandChannel(uuid, channelid, album_info.getId(),1);
				} 
			}
		});
		return convertView;
	}

	/**
	 * Does nothing when uuid is empty. All numbers are sent to the server as strings. On success
	 * the local WiFi device, if found by UUID, is told the channel name, e.g. channelId 3 becomes
	 * "custom3". The temporary activities registered when the bind header was shown are then
	 * removed.
	 */
	private void bandChannel(final String uuid, final int channelId, long coll_id, final int tag) {
		if (!Utils.isEmpty(uuid)) {

			V3FMHelper.getInstance().setChannels(uuid, channelId + "", coll_id + "", tag + "", new V3FMHelper.IBaseListener<Object>() {

				@Override
				public void onSuccess(BaseResult<Object> result) {
					WiFiJojoDevice device = (WiFiJojoDevice) JojoDeviceManager.getInstance().getJojoDeviceByUUID(uuid);
					if (device != null) {
						device.notifySetChannel("custom" + channelId);
					}
					JojoApplication.getInstance().showToast("绑定成功");
					JojoApplication.getInstance().removeTempActivityList();
				}

				@Override
				public void onFailure(int errorcode) {
					JojoApplication.getInstance().showToast("绑定失败");

				}
			}, this);
		}
	}

	/**
	 * Banner variant of the intro header, returning null when the fragment has no activity. The
	 * image, a mask over it and the detail text all get the same height from getBannerHeight, so
	 * the detail text exactly covers the banner.
	 */
	private View getAlaumInfoView(final Coll alarmInfo) {
		View convertView = null;
		if (getActivity() != null) {
			convertView = LayoutInflater.from(getActivity()).inflate(R.layout.v2_story_view_album_info, null);
			NetworkImageView v2_img_album = (NetworkImageView) convertView.findViewById(R.id.v2_img_album);
			final TextView v2_tv_album_info = (TextView) convertView.findViewById(R.id.v2_tv_album_info);
			TextView v2_tv_album_link = (TextView) convertView.findViewById(R.id.v2_tv_album_link);
			View view_mask = convertView.findViewById(R.id.view_mask);
			final TextView tv_detail_info = (TextView) convertView.findViewById(R.id.tv_detail_info);
			//当前专辑封面宽高比640:260
			ViewGroup.LayoutParams lp_img = v2_img_album.getLayoutParams();
			lp_img.height = getBannerHeight();
			v2_img_album.setLayoutParams(lp_img );
			ViewGroup.LayoutParams lp_mask = view_mask.getLayoutParams();
			lp_mask.height = getBannerHeight();
			view_mask.setLayoutParams(lp_mask );
			tv_detail_info.setText("简介：\n"+ alarmInfo.getIntroduce());
			ViewGroup.LayoutParams lp_detail = tv_detail_info.getLayoutParams();
			lp_detail.height = getBannerHeight();
			tv_detail_info.setLayoutParams(lp_detail );
			// Tapping the mask shows the full introduction and hides the short one; tapping the
			// full text swaps them back.
			view_mask.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					tv_detail_info.setVisibility(View.VISIBLE);
					v2_tv_album_info.setVisibility(View.GONE);
				}
			});
			tv_detail_info.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					tv_detail_info.setVisibility(View.GONE);
					v2_tv_album_info.setVisibility(View.VISIBLE);
				}
			});
			v2_img_album.setErrorImageResId(R.drawable.default_coverimg);
			v2_img_album.setDefaultImageResId(R.drawable.default_coverimg);
			v2_img_album.setImageUrl(alarmInfo.getBanner_img(), RequestImageManager.getImageLoader());
			v2_tv_album_info.setText(alarmInfo.getIntroduce());
			if (alarmInfo.getCopyright() != null && !Utils.isEmpty(alarmInfo.getCopyright().getTitle())) {
				v2_tv_album_link.setVisibility(View.VISIBLE);
				v2_tv_album_link.setText(alarmInfo.getCopyright().getTitle());
				v2_tv_album_link.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), JojoHelpActivity.class);
						intent.putExtra("helpuri", alarmInfo.getCopyright().getLink());
						intent.putExtra("title", alarmInfo.getCopyright().getTitle());
						startActivity(intent);
					}
				});
			} else {
				v2_tv_album_link.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
	/**
	 * Icon variant of the intro header, also null without an activity. The simple and detailed
	 * panels share the banner height and swap visibility on tap, and the icon_xmly marker is
	 * always hidden.
	 */
	private View getAlaumInfoView_(final Coll alarmInfo) {
		View convertView = null;
		if (getActivity() != null) {
			convertView = LayoutInflater.from(getActivity()).inflate(R.layout.v2_story_view_album_info_xmly, null);
			NetworkImageView v2_img_album = (NetworkImageView) convertView.findViewById(R.id.v2_img_album);
			TextView tv_info = (TextView) convertView.findViewById(R.id.tv_info);
			TextView tv_detail_info = (TextView) convertView.findViewById(R.id.tv_detail_info);
			final View view_detaile = convertView.findViewById(R.id.view_detaile);
			final View view_smiple = convertView.findViewById(R.id.view_smiple);
			View icon_xmly = convertView.findViewById(R.id.icon_xmly);
			icon_xmly.setVisibility(View.GONE);
			ViewGroup.LayoutParams lp_detail = view_detaile.getLayoutParams();
			lp_detail.height = getBannerHeight();
			view_detaile.setLayoutParams(lp_detail );
			ViewGroup.LayoutParams lp_simple = view_smiple.getLayoutParams();
			lp_simple.height = getBannerHeight();
			view_smiple.setLayoutParams(lp_simple );
			tv_detail_info.setText("简介：\n"+alarmInfo.getIntroduce());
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
			// Uses the icon image, not the banner, since this variant is chosen when the banner is
			// empty.
			v2_img_album.setImageUrl(alarmInfo.getIcon_img(), RequestImageManager.getImageLoader());
			tv_info.setText(alarmInfo.getIntroduce());
		}
		return convertView;
	}
	/**
	 * Needs an attached activity. Integer math truncates, e.g. width 1080 gives 1080*260/640 =
	 * 280800/640 = 438.
	 */
	private int getBannerHeight(){
		int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		int hight = width*260/640;
		return hight;
	}

	@Override
	protected List<DialogItem> getPlayAllMoreDialogItems() {
		List<DialogItem> list = new ArrayList<DialogItem>();
		list.add(new DialogItem(DialogItem.DialogItemType.ADD_OMNIBUS));
		list.add(new DialogItem(DialogItem.DialogItemType.DOWNLOAD_PHONE));
		list.add(new DialogItem(DialogItem.DialogItemType.SHARE));
		list.add(new DialogItem(DialogItem.DialogItemType.CHECK_DEVICE));
		list.add(new DialogItem(DialogItem.DialogItemType.BOUND_CHANNEL));
		return list;
	}

	@Override
	protected StoryMoreOperationDialog_2.DialogType getDialogType() {
		return StoryMoreOperationDialog_2.DialogType.Normal;
	}

	@Override
	protected String getPlayAllDialogTitle() {
		// No title is supplied for the play-all dialog.
		return null;
	}

}
