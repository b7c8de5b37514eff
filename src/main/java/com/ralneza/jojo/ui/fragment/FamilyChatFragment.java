/*
 * Shows a family group chat as a list backed by mDataArrays, paging older messages in from a local
 * database and appending live messages that arrive as broadcasts. Broadcasts for received, sent
 * and failed messages are forwarded through mHandler, which adds entries or updates their send
 * status. Holding the talk button records a voice clip: a press starts the sound meter and a
 * one-second timer, and a release or the 60-second limit stops recording and hands the file to the
 * message helper. A slide above the button stops the recording without sending it. A time-divider
 * entry is inserted wherever two neighbouring messages are more than five minutes apart.
 */
package com.ralneza.jojo.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.JojoConfig;
import com.ralneza.jojo.app.util.SoundMeter;
import com.ralneza.jojo.family.helper.FamilyChatDBHelper;
import com.ralneza.jojo.family.helper.FamilyHelper;
import com.ralneza.jojo.family.helper.FamilyMessageHelper;
import com.ralneza.jojo.family.helper.UserLoginHelper;
import com.ralneza.jojo.family.model.ChatMsgDBEntity;
import com.ralneza.jojo.family.model.FamilyInfoResult;
import com.ralneza.jojo.ui.adapter.V2ChatMsgViewAdapter;
import com.ralneza.jojo.ui.customwidget.MyLanucherTitleViewWidget;
import com.ralneza.jojo.ui.dialog.FamilyCreateDialog;
import com.ralneza.jojo.ui.dialog.FamilyJoinDialog;
import com.ralneza.jojo.ui.dialog.ToyReceiveDialog;
import com.brinovel.JoJoStory.R;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class FamilyChatFragment extends BaseFragment implements View.OnTouchListener,SensorEventListener{
	
	private V2ChatMsgViewAdapter mAdapter;
	private ListView mListView;
	private Button btn_talk;
	private SoundMeter mSensor;
	private View tv_recrod_tips;
	private View view_tips;
	/**
	 * Wall-clock milliseconds at press and release; their difference, floored to whole seconds, is
	 * the duration sent with the clip.
	 */
	private long startVoiceT, endVoiceT;
	/**
	 * A fresh random UUID plus ".amr" is generated on each press; it is joined to the voice cache
	 * path only when the clip is sent.
	 */
	private String voiceName;
	private TextView v2_tv_family_chat_lastunread;//查看上一页未读消息。
	private SwipeRefreshLayout swipe_container;
	
	private static final int msg_receives = 101;
	private static final int msg_success = 102;
	private static final int msg_failed = 103;
	/**
	 * Rows shown by mAdapter, oldest at index 0: history pages are inserted at the front, and live
	 * or sent messages are appended at the end; divider entries of type 100 live here too.
	 */
	private List<ChatMsgDBEntity> mDataArrays = new ArrayList<ChatMsgDBEntity>();
	/**
	 * Recording state: 1 means idle and 2 means recording. onTouch only starts on a press while 1
	 * and only sends on a release while 2.
	 */
	private int flag = 1;
	private MyLanucherTitleViewWidget titleView;
	private FamilyChatDBHelper dbHelper;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = 
				inflater.inflate(R.layout.v2_family_fragment_chat, container, false);
		// A pool of one stream; the loaded sound ID is stored under key 1 so mHandler can play it
		// for incoming messages.
		soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
		soundPoolMap.put(1, soundPool.load(getActivity(), R.raw.notify, 1));
		// Must match the send_time strings, since showSendTime parses them with it and outgoing
		// clips are stamped with it.
		format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		dbHelper = FamilyChatDBHelper.getInstance();
		
		mSensor = new SoundMeter();
		
		//Title view
		initTitleView(view);
		initView(view);
		initFirstDialog();
		// Registered here and unregistered in onDestroyView, so the two must stay paired with the
		// view's lifetime.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ralneza.jojotoy.newfamilymsg.received");
		filter.addAction("com.ralneza.jojotoy.newfamilymsg.sendsuccess");
		filter.addAction("com.ralneza.jojotoy.newfamilymsg.sendfailed");
		getActivity().registerReceiver(familyMsgReceive, filter);
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		v2_tv_family_chat_lastunread.setVisibility(View.GONE);
		//清空原来的数据
		mDataArrays.clear();
		mAdapter.notifyDataSetChanged();
		// 刷新最新数据
		FamilyInfoResult familyinfo = FamilyHelper.getInstance().getFamilyInfo();
		UserLoginHelper.getInstance().getCurrentUser();
		// Resetting the cursor to Integer.MAX_VALUE makes the next query start from the newest
		// key; with no family info the cursor keeps its previous value.
		if (familyinfo != null) {
			current_key_id = Integer.MAX_VALUE;
		}
		List<ChatMsgDBEntity> hestory_list = getHistoryMsg(20);
		if(hestory_list.size()>0){
			// Inserting each item at index 0 reverses the returned order. Before each insert, the
			// item's time is compared with the row currently on top, and a divider may be inserted
			// first.
			for (int i = 0; i < hestory_list.size(); i++) {
				if(mDataArrays.size()>0){
					String current_time = mDataArrays.get(0).getSend_time();
					String last_time = hestory_list.get(i).getSend_time();
					showSendTime(0,last_time,current_time);
				}
				mDataArrays.add(0,hestory_list.get(i));
			}
			mAdapter.notifyDataSetChanged();
			mListView.setSelection(130);
		}
		// 取设置未读Msg数量
		int unreadCount = JojoConfig.getInstance().getUnreadMsgCount();
		// The first page covers 20 unread messages, so for example 35 unread gives a banner
		// offering the remaining 15.
		int lastCount = unreadCount - 20;
		if (lastCount > 0) {
			v2_tv_family_chat_lastunread.setVisibility(View.VISIBLE);
			v2_tv_family_chat_lastunread.setText("还有"+lastCount+"未读消息");
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Clearing the count here means the next onResume shows no banner; the rest resets any
		// recording in progress so none survives a pause.
		JojoConfig.getInstance().clearUnreadMsgCount();
		mAdapter.notifyStopPlay();
		recLen = 0;
		if (timer != null) {
			timer.cancel();
		}
		tv_recrod_tips.setVisibility(View.GONE);
		btn_talk.setEnabled(true);
		flag = 1;
		stop();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(familyMsgReceive);
		soundPool.release();
	}
	
	private void initTitleView(View view) {
		// Title View
		String family_name = "";
		// Falls back to a fixed title when there is no family info or it has no name.
		if (FamilyHelper.getInstance().getFamilyInfo() != null
				&& FamilyHelper.getInstance().getFamilyInfo().getName() != null) {
			family_name = FamilyHelper.getInstance().getFamilyInfo().getName();
		} else {
			family_name = "家庭圈";
		}
		titleView = (MyLanucherTitleViewWidget) view
				.findViewById(R.id.family_title);
		titleView.setTitleBackGround(R.drawable.bg_titlebar);
		titleView.setTitleTextColor("#ff333333");
		titleView.SetTitleText(family_name);
		titleView.SetLeftButton(R.drawable.btn_back_story,
				new MyLanucherTitleViewWidget.OnLeftButtonClickListener() {
					@Override
					public void onClick(View button) {
						// With an empty back stack this fragment is the root, so the activity is
						// closed instead of popping.
						if (getActivity().getSupportFragmentManager()
								.getBackStackEntryCount() == 0) {
							getActivity().finish();
						} else {
							getActivity().getSupportFragmentManager()
									.popBackStack();
						}
					}
				});
		titleView.SetRightButton(R.drawable.btn_familysetting,
				new MyLanucherTitleViewWidget.OnRightButtonClickListener() {
					@Override
					public void onClick(View button) {
						// Stops voice playback before the settings fragment replaces this one; the
						// transaction is added to the back stack so back returns here.
						mAdapter.notifyStopPlay();
						getActivity().getSupportFragmentManager()
								.beginTransaction()
								.addToBackStack(null)
								.replace(R.id.v2_main_container,
										new FamilySettingFragment()).commit();
					};
				});
	}

	
	private void initView(View view) {
		// 下拉刷新
		swipe_container = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_container);
		swipe_container.setOnRefreshListener(onRefreshListener);
		
		//查看上一页未读消息。
		v2_tv_family_chat_lastunread = (TextView) view.findViewById(R.id.v2_tv_family_chat_lastunread);
		v2_tv_family_chat_lastunread.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Loads the unread messages beyond the first 20 in one query, using the same
				// cursor as paging, so the result follows whatever was loaded last.
				v2_tv_family_chat_lastunread.setVisibility(View.GONE);
				int unreadCount = JojoConfig.getInstance().getUnreadMsgCount();
				int lastCount = unreadCount - 20;
				List<ChatMsgDBEntity> hestory_list = getHistoryMsg(lastCount);
				if(hestory_list.size()>0){
					for (int i = 0; i < hestory_list.size(); i++) {
						if(mDataArrays.size()>0){
							String current_time = mDataArrays.get(0).getSend_time();
							String last_time = hestory_list.get(i).getSend_time();
							showSendTime(0,last_time,current_time);
						}
						mDataArrays.add(0,hestory_list.get(i));
					}
					mAdapter.notifyDataSetChanged();
				}
			}
		});

		tv_recrod_tips = (View) view.findViewById(R.id.tv_recrod_tips);
		view_tips = (View) view.findViewById(R.id.view_tips);
		mListView = (ListView) view.findViewById(R.id.chatting_history_lv);
		mAdapter = new V2ChatMsgViewAdapter(getActivity(), mDataArrays);
		mListView.setAdapter(mAdapter);
		btn_talk = (Button) view.findViewById(R.id.btn_talk);
		btn_talk.setOnTouchListener(this);

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 当滚动到顶部时，可以进行下拉刷新,也可进行查看历史消息
				if (firstVisibleItem == 0 && (view.getChildAt(0) == null || view.getChildAt(0).getTop() == 0)) {
					swipe_container.setEnabled(true);
				} else {
					swipe_container.setEnabled(false);
				}
			}
		});
	}
	
	
	//类变量,传入关键id: key_id
	long current_key_id;
	/**
	 * Returns up to count stored messages for the current user and family, starting from
	 * current_key_id, and advances the cursor. An empty result leaves the cursor unchanged.
	 */
	private List<ChatMsgDBEntity> getHistoryMsg(int count) {
		// 取历史数据
		String userID = UserLoginHelper.getInstance().getCurrentUser();
		String FamilyID = null;
		FamilyInfoResult curFamilyInfo = FamilyHelper.getInstance().getFamilyInfo();
		if (curFamilyInfo != null) {
			FamilyID = curFamilyInfo.getId();
		}
		List<ChatMsgDBEntity> history_list = dbHelper.QueryMessage(
				count, current_key_id, userID, FamilyID);
		if (history_list.size()>0) {
			current_key_id = history_list.get(history_list.size()-1).getKey_id();
		}

		// The refresh spinner is hidden half a second later whether or not anything was found.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				swipe_container.setRefreshing(false);
			}
		}, 500);
		
		return history_list;
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case msg_receives:
				ChatMsgDBEntity entity = (ChatMsgDBEntity) msg.obj;
				// 设置Notify通知
				if (JojoConfig.getInstance().isNotificationRing()) {
					soundPool.play(soundPoolMap.get(1), 1, 1, 1, 0, 1);
				}
				if (JojoConfig.getInstance().isNotificationVibrate()) {
					  Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
					  vibrator.vibrate(300);
				 }
				boolean isexist = false;
				if (mDataArrays.size() > 0) {
					String last_time = mDataArrays.get(mDataArrays.size() - 1)
							.getSend_time();
					String current_time = entity.getSend_time();
					showSendTime(-1,last_time, current_time);
				}
				// Scans from the end because a duplicate is most likely a recent message; a match
				// on id skips adding the entity again.
				for (int i = mDataArrays.size() - 1; i >= 0; i--) {
					if (mDataArrays.get(i).getId() != null
							&& mDataArrays.get(i).getId()
									.equals(entity.getId())) {
						isexist = true;
						break;
					}
				}
				// 数据通过Db存储，这里不存储
				if (!isexist) {

					mDataArrays.add(entity);
					mAdapter.notifyDataSetChanged();
					mListView.setSelection(mAdapter.getCount() - 1);
				}
				break;

			case msg_success:
				String ack_success = (String) msg.obj;
				for (int i = 0; i < mDataArrays.size(); i++) {
					// Only the first entry whose ack matches is marked as sent (status 1).
					if (ack_success.equals(mDataArrays.get(i).getAck())) {
						mDataArrays.get(i).setSend_status(1);
						mAdapter.notifyDataSetChanged();
						break;
					}
				}
				break;

			case msg_failed:
				String ack_failed = (String) msg.obj;
				//友盟统计
				MobclickAgent.onEvent(getActivity(), "family_SendFail");
				for (int i = 0; i < mDataArrays.size(); i++) {
					// Same lookup as for success, but marks the entry as failed (status 2) after
					// logging an analytics event.
					if (ack_failed.equals(mDataArrays.get(i).getAck())) {
						mDataArrays.get(i).setSend_status(2);
						mAdapter.notifyDataSetChanged();
						break;
					}
				}
				break;
			
			default:
				break;
			}
		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// Without external storage nothing can be recorded, so every touch is refused with a
		// toast.
		if (!Environment.getExternalStorageDirectory().exists()) {
			JojoApplication.getInstance().showToast("没有内存卡！");
			return false;
		}
		int[] location = new int[2];
		View layoutView = btn_talk;
		layoutView.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
		int btn_rc_Y = location[1];
		int btn_rc_X = location[0];

		if (event.getAction() == MotionEvent.ACTION_DOWN && flag == 1) {
			if (!Environment.getExternalStorageDirectory().exists()) {
				JojoApplication.getInstance().showToast("没有内存卡！");
				return false;
			}
			// Event coordinates are relative to the button, so positive X and Y mean the press
			// landed on the button itself.
			if (event.getY() > 0 && event.getX() > 0) {//判断手势按下的位置是否是语音录制按钮的范围内
				//停止当前播放的文件
				mAdapter.notifyStopPlay();
				tv_recrod_tips.setVisibility(View.VISIBLE);
				startVoiceT = System.currentTimeMillis();
				voiceName = UUID.randomUUID().toString() + ".amr";
				start(voiceName);
				flag = 2;
				// Ticks once a second after a one-second delay; MyTimeTask counts the ticks in
				// recLen and enforces the 60-second cap.
				timer = new Timer();//用来设定正在录音的时间
				timer.schedule(new MyTimeTask(), 1000, 1000);//延迟一秒开始执行，每隔一秒执行一次
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP && flag == 2) {//当手抬起的时候
			// The button stays disabled until the tips are hidden, which blocks a new press while
			// the previous clip is still being stopped.
			btn_talk.setEnabled(false);
			endVoiceT = System.currentTimeMillis();
			flag = 1;
			// Integer division floors the duration: a 1900 ms hold gives 1 and is sent, while a
			// 900 ms hold gives 0. A zero-second clip is discarded, with the meter stopped after
			// 1.5 s and the button re-enabled 0.5 s later.
			int time = (int) ((endVoiceT - startVoiceT) / 1000);
			//如果小于1s，视为无效
			if (time < 1) {
				//延时执行stop操作
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						stop();
						if (timer != null) {
							timer.cancel();
						}
						recLen = 0;
						tv_recrod_tips.setVisibility(View.VISIBLE);
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								tv_recrod_tips.setVisibility(View.GONE);
								btn_talk.setEnabled(true);
							}
						}, 500);
					}
				}, 1500);
				return false;
			}
			// The meter is stopped half a second after release rather than at once.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					stop();
				}
			}, 500);
			// 提醒
			tv_recrod_tips.setVisibility(View.VISIBLE);
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					tv_recrod_tips.setVisibility(View.GONE);
					btn_talk.setEnabled(true);
				}
			}, 1000);

			// 发送语音
			if (mDataArrays.size() > 0) {
				// A divider is added before the outgoing clip when the last row is more than five
				// minutes older than now.
				showSendTime(-1,mDataArrays.get(mDataArrays.size() - 1).getSend_time(), format.format(new Date()));
			}
			
			String voice_path = FamilyMessageHelper.getInstance().getVoiceCachePath() + "/";
			currentvoicesource = voice_path + voiceName;
			
			// The first-send dialog is shown once; dismissing it stores "false" so later sends
			// skip it.
			if(JojoConfig.getInstance().getIsFristSendMsg().equals("true")){
				ToyReceiveDialog dialog = new ToyReceiveDialog(getActivity());
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						JojoConfig.getInstance().setIsFristSendMsg("false");
					}
				});
				dialog.show();
			}
			
			// The returned entity is appended at once; its send status changes later, when a
			// success or failure broadcast carries its ack.
			ChatMsgDBEntity chatMsgDBEntity = FamilyMessageHelper.getInstance().sendMessage(currentvoicesource, time);
			mDataArrays.add(chatMsgDBEntity);
			mAdapter.notifyDataSetChanged();
			mListView.setSelection(mAdapter.getCount() - 1);
		}

		// Also runs straight after a normal send, because the branch above has already set flag to
		// 1, so the timer is always cancelled on release.
		if(event.getAction() == MotionEvent.ACTION_UP && flag == 1){
			recLen = 0;
			if(timer != null){
				timer.cancel();
			}
		}
		
		// A finger above the button, on any action, cancels: flag 1 stops the release from
		// sending, and the timer is cancelled by the flag-1 release path.
		if (event.getY() < 0) {//手势上滑，取消录音
			flag = 1;
			tv_recrod_tips.setVisibility(View.VISIBLE);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					tv_recrod_tips.setVisibility(View.GONE);
				}
			}, 1000);
			stop();
		}
		
		// Returning false lets the Button's own touch handling run as well.
		return false;
	}
	// location为0时插入开头，否则插入末尾
	private void showSendTime(int location,String last_msg_date_str,String current_msg_date_str){
		// Inserts a divider whose text is the later timestamp when the gap exceeds five minutes; a
		// string that fails to parse only prints a stack trace and adds no divider.
		try {
			Date last_date = format.parse(last_msg_date_str);
			long last_time = last_date.getTime();
			Date current_date = format.parse(current_msg_date_str);
			long current_time = current_date.getTime();
			// For example, 10:00:00 and 10:06:00 differ by 360000 ms, which is more than 300000,
			// so a divider is added; exactly five minutes adds none.
			if(current_time - last_time > 5*60*1000){
				ChatMsgDBEntity msgEntity = new ChatMsgDBEntity();
				msgEntity.setSender_name("系统消息");
				msgEntity.setComMsgType(100);				
				msgEntity.setSend_time(current_msg_date_str);
				msgEntity.setText(current_msg_date_str);
				String currentUser = UserLoginHelper.getInstance().getCurrentUser();
				if (currentUser != null) {
					msgEntity.setUser(currentUser);
				}
				FamilyInfoResult curFamilyInfo = FamilyHelper.getInstance().getFamilyInfo();
				if (curFamilyInfo != null) {
					msgEntity.setFamilyID(curFamilyInfo.getId());
				}
				// Index 0 is used while prepending history; any other value appends for new
				// messages.
				if(location == 0){
					mDataArrays.add(0,msgEntity);
				}else{
					mDataArrays.add(msgEntity);
				}
				mAdapter.notifyDataSetChanged();
				// Scrolls to the end even when the divider was prepended.
				mListView.setSelection(mAdapter.getCount() - 1);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
	}
		

	/**
	 * Starts the meter writing to the given file name and routes its amplitude callbacks to the
	 * volume indicator.
	 */
	private void start(String name) {
		mSensor.start(name);
		mSensor.setAmplitudeListener(new SoundMeter.AmplitudeListener() {
			@Override
			public void onAmplitude(int amplitude) {
				showVolumViewByVolum(amplitude);
			}
		});
		mSensor.updateMicStatus();
	}

	/**
	 * Stops the meter and resets the indicator to its lowest frame.
	 */
	private void stop() {
		mSensor.stop();
		view_tips.setBackgroundResource(R.drawable.v2_family_ani_talking_01);
	}
	
	 /**
	  * Maps amplitude levels 0–10 onto five frames in steps of two, with 8–10 sharing the top
	  * frame; for example 5 gives frame 03. Any value outside 0–10 shows frame 01.
	  */
	 public void showVolumViewByVolum(int volum){
		  switch (volum)
		  {
		   case 0:
		   case 1:
		    view_tips.setBackgroundResource(R.drawable.v2_family_ani_talking_01);
		    break;
		   case 2:
		   case 3:
		    view_tips.setBackgroundResource(R.drawable.v2_family_ani_talking_02);
		    break;
		   case 4:
		   case 5:
		    view_tips.setBackgroundResource(R.drawable.v2_family_ani_talking_03);
		    break;
		   case 6:
		   case 7:
		    view_tips.setBackgroundResource(R.drawable.v2_family_ani_talking_04);
		    break;
		   case 8:
		   case 9:
		   case 10:
		    view_tips.setBackgroundResource(R.drawable.v2_family_ani_talking_05);
		    break;
		   default:
			  view_tips.setBackgroundResource(R.drawable.v2_family_ani_talking_01);
		  }   
		 }

	/**
	 * Shared by the time-divider parsing and by the timestamps put on outgoing clips.
	 */
	SimpleDateFormat format;
	/**
	 * Full path of the last clip handed to sendMessage, built as cache path plus "/" plus
	 * voiceName.
	 */
	String currentvoicesource;
	
	/**
	 * Prepends the next page of 20 older messages in the same way as onResume.
	 */
	private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			swipe_container.setRefreshing(false);
			v2_tv_family_chat_lastunread.setVisibility(View.GONE);
			List<ChatMsgDBEntity> hestory_list = getHistoryMsg(20);
			if(hestory_list.size()>0){
				for (int i = 0; i < hestory_list.size(); i++) {
					if(mDataArrays.size()>0){
						String current_time = mDataArrays.get(0).getSend_time();
						String last_time = hestory_list.get(i).getSend_time();
						showSendTime(0,last_time,current_time);
					}
					mDataArrays.add(0,hestory_list.get(i));
				}
				mAdapter.notifyDataSetChanged();
				// Puts row size+1 at the top; for example, 20 loaded rows put row 21 there.
				mListView.setSelectionFromTop(hestory_list.size()+1, 0);
			}else{
				// With nothing older, the list is nudged to row 1 so it leaves the top.
				mListView.setSelectionFromTop(1, 0);
			}
		}
	};
	

	SoundPool soundPool;
	/**
	 * Key 1 maps to the sound ID returned by SoundPool.load for the notification tone.
	 */
	HashMap<Integer, Integer> soundPoolMap = new HashMap<Integer, Integer>();
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
	}
	
	Timer timer;
	/**
	 * Seconds counted by MyTimeTask; reset to 0 whenever recording ends or is cancelled.
	 */
	int recLen = 0;

	/**
	 * Runs on the Timer's thread, so all work is posted to the UI thread before touching views or
	 * mDataArrays.
	 */
	private class MyTimeTask extends TimerTask {
		@Override
		public void run() {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					recLen++;
					tv_recrod_tips.setVisibility(View.VISIBLE);
					//60s,msg sent
					if (recLen >= 60)
					{
						// At 60 ticks the clip is stopped and sent automatically with a duration
						// of 60. Setting flag to 1 here makes the later finger release take the
						// flag-1 path, so it does not send a second time.
						timer.cancel();
						flag = 1;
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								stop();
							}
						}, 500);
						tv_recrod_tips.setVisibility(View.VISIBLE);
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								tv_recrod_tips.setVisibility(View.GONE);
							}
						}, 1000);
						btn_talk.setEnabled(true);
						
						// 发送语音
						if (mDataArrays.size() > 0) {
							showSendTime(-1,mDataArrays.get(mDataArrays.size() - 1).getSend_time(), format.format(new Date()));
						}
						
						String voice_path = FamilyMessageHelper.getInstance().getVoiceCachePath() + "/";
						currentvoicesource = voice_path + voiceName;
						
						if(JojoConfig.getInstance().getIsFristSendMsg().equals("true")){
							ToyReceiveDialog dialog = new ToyReceiveDialog(getActivity());
							dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								
								@Override
								public void onDismiss(DialogInterface dialog) {
									JojoConfig.getInstance().setIsFristSendMsg("false");
								}
							});
							dialog.show();
						}
						
						ChatMsgDBEntity chatMsgDBEntity = FamilyMessageHelper.getInstance().sendMessage(currentvoicesource, 60);
						mDataArrays.add(chatMsgDBEntity);
						mAdapter.notifyDataSetChanged();
						mListView.setSelection(mAdapter.getCount() - 1);
					}
				}
			});
		}
	}
	
	/**
	 * Shows at most one welcome dialog, with create taking precedence over join. Neither dialog
	 * can be cancelled; dismissing it writes "false" so it is not shown again.
	 */
	private void initFirstDialog(){
		if(JojoConfig.getInstance().getIsFamilyCreated().equals("true")){
			FamilyCreateDialog dialog = new FamilyCreateDialog(getActivity());
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					JojoConfig.getInstance().setIsFamilyCreated("false");
				}
			});
			dialog.show();
		}else if(JojoConfig.getInstance().getIsFamilyJoined().equals("true")){
			FamilyJoinDialog dialog = new FamilyJoinDialog(getActivity());
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					JojoConfig.getInstance().setIsFamilyJoined("false");
				}
			});
			dialog.show();
		}
	}

	/**
	 * Translates the three chat broadcast actions into mHandler messages, passing the "familymsg"
	 * entity or the "ack" string as msg.obj.
	 */
	private BroadcastReceiver familyMsgReceive = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.ralneza.jojotoy.newfamilymsg.received")) {
				
				ChatMsgDBEntity entity = (ChatMsgDBEntity) intent
						.getSerializableExtra("familymsg");
				Message msg = new Message();
				msg.what = msg_receives;
				msg.obj = entity;
				mHandler.sendMessage(msg);

			} else if (action
					.equals("com.ralneza.jojotoy.newfamilymsg.sendsuccess")) {
				
				String ack = (String) intent.getSerializableExtra("ack");
				Message msg = new Message();
				msg.what = msg_success;
				msg.obj = ack;
				mHandler.sendMessage(msg);

			} else if (action
					.equals("com.ralneza.jojotoy.newfamilymsg.sendfailed")) {
				String ack = (String) intent.getSerializableExtra("ack");
				Message msg = new Message();
				msg.what = msg_failed;
				msg.obj = ack;
				mHandler.sendMessage(msg);
			}
		}
	};
}
