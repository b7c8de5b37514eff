/*
 * Shows the stories of an album or user folder bound to a toy channel. onCreate reads the channel,
 * an album id and a user folder from the intent, and getContent picks one source: an album id
 * other than -1 goes through getAlbumInfo and then getCollLowerList, otherwise a non-null folder
 * goes through getOmnibus. Both paths end in handleResult, which fills root_ either with a list
 * view and header or with the header and an empty-state view. The header's rebind button opens
 * StorySelectResourseActivity for this channel, and onDestroy asks V3FMHelper to cancel the
 * requests made for this activity.
 */
package com.ralneza.jojo.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.util.Log;
import com.ralneza.jojo.app.util.RequestImageManager;
import com.ralneza.jojo.device.model.wifidevice.Channel;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.resource.helper.V3FMHelper;
import com.ralneza.jojo.resource.helper.V3FMHelper.IBaseListener;
import com.ralneza.jojo.resource.model.Coll;
import com.ralneza.jojo.resource.model.Story;
import com.ralneza.jojo.resource.model.StoryAndColl;
import com.ralneza.jojo.resource.model.UserFolder_StoryList;
import com.ralneza.jojo.resource.model.UserOmnibus.UserFolder;
import com.ralneza.jojo.ui.adapter.ChannelStoryListAdapter;
import com.ralneza.jojo.ui.customwidget.MyLanucherTitleViewWidget;
import com.ralneza.jojo.ui.customwidget.MyLanucherTitleViewWidget.OnLeftButtonClickListener;
import com.brinovel.JoJoStory.R;

import java.util.List;

public class ToyChannelAlbumActivity extends BaseActivity {
	
	/**
	 * -1 means no album id was passed, so the folder path is used instead.
	 */
	private long albumID;
	private Channel channel;
	private String flag;
	private UserFolder omnibus;
	private LinearLayout root_;
	private String deviceUUID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JojoApplication.getInstance().addTempActivitys(this);
		setContentView(R.layout.jojotoy_channel_album_list_activity);

		channel = (Channel) getIntent().getSerializableExtra("channel");
		root_ = (LinearLayout) findViewById(R.id.root_);
		flag = getIntent().getStringExtra("flag");
		albumID = getIntent().getLongExtra(StartMode.ALBUM_ID, -1);
		omnibus=(UserFolder)getIntent().getSerializableExtra(StartMode.OMNIBUS_INFO);
		deviceUUID = getIntent().getStringExtra("deviceUUID");
		initTitleView();
		getContent();
	}

	private void initTitleView() {
		MyLanucherTitleViewWidget jojo_list_title = (MyLanucherTitleViewWidget) findViewById(R.id.title);
		jojo_list_title.setTitleBackGround(R.drawable.bg_titlebar);
		jojo_list_title.setTitleTextColor("#ff333333");
		if(channel!=null){
			// Title is "频道" followed by the channel number, e.g. channel 3 gives "频道3"; without a
			// channel only "频道" is shown.
			jojo_list_title.SetTitleText("频道"+channel.getChannelNo());
		}else{
			jojo_list_title.SetTitleText("频道");
		}
		jojo_list_title.SetLeftButton(R.drawable.btn_back_story,
				new OnLeftButtonClickListener() {

					@Override
					public void onClick(View button) {
						finish();
					}
				});
	}

	
	private void getContent() {

		// The album id takes precedence over the folder; if neither extra is present, nothing is
		// requested and root_ stays empty.
		if (albumID != -1) {
			getAlbumInfo(albumID);
		}
		else if(omnibus!=null){
			getOmnibus(omnibus);
		}
	}

	/**
	 * First step of the album path: fetches the album itself, then passes it on to fetch its
	 * stories. Null data stops the chain, and a failure here shows nothing.
	 */
	private void getAlbumInfo(long id) {
		V3FMHelper.getInstance().getCollInfo(id, new IBaseListener<Coll>() {

			@Override
			public void onSuccess(BaseResult<Coll> t) {

				if (t.getData() != null) {
					getCollLowerList(t.getData());
				}
			}

			@Override
			public void onFailure(int errorcode) {

			}
		}, this);
	}

	private void getCollLowerList(final Coll coll) {
		V3FMHelper.getInstance().getCollLower(coll.getId(),
				new IBaseListener<StoryAndColl>() {

					@Override
					public void onSuccess(BaseResult<StoryAndColl> t) {

						// A missing payload becomes a null list, which handleResult treats the
						// same as an empty one.
						handleResult(coll, null, t.getData() != null ? t.getData().getStory() : null);
					}

					@Override
					public void onFailure(int errorcode) {
						JojoApplication.getInstance().showToast("获取专辑信息失败");
					}
				}, this);
	}

	private void getOmnibus(final UserFolder omnibus) {
		if (omnibus != null) {
			V3FMHelper.getInstance().userKeepGetFolderInfo(omnibus.getId(), new IBaseListener<UserFolder_StoryList>() {
				
				@Override
				public void onSuccess(BaseResult<UserFolder_StoryList> t) {
					if (t.getData() != null) {
						// Copies the icon from the response into the passed folder so the header
						// built from it can show the cover.
						omnibus.setIco(t.getData().getIco());
					}
					 handleResult(null, omnibus, t.getData() != null ? t.getData().getStories() : null);
				}
				
				@Override
				public void onFailure(int errorcode) {
					JojoApplication.getInstance().showToast("获取专辑信息失败");
				}
			}, this);
		}
	}

	/**
	 * Callers pass exactly one of coll or omnibus; the other is null, and that choice decides the
	 * header's image and title.
	 */
	private void handleResult(Coll coll, UserFolder omnibus, List<Story> storyList) {
		if (storyList != null && storyList.size() > 0) {
			ListView listView = (ListView) LayoutInflater.from(this).inflate(
					R.layout.listview_comm, null);
			// Each call adds a new list view to root_.
			root_.addView(listView);
			View header = addHeaderView(coll, omnibus);

			if (header != null) {
				// The header is added before setAdapter, which older Android versions require for
				// list headers.
				listView.addHeaderView(header);
			}
			Log.i("ChannelList", "header:=="+addHeaderView(coll, null));
			ChannelStoryListAdapter adapter = new ChannelStoryListAdapter(
					this, storyList);
			Log.i("ChannelList", "listView:=="+listView);
			Log.i("ChannelList", "adapter:=="+adapter);
			listView.setAdapter(adapter);
		} else {
			// With no stories, the header goes straight into root_ above the empty-state view.
			View header = addHeaderView(coll, omnibus);
			if (header != null) {
				root_.addView(header);
			}
			View empty = LayoutInflater.from(this).inflate(
					R.layout.list_empty_view, null);
			ImageView image = (ImageView) empty
					.findViewById(R.id.imgview_loading);
			image.setImageResource(R.drawable.pic_noitem);
			TextView textView = (TextView) empty
					.findViewById(R.id.tv_empty_tips);
			textView.setText("专辑里还没有添加内容哦");
			root_.addView(empty);

		}
	}

	/**
	 * Returns null when both arguments are null; callers then skip the header.
	 */
	private View addHeaderView(Coll coll, UserFolder omnibus) {
		View view = null;
		if (coll != null || omnibus!=null) {
			view = LayoutInflater.from(this).inflate(
					R.layout.jojotoy_channel_album_header, null);
			NetworkImageView img = (NetworkImageView) view
					.findViewById(R.id.v2_img_album);
			TextView tv_info = (TextView) view.findViewById(R.id.tv_info);
			View btn_rebound_channel = view
					.findViewById(R.id.btn_rebound_channel);
			btn_rebound_channel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Uses the channel field from the intent, not anything tied to the header's
					// data.
					startBoundAlbum(channel);
				}
			});
			// The default cover is shown while the image loads and if loading fails.
			img.setErrorImageResId(R.drawable.default_coverimg);
			img.setDefaultImageResId(R.drawable.default_coverimg);
			if (coll != null) {
				img.setImageUrl(coll.getIcon_img(),
						RequestImageManager.getImageLoader());
				tv_info.setText(coll.getTitle());
			}
			else if(omnibus!=null){
				img.setImageUrl(omnibus.getIco(),
						RequestImageManager.getImageLoader());
				tv_info.setText(omnibus.getFolderName());
			}
		}
		return view;
	}

	/**
	 * Opens the resource picker in "channel" mode, passing the channel number as "channelID" and
	 * the device UUID so the new binding targets this channel.
	 */
	private void startBoundAlbum(Channel channel) {
		Intent intent = new Intent(this, StorySelectResourseActivity.class);
		intent.putExtra("flag", "channel");
		intent.putExtra("channelID", channel.getChannelNo());
		intent.putExtra("deviceUUID", deviceUUID);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		V3FMHelper.getInstance().cancelRequest( this);
	}
}
