package com.ralneza.jojo.ui.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralneza.jojo.app.ITurnToMyCourseListener;
import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.JojoConfig;
import com.ralneza.jojo.app.model.appupdate.newAppInfo;
import com.ralneza.jojo.app.model.appupdate.newToyRomInfo;
import com.ralneza.jojo.app.util.Log;
import com.ralneza.jojo.device.JojoDeviceManager;
import com.ralneza.jojo.device.helper.IUpdateListener;
import com.ralneza.jojo.device.helper.onPlayStatusListener;
import com.ralneza.jojo.device.model.DevicePlayStatus;
import com.ralneza.jojo.family.helper.FamilyChatDBHelper;
import com.ralneza.jojo.family.helper.FamilyConnectHelper;
import com.ralneza.jojo.family.helper.FamilyHelper;
import com.ralneza.jojo.family.helper.UserLoginHelper;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.play.helper.IPlayLocalListener;
import com.ralneza.jojo.play.helper.IPlayLocalManager;
import com.ralneza.jojo.play.helper.PlayLocalManagerImp;
import com.ralneza.jojo.play.helper.XMLYPlayer;
import com.ralneza.jojo.resource.helper.V3FMHelper;
import com.ralneza.jojo.resource.model.SearchResultPager;
import com.ralneza.jojo.resource.model.Story;
import com.ralneza.jojo.ui.dialog.FamilySettingDialog;
import com.ralneza.jojo.ui.dialog.MyDownloadProgressDialog;
import com.ralneza.jojo.ui.dialog.UpdateDialog;
import com.brinovel.JoJoStory.R;
import com.zenririo.common.TinPopAD;
import com.zenririo.common.ZenriRio;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class MainToyControlActivity extends BaseActivity implements
		View.OnClickListener, onPlayStatusListener,IUpdateListener,IPlayLocalListener,ITurnToMyCourseListener {

	public static  List<String> list_new_course = new ArrayList<String>();
	public static int FAMILYINFO_FLAG = 0;
	private final static int story_page = 0;
	private final static int more_page = 1;
	private final static int album_page = 2;
	private final static int toy_page = 3;
	private final static int course_page = 4;
	public final static int NOTLOGIN = 0;
	public final static int NOFAMILY = 1;
	public final static int HASFAMILY_APPLY = 2;
	public final static int HASFAMILY = 3;
	public final static int LOGIN_ING =4;
	public final static int FAMILY_FAIL =5;
	public final static int FAMILY_ING =6;
	public int unReadMessageCount;
	private int currentFlag;

	/* -------------- 控件资源引用 Start ------------ */
	private ImageView img_tab_course;
	private TextView tv_tab_course_1;
	private View view_tab_course;
	private View tv_tab_course;
	private View tv_tab_story;
	private TextView tv_tab_story_1;
	private View tv_tab_album;
	private View tv_tab_more;
	private View tv_tab_toy;
	private TextView tv_tab_toy_1;
	private ImageView img_tab_album;
	private ImageView img_tab_story;
	private ImageView img_tab_more;
	private ImageView img_tab_toy;
	private ImageButton v3_btn_jojo;
	private FrameLayout mContainer;
	private View view_tab_story;
	private View view_tab_album;
	private View view_tab_more;
	private View view_tab_toy;
	private MyDownloadProgressDialog progressDialog;
	// 强制更新对话框
	private UpdateDialog forceUpdateDialog;
	// 非强制更新对话框
	private UpdateDialog normalUpdateDialog;
	private TextView tv_history_story;
	private FamilySettingDialog exitUpdateDialog;
	Display display;
	WindowManager.LayoutParams lp;
	WindowManager windowManager;

	/* -------------- 控件资源引用 End ------------ */

	private MainToyControlActivity mContext;
	private boolean isGuidViewShow = false;
	private View view_guid_welcomg;
	private View view_guid_toy;
	private ViewGroup view_root;
	private Fragment mCurrentPrimaryItem = new MainStoryFragment();
	private FragmentManager mFragmentManager = getSupportFragmentManager();
	private FragmentTransaction mCurTransaction;
	SoundPool soundPool;
	HashMap<Integer, Integer> soundPoolMap = new HashMap<Integer, Integer>();
	private boolean isCancelToyUpdate = false;
	private Handler mHandler = new Handler();
	private BroadcastReceiver familyMsgReceive = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.ralneza.jojotoy.newfamilymsg.received")) {
				if(JojoConfig.getInstance().isNotificationRing()){
					soundPool.play(soundPoolMap.get(1), 1, 1, 1, 0, 1);
				}
				if(JojoConfig.getInstance().isNotificationVibrate()){
					Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(300);
				}

				showHasUnReadMessage();
				for (Fragment fragment : mFragmentManager.getFragments()) {
					if (fragment instanceof MainMoreFragment) {
						((MainMoreFragment) fragment).showHasUnReadMessage();
					}
				}
			}
		}
	};
	
	

	/* -------------- Activity 生命周期方法 Start ------------ */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_main_activity);

		ZenriRio.SetContext(this);
		TinPopAD.check();
		TinPopAD.show();

		mContext = this;

		initView();
		isWifi(mContext);
		get_new_app();

		boolean isFirst = JojoConfig.getInstance().getIsFirst();

		if (isFirst) {
			isGuidViewShow = true;
			view_guid_welcomg = LayoutInflater.from(MainToyControlActivity.this)
					.inflate(R.layout.guid_view_welcome, null);
			view_guid_welcomg.setOnClickListener(MainToyControlActivity.this);
			view_root.addView(view_guid_welcomg);
		}
		soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
		soundPoolMap.put(1, soundPool.load(MainToyControlActivity.this,
				R.raw.notify, 1));
		
		getNewCourseCatalog();



	}

	private void getNewCourseCatalog() {
		V3FMHelper.getInstance().getNewCourseCatalogIdList(
				new V3FMHelper.IBaseListener<SearchResultPager<Integer>>() {

					@Override
					public void onSuccess(
							BaseResult<SearchResultPager<Integer>> result) {

						list_new_course.clear();

						String[] words = JojoConfig.getInstance()
								.getNewCourseList().split(",");
						List<String> list = Arrays.asList(words);

						for (Integer temp : result.getData().getListData()) {
							if (!list.contains(String.valueOf(temp))) {
								list_new_course.add(String.valueOf(temp));
							}

						}

						if (list_new_course.size() > 0) {
							showNewCourseTips(true);
						} else {
							showNewCourseTips(false);
						}
					

					}

					@Override
					public void onFailure(int errorcode) {

					}
				}, MainToyControlActivity.this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
	
	
	DevicePlayStatus toyPlayStatus ;
	private void handlePlayStatus(){
		boolean isPlaying = false;
		if (JojoDeviceManager.getInstance().getCurrentSelectDevice()!= null) {
			toyPlayStatus = JojoDeviceManager.getInstance()
					.getCurrentSelectDevice().device_play_info;
		}
		IPlayLocalManager playManager = JojoApplication.getInstance().getPlayManager();
		IPlayLocalManager.PLAYSTATUS phonePlaystatus = playManager.getPlayStatus();
		switch (phonePlaystatus) {
		case PLAYING:
			isPlaying = true;
			break;
		default:
			break;
		}
		if(!isPlaying){
			if (toyPlayStatus == null) {
			}else{
				int status = toyPlayStatus.getPlayStatus();
				switch (status) {
				case 0:
					isPlaying = true;
					break;
				default:
					break;
				}
					
			}
		}
		
		if(isPlaying){
			Drawable drawable = v3_btn_jojo.getBackground();
			if (!(drawable instanceof AnimationDrawable)) {
				v3_btn_jojo.setBackgroundResource(R.drawable.animation_playing_both);
				Drawable drawable1 = v3_btn_jojo.getBackground();
				((AnimationDrawable)drawable1).start();
			}
		}else{
			Drawable drawable = v3_btn_jojo.getBackground();
			if (drawable instanceof AnimationDrawable) {
				((AnimationDrawable)drawable).stop();
				v3_btn_jojo.setBackgroundResource(R.drawable.ani_playing_standby);
			}
		}
	}

	/**
	 * 方法描述：选中故事页签并显示故事页面
	 */
	private void isWifi(Context context) {

		view_tab_album.setEnabled(true);
		view_tab_more.setEnabled(true);
		view_tab_story.setEnabled(false);
		view_tab_toy.setEnabled(true);
		view_tab_course.setEnabled(true);

		tv_tab_album.setEnabled(true);
		tv_tab_more.setEnabled(true);
		tv_tab_story.setEnabled(false);
		tv_tab_toy.setEnabled(true);
		tv_tab_course.setEnabled(true);

		img_tab_album.setEnabled(true);
		img_tab_more.setEnabled(true);
		img_tab_story.setEnabled(false);
		img_tab_toy.setEnabled(true);
		img_tab_course.setEnabled(true);

		Fragment fragment = (Fragment) mFragmentPagerAdapter
				.instantiateItem(mContainer, view_tab_story.getId());
		mFragmentPagerAdapter.setPrimaryItem(mContainer, 0, fragment);
		mFragmentPagerAdapter.finishUpdate(mContainer);


	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if(list_new_course.size()>0){
			showNewCourseTips(true);
		}else{
			showNewCourseTips(false);
		}
		
		showHasUnReadMessage();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ralneza.jojotoy.newfamilymsg.received");
		registerReceiver(familyMsgReceive, filter);
		
		IntentFilter filter1 = new IntentFilter();
		filter.addAction("com.tinamn.boundcourse");
		if (JojoDeviceManager.getInstance().getCurrentSelectDevice() != null) {
			JojoDeviceManager.getInstance().getCurrentSelectDevice()
					.addCheckPlayStatusListener(this);
			toyPlayStatus = JojoDeviceManager.getInstance()
					.getCurrentSelectDevice().device_play_info;
			JojoDeviceManager.getInstance().getCurrentSelectDevice().setHasUpdateListener(this);
		}

		if (JojoDeviceManager.getInstance().getCurrentSelectDevice() != null
				&& JojoDeviceManager.getInstance()
						.getCurrentSelectDevice().hasUpdate()) {
			showToyUpdateDialog(JojoDeviceManager.getInstance()
					.getCurrentSelectDevice().currentRomInfo);
		}

		handlePlayStatus();
		
		JojoApplication.getInstance().getPlayManager().addPlayLocalListener(this);
		JojoApplication.getInstance().addTurnToMyCourseListener(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(familyMsgReceive);
		if (JojoDeviceManager.getInstance().getCurrentSelectDevice() != null) {
			JojoDeviceManager.getInstance().getCurrentSelectDevice()
					.removeCheckPlayStatusListener(this);
		}
		
		JojoApplication.getInstance().getPlayManager().removePlayLocalListener(this);
		JojoApplication.getInstance().removeTurnToMyCourseListener(this);
	}

	/* -------------- Activity 生命周期方法 End ------------ */

	/* -------------- 初始化方法 Start -------------- */

	/**
	 * 方法描述：初始化UI控件
	 * 
	 * @methodName: initView
	 * @return void
	 */

	private void initView() {

		mContainer = (FrameLayout) findViewById(R.id.container);
		view_root = (ViewGroup) findViewById(R.id.view_root);
		tv_history_story = (TextView) findViewById(R.id.tv_history_story);
		tv_history_story.setOnClickListener(this);


		if (!JojoApplication.getInstance().getPlayManager().isPlaying()) {
			if (JojoConfig.getInstance().getLastPlayListType() == 1) {
				JojoApplication.getInstance().setCurrentPlayManager(XMLYPlayer.getInstance());
				XMLYPlayer.getInstance().getLastPlayList(new PlayLocalManagerImp.IGetLastPlayListSucessListener() {
					
					@Override
					public void onSuccess(Story story) {
						if (story != null) {
							tv_history_story.setVisibility(View.VISIBLE);
							tv_history_story.setText("继续播放："+story.getTitle());
							String str = tv_history_story.getText().toString(); 
							SpannableStringBuilder style=new SpannableStringBuilder(str);
							ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(R.color.common_content_orange));  
							ForegroundColorSpan whiteSpan = new ForegroundColorSpan(Color.WHITE);
							style.setSpan(redSpan,  0,  5,  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							style.setSpan(whiteSpan,  5,str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
							tv_history_story.setText(style);
							mHandler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									tv_history_story.setVisibility(View.GONE);
								}
							}, 5000);
						}
						
					}
					
				});
			}else if (JojoConfig.getInstance().getLastPlayListType() == 0) {
				JojoApplication.getInstance().setCurrentPlayManager(PlayLocalManagerImp.getInstance());
				PlayLocalManagerImp.getInstance().getLastPlayList(new PlayLocalManagerImp.IGetLastPlayListSucessListener() {
					
					@Override
					public void onSuccess(Story story) {
						if (story != null) {
							tv_history_story.setVisibility(View.VISIBLE);
							tv_history_story.setText("继续播放："+story.getTitle());
							String str = tv_history_story.getText().toString(); 
							SpannableStringBuilder style=new SpannableStringBuilder(str);
							ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.YELLOW);  
							ForegroundColorSpan whiteSpan = new ForegroundColorSpan(Color.WHITE);
							style.setSpan(redSpan, 0, 5,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
							style.setSpan(whiteSpan, 5, str.length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE); 
							
							tv_history_story.setText(style);
							mHandler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									tv_history_story.setVisibility(View.GONE);
								}
							}, 5000);
						}
						
					}
					
				});
			}
		}	
		view_tab_more = findViewById(R.id.view_tab_more);
		view_tab_album = findViewById(R.id.view_tab_album);
		view_tab_story = findViewById(R.id.view_tab_story);
		view_tab_toy = findViewById(R.id.view_tab_toy);
		view_tab_course =findViewById(R.id.view_tab_course);

		tv_tab_toy_1 = (TextView) findViewById(R.id.tv_tab_toy_1);
		tv_tab_story_1 = (TextView) findViewById(R.id.tv_tab_story_1);
		tv_tab_course_1 = (TextView)findViewById(R.id.tv_tab_course_1);

		tv_tab_more = findViewById(R.id.tv_tab_more);
		tv_tab_album = findViewById(R.id.tv_tab_album);
		tv_tab_story = findViewById(R.id.tv_tab_story);
		tv_tab_toy = findViewById(R.id.tv_tab_toy);
		tv_tab_course =findViewById(R.id.tv_tab_course);

		img_tab_more = (ImageView) findViewById(R.id.img_tab_more);
		img_tab_album = (ImageView) findViewById(R.id.img_tab_album);
		img_tab_story = (ImageView) findViewById(R.id.img_tab_story);
		img_tab_toy = (ImageView) findViewById(R.id.img_tab_toy);
		img_tab_course =(ImageView) findViewById(R.id.img_tab_course);
		v3_btn_jojo = (ImageButton) findViewById(R.id.v3_btn_jojo);
		
		v3_btn_jojo.setOnClickListener(this);

		view_tab_more.setOnClickListener(this);
		view_tab_album.setOnClickListener(this);
		view_tab_story.setOnClickListener(this);
		view_tab_toy.setOnClickListener(this);
		view_tab_course.setOnClickListener(this);
	}

	/* -------------- 初始化方法 End -------------- */

	/* -------------- 业务逻辑方法 Start -------------- */

	/**
	 * 方法描述：显示是否有未读聊天消息
	 * 
	 * @methodName: showHasUnReadMessage
	 * @return void
	 */
	private void showHasUnReadMessage() {
		unReadMessageCount = JojoConfig.getInstance().getUnreadMsgCount();
		if (unReadMessageCount > 0) {
			tv_tab_toy_1.setVisibility(View.VISIBLE);
			if (unReadMessageCount > 99) {
				tv_tab_toy_1.setText("99+");
			} else {
				tv_tab_toy_1.setText(unReadMessageCount + "");
			}
		} else {
			tv_tab_toy_1.setVisibility(View.GONE);
		}
	}

	private String makeFragmentName(int viewId, long id) {
		return "" + viewId + ":" + id;
	}

	@Override
	public void onClick(View v) {

		if (isGuidViewShow) {
			view_guid_toy = LayoutInflater.from(MainToyControlActivity.this)
					.inflate(R.layout.guid_view_toy, null);
			view_guid_toy.setOnClickListener(MainToyControlActivity.this);
			if (view_guid_welcomg != null) {
				view_root.removeView(view_guid_welcomg);
				view_guid_welcomg = null;
			}

			view_root.addView(view_guid_toy);
			isGuidViewShow = false;

		} else {

			if (view_guid_toy != null) {
				if (view_guid_toy != null) {
					view_root.removeView(view_guid_toy);
					view_guid_toy = null;
				}
				JojoConfig.getInstance().setIsFirst(false);
			} else {

				switch (v.getId()) {
				case R.id.v3_btn_jojo :
				case R.id.tv_history_story :

					tv_history_story.setVisibility(View.GONE);

					if(!JojoApplication.getInstance().getPlayManager().isPlaying()){
						if (JojoConfig.getInstance().getLastPlayListType() == 1) {
							JojoApplication.getInstance().setCurrentPlayManager(XMLYPlayer.getInstance());
							XMLYPlayer.getInstance().PlayLastPlayList();
						}else if (JojoConfig.getInstance().getLastPlayListType() == 0) {
							JojoApplication.getInstance().setCurrentPlayManager(PlayLocalManagerImp.getInstance());
							PlayLocalManagerImp.getInstance().PlayLastPlayList();
						}
						
					}
					
					JojoApplication.getInstance().getPlayManager().clearLastPlayList();
					Intent intent = new Intent(this, PlayActivity.class);
					startActivity(intent);
					
					return;
				
				case R.id.view_tab_story:
					
					view_tab_album.setEnabled(true);
					view_tab_more.setEnabled(true);
					view_tab_toy.setEnabled(true);
					view_tab_course.setEnabled(true);

					tv_tab_album.setEnabled(true);
					tv_tab_more.setEnabled(true);
					tv_tab_toy.setEnabled(true);
					tv_tab_story.setEnabled(false);
					tv_tab_course.setEnabled(true);

					img_tab_album.setEnabled(true);
					img_tab_more.setEnabled(true);
					img_tab_toy.setEnabled(true);
					img_tab_story.setEnabled(false);
					img_tab_course.setEnabled(true);
					break;	

				case R.id.view_tab_course:
					MobclickAgent.onEvent(this, "Magic_count");
				
					view_tab_story.setEnabled(true);
					view_tab_album.setEnabled(true);
					view_tab_toy.setEnabled(true);
					view_tab_more.setEnabled(true);

					tv_tab_story.setEnabled(true);
					tv_tab_album.setEnabled(true);
					tv_tab_toy.setEnabled(true);
					tv_tab_more.setEnabled(true);
					tv_tab_course.setEnabled(false);

					img_tab_story.setEnabled(true);
					img_tab_album.setEnabled(true);
					img_tab_toy.setEnabled(true);
					img_tab_more.setEnabled(true);
					img_tab_course.setEnabled(false);
					
					break;

				case R.id.view_tab_album:
					MobclickAgent.onEvent(this, "My_count");				
					
					view_tab_story.setEnabled(true);
					view_tab_more.setEnabled(true);
					view_tab_toy.setEnabled(true);
					view_tab_course.setEnabled(true);

					tv_tab_story.setEnabled(true);
					tv_tab_more.setEnabled(true);
					tv_tab_toy.setEnabled(true);
					tv_tab_album.setEnabled(false);
					tv_tab_course.setEnabled(true);

					img_tab_story.setEnabled(true);
					img_tab_more.setEnabled(true);
					img_tab_toy.setEnabled(true);
					img_tab_album.setEnabled(false);
					img_tab_course.setEnabled(true);

					break;

				case R.id.view_tab_toy:
					// 玩具
					MobclickAgent.onEvent(this, "Toys_count");		

					view_tab_story.setEnabled(true);
					view_tab_more.setEnabled(true);
					view_tab_album.setEnabled(true);
					view_tab_course.setEnabled(true);

					tv_tab_story.setEnabled(true);
					tv_tab_more.setEnabled(true);
					tv_tab_album.setEnabled(true);
					tv_tab_toy.setEnabled(false);
					tv_tab_course.setEnabled(true);

					img_tab_story.setEnabled(true);
					img_tab_more.setEnabled(true);
					img_tab_album.setEnabled(true);
					img_tab_toy.setEnabled(false);
					img_tab_course.setEnabled(true);

			
					break;
				case R.id.view_tab_more:

						view_tab_story.setEnabled(true);
						view_tab_album.setEnabled(true);
						view_tab_toy.setEnabled(true);
						view_tab_course.setEnabled(true);

						tv_tab_story.setEnabled(true);
						tv_tab_album.setEnabled(true);
						tv_tab_toy.setEnabled(true);
						tv_tab_more.setEnabled(false);
						tv_tab_course.setEnabled(true);

						img_tab_story.setEnabled(true);
						img_tab_album.setEnabled(true);
						img_tab_toy.setEnabled(true);
						img_tab_more.setEnabled(false);
						img_tab_course.setEnabled(true);
						
					break;

				default:
					break;
				}
				Fragment fragment = (Fragment) mFragmentPagerAdapter
						.instantiateItem(mContainer, v.getId());
				mFragmentPagerAdapter.setPrimaryItem(mContainer, 0, fragment);
				mFragmentPagerAdapter.finishUpdate(mContainer);
				v.setEnabled(false);

			}

		}
	}

	private FragmentPagerAdapter mFragmentPagerAdapter = new FragmentPagerAdapter(
			getSupportFragmentManager()) {

		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public Fragment getItem(int position) {

			BaseFragment fragment;
			switch (position) {

			case R.id.view_tab_story:
				fragment = new MainStoryFragment();
				break;

			case R.id.view_tab_course:
				fragment = new MainCourseFragment();
				break;

			case R.id.view_tab_album:
				fragment = new MainStoryOmnibusListFragment();
				break;

			case R.id.view_tab_toy:
				fragment = new ToyFragment();
				break;

			case R.id.view_tab_more:
				fragment = new MainMoreFragment();
				break;

			default:
				fragment = new MainStoryFragment();
				break;
			}

			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if (mCurTransaction == null) {
				mCurTransaction = mFragmentManager.beginTransaction();
			}

			// Do we already have this fragment?
			long itemId = getItemId(position);
			String name = makeFragmentName(container.getId(), itemId);
			Fragment fragment = mFragmentManager.findFragmentByTag(name);

			if (fragment != null) {
				mCurTransaction.attach(fragment);
			} else {
				fragment = getItem(position);
				mCurTransaction.add(
						container.getId(),
						fragment,
						makeFragmentName(container.getId(),
								Long.valueOf(itemId)));
			}
			if (fragment != mCurrentPrimaryItem) {
				mCurrentPrimaryItem.setUserVisibleHint(false);
				mCurTransaction.hide(mCurrentPrimaryItem);
				mCurTransaction.show(fragment);
			}
			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			if (mCurTransaction == null) {
				mCurTransaction = mFragmentManager.beginTransaction();
			}
			mCurTransaction.detach((Fragment) object);

		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {

			Fragment fragment = (Fragment) object;
			if (fragment != mCurrentPrimaryItem) {
				if (mCurrentPrimaryItem != null) {
					mCurTransaction.hide(mCurrentPrimaryItem);
					mCurTransaction.show(fragment);
				}
				if (fragment != null) {
					mCurTransaction.show(fragment);
				}
				mCurrentPrimaryItem = fragment;
			}

		}

		@Override
		public void finishUpdate(ViewGroup container) {
			if (mCurTransaction != null) {
				mCurTransaction.commit();
				mCurTransaction = null;
				mFragmentManager.executePendingTransactions();
			}

		}
	};

	private void get_new_app() {
		FamilyHelper.getInstance().get_new_app(
				new FamilyHelper.IBaseCallBack<newAppInfo>() {

					@Override
					public void onSuccess(BaseResult<newAppInfo> result) {
						if (result.getData() != null) {
							String tempVersion = result.getData()
									.getLatest_version();
							String[] oldstr = getVersionName().split("\\.");
							String[] newstr = tempVersion.split("\\.");
							// 逐段比较版本号
							for (int i = 0; i < 3; i++) {
								if (Integer.valueOf(newstr[i]) > Integer
										.valueOf(oldstr[i])) {
									Log.i("更新===");
									boolean flag = result.getData()
											.isIf_enforce_update();
									if (flag) {
										String msg = "叫叫讲故事<"
												+ result.getData().getLatest_version()
												+ ">\n你需要更新才能继续使用\n更新内容：\n"
												+ result.getData().getVersion_description();
										initForceUpdateDialog(msg, result
												.getData().getDownload_url());
										return;
									}
									String msg = "叫叫讲故事<"
											+ result.getData().getLatest_version()
											+ ">更新内容：\n"
											+ result.getData().getVersion_description();
									initNormalUpdateDialog(msg, result
											.getData().getDownload_url());
									return;
								}
								if (Integer.valueOf(newstr[i]) < Integer
										.valueOf(oldstr[i])) {
									Log.i("不更新==");
									return;
								}
								if (i == 2) {
									Log.i("不更新");
								}
							}
						}
					}

					@Override
					public void onFailure(int errorcode) {

					}
				}, MainToyControlActivity.this);
	}

	public File getFileFromServer(String path, MyDownloadProgressDialog pd)
			throws Exception {
		// 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			URL url = new URL(path);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			is = conn.getInputStream();
			file = new File(Environment.getExternalStorageDirectory(),
					"jojotoy.apk");
			fos = new FileOutputStream(file);
			bis = new BufferedInputStream(is);
			byte[] buffer = new byte[8192];
			int len;
			int total = 0;
			while ((len = bis.read(buffer)) != -1) {
				if (isCancelDownload) {
					closeResource();
				}
				fos.write(buffer, 0, len);
				total += len;
				float temp = (Float.valueOf(total) / Float.valueOf(conn
						.getContentLength()));
				final int progress = (int) (100 * temp);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						pd.setProgress(progress);
					}
				});
			}

			pd.dismiss();
			installApk(file);
			fos.close();
			bis.close();
			is.close();
			return file;
		} else {
			return null;
		}

	}

	BufferedInputStream bis;
	File file;
	private HttpURLConnection conn;

	FileOutputStream fos;

	InputStream is;
	private boolean isCancelDownload = false;

	private void closeResource() {
		try {
			if (conn != null) {
				conn.disconnect();
			}
			if (fos != null) {
				fos.close();
			}
			if (bis != null) {
				bis.close();
			}
			if (is != null) {
				is.close();
			}

			if (file != null) {
				file.delete();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private void initNormalUpdateDialog(String msg, final String url) {
		normalUpdateDialog = new UpdateDialog(MainToyControlActivity.this, msg,
				"有新版本啦");
		normalUpdateDialog.setCancelable(false);
		normalUpdateDialog.setCanceledOnTouchOutside(false);
		normalUpdateDialog
				.setUpdateClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						downLoadApk(url, false);
					}
				});
		normalUpdateDialog.show();

	}

	private void initForceUpdateDialog(String msg, final String url) {
		forceUpdateDialog = new UpdateDialog(mContext, msg, "有新版本啦");
		forceUpdateDialog.setCancelable(false);
		forceUpdateDialog.setCanceledOnTouchOutside(false);
		forceUpdateDialog
				.setHoldClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						isCancelDownload = true;
						if (!UserLoginHelper.getInstance().getUserToken()
								.equals("")) {
							FamilyConnectHelper.getInstance()
									.stopFamilyConnect();
						}
						JojoApplication.getInstance().exit();
					}
				});
		forceUpdateDialog
				.setUpdateClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						downLoadApk(url, true);
					}
				});
		forceUpdateDialog.show();

	}

	/**
	 * 
	 * 方法描述：初始化退出更新对话框
	 * 
	 * @methodName: initExitUpdateDialog
	 * @return void
	 */

	private void initExitUpdateDialog(String msg, final boolean isForce) {
		exitUpdateDialog = new FamilySettingDialog(MainToyControlActivity.this,
				msg, null);
		exitUpdateDialog.setCancelable(false);
		exitUpdateDialog.setCanceledOnTouchOutside(false);
		exitUpdateDialog.setCancelBtn("取消", Color.parseColor("#ff999999"),
				R.drawable.v2_diag_btn_cancel,
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						progressDialog.show();

					}
				});

		exitUpdateDialog.setOkBtn("确定", Color.parseColor("#ffffffff"),
				R.drawable.v2_diag_btn_yes,
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						isCancelDownload = true;
						progressDialog.dismiss();
						if (isForce) {

							if (!UserLoginHelper.getInstance().getUserToken()
									.equals("")) {
								FamilyConnectHelper.getInstance()
										.stopFamilyConnect();
							}

							JojoApplication.getInstance().exit();
						}

					}
				});

		exitUpdateDialog.show();

	}

	private void initProgressDialog(final boolean isforce) {
		windowManager = this.getWindowManager();
		display = windowManager.getDefaultDisplay();
		progressDialog = new MyDownloadProgressDialog(
				MainToyControlActivity.this);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setStr_tips("下载中...");
		progressDialog
				.setOnCancelClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						initExitUpdateDialog("确定要终止下载吗？", isforce);

					}
				});
	}

	private void showShareProgressDialog() {
		progressDialog.show();
		lp = progressDialog.getWindow().getAttributes();
		lp.width = (int) (display.getWidth());
		progressDialog.getWindow().setAttributes(lp);
	}

	protected void showUpdataDialog(final String url, String str_update_msg) {
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle("版本升级");
		builer.setMessage(str_update_msg);
		// 当点确定按钮时从服务器上下载 新的apk 然后安装
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				downLoadApk(url, false);
			}
		});
		builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builer.create();
		dialog.show();
	}

	/**
	 * 从服务器中下载APK
	 */
	protected void downLoadApk(final String url, final boolean isforce) {

		if (!isforce) {
			initProgressDialog(false);
		} else {
			initProgressDialog(true);
		}
		showShareProgressDialog();
		new Thread() {
			@Override
			public void run() {
				try {
					File file = getFileFromServer(url, progressDialog);

				} catch (Exception e) {
					e.printStackTrace();

					if (!isCancelDownload) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								JojoApplication.getInstance().showToast(
										"下载升级包失败");
								progressDialog.dismiss();
								if (isforce) {
									JojoApplication.getInstance().exit();
								}

							}
						});
					}

				}

			}
		}.start();
	}

	/**
	 * 安装apk
	 */
	private void installApk(File file) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
		this.finish();
	}

	/**
	 * 得到版本号
	 * 
	 * @methodName: getVersionName
	 * @return String
	 */

	private String getVersionName() {
		String versionName = null;
		try {
			// 获取packagemanager的实例
			PackageManager packageManager = getPackageManager();
			// getPackageName()是你当前类的包名，0代表是获取版本信息
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	private long exitTime = 0;

	@Override
	public void onBackPressed() {
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			JojoApplication.getInstance().showToast("再按一次退出程序");
			exitTime = System.currentTimeMillis();
		} else {
			// 退出终止长连接
			if (!UserLoginHelper.getInstance().getUserToken().equals("")) {
				FamilyConnectHelper.getInstance().stopFamilyConnect();
			}
			FamilyChatDBHelper.getInstance().updateAllSendingMessageStatus();
			JojoApplication.getInstance().exit();
		}
	}


	private newToyRomInfo currenttoyRomInfo;
	private UpdateDialog dialog;

	@Override
	public void onPlayStatus(final DevicePlayStatus item) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				toyPlayStatus = item;
				handlePlayStatus();
			}
		});
		
	}

	@Override
	public void onFailure(int errorcode) {

	}

	@Override
	public void onHasUpdate(newToyRomInfo newToyVersionInfo) {
		showToyUpdateDialog(newToyVersionInfo);
	}

	@Override
	public void onNoUpdate(String oldVersionCode) {

	}

	@Override
	public void onCheckUpdateFailure(String oldVersionCode, int errorcode) {

	}

	@Override
	public void onCheckIngUpdate(String oldVersionCode) {

	}

	@Override
	public void onUpdating(newToyRomInfo newToyVersionInfo) {

	}

	@Override
	public void onUpdateFailure(newToyRomInfo newToyVersionInfo) {

	}

	@Override
	public void onUpdateSuccess(newToyRomInfo newToyVersionInfo) {

	}

	
	
	
	private void showToyUpdateDialog(final newToyRomInfo newToyVersionInfo){
		Log.i("update", "主页面有更新");
		if(currenttoyRomInfo!=null&&currenttoyRomInfo.getVersion().equals(newToyVersionInfo.getVersion())){
			
			
		}else{
			currenttoyRomInfo = newToyVersionInfo;
			if (dialog != null) {
				dialog.dismiss();
			}
			String content = "玩具"+JojoDeviceManager.getInstance().getCurrentSelectDevice().device_base_info.getNickname()+" <"+newToyVersionInfo.getVersion()+">更新内容：\n\n"
					+newToyVersionInfo.getRominfo();
			dialog = new UpdateDialog(this,content,"玩具有新版本啦",currenttoyRomInfo.isForceUpdate());
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setUpdateClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(currenttoyRomInfo.isForceUpdate()){
						JojoDeviceManager.getInstance().getCurrentSelectDevice()
						.startUpdateRom();
						Intent intent = new Intent(MainToyControlActivity.this,ToyUpdateInfoActivity.class);
						startActivity(intent);
					}else{
						Intent intent = new Intent(MainToyControlActivity.this,ToyUpdateInfoActivity.class);
						startActivity(intent);
					}
				}
			});
			
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					isCancelToyUpdate = true;
				}
			});
			dialog.show();
		}
	}


	public void showNewStoryTips(boolean isShow) {
		if (isShow) {

			tv_tab_story_1.setVisibility(View.VISIBLE);
		} else {

			tv_tab_story_1.setVisibility(View.GONE);
		}

	}

	public void showNewCourseTips(boolean isShow) {
		if (isShow) {

			tv_tab_course_1.setVisibility(View.VISIBLE);
		} else {

			tv_tab_course_1.setVisibility(View.GONE);
		}

	}

	@Override
	public void onStoryPrepared() {
		
	}

	@Override
	public void onPlayStart() {
		handlePlayStatus();
	}

	@Override
	public void onPlayStop() {
		handlePlayStatus();
		
	}

	@Override
	public void onPlayProgress(int currPos, int duration) {
		
	}

	@Override
	public void onPlayPause() {
		handlePlayStatus();
	}

	@Override
	public boolean onError(Exception exception) {
		handlePlayStatus();
		return false;
	}

	@Override
	public void onBufferingStop() {
		
	}

	@Override
	public void onBufferingStart() {
		
	}

	@Override
	public void onBufferProgress(int percent) {
		
	}

	@Override
	public void onStoryPlayComplete() {
		
	}

	@Override
	public void onStorySwitch(Story lastStory, Story curStory) {
		
	}

	@Override
	public void onTurnToMyCourse() {
		
		view_tab_story.setEnabled(true);
		view_tab_album.setEnabled(true);
		view_tab_toy.setEnabled(true);
		view_tab_more.setEnabled(true);

		tv_tab_story.setEnabled(true);
		tv_tab_album.setEnabled(true);
		tv_tab_toy.setEnabled(true);
		tv_tab_more.setEnabled(true);
		tv_tab_course.setEnabled(false);

		img_tab_story.setEnabled(true);
		img_tab_album.setEnabled(true);
		img_tab_toy.setEnabled(true);
		img_tab_more.setEnabled(true);
		img_tab_course.setEnabled(false);
		
		Fragment fragment = (Fragment) mFragmentPagerAdapter
				.instantiateItem(mContainer, view_tab_course.getId());
		mFragmentPagerAdapter.setPrimaryItem(mContainer, 0, fragment);
		mFragmentPagerAdapter.finishUpdate(mContainer);
		view_tab_course.setEnabled(false);
		
	}


}
