/*
 * Shows and drives playback on the toy device that the device manager has currently selected. On
 * init it either swaps in a searching screen, when there is no device or its toy status is 2, or
 * registers as the device's message, status and sleep-timer listener, draws the title and play
 * view, and asks for the play list. Button handlers send commands to the device, and the replies
 * come back through the listener callbacks further down. Those callbacks update the shared fields
 * (playStatus, isClock, storyList) and redraw, mostly through showTitle and showPlayView.
 * Listeners are removed in onDestroy, and from an old device when the selected device changes.
 */
package com.ralneza.jojo.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.util.Log;
import com.ralneza.jojo.app.util.RequestImageManager;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.device.IDevice;
import com.ralneza.jojo.device.JojoDeviceManager;
import com.ralneza.jojo.device.WiFiJojoDevice;
import com.ralneza.jojo.device.helper.DeviceMessageListenerImp;
import com.ralneza.jojo.device.helper.HttpServerHelper;
import com.ralneza.jojo.device.helper.IDeviceMessageListener;
import com.ralneza.jojo.device.helper.IDeviceRequestListener;
import com.ralneza.jojo.device.helper.IDeviceStatsuListener;
import com.ralneza.jojo.device.helper.ISleepTimeCounterListener;
import com.ralneza.jojo.device.model.DeviceAlarmModel;
import com.ralneza.jojo.device.model.DeviceBaseInfo;
import com.ralneza.jojo.device.model.DevicePlayStatus;
import com.ralneza.jojo.device.model.smartdevice.FavStoryList;
import com.ralneza.jojo.device.model.smartdevice.StoryItem;
import com.ralneza.jojo.device.model.wifidevice.JojoOSCachestatus;
import com.ralneza.jojo.family.helper.UserLoginHelper;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.resource.helper.V3FMHelper;
import com.ralneza.jojo.resource.model.Story;
import com.ralneza.jojo.ui.adapter.DialogItem;
import com.ralneza.jojo.ui.dialog.DialogHelper;
import com.ralneza.jojo.ui.dialog.FamilySettingDialog;
import com.ralneza.jojo.ui.dialog.LoadingDialog;
import com.ralneza.jojo.ui.dialog.PlayingListDialog;
import com.ralneza.jojo.ui.dialog.PlayingToyVolumeDialog;
import com.ralneza.jojo.ui.dialog.SleepTimepickerDialog;
import com.ralneza.jojo.ui.dialog.StoryMoreOperationDialog_2;
import com.brinovel.JoJoStory.R;
import com.umeng.analytics.MobclickAgent;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PlayStoryFragment_Toy extends PlayStoryFragment implements
		JojoDeviceManager.onJojoDeviceChangedListener, IDeviceStatsuListener, IDeviceRequestListener<IDevice>, IDeviceMessageListener {

	/**
	 * Device that play, lock, volume and list commands go to. It is re-read from the manager in
	 * onCurrentDeviceChangeListener.
	 */
	private IDevice mDevice;
	/**
	 * Child lock state as last reported or set on the device. It only decides which lock item
	 * getMoreDialogItemList offers.
	 */
	private boolean isClock = false;
	/**
	 * Source of the name, network flag and battery level that showTitle renders.
	 */
	private DeviceBaseInfo deviceBaseInfo;
	/**
	 * Latest playback snapshot. onPlayStatus replaces it only on code 200, while onPlayerModeCmd
	 * and the volume dialog change its mode and volume in place.
	 */
	private DevicePlayStatus playStatus;

	/**
	 * Play list dialog, null until the play list button is first pressed. Play list replies are
	 * applied only while it is non-null.
	 */
	PlayingListDialog dialog;
	SleepTimepickerDialog sleepTimePickerDialog;
	/**
	 * Stories currently in the play list dialog. handlePlayList clears and refills this same list
	 * instance rather than assigning a new one.
	 */
	List<StoryItem> storyList = new ArrayList<StoryItem>();

	/**
	 * Notice shown by onSetChildLock after the device confirms a lock. initLockDialog builds it
	 * before any lock reply can arrive.
	 */
	private FamilySettingDialog dialog_lock;
	
	/**
	 * Raw play status from the previous showPlayView call. It starts at 3, the value showPlayView
	 * treats as stopped.
	 */
	private int lastPlayStatus = 3;
	private int count_playStatus = 0;
	
	/**
	 * Mode passed to the last setLock call (1 lock, 0 unlock). onSetChildLock reads it, because
	 * the reply carries only an error code.
	 */
	private int currentLocakMode ;
	/**
	 * If a usable device is found, listeners must be registered before the requests at the end of
	 * the method, so that their replies reach this fragment.
	 */
	@Override
	protected void onInitData() {
		super.onInitData();
		JojoDeviceManager.getInstance().addDeviceChangeListener(this);
		mDevice = JojoDeviceManager.getInstance().getCurrentSelectDevice();
		
		// Toy status 2 is handled like having no device at all. The whole setup below is skipped,
		// so no listeners are added in that case.
		if(mDevice == null || mDevice.getToystatus() == 2){
			getFragmentManager().beginTransaction()
			.replace(R.id.container, new PlaySearchingToyFragment())
			.commit();
			
		}else{
			// Uses the snapshot the device already holds, so the view can be drawn before any new
			// status reply arrives.
			playStatus = mDevice.device_play_info;
			initLockDialog();
			
			// These registrations route command replies, connection events and status results to
			// this fragment's callbacks. onDestroy undoes them on whichever device is selected at
			// that time.
			JojoDeviceManager.getInstance().getCurrentSelectDevice()
					.addDeviceMessageListener(this);
			JojoDeviceManager.getInstance().getCurrentSelectDevice()
					.addCheckDeviceStatusListener(this);
			JojoDeviceManager.getInstance().getCurrentSelectDevice()
					.addIDeviceStatsuListener(this);
			// Countdown callbacks for the sleep timer. Both post their work to the UI thread and
			// do nothing once the fragment has no activity.
			JojoDeviceManager.getInstance().getCurrentSelectDevice()
					.setSleepTimeListener(new ISleepTimeCounterListener() {
						// When the countdown ends, the device is asked for its remaining work
						// time. The reply goes to onGetWorkTimeLeft, which ignores it here.
						@Override
						public void sleepTimeComleted() {
							try {
								if (getActivity() != null) {
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											JojoDeviceManager.getInstance()
											.getCurrentSelectDevice()
											.getWorkLeftTime();
										}
									});
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void sleepTimeChange(final int lastcount) {
							if (getActivity() != null) {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// lastcount is in seconds. Zero hides the text and shows
										// the timer icon; otherwise, for example, 90 is passed to
										// formatTime as 90000 milliseconds.
										if (lastcount == 0) {
											tv_timer.setVisibility(View.GONE);
											view_timer
											.setVisibility(View.VISIBLE);
										} else {
											tv_timer.setVisibility(View.VISIBLE);
											view_timer
											.setVisibility(View.GONE);
											tv_timer.setText(Utils
													.formatTime(lastcount * 1000));
										}
									}
								});
							}
						}
					});

			// Base info must be set before showTitle reads it. getPlayList comes last, because its
			// reply is applied only once the list dialog exists.
			deviceBaseInfo = mDevice.device_base_info;
			showTitle();
			showPlayView();
			initSleepTimePickerDialog();
			getPlayList();
		}
	}

	/**
	 * Draws the device name, connection icon and battery icon from deviceBaseInfo and mDevice. Any
	 * exception is printed and leaves the views not yet updated as they were.
	 */
	private void showTitle() {
		try {
		
			tv_device_name.setVisibility(View.VISIBLE);
			img_battery.setVisibility(View.VISIBLE);

			if (deviceBaseInfo != null) {
				
				// Name falls back from nickname to SSID to friendName. If all three are empty, the
				// previous text stays.
				if (!Utils.isEmpty(deviceBaseInfo.getNickname())) {
					tv_device_name.setText(deviceBaseInfo.getNickname());
				} else if (!Utils.isEmpty(deviceBaseInfo.getSsid())) {
					tv_device_name.setText(deviceBaseInfo.getSsid());
				} else if (!Utils.isEmpty(mDevice.friendName)) {
					tv_device_name.setText(mDevice.friendName);
				}

				// Toy status 1 takes priority over the network flags. Otherwise the device counts
				// as online if the info reports internet as "1" or either online flag on the
				// device is set.
				if (mDevice.getToystatus() == 1) {
					img_status.setImageResource(R.drawable.ico_warning);
					tv_play_status.setText("连接中断");
					tv_play_status.setTextColor(getActivity().getResources().getColor(R.color.common_content_hint_significant_color));
				} else if (deviceBaseInfo.getInternet().equals("1") || mDevice.isOnLine ||mDevice.isNetWorkOnline) {
					img_status.setImageResource(R.drawable.ico_online);
				} else {
					img_status.setImageResource(R.drawable.ico_warning);
					tv_play_status.setText("无网络");
					tv_play_status.setTextColor(getActivity().getResources().getColor(R.color.common_content_hint_significant_color));
				}

				// The battery text must be non-empty and numeric. For example "45" falls in 40 <
				// 45 <= 60 and shows the third level; values of 0 or below show the empty icon,
				// and values above 100 leave the icon unchanged.
				if (!Utils.isEmpty(deviceBaseInfo.getBattery())
						&& Utils.isNumeric(deviceBaseInfo.getBattery())) {
					int battery = Integer.valueOf(deviceBaseInfo.getBattery());
					if (battery <= 0) {
						img_battery.setImageResource(R.drawable.ico_battery_0);
					}
					if (battery > 0 && battery <= 20) {
						img_battery.setImageResource(R.drawable.ico_battery_1);
					} else if (battery > 20 && battery <= 40) {
						img_battery.setImageResource(R.drawable.ico_battery_2);
					} else if (battery > 40 && battery <= 60) {
						img_battery.setImageResource(R.drawable.ico_battery_3);
					} else if (battery > 60 && battery <= 80) {
						img_battery.setImageResource(R.drawable.ico_battery_4);
					} else if (battery > 80 && battery <= 100) {
						img_battery.setImageResource(R.drawable.ico_battery_5);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On OK, the picker's chosen time is sent to the currently selected device, and onSetWorkTime
	 * reports the result with a toast.
	 */
	private void initSleepTimePickerDialog() {
		sleepTimePickerDialog = new SleepTimepickerDialog(getActivity());
		sleepTimePickerDialog
				.setOkListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						JojoDeviceManager
								.getInstance()
								.getCurrentSelectDevice()
								.setWorkTime(sleepTimePickerDialog.getLastTime());
					}
				});
	}

	/**
	 * Re-queries the lock state on every resume, so isClock follows changes made on the toy while
	 * this screen was hidden.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getLock();
	}

	/**
	 * Cleans up only the currently selected device. Listeners on any earlier device were already
	 * removed in onCurrentDeviceChangeListener.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		JojoDeviceManager.getInstance().removeDeviceChangeListener(this);
		if(JojoDeviceManager.getInstance().getCurrentSelectDevice()!=null){
			JojoDeviceManager.getInstance().getCurrentSelectDevice()
					.removeCheckDeviceStatusListener(this);
			JojoDeviceManager.getInstance().getCurrentSelectDevice()
					.setSleepTimeListener(null);
			JojoDeviceManager.getInstance().getCurrentSelectDevice().removeDeviceMessageListener(this);
			JojoDeviceManager.getInstance().getCurrentSelectDevice().removeIDeviceStatsuListener(this);
		}
	}

	/**
	 * Main redraw from playStatus. Channel type 4 hands the container to the course screen
	 * instead. Status 0 and 2 show playing, 1 paused, and 3 or any other value stopped. Exceptions
	 * are printed and end the redraw early.
	 */
	private void showPlayView() {
		try{
			if (playStatus != null) {
				
				if(playStatus.getChannelType() == 4)
				{
					getFragmentManager().beginTransaction()
					.replace(R.id.container,new PlayCourseFragment_Toy_new())
					.commit();
				}else
				{
					tv_title.setText(playStatus.getStoryName());
					tv_play_status.setTextColor(0xFF9A9A9A);
					
					img_playing.setDefaultImageResId(
							R.drawable.default_coverimg);
					img_playing.setErrorImageResId(
							R.drawable.default_coverimg);
					Log.i("Playing", "play url==="+playStatus.getStoryIcon());
					img_playing.setImageUrl(playStatus.getStoryIcon(),
							RequestImageManager.getImageLoader());
					
					// The favourite icon follows the Story built from the snapshot, not the local
					// toggle done in handleFavButtonClick.
					if (playStatus.toStory().isFavorite()) {
						chk_fav.setImageResource(R.drawable.img_playing_story_faved);
					} else {
						chk_fav.setImageResource(R.drawable.img_playing_story_fav);
					}

					int status = playStatus.getPlayStatus();
					
					// a stop status right after another status keeps showing the previous one
					if(lastPlayStatus != 3 && status == 3)
					{
						if(count_playStatus <= 3)
							status = lastPlayStatus;
						
							count_playStatus ++;
					}
					// The counter is cleared on every pass, whatever branch ran above.
					count_playStatus = 0;
					
					tv_play_status.setTextColor(0xff999999);
					switch (status) {
					case 0:
						showBasePlayingView();
						showPlayingAnimation();
						tv_play_status.setText("正在播放");
						view_pause_resume
								.setImageResource(R.drawable.btn_playing_pause);
						break;
					case 1:
						showBasePlayingView();
						stopPlayingAnimation();
						tv_play_status.setText("已暂停");
						view_pause_resume
								.setImageResource(R.drawable.btn_playing_play);
						break;
					case 2:
						showBasePlayingView();
						showPlayingAnimation();
						tv_play_status.setText("正在播放");
						view_pause_resume
								.setImageResource(R.drawable.btn_playing_pause);
						break;
					case 3:
						view_pause_resume
							.setImageResource(R.drawable.btn_playing_play);
					showBaseNotPlayView();
					stopPlayingAnimation();
						break;
					default:
						view_pause_resume
								.setImageResource(R.drawable.btn_playing_play);
						showBaseNotPlayView();
						stopPlayingAnimation();
						break;
					}
					
					// Stores the raw reading, not the value possibly substituted above, so the
					// next call compares against what the device really sent.
					lastPlayStatus = playStatus.getPlayStatus();

					
					// A story time of 0 is sent as all zeros, which avoids dividing by zero.
					// Otherwise the percentage is computed in integers: position 45 of 180 gives
					// 4500 / 180 = 25.
					if (playStatus.getStoryTime() != 0) {
						int currentTime = playStatus.getStoryPosition();
						int last_time = playStatus.getStoryTime();
						showProgress(currentTime, last_time,
								(playStatus.getStoryPosition() * 100 / playStatus
										.getStoryTime()));
					} else {
						showProgress(0, 0, 0);
					}

					playmode(playStatus.getPlayMode());
					
					// While the list dialog is open, marks the playing story. Each entry is
					// checked by story ID first and then by name, and the first match wins and
					// ends the method.
					if (dialog != null && dialog.isShowing() && playStatus != null) {
						for(int i=0; i<storyList.size(); i++){
							if(!Utils.isEmpty(playStatus.getStoryID()) && playStatus.getStoryID().equals(storyList.get(i).getStoryID())){
								dialog.notifyPlaying(i);
								return ;
							}else if(!Utils.isEmpty(playStatus.getStoryName()) && playStatus.getStoryName().equals(storyList.get(i).getStoryName())){
								dialog.notifyPlaying(i);
								return ;
							}
						}
					}
				}
			} else {
				showBaseNotPlayView();
				stopPlayingAnimation();
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}

	/**
	 * 102 normal, 103 repeat and 104 shuffle select their icons. Any other code falls back to the
	 * normal icon.
	 */
	private void playmode(int mode) {
		switch (mode) {
		case 102:
			view_mode
					.setImageResource(R.drawable.btn_playing_playmode_normal);
			break;
		case 103:
			view_mode.setImageResource(R.drawable.btn_playing_playmode_repeat);
			break;
		case 104:
			view_mode.setImageResource(R.drawable.btn_playing_playmode_shuffle);
			break;
		default:
			view_mode
					.setImageResource(R.drawable.btn_playing_playmode_normal);
			break;
		}
	}

	/**
	 * Times are in seconds. progress is the 0 to 100 percentage that handleSeek later converts
	 * back into a position.
	 */
	private void showProgress(int currentTime, int lastTime, int progress) {
		v2_seekbar_play.setProgress(progress);
		v2_tv_story_current_time.setText(Utils.formatTimeBySecond_(currentTime));
		v2_tv_story_last_time.setText(Utils.formatTimeBySecond_(lastTime));
	}

	@Override
	protected void handleAlbumButtonClick() {
	}

	@Override
	protected void handleModeButtonClick() {
		setPlayMode();
	}

	/**
	 * Sends the mode the snapshot currently holds, not the next one. onPlayerModeCmd steps the
	 * local copy only when the device answers 200.
	 */
	private void setPlayMode() {
		if (playStatus == null) {
			return;
		}

		if (JojoDeviceManager.getInstance().getCurrentSelectDevice() != null) {
			JojoDeviceManager.getInstance().getCurrentSelectDevice()
					.playerModeCmd(playStatus.getPlayMode());
		} else {
			JojoApplication.getInstance().showToast("当前未连接玩具");
		}
	}

	/**
	 * Acts on an item from the more dialog. Add-to-album, share and download require the story URL
	 * to contain a fixed host prefix; any other story gets a toast. CHILDLOCK unlocks with
	 * setLock(0), and NOT_CHIDLOCK locks with setLock(1).
	 */
	public void handleClickListener(DialogItem item) {
		if (item != null) {
			DialogItem.DialogItemType type = item.getType();
			switch (type) {
			case ADD_OMNIBUS:
				if (!UserLoginHelper.getInstance().isLogined()) {
					Intent intent_login = new Intent(getActivity(),
							UserLoginActivity.class);
					startActivity(intent_login);
				} else {
					
					if (playStatus != null && !Utils.isEmpty(playStatus.getStoryUrl()) && playStatus.getStoryUrl().contains("http://static.storyapp.example")) {
						Intent intent_omnibus = new Intent(getActivity(),
								StoryBaseActivity.class);
						intent_omnibus.putExtra("flag", "omnibus_playing");
						intent_omnibus.putExtra(StartMode.STORYID,
								playStatus.getStoryID());
						startActivity(intent_omnibus);
					} else {
						JojoApplication.getInstance().showToast("暂不支持添加第三方故事到宝宝专辑");
					}
				}

				break;
			case SHARE:
				if (playStatus != null && !Utils.isEmpty(playStatus.getStoryUrl()) && playStatus.getStoryUrl().contains("http://static.storyapp.example")) {
					
					DialogHelper helper = new DialogHelper();
					helper.createDialog(getActivity(),
							playStatus.toStory(),
							DialogHelper.DialogType.ShareStory).show();
				} else {
					JojoApplication.getInstance().showToast(
							"暂不支持分享第三方故事");
				}

				break;
			case DOWNLOAD_TOY:
				if (playStatus != null && !Utils.isEmpty(playStatus.getStoryUrl()) && playStatus.getStoryUrl().contains("http://static.storyapp.example")) {
					
					favOrDeleStory();
				} else {
					JojoApplication.getInstance().showToast("暂不支持下载第三方故事到玩具");
				}
				break;
			case VIEW_ALBUM:
				JojoApplication.getInstance().showToast("玩具端返回数据查看专辑暂未实现");
				break;
			case CHILDLOCK:
				setLock(0);
				break;
			case NOT_CHIDLOCK:
				setLock(1);
				break;
			case TOYSETTING:
				if (UserLoginHelper.getInstance().isLogined()) {
					getDeviceBound(mDevice);

				} else {
					Intent intent_settingActivity = new Intent(getActivity(),
							UserLoginActivity.class);
					startActivity(intent_settingActivity);
				}

				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Settings open only after the device is tied to the user. Wi-Fi devices are bound on the
	 * server first: success records the device with type 1. Error -1010 opens settings directly if
	 * the UUID is already in the user's device map, and otherwise relates the device and records
	 * it with type 2. Any other device type opens settings without a server call.
	 */
	private void getDeviceBound(final IDevice mDevice) {
		// A UUID is required because both server calls and the user device map are keyed by it.
		if (mDevice == null || mDevice.device_base_info == null
				|| Utils.isEmpty(mDevice.device_base_info.getUuid())) {
			JojoApplication.getInstance().showToast("没有找到玩具信息");
			return;
		}
		if(mDevice instanceof WiFiJojoDevice){
			
			
			V3FMHelper.getInstance().setUserBind(mDevice.device_base_info.getUuid(),
					mDevice.device_base_info.getNickname(),
					mDevice.device_base_info.getHardware(),
					mDevice.device_base_info.getFirmware(),
					 new V3FMHelper.IBaseListener<Object>() {
					@Override
					public void onSuccess(BaseResult<Object> result) {
						JojoDeviceManager.getInstance().addUserDevice(mDevice, 1);
						Intent intent_settingActivity = new Intent(getActivity(),
								ToySettingActivity.class);
						startActivity(intent_settingActivity);
					}

					@Override
					public void onFailure(int errorcode) {
						if (errorcode == -1010) {
							if (JojoDeviceManager.getInstance().getUserDeviceList() != null
									&& JojoDeviceManager.getInstance()
											.getUserDeviceList()
											.containsKey(mDevice.device_base_info.getUuid())) {
								Intent intent_settingActivity = new Intent(getActivity(),
										ToySettingActivity.class);
								startActivity(intent_settingActivity);
							} else {
								V3FMHelper.getInstance().setUserRelDevice(
										mDevice.device_base_info.getUuid(),
										new V3FMHelper.IBaseListener<Object>() {
											@Override
											public void onSuccess(BaseResult<Object> result) {
												JojoDeviceManager.getInstance()
														.addUserDevice(mDevice, 2);
												Intent intent_settingActivity = new Intent(
														getActivity(),
														ToySettingActivity.class);
												startActivity(intent_settingActivity);
											}

											@Override
											public void onFailure(int errorcode) {
												JojoApplication.getInstance()
														.showToast("关联玩具失败，请稍后再试");
											}
										}, PlayStoryFragment_Toy.this);
							}
						} else {
							JojoApplication.getInstance().showToast(
									"绑定玩具失败，请稍后再试");
						}
					}
				},PlayStoryFragment_Toy.this);
			}else
				{
					Intent intent_settingActivity = new Intent(getActivity(),
							ToySettingActivity.class);
					startActivity(intent_settingActivity);
				}
	}
	
	/**
	 * The manual unlock hint depends on whether the current device is a Wi-Fi device.
	 */
	private void initLockDialog()
	{
		if(JojoDeviceManager.getInstance().getCurrentSelectDevice()!=null
				&& JojoDeviceManager.getInstance().getCurrentSelectDevice() instanceof WiFiJojoDevice)
		{
			dialog_lock = new FamilySettingDialog(getActivity(), "儿童锁已开启", "在玩具上长按夜灯键五秒可以手动解锁");
		}else
			dialog_lock = new FamilySettingDialog(getActivity(), "儿童锁已开启", "在玩具上连续按音量键:减加减加减减加\n可以手动解锁");
		dialog_lock.setOkBtn("知道了", Color.parseColor("#FFFFFFFF"),
				R.drawable.v2_diag_btn_yes, null);
	}

	/**
	 * The current device's isCanSetPlayMode serves as the firmware check. When it fails, a notice
	 * is shown and no command is sent.
	 */
	private void setLock(int mode) {
		if (mDevice != null) {
			if (!JojoDeviceManager.getInstance().getCurrentSelectDevice().isCanSetPlayMode()) {
				FamilySettingDialog dialog = new FamilySettingDialog(getActivity(), "叫叫固件版本过低，\n升级到新版固件即可激活童锁功能", null);
				dialog.setOkBtn("知道了", Color.parseColor("#ffffffff"), R.drawable.v2_diag_btn_yes, null);
				dialog.show();
			}else
			{
				// The mode must be stored before the command goes out, because the reply handler
				// needs it to tell a lock from an unlock.
				currentLocakMode =mode;
				mDevice.setChildLock(mode);
			}
		}

	}

	private void getLock() {
		if (mDevice != null) {
			mDevice.getChildLock();
		}
	}

	@Override
	protected void handlePreButtonClick() {
		mDevice.previous();
	}

	/**
	 * Only status 0 counts as playing here. Any other status, or no snapshot at all, sends resume.
	 */
	@Override
	protected void handlePauseAndResumeButtonClick() {
		if (playStatus != null && playStatus.getPlayStatus() == 0) {
			mDevice.pause();
		} else {
			mDevice.resume();
		}
	}

	@Override
	protected void handleNextButtonClick() {
		mDevice.next();
	}

	/**
	 * The list request goes out before the dialog is created. The dialog opens with storyList as
	 * left by the last reply, and a reply updates it only if dialog is set by the time it arrives.
	 */
	@Override
	protected void handlePlayListButtonClick() {
		getPlayList();
		dialog = new PlayingListDialog(getActivity(), storyList);
		dialog.setListener(new PlayingListDialog.onItemClickListener() {
			@Override
			public void onItemClick(int index) {
				// index is the row position, which matches the order of storyList as last filled.
				mDevice.jumpTo(index);
			}
		});
		dialog.show();
		if (playStatus != null) {
			for(int i=0; i<storyList.size(); i++){
				if(!Utils.isEmpty(playStatus.getStoryID()) && playStatus.getStoryID().equals(storyList.get(i).getStoryID())){
					dialog.notifyPlaying(i);
					return ;
				}else if(!Utils.isEmpty(playStatus.getStoryName()) && playStatus.getStoryName().equals(storyList.get(i).getStoryName())){
					dialog.notifyPlaying(i);
					return ;
				}
			}
		}
		
	}
	
	/**
	 * Asks the device for its list and replaces the HTTP helper's callback. A list can then arrive
	 * either through onGetPlayList or as a file through onReceivePlayList.
	 */
	private void getPlayList(){
		mDevice.getPlayList();
		HttpServerHelper.getInstance().setWadServerCallBack(new HttpServerHelper.IWadServerCallback(){
			@Override
			public void onReceiveRecordList(String filePath) {
			}
	
			@Override
			public void onReceiveRecord(String filePath) {
			}
	
			@Override
			public void onReceiveProgress(int progress) {
			}
	
			@Override
			public void onReceivePlayList(String filePath) {
				try {
					if(dialog != null){
						// The whole file is read into one buffer sized by available() and decoded
						// as UTF-8.
						FileInputStream fis = new FileInputStream(filePath);
						int lenth = fis.available();
						byte[] bt = new byte[lenth];
						fis.read(bt);
						fis.close();
						String json = new String(bt,"UTF-8");	
						List<StoryItem> list = mDevice.parse_story_list(json);
						
						Gson gson = new Gson();
						// If the device's own parser returns null, the same JSON is read as a
						// FavStoryList and its list is used instead.
						if(list == null){
							FavStoryList favList = (FavStoryList)gson.fromJson(json, new TypeToken<FavStoryList>(){}.getType());
							list = favList.getList();
						}
						handlePlayList(list);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
	
			@Override
			public void onReceiveFavoriteList(String filePath) {
			}
	
			@Override
			public void onEasyLinkInfo(String data) {
			}
			
		});
		
	}

	/**
	 * Does nothing without an open dialog. Otherwise it replaces the stories and marks the playing
	 * one by ID first, then by name.
	 */
	private void handlePlayList(List<StoryItem> list) {
		if (dialog != null) {
			storyList.clear();
			storyList.addAll(list);
			dialog.setPlayList(storyList);
			if (playStatus != null) {
				for(int i=0; i<storyList.size(); i++){
					if(!Utils.isEmpty(playStatus.getStoryID()) && playStatus.getStoryID().equals(storyList.get(i).getStoryID())){
						dialog.notifyPlaying(i);
						return ;
					}else if(!Utils.isEmpty(playStatus.getStoryName()) && playStatus.getStoryName().equals(storyList.get(i).getStoryName())){
						dialog.notifyPlaying(i);
						return ;
					}
				}
			}
		}
	}

	@Override
	protected void handleTimerButtonClick() {
		sleepTimePickerDialog.show();
	}

	/**
	 * Lists add-to-album, download, share, one lock item and toy settings. When locked, the unlock
	 * item is offered; otherwise the lock item.
	 */
	private List<DialogItem> getMoreDialogItemList() {
		List<DialogItem> list = new ArrayList<DialogItem>();
		list.add(new DialogItem(DialogItem.DialogItemType.ADD_OMNIBUS));
		list.add(new DialogItem(DialogItem.DialogItemType.DOWNLOAD_TOY));
		list.add(new DialogItem(DialogItem.DialogItemType.SHARE));
			if (isClock) {
				list.add(new DialogItem(DialogItem.DialogItemType.CHILDLOCK));
			} else {
				list.add(new DialogItem(DialogItem.DialogItemType.NOT_CHIDLOCK));
			}

		list.add(new DialogItem(DialogItem.DialogItemType.TOYSETTING));
		
		return list;
	}

	/**
	 * Builds the more dialog with the current volume, and sends the slider value only when the
	 * user releases it. The lock state is fetched afresh after the dialog is shown.
	 */
	@Override
	protected void handleMoreButtonClick() {
		final StoryMoreOperationDialog_2<Object> dialog = new StoryMoreOperationDialog_2<Object>(
				getActivity(),
				new Object(),
				getMoreDialogItemList(),
				null,
				StoryMoreOperationDialog_2.DialogType.Playing_Toy);
		dialog.setListener(new StoryMoreOperationDialog_2.onItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				DialogItem dialogitem = (DialogItem) arg0
						.getItemAtPosition(arg2);
				handleClickListener(dialogitem);
			}
		});
		if (playStatus != null) {
				dialog.setProgress(playStatus.getVolume());
		}
		dialog.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (mDevice != null) {
					mDevice.volumeValue(seekBar.getProgress());
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});
		
		dialog.show();
		
		// A one-shot listener that removes itself on the first lock reply and then rebuilds the
		// items. It is added before getChildLock so the reply cannot arrive first. The lock counts
		// as on only if the value is "1" and the dialog is still showing.
		mDevice.addDeviceMessageListener(new DeviceMessageListenerImp(){

			@Override
			public void onGetChildLock(int errorCode, String value) {
				super.onGetChildLock(errorCode, value);
				mDevice.removeDeviceMessageListener(this);
				if(errorCode == 200){
					if(value.equals("1") && dialog.isShowing()){
						isClock = true;
					}else{
						isClock = false;
					}
					dialog.notifyDataChange(getMoreDialogItemList());
				}
			}
			
		});
		mDevice.getChildLock();
	}

	/**
	 * Only stories whose URL has the fixed host prefix can be favourited. The flag and icon flip
	 * immediately, without waiting for a reply.
	 */
	@Override
	protected void handleFavButtonClick() {
		
		if (playStatus != null && !Utils.isEmpty(playStatus.getStoryUrl()) && playStatus.getStoryUrl().contains("http://static.storyapp.example")) {
			
			Story story = playStatus.toStory();
			if (story == null) {
				JojoApplication.getInstance().showToast("没有找到故事");
				return;
			} else {
				if (!story.isFavorite()) {
					userKeepAddColl(story);
					story.setFavorite(true);
					chk_fav.setImageResource(R.drawable.img_playing_story_faved);
				} else {
					userKeepRemoveStory(story);
					story.setFavorite(false);
					chk_fav.setImageResource(R.drawable.img_playing_story_fav);
				}

			}
		} else {
			chk_fav.setImageResource(R.drawable.img_playing_story_fav);
			JojoApplication.getInstance().showToast("暂不支持收藏非官方故事资源");
		}
	}

	/**
	 * Records an analytics event, then turns the slider percentage into seconds: for example 180 s
	 * at 25 gives 180 * 25 / 100 = 45.
	 */
	@Override
	protected void handleSeek() {
		MobclickAgent.onEvent(getActivity(),"toy_ProcessBarCount");
		
		if(playStatus!=null)
		{
			int position = (Integer.valueOf(playStatus.getStoryTime()) * v2_seekbar_play.getProgress() / 100);
			JojoDeviceManager.getInstance().getCurrentSelectDevice()
					.seekTo(position);
		}
		
	}

	/**
	 * Failures of device requests leave the title as it was.
	 */
	@Override
	public void onFailure(int errorcode) {
		
	}

	/**
	 * A story with an empty ID and an id of 0 is refused with a toast. Anything else is sent to
	 * the current device through setFavoratePost.
	 */
	private void favOrDeleStory() {
		if (playStatus != null) {
			if (Utils.isEmpty(playStatus.getStoryID()) && playStatus.getId() == 0) {
				JojoApplication.getInstance().showToast("不能下载录音到玩具");
			} else {
				
				MobclickAgent.onEvent(getActivity(),"toy_Download_Main");
				
				JojoDeviceManager.getInstance().getCurrentSelectDevice()
						.setFavoratePost(playStatus.toStory());
			}
		} else {
			JojoApplication.getInstance().showToast("当前没有可下载的音乐");
		}
	}

	/**
	 * Takes the device from the manager rather than the argument. The four listeners are detached
	 * from the previous device only if it differs, then the new device's info and snapshot are
	 * loaded and redrawn.
	 */
	@Override
	public void onCurrentDeviceChangeListener(IDevice lastDeice,
			IDevice currentDevice) {
		mDevice = JojoDeviceManager.getInstance().getCurrentSelectDevice();
		if(lastDeice != null && lastDeice != mDevice){
			lastDeice.removeCheckDeviceStatusListener(this);
			lastDeice.setSleepTimeListener(null);
			lastDeice.removeDeviceMessageListener(this);
			lastDeice.removeIDeviceStatsuListener(this);
		}
		if(mDevice == null || mDevice.getToystatus() == 2){
			getFragmentManager().beginTransaction()
			.replace(R.id.container, new PlaySearchingToyFragment())
			.commit();
		}else{			
			JojoDeviceManager.getInstance().getCurrentSelectDevice()
					.addDeviceMessageListener(this);
			deviceBaseInfo = JojoDeviceManager.getInstance()
					.getCurrentSelectDevice().device_base_info;
			playStatus = JojoDeviceManager.getInstance()
					.getCurrentSelectDevice().device_play_info;
			
			showTitle();
			showPlayView();
		}
	}

	@Override
	public void onJojoDeviceAdded(IDevice deviceItem) {
	}

	@Override
	public void onJojoDeviceRemoved(IDevice deviceItem) {
	}

	@Override
	public void onJojoDeviceCleared() {
	}
	
	
	/**
	 * Request result carrying a device; only its base info is used, to redraw the title.
	 */
	@Override
	public void onSuccess(IDevice data) {
		deviceBaseInfo = data.device_base_info;
		showTitle();
	}
	
	@Override
	protected void handlePlayRandom() {
		getRandomStory();
	}
	
	/**
	 * Fetches 10 stories and sends them to the device as its play list, starting at index 0. The
	 * loading dialog is dismissed on both success and failure.
	 */
	private void getRandomStory(){
		final LoadingDialog dialog = LoadingDialog.createDialog(getActivity());
		dialog.show();
		V3FMHelper.getInstance().getStoryList(10, new V3FMHelper.IBaseListener<List<Story>>() {
			@Override
			public void onSuccess(BaseResult<List<Story>> result) {
				dialog.dismiss();
				if(mDevice != null){
					mDevice.setPlayList(result.getData(), 0);
				}
			}

			@Override
			public void onFailure(int errorcode) {
				dialog.dismiss();
				JojoApplication.getInstance().showToast("获取随机播放列表失败");
			}
			
		}, this);
	}
	
	@Override
	protected void handlePlayStoryImage(){
	
	}
	@Override
	protected void handlePlayStoryLyric(){
	
	}
	
	/**
	 * Opens a volume slider with a maximum of 100. On release the value is sent and stored
	 * locally; a value under 30 shows a warning toast but is still sent.
	 */
	@Override
	protected void handleVolumButtonClick() {

		if (playStatus == null) {
			return;
		}
		final PlayingToyVolumeDialog dialog = new PlayingToyVolumeDialog(
				getActivity(), "当前音量：" + playStatus.getVolume(),
				100);
		dialog.setProgress(playStatus.getVolume());
		 dialog.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
		             int progress =seekBar.getProgress();
		             if(progress<30)
		            	 JojoApplication.getInstance().showToast("玩具音量不能低于30");
					dialog.setDialogTitle("当前音量：" + progress);
					mDevice.volumeValue(progress);
					playStatus.setVolume(progress);
					
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
				}
			});

		dialog.show();
	}
	
	
	@Override
	public void onUserDeviceChanged() {
		
	}
	
	/**
	 * Any reply triggers a redraw, but only code 200 replaces the snapshot; otherwise the old one
	 * is drawn again.
	 */
	@Override
	public void onPlayStatus(int errorCode, DevicePlayStatus playStatus) {
		if (errorCode == 200) {

			this.playStatus = playStatus;
		}
		showPlayView();
	}
	/**
	 * Each success steps the mode one place along: 102 becomes single repeat, 103 becomes shuffle
	 * and 104 becomes sequential. The stored mode is rewritten as 103, 104 or 102, the values the status reads back.
	 */
	@Override
	public void onPlayerModeCmd(int errorCode) {
		if (errorCode == 200) {
			
			int mode = playStatus.getPlayMode();
	
			switch (mode) {
			case 102:
				playStatus.setPlayMode(103);
				JojoApplication.getInstance().showToast(
						"已切换为单曲循环播放");
				view_mode.setImageResource(R.drawable.btn_playing_playmode_repeat);
				break;
			case 103:
				playStatus.setPlayMode(104);
				JojoApplication.getInstance().showToast(
						"已切换为随机播放");
				view_mode
						.setImageResource(R.drawable.btn_playing_playmode_shuffle);
				break;
			case 104:
				playStatus.setPlayMode(102);
				JojoApplication.getInstance().showToast(
						"已切换为顺序播放");
				view_mode
						.setImageResource(R.drawable.btn_playing_playmode_normal);
				break;
			default:
				break;
			}
		} else {
			JojoApplication.getInstance().showToast("设置失败");
		}
	}
	/**
	 * Replies to the volume and transport commands need no handling here, because the next status
	 * reply redraws the screen.
	 */
	@Override
	public void onVolumeUp(int errorCode) {
		
	}
	@Override
	public void onVolumeValue(int errorCode) {
		
	}
	@Override
	public void onVolumeDown(int errorCode) {
		
	}
	@Override
	public void onPause(int errorCode) {
		
	}
	@Override
	public void onResume(int errorCode) {
		
	}
	@Override
	public void onSeekTo(int errorCode) {
		
	}
	@Override
	public void onPrevious(int errorCode) {
		
	}
	@Override
	public void onNext(int errorCode) {
		
	}
	@Override
	public void onJumpTo(int errorCode) {
		
	}
	@Override
	public void onSetPlayList(int errorCode) {
		
	}
	/**
	 * Applied only while the list dialog is open, because handlePlayList ignores the list
	 * otherwise.
	 */
	@Override
	public void onGetPlayList(List<StoryItem> storyList, int errorCode) {
		if(errorCode == 200){
			Log.d("IDevice", "play list size "+storyList.size());
			handlePlayList(storyList);
		}
	}
	/**
	 * Favourite and channel replies are not used on this screen.
	 */
	@Override
	public void onAddFavStory(int errorCode) {
		
	}
	@Override
	public void onAddFavorateList(int errorCode) {
		
	}
	@Override
	public void onDelFavorate(int errorCode) {
		
	}
	@Override
	public void onDeleteFavorateList(int errorCode) {
		
	}
	@Override
	public void onGetFavList(List<StoryItem> storyList, int errorCode) {
		
	}
	@Override
	public void onPlayFavList(int errorCode) {
		
	}
	@Override
	public void onNotifySetChannel(int errorCode) {
		
	}
	@Override
	public void onNotifySetChannelNeedUpdate(int errorCode) {
		
	}
	@Override
	public void onGetChannelCacheCount(int errorCode, String count) {
		
	}
	@Override
	public void onSetChannelCacheCount(int errorCode) {
		
	}
	@Override
	public void onGetChannelCacheStatus(int errorCode,
			JojoOSCachestatus caaheStatus) {
		
	}
	@Override
	public void onDeviceStatus(int errorCode, DeviceBaseInfo deviceInfo) {
		
	}
	@Override
	public void onGetPowerMode(int errorCode, String value) {
		
	}
	@Override
	public void onGetCheckTime(int errorCode, String value) {
		
	}
	/**
	 * "1" means locked, and any other value counts as unlocked. A non-200 reply leaves isClock
	 * unchanged.
	 */
	@Override
	public void onGetChildLock(int errorCode, String value) {
		if(errorCode == 200){
			if(value.equals("1")){
				isClock = true;
			}else{
				isClock = false;
			}
		}
	}
	@Override
	public void onGetLight(int errorCode, String value) {
		
	}
	@Override
	public void onTimeSyc(int errorCode) {
		
	}
	@Override
	public void onSetAlarmClock(int errorCode) {
		
	}
	@Override
	public void onSetAlarmMusic(int errorCode) {
		
	}
	@Override
	public void onSetAlarmMusicDefault(int errorCode) {
		
	}
	@Override
	public void onEnableOrDisableAlarmClock(int errorCode) {
		
	}
	@Override
	public void onGetAlarmInfo(int errorCode, DeviceAlarmModel alarmInfo) {
		
	}
	@Override
	public void onGetAlarmMusicDownloadStatus(int errorCode, String status) {
		
	}
	@Override
	public void onCancelAlarmClock(int errorCode) {
		
	}
	@Override
	public void onStopAlarmClock(int errorCode) {
		
	}
	@Override
	public void onEnablePowerClock(int errorCode) {
		
	}
	@Override
	public void onSetPowerClock(int errorCode) {
		
	}
	@Override
	public void onGetPowerClock(int errorCode, Map<String, String> map) {
		
	}
	/**
	 * Reply to the sleep time sent from the picker's OK button.
	 */
	@Override
	public void onSetWorkTime(int errorCode) {
		if(errorCode == 200){
			JojoApplication.getInstance().showToast("设置成功");
		}else{
			JojoApplication.getInstance().showToast("设置失败，请稍后再试");
		}
		
	}
	@Override
	public void onGetWorkTime(int errorCode, int time) {
		
	}
	@Override
	public void onSetNickName(int errorCode) {
		
	}
	@Override
	public void onGetNickName(int errorCode, String nickName) {
		
	}
	@Override
	public void onSetSSID(int errorCode) {
		
	}
	@Override
	public void onSetNetWork(int errorCode) {
		
	}
	@Override
	public void onSetSSIDNetwork(int errorCode) {
		
	}
	@Override
	public void onPowerOff(int errorCode) {
		
	}
	@Override
	public void onReboot(int errorCode) {
		
	}
	@Override
	public void onRestoreToDefault(int errorCode) {
		
	}
	@Override
	public void onGetMvRemoteUpdateStartCheck(int errorCode) {
		
	}
	@Override
	public void onGetMvRemoteUpdateStatus(int errorCode) {
		
	}
	@Override
	public void onGetMvRemoteUpdateStart(int errorCode) {
		
	}
	@Override
	public void onGetMvRemoteUpdateStatus_2(int errorCode) {
		
	}
	@Override
	public void onSetPowerManage(int errorCode) {
		
	}
	@Override
	public void onGetPowerManage(int errorCode, String value) {
		
	}
	@Override
	public void onSetPowerWifiDown(int errorCode) {
		
	}
	@Override
	public void onSetCheckTime(int errorCode) {
		
	}
	/**
	 * A mode of 1 shows the locked notice and marks the lock on. Any other stored mode counts as
	 * an unlock and shows a success toast.
	 */
	@Override
	public void onSetChildLock(int errorCode) {
		if(errorCode == 200){
			if(currentLocakMode ==1 )
			{
				isClock = true;
				dialog_lock.show();
			}else
			{
				isClock = false;
				JojoApplication.getInstance().showToast("解锁成功");
			}
		}else{
			JojoApplication.getInstance().showToast("设置失败");
		}

	}

	@Override
	public void onSetLight(int errorCode) {
		
	}
	/**
	 * The remaining time asked for when the sleep countdown ends is not shown here.
	 */
	@Override
	public void onGetWorkTimeLeft(int errorCode, int time) {
		
	}
	@Override
	public void onGetNewRom(int errorCode, Map<String, String> data) {
		
	}
	@Override
	public void onGetNewRomInfo(int errorCode) {
		
	}
	@Override
	public void onStartUpdateRom(int errorCode) {
		
	}
	@Override
	public void onGetUpdateProgress(int errorCode, Map<String, String> data) {
		
	}
	@Override
	public void onGetRecordList(int errorCode) {
		
	}
	@Override
	public void onPlayRecord(int errorCode) {
		
	}
	@Override
	public void onGetRecord(int errorCode) {
		
	}
	@Override
	public void onDelRecord(int errorCode) {
		
	}

	/**
	 * Gives the same look as toy status 1 does in showTitle.
	 */
	@Override
	public void onBroken() {
		img_status.setImageResource(R.drawable.ico_warning);
		tv_play_status.setText("连接中断");
		tv_play_status.setTextColor(getActivity().getResources().getColor(R.color.common_content_hint_significant_color));
	}

	/**
	 * The device is gone, so the searching screen takes the container. A failing transaction is
	 * printed instead of thrown.
	 */
	@Override
	public void onDie() {
		try {
			getFragmentManager().beginTransaction()
					.replace(R.id.container, new PlaySearchingToyFragment())
					.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Redraws from the snapshot already held, without asking the device for a new status.
	 */
	@Override
	public void onReConnnected() {
		showPlayView();
	}
	@Override
	public void onConnected() {
		
	}
	@Override
	public void onSetCoursePlayMode(int errorCode) {
		
	}
}
