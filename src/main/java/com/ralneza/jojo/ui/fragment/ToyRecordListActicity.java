/*
 * Lists the child's recordings stored on the currently selected toy device and lets the user play,
 * delete or share them. Loading runs as a chain: a device-status request, then on a 200 status a
 * record-list request, whose JSON the device delivers as a file through the HTTP server callback;
 * it is parsed into a RecordList and shown grouped under date headings. Sharing is a second chain
 * over shared fields: the chosen item is fetched from the device unless a local copy exists, then
 * uploaded and turned into a share key, and finally passed to the selected share helper, with one
 * progress dialog tracking every step. Device replies arrive through a message listener registered
 * in onCreate and removed in onDestroy.
 */
package com.ralneza.jojo.ui.fragment;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.JojoConfig;
import com.ralneza.jojo.device.JojoDeviceManager;
import com.ralneza.jojo.device.helper.DeviceMessageListenerImp;
import com.ralneza.jojo.device.helper.HttpServerHelper;
import com.ralneza.jojo.device.model.DeviceBaseInfo;
import com.ralneza.jojo.device.model.DevicePlayStatus;
import com.ralneza.jojo.device.model.smartdevice.RecordItem;
import com.ralneza.jojo.device.model.smartdevice.RecordList;
import com.ralneza.jojo.family.helper.FamilyHelper;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.family.model.UpLoadFileResult;
import com.ralneza.jojo.family.model.customdata_record;
import com.ralneza.jojo.resource.helper.FMResponseErrorCode;
import com.ralneza.jojo.resource.helper.V3FMHelper;
import com.ralneza.jojo.ui.adapter.V2MusicRecordListAdapter;
import com.ralneza.jojo.ui.customwidget.MyLanucherTitleViewWidget;
import com.ralneza.jojo.ui.dialog.FamilySettingDialog;
import com.ralneza.jojo.ui.dialog.MyDownloadProgressDialog;
import com.ralneza.jojo.ui.dialog.MyShareDialog;
import com.ralneza.jojo.ui.dialog.MyShareTipsDialog;
import com.ralneza.jojo.ui.dialog.StoryMoreOperationDialog;
import com.brinovel.JoJoStory.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 玩具宝宝录音列表
 */
public class ToyRecordListActicity extends BaseActivity {

	private ListView v2_list_music;
	private SwipeRefreshLayout swipe_container;

	private View v2_view_play_all;// 播放全部
	private TextView v2_tv_playall;// 播放全部(xx首)
	private View v2_lin_empty_list;// 空列表提示
	private ImageView v2_img_list_loading;//正在加载
	private TextView v2_tv_empty_tips;// 错误或空数据提示

	private AnimationDrawable animationDrawable;
	private V2MusicRecordListAdapter adapter;

	/**
	 * The adapter is built on this same list object, so it is cleared and refilled in place and
	 * then notified rather than replaced; holds both real records and date-heading rows.
	 */
	private List<RecordItem> musicList = new ArrayList<RecordItem>();
	private FamilySettingDialog dialog_success;
	private MyShareDialog shareDialog;
	private MyShareTipsDialog shareTipsDialog;
	private MyDownloadProgressDialog shareProgressDialog;
	/**
	 * Item the operation dialog was opened for; every later share step (title, fetch, upload
	 * metadata, share call) reads this field, so it must stay set until the share finishes.
	 */
	private RecordItem currentRecordItem;
	
	/**
	 * Last parsed list, or null while a request is pending; the 10-second timeout in getRecordList
	 * checks it to decide whether to show the error view.
	 */
	private RecordList recordList;
	private UpLoadFileResult updload_result;
	private DeviceBaseInfo networkitem;
	
	
	/**
	 * Set by the progress dialog's cancel button; it only suppresses further progress updates and
	 * the final share call, while transfers already started keep running.
	 */
	private boolean isCancelDownload = false;
	//0分享到微信朋友圈1分享到微信2分享到微博,3什么都不做
	private int flag_share = 0;
	//进行第二次操作时选择，0是什么都不做，1是下载（先下载再分享）
	private int flag = 0;

	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it from
	 * the upload callback run on the UI thread.
	 */
	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_story_fragment_record_list);
		initTitleView();
		initView();

		initShareDialog();
		initShareTipsDialog();
		initShareProgressDialog();
		//推送成功dialog
		dialog_success = new FamilySettingDialog(this, "推送成功，即将开始播放", null);
		dialog_success.setOkBtn("知道了", Color.parseColor("#ffffffff"), R.drawable.v2_diag_btn_yes, null);
		
		// Assumes a device is already selected; the listener drives the load chain (status, then
		// list) and the play, delete and fetch replies.
		JojoDeviceManager.getInstance().getCurrentSelectDevice().addDeviceMessageListener(deviceMessaheListener);
		
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here and clearing the server callback stops device and server events from
		// touching views of a destroyed activity.
		JojoDeviceManager.getInstance().getCurrentSelectDevice().removeDeviceMessageListener(deviceMessaheListener);
		HttpServerHelper.getInstance().setWadServerCallBack(null);
	}

	private void initShareDialog() {
		shareDialog = new MyShareDialog(this);
		shareDialog.setItem_1_ClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(ToyRecordListActicity.this, "browser_ShareRec");
				flag_share = 2;
				showNextDialog();
			}
		});

		shareDialog.setItem_2_ClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(ToyRecordListActicity.this, "browser_ShareRec");
				flag_share = 1;
				showNextDialog();
			}
		});

		shareDialog.setItem_3_ClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(ToyRecordListActicity.this, "browser_ShareRec");
				flag_share = 0;
				showNextDialog();
			}
		});
	}

	private void initShareTipsDialog() {
		shareTipsDialog = new MyShareTipsDialog(this);
		shareTipsDialog.setOnOkClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JojoConfig.getInstance().setIsFristShareRecord("false");
				showNextDialog();
			}
		});
	}

	private void initShareProgressDialog() {
		shareProgressDialog = new MyDownloadProgressDialog(this);
		shareProgressDialog.setOnCancelClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isCancelDownload = true;
				shareProgressDialog.dismiss();
			}
		});
	}

	private void showNextDialog() {
		// Each share attempt starts uncancelled at 0%; progress is then split into a device
		// download mapped to 0–49 and an upload mapped to 49–99, with 100 set once the share key
		// arrives.
		isCancelDownload = false;
		shareProgressDialog.setDialogTitle(formatName(currentRecordItem.getSavename(), true));
		shareProgressDialog.show();
		shareProgressDialog.setProgress(0);
		getRecord(currentRecordItem);
	}

	private void initTitleView() {
		MyLanucherTitleViewWidget user_manager_title = (MyLanucherTitleViewWidget) findViewById(R.id.v2_story_title);
		user_manager_title.setTitleBackGround(R.drawable.bg_titlebar);
		user_manager_title.setTitleTextColor("#ff333333");
		user_manager_title.SetTitleText("宝宝录音");
		user_manager_title.SetLeftButton(R.drawable.btn_back_story, new MyLanucherTitleViewWidget.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				finish();
			}
		});
	}

	private void initView() {
		swipe_container = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getRecordList();
			}
		});
		
		v2_lin_empty_list = findViewById(R.id.v2_lin_empty_list);
		v2_img_list_loading = (ImageView) findViewById(R.id.v2_img_list_loading);
		v2_tv_empty_tips = (TextView) findViewById(R.id.v2_tv_empty_tips);

		v2_list_music = (ListView) findViewById(R.id.v2_list_music);
		v2_list_music.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Any exception from reading the row's index or starting playback is printed and
				// dropped, so tapping a row that cannot be played does nothing.
				RecordItem item = (RecordItem) parent.getItemAtPosition(position);
				try{
					playList(Integer.valueOf(item.getIndex()));	
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		v2_list_music.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Pull-to-refresh is enabled only while the first visible child sits flush with
				// the top, so a downward swipe in the middle of the list scrolls instead of
				// reloading.
				if((v2_list_music.getChildCount()>0)){
					 if(v2_list_music.getChildAt(0).getTop()==0){
						 swipe_container.setEnabled(true);
					 }else{
						 swipe_container.setEnabled(false);
					 }
				}
			}
		});

		// The "play all" header must be added before setAdapter; it starts at "(0首)" and is
		// relabelled with the record count once a list is shown.
		addPlayAllView("(0首)");
		
		adapter = new V2MusicRecordListAdapter(this, musicList);
		adapter.setOperationClickListener(new V2MusicRecordListAdapter.onOperationButtonClickListener() {
			@Override
			public void onOperationClick(RecordItem item) {
				currentRecordItem = item;
				getOperationDialog(item).show();
			}
		});
		v2_list_music.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 添加播放所有
	 */
	private void addPlayAllView(String playAll_text) {
		if (this != null) {
			v2_view_play_all = LayoutInflater.from(this).inflate(R.layout.v2_music_list_play_all, null);
			v2_tv_playall = (TextView) v2_view_play_all.findViewById(R.id.v2_tv_playall);
			v2_tv_playall.setText(playAll_text);
			
			((ImageButton)v2_view_play_all.findViewById(R.id.v2_btn_share_album)).setVisibility(View.INVISIBLE);
			
			v2_view_play_all.findViewById(R.id.v2_btn_selcet_more).setVisibility(View.GONE);
			v2_view_play_all.findViewById(R.id.v2_btn_fav).setVisibility(View.GONE);
			
			//播放全部
			v2_view_play_all.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Playing from index 0 starts the device's record list from its first entry.
					playList(0);
				}
			});

			v2_list_music.addHeaderView(v2_view_play_all);
		}
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		// Shows the loading animation with the list hidden until the first result or error
		// replaces it.
		v2_view_play_all.setVisibility(View.GONE);
		v2_lin_empty_list.setVisibility(View.VISIBLE);
		v2_list_music.setVisibility(View.GONE);
		v2_img_list_loading.setImageResource(R.drawable.animation_list_loading);
		animationDrawable = (AnimationDrawable) v2_img_list_loading.getDrawable();
		animationDrawable.start();
		v2_tv_empty_tips.setText("正在努力加载...");

		// Starts the load chain; the list itself is requested only after onDeviceStatus reports
		// 200.
		getToyStorge();

		// Registered after the status request is sent; the record-list file can only follow a list
		// request, which waits for the status reply.
		HttpServerHelper.getInstance().setWadServerCallBack(serverCallback);
	}
	
	/**
	 * 获取操作Dialog
	 */
	private StoryMoreOperationDialog getOperationDialog(final RecordItem item) {
		// A new dialog is built on each tap; the share entry reads currentRecordItem, which the
		// adapter listener set to this same item just before showing it.
		StoryMoreOperationDialog operationDialog = new StoryMoreOperationDialog(this);
		operationDialog.setDialogTitle(formatName(item.getSavename(),true));
		operationDialog.setItem_1("分享", R.drawable.ico_slideup_share);
		operationDialog.setItem_2("删除", R.drawable.ico_slideup_delete);
		operationDialog.setItem_1_ClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareDialog.setDialogTitle(formatName(currentRecordItem.getSavename(),true));
				shareDialog.show();
			}
		});
		operationDialog.setItem_2_ClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(ToyRecordListActicity.this, "browser_DeleteRec");
				deletRecord(item);
			}
		});
		return operationDialog;
	}
	
	/**
	 * 删除操作
	 * @param item
	 */
	private void deletRecord(final RecordItem item){
		// A recording that is marked as playing cannot be deleted; otherwise a confirmation dialog
		// sends the delete by device index, and a 200 reply in onDelRecord reloads the list.
		if(item.isPlaying()){
			JojoApplication.getInstance().showToast("当前录音正在播放，暂时不能删除");
		}else{
			FamilySettingDialog two_dialog = new FamilySettingDialog(this, "您确定要删除录音吗？", null);
			two_dialog.setOkBtn("确认", Color.parseColor("#ffffffff"), R.drawable.v2_diag_btn_yes, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					JojoDeviceManager.getInstance().getCurrentSelectDevice().delRecord(Integer.valueOf(item.getIndex()));
				}
			});
			two_dialog.setCancelBtn("取消", Color.parseColor("#ff999999"), R.drawable.v2_diag_btn_cancel, null);
			two_dialog.show();
		}
	}
	
	/**
	 * 显示结果页面
	 */
	private void showResultView(RecordList result) {
		// Clearing and notifying first, then scrolling to the top, ensures that stale rows never
		// show alongside the new result.
		swipe_container.setRefreshing(false);
		
		musicList.clear();
		adapter.notifyDataSetChanged();
		v2_list_music.setSelectionFromTop(0, 0);
		
		// A null or empty list shows the empty-state image and text instead of the error view.
		if(result.getRecordList()==null||result.getRecordList().size()<=0){
			v2_list_music.setVisibility(View.GONE);
			v2_lin_empty_list.setVisibility(View.VISIBLE);
			v2_view_play_all.setVisibility(View.GONE);
			v2_img_list_loading.setImageResource(R.drawable.animation_list_loading);
			animationDrawable = (AnimationDrawable) v2_img_list_loading.getDrawable();
			animationDrawable.stop();
			v2_img_list_loading.setImageResource(R.drawable.pic_emptylist);// 无数据
			v2_tv_empty_tips.setText("没有找到录音哦...");
		}else{
			v2_view_play_all.setVisibility(View.VISIBLE);
			v2_list_music.setVisibility(View.VISIBLE);
			v2_lin_empty_list.setVisibility(View.GONE);
			// The count is the number of records from the device and excludes the date-heading
			// rows added below.
			v2_tv_playall.setText("(播放全部"+result.getRecordList().size()+"首)");
			// Each time the list-format date ("yyyy/MM/dd") differs from the previous record's, a
			// heading item carrying only that date as its name is inserted before the record. For
			// example, two records on one day and one on the next give five rows: heading, record,
			// record, heading, record.
			String selectionName = "";
			for(int i = 0; i < result.getRecordList().size(); i++) {
				String name = formatName(result.getRecordList().get(i).getSavename(),false);
				if(name.equals(selectionName)){
					musicList.add(result.getRecordList().get(i));
				}else {
					RecordItem item = new RecordItem();
					item.setSavename(name);
					musicList.add(item);
					
					musicList.add(result.getRecordList().get(i));
					selectionName = name;
				}
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 显示错误页面
	 */
	private void showErrorView(int errorcode) {
		swipe_container.setRefreshing(false);
		v2_view_play_all.setVisibility(View.GONE);
		v2_list_music.setVisibility(View.GONE);
		v2_lin_empty_list.setVisibility(View.VISIBLE);
		v2_img_list_loading.setImageResource(R.drawable.animation_list_loading);
		animationDrawable = (AnimationDrawable) v2_img_list_loading.getDrawable();
		animationDrawable.stop();

		FMResponseErrorCode handle = new FMResponseErrorCode(this);
		handle.handleErrorByTextView(v2_img_list_loading, v2_tv_empty_tips, errorcode);
	}

	/**
	 * 获取宝宝录音列表
	 */
	private void getRecordList() {
		if(JojoDeviceManager.getInstance().getCurrentSelectDevice()!=null){
			recordList = null;
			JojoDeviceManager.getInstance().getCurrentSelectDevice().getRecordList();
			// Shows the error view if no list has been parsed 10 s after the request. recordList
			// is cleared before each request, so a list from an earlier load does not count.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(recordList==null){
						showErrorView(-99994);
					}
				}
			}, 1000*10);
		}
	}

	/**
	 * 格式化名称
	 */
	private String formatName(String name,boolean isdialog) {
		// Expects the save name to carry a 14-digit yyyyMMddHHmmss stamp at characters 22–35; a
		// shorter name makes substring throw.
		String timestamp = name.substring(22, 36);
		String year = timestamp.substring(0, 4);
		String month = timestamp.substring(4, 6);
		String day = timestamp.substring(6, 8);
		String hour = timestamp.substring(8, 10);
		//这里强制加8小时
		int hour_int = Integer.valueOf(hour);
		// The stamp is shifted by +8 hours, carrying into the date when the hour wraps. The hour
		// is printed without zero padding.
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		calendar.clear();
		// Minutes are left at zero in the calendar because only the date and hour can change when
		// 8 hours are added; minutes and seconds are copied from the stamp unchanged. For example,
		// hour 20 becomes hour 4 of the next day, and hour 20 on a month's last day carries into
		// the next month.
		calendar.set(Integer.valueOf(year), Integer.valueOf(month) - 1, Integer.valueOf(day), hour_int, 0);
		calendar.add(Calendar.HOUR_OF_DAY, 8);
		year = String.format(Locale.US, "%04d", calendar.get(Calendar.YEAR));
		month = String.format(Locale.US, "%02d", calendar.get(Calendar.MONTH) + 1);
		day = String.format(Locale.US, "%02d", calendar.get(Calendar.DAY_OF_MONTH));
		hour_int = calendar.get(Calendar.HOUR_OF_DAY);
		String minute = timestamp.substring(10, 12);
		String second = timestamp.substring(12, 14);
		// Dialog format gives "yyyy-MM-dd H:mm:ss", e.g. "…-02 4:05:30"; list format gives the
		// date only, "yyyy/MM/dd", used for grouping and headings.
		return isdialog? year + "-" + month + "-" + day + " "+hour_int+":" + minute + ":" + second :year + "/" + month + "/" + day;
	}

	/**
	 * 播放录音列表
	 */
	private void playList(int index) {
		JojoDeviceManager.getInstance().getCurrentSelectDevice().playRecordList(index);
	}

	/**
	 * A non-200 status reply calls this again, so the status request repeats until the device
	 * answers with 200.
	 */
	private void getToyStorge(){
		if(JojoDeviceManager.getInstance().getCurrentSelectDevice()!=null){
			JojoDeviceManager.getInstance().getCurrentSelectDevice().getDeviceStatus();
		}
	}
	
	/**
	 * 下发获取录音请求
	 * @param item
	 */
	private void getRecord(RecordItem item) {
		// Resetting flag hides device download progress until onGetRecord confirms that the device
		// accepted the request.
		flag = 0;
		// Characters 19–39 of the save name form the local file name under the record directory;
		// if that file exists, the device download is skipped and progress jumps straight to 50
		// before uploading.
		String filepath = HttpServerHelper.getInstance().getPath_record()+item.getSavename().substring(19, 40);
		File file = new File(filepath);
		if(file.exists()){
			if(!isCancelDownload){
				shareProgressDialog.setProgress(50);
				updateLoadFile(filepath);
			}
		}else{
			// The device answers first through onGetRecord (accept or reject) and later delivers
			// the file through onReceiveRecord, which starts the upload.
			JojoDeviceManager.getInstance().getCurrentSelectDevice().getRecord(Integer.valueOf(item.getIndex()));
		}
	}
	
	/**
	 * 获取分享钥匙
	 * @param data
	 */
	private void getShareRecordKey(customdata_record data) {
		// The share key comes back as result data and is appended to the share page URL; the
		// upload URL saved in updload_result is passed along as the audio link.
		FamilyHelper.getInstance().createCustomData(data, new FamilyHelper.IBaseCallBack<String>() {
			@Override
			public void onSuccess(final BaseResult<String> result) {
				// Shows 100% and then closes the dialog, so completion is briefly visible even if
				// the dialog was hidden.
				shareProgressDialog.show();
				shareProgressDialog.setProgress(100);
				shareProgressDialog.dismiss();
				String dataurl = "http://story.example/WebPage/JoJoToyShare/record?data_key=" + result.getData();
			
				// Nothing is shared if the user cancelled or no upload result was stored;
				// flag_share picks the target, and 0 and 1 call the same helper with true and
				// false.
				if (!isCancelDownload) {
					if(updload_result!=null){
						switch (flag_share) {
						case 0:
							weixinHelper.shareRecordToWeixin(true, currentRecordItem, dataurl,updload_result.getUrl());
							break;
						case 1:
							weixinHelper.shareRecordToWeixin(false, currentRecordItem, dataurl,updload_result.getUrl());
							break;
						case 2:
							weiboHelper.shareRecordToWeibo(currentRecordItem, dataurl,updload_result.getUrl());
							break;
						default:
							break;
						}
					}
				}
			}

			@Override
			public void onFailure(int errorcode) {
				shareProgressDialog.dismiss();
				JojoApplication.getInstance().showToast("分享录音失败");
			}
		}, this);
	}
	
	/**
	 * 上传宝宝录音
	 * @param filePath
	 */
	private void updateLoadFile(String filePath) {
		String[] str_key = filePath.split("\\/");
		String fileName = str_key[str_key.length - 1].split("\\.")[0];

		V3FMHelper.getInstance().upload_voice(filePath, new V3FMHelper.IProgressBaseCommBack<UpLoadFileResult>() {
			@Override
			public void onSuccess(final BaseResult<UpLoadFileResult> result) {
				// The upload callback may arrive off the UI thread; posting to handler keeps the
				// dialog and field updates on the main thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						UpLoadFileResult data = result.getData();
						updload_result = data;
						if (!isCancelDownload) {
							shareProgressDialog.setProgress(99);
						}
						// Metadata sent for the share key: uploaded audio URL, raw save name as
						// title, and the record's duration, all taken from currentRecordItem and
						// the upload result.
						customdata_record custom_data = new customdata_record();
						custom_data.setIcon("");
						custom_data.setResource(data.getUrl());
						custom_data.setTitle(currentRecordItem.getSavename());
						custom_data.setResource_time_span(currentRecordItem.getTime());
						getShareRecordKey(custom_data);
					}
				});
			}

			@Override
			public void onFailure(int errorcode) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						shareProgressDialog.dismiss();
						JojoApplication.getInstance().showToast("分享录音失败");
					}
				});
			}

			@Override
			public void onProgress(final int progress) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!isCancelDownload) {
						shareProgressDialog.show();
						// Maps upload progress 0–100 to 49–99 (progress/2 + 49), so it continues
						// from the 0–49 download range; for example, 60 becomes 79. The show()
						// call reopens the dialog in case onReceiveProgress had not shown it.
						shareProgressDialog.setProgress((progress/2)+50-1);
						}
					}
				});
			}
		}, this);
	}

	private HttpServerHelper.IWadServerCallback serverCallback = new HttpServerHelper.IWadServerCallback(){

		@Override
		public void onReceiveRecordList(String filePath) {
			try {
				// Reads the whole file into one buffer sized by available() and decodes it as
				// UTF-8 JSON; any read or parse failure shows the same error code that the
				// 10-second timeout uses.
				FileInputStream fis = new FileInputStream(filePath);
				int lenth = fis.available();// 获取文件的字节的大小
				byte bt[] = new byte[lenth];
				fis.read(bt);//读取文件的字节
				fis.close();
				String json = new String(bt, "UTF-8");
				Gson gson = new Gson();
				// Setting recordList before showing the result keeps the pending timeout in
				// getRecordList from replacing this result with the error view.
				recordList = gson.fromJson(json,new TypeToken<RecordList>(){}.getType());
				showResultView(recordList);
			} catch (Exception e) {
				e.printStackTrace();
				showErrorView(-99994);
			}
		}

		@Override
		public void onReceivePlayList(String filePath) {
			
		}

		@Override
		public void onReceiveFavoriteList(String filePath) {
			
		}

		@Override
		public void onReceiveRecord(String filePath) {
			// The file arrives after a device download, so the flag is reset to stop download
			// progress updates before the upload reports its own range.
			flag = 0;
			updateLoadFile(filePath);
		}

		@Override
		public void onReceiveProgress(int progress) {
			// Download progress is shown only after onGetRecord has accepted the request, mapped
			// to 0–50 by halving.
			if(flag==1){
				if (!isCancelDownload) {
					shareProgressDialog.show();
					shareProgressDialog.setProgress(progress/2);
				}	
			}
		}

		@Override
		public void onEasyLinkInfo(String filePath) {
			
		}
	};
	
	private DeviceMessageListenerImp deviceMessaheListener = new DeviceMessageListenerImp(){
		@Override
		public void onDeviceStatus(int errorcode, DeviceBaseInfo deviceInfo) {
			// A 200 status stores the device info and requests the list; any other code asks for
			// the status again.
			if(errorcode==200){
				networkitem = deviceInfo;
				getRecordList();//获取宝宝录音列表
			}else{
				getToyStorge();
			}
		}

		@Override
		public void onPlayRecord(int errorcode) {
			if(errorcode==200){
				// The success dialog is shown only if it is not already open, so repeated play
				// confirmations do not stack dialogs.
				if(!dialog_success.isShowing()) dialog_success.show();
			}else{
				JojoApplication.getInstance().showToast("设置失败");
			}
		}

		@Override
		public void onDelRecord(int errorcode) {
			// A successful delete reloads the whole list from the device rather than removing the
			// row locally.
			if(errorcode==200){
				getRecordList();
			}else{
				JojoApplication.getInstance().showToast("操作失败，请稍后再试");
			}
		}

		@Override
		public void onGetRecord(int errorcode) {
			// Acceptance lets onReceiveProgress show download progress; a rejection ends the share
			// attempt and closes its dialog.
			if(errorcode==200){
				flag = 1;
			}else{
				flag = 0;
				shareProgressDialog.dismiss();
				JojoApplication.getInstance().showToast("分享录音失败");
			}
		}
	};
	
	/**
	 * 显示当前播放音频的播放状态
	 * @param item
	 */
	@SuppressWarnings("unused")
	private void showPlayingItem(DevicePlayStatus item){
		// Marks as playing only the items whose save name equals the device's current URI, and
		// only when the play status is 0 and the URI is non-null; any other status clears the mark
		// on every row.
		if(item.getPlayStatus()==0&&item.getIuri()!=null){
			for(int i=0;i<musicList.size();i++){
				if(musicList.get(i).getSavename().equals(item.getIuri())){
					musicList.get(i).setPlaying(true);
				}else{
					musicList.get(i).setPlaying(false);
				}
			}
		}else{
			for(int i=0;i<musicList.size();i++){
				musicList.get(i).setPlaying(false);
			}
		}
		adapter.notifyDataSetChanged();
	}
}
