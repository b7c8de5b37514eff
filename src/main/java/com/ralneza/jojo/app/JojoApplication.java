/*
 * Sets up the app process once per start, but only in the main process. There it wires push
 * messaging, the audio SDK, image loading, local playback, media buttons, location, maps and the
 * generated DAO session, then schedules a daily theme-album alarm. Other code reaches it through
 * getInstance and the static DAO fields, and registers activities so that exit can finish them and
 * tear down players, device polling and services together. Playback goes through a single current
 * IPlayLocalManager, and swapping managers moves the listeners across. A tapped push fetches a
 * story or album by id and opens the matching screen.
 */
package com.ralneza.jojo.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.baidu.mapapi.SDKInitializer;
import com.ralneza.jojo.app.util.Log;
import com.ralneza.jojo.app.util.RequestImageManager;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.baidu.location.service.LocationService;
import com.ralneza.jojo.clouds.resource.bean.DB_Coll;
import com.ralneza.jojo.clouds.resource.dao.DB_CollDao;
import com.ralneza.jojo.clouds.resource.dao.DB_StoryDao;
import com.ralneza.jojo.clouds.resource.dao.DaoMaster;
import com.ralneza.jojo.clouds.resource.dao.DaoSession;
import com.ralneza.jojo.device.JojoDeviceManager;
import com.ralneza.jojo.device.helper.UPnpService;
import com.ralneza.jojo.family.helper.UserLoginHelper;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.play.helper.IPlayLocalListener;
import com.ralneza.jojo.play.helper.IPlayLocalManager;
import com.ralneza.jojo.play.helper.MusicIntentReceiver;
import com.ralneza.jojo.play.helper.PlayLocalManagerImp;
import com.ralneza.jojo.resource.helper.StoryListManager;
import com.ralneza.jojo.resource.helper.V3FMHelper;
import com.ralneza.jojo.resource.model.Coll;
import com.ralneza.jojo.resource.model.Story;
import com.ralneza.jojo.ui.customwidget.MyToast;
import com.ralneza.jojo.ui.fragment.MainToyControlActivity;
import com.ralneza.jojo.ui.fragment.PlayActivity;
import com.ralneza.jojo.ui.fragment.StartMode;
import com.ralneza.jojo.ui.fragment.StoryBaseActivity;
import com.brinovel.JoJoStory.R;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

public class JojoApplication extends Application {
	/**
	 * Set to true in exit and nowhere else in this class.
	 */
	boolean isexit = false;
	private static JojoApplication instance;
	public static boolean isActivityNeedFinish = false;
	public static JojoApplication currentApplication = null;
	/**
	 * Activities registered through addActivity. Exit finishes them all, and a tapped push opens
	 * the main screen when the list is empty. It stays null in processes where onCreate returns
	 * early.
	 */
	private List<Activity> activitys = null;
	/**
	 * A secondary set of activities that removeTempActivityList finishes and clears together. Exit
	 * only walks the main list, so these are not finished there.
	 */
	private List<Activity> tempactivitys = null;
	private MyToast mToast;

	private DaoMaster daoMaster;
	private DaoSession daoSession;
	private SQLiteDatabase db;
	/**
	 * Shared DAOs, assigned once in onCreate from the database session. They are null until then
	 * and in non-main processes.
	 */
	public static DB_CollDao mCollDao;
	public static DB_StoryDao mStoryDao;
	private static String databasesPath = "resource.db";
	private IPlayLocalManager currentPlayManager;

	public static boolean isNeedSwitchToMyCourse = false;

	/**
	 * This class only stores and hands out these listeners; it never calls them itself.
	 */
	private List<ITurnToMyCourseListener> turnToMyCourseListenerList = new ArrayList<ITurnToMyCourseListener>();

	public List<ITurnToMyCourseListener> getTurnToMyCourseListenerList() {
		return turnToMyCourseListenerList;
	}

	public void setTurnToMyCourseListenerList(
			List<ITurnToMyCourseListener> turnToMyCourseListenerList) {
		this.turnToMyCourseListenerList = turnToMyCourseListenerList;
	}

	public void addTurnToMyCourseListener(
			ITurnToMyCourseListener turnToMyCourseListener) {
		turnToMyCourseListenerList.add(turnToMyCourseListener);
	}

	public void removeTurnToMyCourseListener(
			ITurnToMyCourseListener turnToMyCourseListener) {
		turnToMyCourseListenerList.remove(turnToMyCourseListener);
	}

	/**
	 * Falls back lazily to the local playback singleton, so callers get a manager even before any
	 * setCurrentPlayManager call.
	 */
	public IPlayLocalManager getPlayManager() {
		if (currentPlayManager == null) {
			currentPlayManager = PlayLocalManagerImp.getInstance();
		}
		return currentPlayManager;
	}

	public void setCurrentPlayManager(IPlayLocalManager currentPlayManager) {

		try {

			// Passing the manager already in use does nothing, so its listeners are not copied
			// onto itself.
			if (currentPlayManager == this.currentPlayManager) {
				return;
			}
			// The outgoing manager is stopped before its listeners move. If no manager has been
			// set yet, this call throws, the copy is skipped, and finally still installs the new
			// one.
			this.currentPlayManager.stop();
			currentPlayManager.setFixListener(this.currentPlayManager.getFixListener());
			// Listener handover: each listener of the old manager is added to the new one, then
			// the second loop removes from the old one every listener the new one now holds.
			// Example: old holds A and B, new holds none; after both loops new holds A and B and
			// old holds neither.
			for (int i = 0; i < this.currentPlayManager.getPlayLocalListener().size(); i++) {
				currentPlayManager.addPlayLocalListener((IPlayLocalListener) this.currentPlayManager.getPlayLocalListener().get(i));
			}

			for (int i = 0; i < currentPlayManager.getPlayLocalListener().size(); i++) {
				this.currentPlayManager.removePlayLocalListener((IPlayLocalListener) currentPlayManager.getPlayLocalListener().get(i));
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally {
			// Runs even when the handover threw, so the requested manager is always current
			// afterwards.
			this.currentPlayManager = currentPlayManager;
		}
	}

	public static JojoApplication getInstance() {

		// Filled lazily from currentApplication. A call made before onCreate has set that returns
		// null and tries again on the next call.
		if (instance == null) {
			instance = currentApplication;
		}
		return instance;
	}

	/** Wiimu设备的IP */
	protected static final String WiimuDeviceIPUtils = null;

	/** 定位服务 */
	public LocationService locationService;

	/** 振动服务 */
	public Vibrator mVibrator;

	@Override
	public void onCreate() {
		super.onCreate();
		
		// onCreate runs in every process of the app, and only the main process, matched by name,
		// gets the setup below. An unknown process name also stops here.
		String procName = getProcessName(this, android.os.Process.myPid());
		if(procName==null){
			return;
		}
		if(!procName.equals("com.brinovel.JoJoStory")){
			return;
		}
		
		// Set only after the process check, so getInstance keeps returning null in other
		// processes.
		currentApplication = this;

		activitys = new LinkedList<Activity>();
		tempactivitys = new LinkedList<Activity>();

		// The push agent must exist before initUmengPush, which installs handlers on it and
		// enables registration.
		mPushAgent = PushAgent.getInstance(this);

		mPushAgent.setDebugMode(true);
		initUmengPush();

		// ximalayer
		CommonRequest.getInstanse().init(this, "YOUR_XIMALAYA_APP_SECRET");
		XmPlayerManager.getInstance(currentApplication).init();
		RequestImageManager.init(this);
		PlayLocalManagerImp.getInstance().init();
		// Media button presses are routed to MusicIntentReceiver; exit unregisters the same
		// component.
		mbCN = new ComponentName(getPackageName(),
				MusicIntentReceiver.class.getName());
		((AudioManager) getSystemService(AUDIO_SERVICE))
				.registerMediaButtonEventReceiver(mbCN);
		/*
		 * 定位服务初始化
		 */
		locationService = new LocationService(getApplicationContext());
		mVibrator = (Vibrator) getApplicationContext().getSystemService(
				Context.VIBRATOR_SERVICE);
		/*
		 * 百度地图初始化
		 */
		SDKInitializer.initialize(getApplicationContext());

		/*
		 * 数据库初始化
		 */
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this,
				databasesPath, null);
		// Opens or creates the database file, then takes the DAOs from a session on it. initData
		// is called only once the static DAOs are set.
		db = helper.getWritableDatabase();
		daoMaster = new DaoMaster(db);
		daoSession = daoMaster.newSession();
		mCollDao = daoSession.getDB_CollDao();
		mStoryDao = daoSession.getDB_StoryDao();
		StoryListManager.getInstance().initData();

		// Scheduling comes after the DAO setup because the album refresh writes through mCollDao.
		setAlarm();
	}

	private PushAgent mPushAgent;
	/**
	 * The push agent calls this with its registration id. The id is stored as the push token
	 * before the two login helper calls, each of which receives this callback object as its second
	 * argument.
	 */
	public IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback() {

		@Override
		public void onRegistered(String registrationId) {
			Log.i("umeng", registrationId
					+ "================rrrrrrrrr====registrationID");

			JojoConfig.getInstance().setPushToken(registrationId);
			UserLoginHelper.getInstance().unjoinProjectUserDeviceInfo(null,
					this);
			UserLoginHelper.getInstance().autoLogin(null,
					this);

		}

	};

	private void initUmengPush() {
		/** 通知处理 */
		UmengMessageHandler messageHandler = new UmengMessageHandler() {
			@Override
			public void dealWithCustomMessage(final Context context,
					final UMessage msg) {
				// Tracks the custom message as clicked; isClick is fixed to true, so the dismissed
				// branch does not run.
				new Handler().post(new Runnable() {

					@Override
					public void run() {
						boolean isClick = true;
						if (isClick) {
							UTrack.getInstance(getApplicationContext())
									.trackMsgClick(msg);
						} else {
							UTrack.getInstance(getApplicationContext())
									.trackMsgDismissed(msg);
						}
					}
				});
			}

			@Override
			public Notification getNotification(Context context, UMessage msg) {
				// Builds the displayed notification from a custom layout holding the message
				// title, text and launcher icon, plus a bundled sound resource.
				NotificationCompat.Builder builder = new NotificationCompat.Builder(
						context);
				RemoteViews myNotificationView = new RemoteViews(
						context.getPackageName(), R.layout.notification_view);
				myNotificationView.setTextViewText(R.id.notification_title,
						msg.title);
				myNotificationView.setTextViewText(R.id.notification_text,
						msg.text);
				myNotificationView.setImageViewResource(
						R.id.notification_large_icon, R.drawable.icon_launcher);
				builder.setContent(myNotificationView);
				builder.setContentTitle(msg.title)
						.setSmallIcon(R.drawable.android_notification)
						.setContentText(msg.text).setTicker(msg.ticker)
						.setAutoCancel(true)
						.setSound(Uri.parse("android.resource://"+context.getPackageName()+"/" + R.raw.jojomusic));
				Notification mNotification = builder.build();
				// 直接把自定义布局设置到生成的通知上
				mNotification.contentView = myNotificationView;
				return mNotification;
			}
		};
		mPushAgent.setMessageHandler(messageHandler);

		/** 通知点击处理 */
		UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
			@Override
			public void launchApp(Context context, UMessage msg) {
				// The extras decide what a tapped push opens, checking story_id before coll_id,
				// and non-numeric ids are ignored. Both fetches are asynchronous, so the fallback
				// launch below and super.launchApp run before either screen opens.
				try {
					Log.i("", msg.extra+"===========rrrrrr======msg");
					Map<String, String> extrDataMap = msg.extra;
					if (extrDataMap != null) {
						if (msg.extra.containsKey("story_id")) {
							String story_id = msg.extra.get("story_id");
							if (Utils.isNumeric(story_id)) {
								V3FMHelper.getInstance().getStoryInfo(
										Long.valueOf(story_id),
										new V3FMHelper.IBaseListener<Story>() {

											@Override
											public void onSuccess(
													BaseResult<Story> result) {
												// The single fetched story becomes a one-item play
												// list on the local player, and the last play device
												// is cleared before the play screen starts.
												if (result.getData() != null) {
													List<Story> list = new ArrayList<Story>();
													list.add(result.getData());
													setCurrentPlayManager(PlayLocalManagerImp
															.getInstance());
													getPlayManager()
															.setPlayList(list,
																	null);

													JojoDeviceManager
															.getInstance()
															.setLastSetPlayDevice(
																	null);

													Intent intent = new Intent(
															JojoApplication.this,
															PlayActivity.class);
													// NEW_TASK is required because the start comes from
													// the application context, not from an activity.
													intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
													JojoApplication.this
															.startActivity(intent);
												}
											}

											@Override
											public void onFailure(
													int errorcode) {

											}

										}, this);
							}
						} else if (msg.extra.containsKey("coll_id")) {
							String coll_id = msg.extra.get("coll_id");
							if (Utils.isNumeric(coll_id)) {
								V3FMHelper.getInstance().getCollInfo(
										Long.parseLong(coll_id),
										new V3FMHelper.IBaseListener<Coll>() {

											@Override
											public void onSuccess(
													BaseResult<Coll> result) {
												// Opens the album screen with the flag album and the
												// fetched album under ALBUM_INFO. The data is passed
												// even when it is null.
												Intent intent = new Intent(
														JojoApplication.this,
														StoryBaseActivity.class);
												intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												intent.putExtra(
														"flag",
														"album");
												intent.putExtra(
														StartMode.ALBUM_INFO,
														result.getData());
												JojoApplication.this
														.startActivity(intent);
											}

											@Override
											public void onFailure(
													int errorcode) {

											}

										}, this);
							}
						} else if (msg.extra
								.containsKey("resource_obj_id")) {

						} else if (msg.extra
								.containsKey("family_circle_message")) {

						}
					}

					if(activitys!=null)
					{
						// When no activity is registered, the main screen is launched as the
						// launcher entry so that the tap lands in a running task.
						if (activitys.size() <= 0) {
							Intent intent = new Intent(Intent.ACTION_MAIN);
							intent.addCategory(Intent.CATEGORY_LAUNCHER);
							intent.setClass(context, MainToyControlActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
							JojoApplication.this.startActivity(intent);
						}
					}

					super.launchApp(context, msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		mPushAgent.setNotificationClickHandler(notificationClickHandler);
		mPushAgent.onAppStart();
		mPushAgent.enable(mRegisterCallback);
	}

	private ComponentName mbCN;

	/**
	 * Scans the running processes for the given pid. It returns null when the list is unavailable
	 * or no entry matches, and onCreate treats that as not the main process.
	 */
	public String getProcessName(Context cxt, int pid) {
		ActivityManager am = (ActivityManager) cxt
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
		if (runningApps == null) {
			return null;
		}
		for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
			if (procInfo.pid == pid) {
				return procInfo.processName;
			}
		}
		return null;
	}

	public void addActivity(Activity activity)// 添加Activity方法
	{
		// Duplicates are rejected; an empty list skips the contains check because there is nothing
		// to match.
		if (activitys != null && activitys.size() > 0) {
			if (!activitys.contains(activity)) {

				activitys.add(activity);// 把当前Activity添加到集合中
			}
		} else {
			activitys.add(activity);
		}

	}

	public void removeActivity(Activity activity) {
		if (activitys.contains(activity)) {
			activitys.remove(activity);
		}
	}

	public void addTempActivitys(Activity activity)// 添加Activity方法
	{
		if (tempactivitys != null && tempactivitys.size() > 0) {
			if (!tempactivitys.contains(activity)) {

				tempactivitys.add(activity);// 把当前Activity添加到集合中
			}
		} else {
			tempactivitys.add(activity);
		}

	}

	public void removeTempActivityList()// 结束所有临时Activity
	{
			// Null entries are skipped, and the list is emptied afterwards so the same activities
			// are not finished twice.
			for (Activity activity : tempactivitys) {
				if (activity != null) {
					activity.finish();
				}
			}
			tempactivitys.clear();

	}

	public void exit() {// 遍历所有Activity并finish

		try {

			isexit = true;

			if(activitys!=null&&activitys.size()>0)
			{
				for (Activity activity : activitys) {
					activity.finish();
				}
			}

			// Teardown order: activities, device status polling, the UPnP service, the audio SDK
			// player, the local player once its play list is saved, media buttons, then location.
			// Any exception stops the remaining steps and is only printed.
			activitys.clear();

			if (JojoDeviceManager.getInstance().getCurrentSelectDevice() != null) {
				JojoDeviceManager.getInstance().getCurrentSelectDevice().stopCheckDeviceStatus();
				JojoDeviceManager.getInstance().getCurrentSelectDevice().stopCheckPlayStatus();
				JojoDeviceManager.getInstance().getCurrentSelectDevice().stopGetWorkLeftTime();
			}

			Intent intent = new Intent(JojoApplication.currentApplication, UPnpService.class);
			this.stopService(intent);
			XmPlayerManager.getInstance(JojoApplication.currentApplication).stop();
			XmPlayerManager.getInstance(JojoApplication.currentApplication).release();
			getPlayManager().savePlayList();
			PlayLocalManagerImp.getInstance().release();
			((AudioManager) getSystemService(AUDIO_SERVICE)).unregisterMediaButtonEventReceiver(mbCN);
			locationService.stop();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 
	 * toast
	 * 
	 * @param msg
	 * 
	 */
	public void showToast(String msg) {
		// Hides the previous toast first so that only the newest message stays visible.
		if (mToast != null) {
			mToast.hide();
		}
		mToast = MyToast.makeText(getApplicationContext(), msg,
				2000);
		mToast.show();
	}

	/**
	 * 
	 * hidetoast
	 * 
	 */
	public void hideToast() {
		if (mToast != null) {
			mToast.hide();
		}
	}

	private final int HourOfDay = 19; // 指定小时
	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms is the alarm's repeat period, which fits in an int.
	 */
	private final int TIME_INTERVAL = 1000 * 60 * 60 * 24;// 1天的间隔毫秒数
	private AlarmManager alarm = null; // 闹钟服务
	/**
	 * Shared across setAlarm_ calls, so a date moved forward by one call carries into the next.
	 */
	private Calendar calendar = Calendar.getInstance();

	private void setAlarm() {
		// Schedules twice: once right away from whatever theme albums the map already holds, and
		// again after the type 2 album list arrives. The map is cleared only when a non-empty list
		// comes back, so a failure or an empty reply keeps the old entries.
		V3FMHelper.getInstance().getCollList(2, new V3FMHelper.IBaseListener<List<Coll>>() {

			@Override
			public void onSuccess(BaseResult<List<Coll>> result) {

				List<Coll> list = result.getData();
				if (list != null && list.size() > 0) {
					StoryListManager.getInstance().getThemeCollMap().clear();
					
				}
				if (list != null) for (Coll coll:list) {

					// Each album is stored with category type 2, replacing any row with the same
					// key, and is then keyed by its id in the theme map.
					DB_Coll dbColl = coll.toDBColl();
					dbColl.setCategory_type(2);
					JojoApplication.mCollDao.insertOrReplace(dbColl);
					StoryListManager.getInstance().getThemeCollMap().put(coll.getId(),coll);
				}
				
				setAlarm_();
			}

			@Override
			public void onFailure(int errorcode) {

			}

		}, this);
		setAlarm_();
	}

	private void setAlarm_() {
		// With no theme albums, nothing is scheduled.
		if (StoryListManager.getInstance().getThemeCollMap().size() > 0) {
			// 随机更新主题专辑

			Long[] ids = StoryListManager.getInstance().getThemeCollMap().keySet().toArray(new Long[0]);
			Random ran = new Random();
			// Picks one album uniformly: nextInt(length) gives an index from 0 to length - 1, so 0
			// to 2 for three ids.
			int index = ran.nextInt(ids.length);
			Long id = ids[index];
			Coll coll = (Coll) StoryListManager.getInstance().getThemeCollMap().get(id);

			if (coll != null) {
				// The chosen album's id is saved in JojoConfig as the timer theme album id.
				JojoConfig.getInstance().setTimerThemeCollID(coll.getId());
			}
			
			Intent Sender = new Intent(this, CheckupdateReceivre.class);
			Sender.putExtra(StartMode.ALBUM_INFO, coll);
			alarm = (AlarmManager) super.getSystemService(JojoApplication.ALARM_SERVICE);
			// The trigger is the next 19:00:00.000 in GMT+8, whatever the device time zone, and
			// then every 24 hours.
			calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			calendar.set(Calendar.HOUR_OF_DAY, HourOfDay); // 控制时
			calendar.set(Calendar.MINUTE, 0); // 控制分
			calendar.set(Calendar.SECOND, 0); // 控制秒

			calendar.set(Calendar.MILLISECOND, 0); // 控制毫秒
			// Example: run at 20:30 GMT+8. Today's 19:00 has passed, so one day is added and the
			// first trigger is 19:00 tomorrow.
			if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
				calendar.add(Calendar.DAY_OF_MONTH, 1);
			}
			Sender.setAction("org.long.action.setalarm");
			// Request code 0, the same action and FLAG_UPDATE_CURRENT make each call reuse one
			// PendingIntent carrying the latest album. setRepeating then replaces the earlier
			// alarm rather than adding another.
			PendingIntent sendere = PendingIntent.getBroadcast(this, 0, Sender, PendingIntent.FLAG_UPDATE_CURRENT);

			alarm.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), TIME_INTERVAL, sendere);
			
		}

	}

}
