/*
 * Lets the user rebind a toy channel to one of their collected albums or to their favorite-stories
 * folder. onCreate reads the channel id, device UUID and folder, builds a list whose header row
 * stands for the folder, then requests the user's collected albums into folderList, which the
 * adapter shows. Tapping an album binds it with tag 1, tapping the header binds the folder with
 * tag 2; bandChannel sends the binding through V3FMHelper.setChannels and, on success, notifies
 * the matching local device.
 */
package com.ralneza.jojo.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.device.JojoDeviceManager;
import com.ralneza.jojo.device.WiFiJojoDevice;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.resource.helper.V3FMHelper;
import com.ralneza.jojo.resource.helper.V3FMHelper.IBaseListener;
import com.ralneza.jojo.resource.model.Coll;
import com.ralneza.jojo.resource.model.StoryAndColl;
import com.ralneza.jojo.resource.model.UserOmnibus.UserFolder;
import com.ralneza.jojo.ui.adapter.V2ChannelEditFavListAdapter;
import com.ralneza.jojo.ui.customwidget.MyLanucherTitleViewWidget;
import com.ralneza.jojo.ui.customwidget.MyLanucherTitleViewWidget.OnLeftButtonClickListener;
import com.ralneza.jojo.ui.dialog.LoadingDialog;
import com.brinovel.JoJoStory.R;

import java.util.ArrayList;
import java.util.List;

public class ToyChannelEditFavActivity extends BaseActivity implements OnClickListener {
	private ListView listview;
	private TextView tv_count_story;
	private V2ChannelEditFavListAdapter adapter;
	private View view_fav;
	/**
	 * Shared with the adapter: the list callback appends to it and then notifies the adapter.
	 */
	private List<Coll> folderList = new ArrayList<Coll>();
	
	private int channelID;
	private String deviceUUID;
	private UserFolder userFolder;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jojotoy_channel_edit_fav_activity);
		
		// Defaults to channel 1 when no id is passed.
		channelID=getIntent().getIntExtra("channelID", 1);
		deviceUUID=getIntent().getStringExtra("deviceUUID");
		userFolder=(UserFolder)getIntent().getSerializableExtra(StartMode.OMNIBUS_INFO);
		initTitleView();
		initView();
		V3FMHelper.getInstance().userKeepGetList(new IBaseListener<StoryAndColl>() {
			
			@Override
			public void onSuccess(BaseResult<StoryAndColl> t) {
				// Null entries in the reply are skipped.
				for(Coll coll:t.getData().getColl()){
					if(coll!=null){
						folderList.add(coll);
					}
				}
				// initView has already run in onCreate, so the adapter exists when this callback
				// fires.
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void onFailure(int errorcode) {
				JojoApplication.getInstance().showToast("获取收藏列表");
			}
		}, this);
	}
	
	private void initTitleView(){
		MyLanucherTitleViewWidget jojo_list_title = (MyLanucherTitleViewWidget) findViewById(R.id.title);
		jojo_list_title.setTitleBackGround(R.drawable.bg_titlebar);
		jojo_list_title.setTitleTextColor("#ff333333");
		// E.g. channel 2 gives "修改频道2绑定的专辑".
		jojo_list_title.SetTitleText("修改频道"+channelID+"绑定的专辑");
		jojo_list_title.SetLeftButton(R.drawable.btn_back_story,
				new OnLeftButtonClickListener() {

					@Override
					public void onClick(View button) {
						finish();
					}
				});
	}
	
	private void initView(){
		listview=(ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions include the header row; the Coll check keeps header taps out of this
				// path, and they are handled by the header's own click listener.
				Object item=parent.getItemAtPosition(position);
				if(item instanceof Coll){
					bandChannel(deviceUUID,channelID,((Coll)item).getId(),1);
				}
			}
		});
		
		View header=LayoutInflater.from(this).inflate(R.layout.jojotoy_channel_edit_fav_header, null);
		view_fav=header.findViewById(R.id.view_fav_story);
		view_fav.setOnClickListener(this);
		tv_count_story=(TextView) header.findViewById(R.id.tv_count_story);
		// Requires the folder extra; the header shows its story count, e.g. "12首".
		tv_count_story.setText(userFolder.getStoryNum()+"首");
		listview.addHeaderView(header);
		adapter=new V2ChannelEditFavListAdapter(this,folderList);
		listview.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_fav_story:
			bandChannel(deviceUUID,channelID,userFolder.getId(),2);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Tag 1 binds an album and tag 2 binds the user folder; all values are sent as strings, e.g.
	 * channel 3 as "3". A null or empty UUID does nothing.
	 */
	private void bandChannel(final String uuid,final int channelId,long coll_id,int tag){
		if(!Utils.isEmpty(uuid)){
			final LoadingDialog dialog=LoadingDialog.createDialog(this);
			dialog.show();
			V3FMHelper.getInstance().setChannels(uuid, channelId+"", coll_id+"", tag+"", new IBaseListener<Object>() {

				@Override
				public void onSuccess(BaseResult<Object> t) {
					dialog.dismiss();
					// The device is looked up by UUID and cast to WiFiJojoDevice; if none is
					// found, only the toast is shown.
					WiFiJojoDevice device=(WiFiJojoDevice) JojoDeviceManager.getInstance().getJojoDeviceByUUID(uuid);
					if(device!=null){
						// The device is told which channel changed, e.g. "custom3" for channel 3.
						device.notifySetChannel("custom"+channelId);
					}
					JojoApplication.getInstance().showToast("绑定成功");
				}

				@Override
				public void onFailure(int errorcode) {
					dialog.dismiss();
					JojoApplication.getInstance().showToast("绑定失败");
				}
			}, this);
		}
	}
}
