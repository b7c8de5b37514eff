/*
 * Abstract settings screen for the currently selected toy. Subclasses supply the layout and the
 * locked-tip text, while this class binds the shared rows, shows name, connection state, battery,
 * update badge and child-lock state, and routes row taps to activities or dialogs. onResume
 * registers with the device manager for list and selection changes and attaches deviceListener to
 * the selected device, then calls showData. showData sends status and child-lock requests whose
 * replies come back through deviceListener and repaint the views. When the selection changes, this
 * fragment is replaced in main_toy_container by the WiFi or the JoJo subclass.
 */
package com.ralneza.jojo.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.device.IDevice;
import com.ralneza.jojo.device.JojoDeviceManager;
import com.ralneza.jojo.device.JojoDeviceManager.onJojoDeviceChangedListener;
import com.ralneza.jojo.device.WiFiJojoDevice;
import com.ralneza.jojo.device.helper.DeviceMessageListenerImp;
import com.ralneza.jojo.device.model.DeviceBaseInfo;
import com.ralneza.jojo.family.helper.UserLoginHelper;
import com.ralneza.jojo.ui.dialog.FamilySettingDialog;
import com.ralneza.jojo.ui.dialog.ToySettingToyListDialog;
import com.brinovel.JoJoStory.R;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;

public abstract class ToySettingFragment extends BaseFragment implements
		OnClickListener, onJojoDeviceChangedListener {
	/**
	 * Re-read from the manager's current selection in showData and getToyInfo; the power-off and
	 * channel handlers act on whatever device it held at the last refresh.
	 */
	protected IDevice mDevice;
	protected TextView tv_name, tv_nickname, tv_status, tv_status_tips;
	/**
	 * Base info of mDevice; reset from the current device each time getToyInfo runs.
	 */
	protected DeviceBaseInfo deviceInfo;

	protected View view_lock, view_poweroff, view_hasupdate, view_download,
			view_alarm, view_update, view_toyinfo, view_resetwifi;

	protected ImageView img_lock;

	protected View view_nickname;

	protected FamilySettingDialog inputDialog;

	protected FamilySettingDialog dialog_lock;

	/**
	 * Result of hasUpdate from the last showData; it decides whether view_hasupdate is shown.
	 */
	protected boolean hasupdate = false;

	protected abstract int getLayoutID();

	protected TextView tv_lock;

	private ImageButton btn_toylist;

	private TextView tv_toy_count;

	/**
	 * Device that deviceListener was attached to in onResume, kept apart from mDevice so the
	 * detach in onPause targets that same device even if the selection has since moved.
	 */
	private IDevice mListenedDevice;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutID(), container, false);
		initView(view);
		// The lock dialog is built once per view, using the subclass's getLockedTips text, and is
		// shown later by onSetChildLock when a lock-on request succeeds.
		initLockDialog();
		return view;
	}

	protected abstract String getLockedTips();

	@Override
	public void onPause() {
		super.onPause();
		// Mirrors the registration in onResume; it removes from the device registered on there.
		JojoDeviceManager.getInstance().removeDeviceChangeListener(this);
		if (mListenedDevice != null) {
			mListenedDevice.removeDeviceMessageListener(deviceListener);
			mListenedDevice = null;
		}
	}

	/**
	 * Does nothing unless the fragment is attached. It paints at once from cached info through
	 * getToyInfo and issues status and child-lock requests whose answers arrive asynchronously in
	 * onDeviceStatus and onGetChildLock.
	 */
	protected void showData() {
		if (this.isAdded()) {
			mDevice = JojoDeviceManager.getInstance().getCurrentSelectDevice();
			if (mDevice != null) {
				mDevice.getDeviceStatus();
				deviceInfo = mDevice.device_base_info;
				getToyInfo();

				getLock();

				hasupdate = JojoDeviceManager.getInstance()
						.getCurrentSelectDevice().hasUpdate();
				// view_hasupdate is null-checked because a subclass layout may leave it out,
				// unlike the rows wired in initView.
				if (view_hasupdate != null) {
					if (hasupdate) {
						view_hasupdate.setVisibility(View.VISIBLE);
					} else {
						view_hasupdate.setVisibility(View.GONE);
					}
				}

			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Listeners are attached before showData sends its requests, so replies to those requests
		// can reach deviceListener.
		JojoDeviceManager.getInstance().addDeviceChangeListener(this);
		showNewDeviceTips();
		mListenedDevice = JojoDeviceManager.getInstance().getCurrentSelectDevice();
		if (mListenedDevice != null) {
			mListenedDevice.addDeviceMessageListener(deviceListener);
		}
		showData();
	}

	/**
	 * Every id that is dereferenced here must exist in each subclass layout (the eight clickable
	 * rows, btn_toylist, tv_toy_count); a missing one throws NullPointerException.
	 */
	protected void initView(View view) {
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_status = (TextView) view.findViewById(R.id.tv_status);
		tv_status_tips = (TextView) view.findViewById(R.id.tv_status_tips);
		view_lock = view.findViewById(R.id.view_lock);
		img_lock = (ImageView) view.findViewById(R.id.img_lock);
		view_poweroff = view.findViewById(R.id.view_poweroff);
		view_hasupdate = view.findViewById(R.id.view_hasupdate);
		view_download = view.findViewById(R.id.view_download);
		view_nickname = view.findViewById(R.id.view_nickname);

		tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);

		view_toyinfo = view.findViewById(R.id.view_toyinfo);

		view_alarm = view.findViewById(R.id.view_alarm);
		view_update = view.findViewById(R.id.view_update);
		view_resetwifi = view.findViewById(R.id.view_resetwifi);
		tv_lock = (TextView) view.findViewById(R.id.tv_lock);

		// Hosted inside ToySettingActivity, the fragment's own title bar is hidden.
		if (getActivity() instanceof ToySettingActivity) {
			view.findViewById(R.id.view_title_).setVisibility(View.GONE);
		}

		btn_toylist = (ImageButton) view.findViewById(R.id.btn_toylist);
		tv_toy_count = (TextView) view.findViewById(R.id.tv_toy_count);

		btn_toylist.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ToySettingToyListDialog dialog = new ToySettingToyListDialog(
						getActivity());
				dialog.show();
			}
		});

		// Only these eight rows are wired to onClick here; the other ids handled there
		// (view_channel, view_record, view_ap, view_power, view_mode) reach it only if a subclass
		// registers them.
		view_poweroff.setOnClickListener(this);
		view_lock.setOnClickListener(this);
		view_download.setOnClickListener(this);
		view_nickname.setOnClickListener(this);
		view_toyinfo.setOnClickListener(this);
		view_alarm.setOnClickListener(this);
		view_update.setOnClickListener(this);
		view_resetwifi.setOnClickListener(this);
	}

	/**
	 * Badge on the toy-list button: a count of 3 shows "3"; zero or a negative count hides it.
	 */
	private void showNewDeviceTips() {
		int count = JojoDeviceManager.getInstance().getNewToyCount();
		if (count > 0) {
			tv_toy_count.setVisibility(View.VISIBLE);
			tv_toy_count.setText(count + "");
		} else {
			tv_toy_count.setVisibility(View.GONE);
		}

	}

	private void initLockDialog() {
		dialog_lock = new FamilySettingDialog(getActivity(), "" + "儿童锁已开启",
				getLockedTips());
		dialog_lock.setOkBtn("知道了", Color.parseColor("#FFFFFFFF"),
				R.drawable.v2_diag_btn_yes, null);
	}

	/**
	 * A fresh dialog is built on each tap. Its confirm handler validates the text, then sends
	 * setNickName; the outcome arrives later in onSetNickName, which reads the text back out of
	 * inputDialog.
	 */
	private void initInPutDialog() {
		inputDialog = new FamilySettingDialog(getActivity(), "请输入叫叫昵称", null);
		inputDialog.setInputEditText("", "");
		inputDialog.setCancelBtn("取消", Color.parseColor("#ff999999"),
				R.drawable.v2_diag_btn_cancel, null);
		inputDialog.setOkBtn("确认", Color.parseColor("#ffffffff"),
				R.drawable.v2_diag_btn_yes, new OnClickListener() {

					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(getActivity(), "toy_Rename");
						String nickName = inputDialog.getInputText()
								.toString().trim();
						// The input is trimmed first, so a name of only spaces counts as empty.
						if (Utils.isEmpty(nickName)) {
							JojoApplication.getInstance().showToast("请输入昵称");
							return;
						}
						// Length is measured with Utils.getWordCount, not String.length; any count
						// above 16 is rejected before anything is sent.
						if (Utils.getWordCount(nickName) > 16) {
							JojoApplication.getInstance().showToast(
									"昵称太长，请核对后重新输入");
							return;
						}

						if (JojoDeviceManager.getInstance().getCurrentSelectDevice() == null) {
							JojoApplication.getInstance().showToast("没有找到玩具");
							return;
						}

						try {
							JojoDeviceManager
									.getInstance()
									.getCurrentSelectDevice()
									.setNickName(
											nickName);
						} catch (UnsupportedEncodingException e) {
							JojoApplication.getInstance().showToast(
									"昵称中含有非法字符，请核对后重试");
							e.printStackTrace();
						}
					}

				});
		inputDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_download:
			Intent intent_usb = new Intent(getActivity(),
					ToyChannelUSBActivity.class);
			startActivity(intent_usb);
			break;
		case R.id.view_nickname:
			initInPutDialog();
			break;
		case R.id.view_toyinfo:
			MobclickAgent.onEvent(getActivity(), "toy_ViewDetail");
			Intent intent_toyinfo = new Intent(getActivity(),
					ToyDetailInfoActivity.class);
			startActivity(intent_toyinfo);
			break;
		// Opens the channel screen only when a device UUID is known, passing it as the
		// "deviceUUID" extra; otherwise a "no toy found" toast appears.
		case R.id.view_channel:
			if (mDevice != null && mDevice.device_base_info != null
					&& mDevice.device_base_info.getUuid() != null) {
				Intent intent_channel = new Intent(getActivity(),
						ToyChannelActivity.class);
				intent_channel.putExtra("deviceUUID",
						mDevice.device_base_info.getUuid());
				startActivity(intent_channel);
			} else {
				JojoApplication.getInstance().showToast("没有找到玩具");
			}
			break;
		case R.id.view_record:
			Intent intent_rec = new Intent(getActivity(),
					ToyRecordListActicity.class);
			startActivity(intent_rec);
			break;
		case R.id.view_ap:
			Intent intent_info = new Intent(getActivity(),
					ToyWiFiAPSettingActivity.class);
			startActivity(intent_info);
			break;
		case R.id.view_power:
			Intent intent_on_off = new Intent(getActivity(),
					ToyOnOffPowerActivity.class);
			startActivity(intent_on_off);
			break;
		case R.id.view_mode:
			Intent intent_mode = new Intent(getActivity(),
					ToyPowerMode_WiFiShut_SettingActivity.class);
			startActivity(intent_mode);
			break;
		case R.id.view_alarm:
			MobclickAgent.onEvent(getActivity(), "toy_SetAlarm");
			Intent intent_standby = new Intent(getActivity(),
					ToyAlarmListActivity.class);
			startActivity(intent_standby);
			break;
		case R.id.view_update:
			MobclickAgent.onEvent(getActivity(), "toy_ViewToyUpdate");
			Intent intent_toyupdate = new Intent(getActivity(),
					ToyUpdateInfoActivity.class);
			startActivity(intent_toyupdate);
			break;
		case R.id.view_lock:

			// Three outcomes: no selected device shows a "not connected" dialog, a device that
			// cannot set play mode shows a firmware-too-old dialog, and otherwise the lock is
			// toggled.
			if (JojoDeviceManager.getInstance().getCurrentSelectDevice() != null) {
				if (JojoDeviceManager.getInstance().getCurrentSelectDevice()
						.isCanSetPlayMode()) {
					// The next mode is derived from the current label: "关" (off) requests 1, which
					// turns the lock on; any other text requests 0. The label changes only once a
					// reply succeeds, and childClockMode keeps the requested value for that reply.
					if (tv_lock.getText().toString().equals("关")) {
						childClockMode = 1;
					} else {
						childClockMode = 0;
					}
					JojoDeviceManager.getInstance().getCurrentSelectDevice()
							.setChildLock(childClockMode);
				} else {
					FamilySettingDialog dialog = new FamilySettingDialog(
							getActivity(), "叫叫固件版本过低，\n升级到新版固件即可激活童锁功能",
							null);
					dialog.setOkBtn("知道了", Color.parseColor("#ffffffff"),
							R.drawable.v2_diag_btn_yes, null);
					dialog.show();
				}
			} else {
				FamilySettingDialog dialog = new FamilySettingDialog(
						getActivity(), "没有连接到玩具", null);
				dialog.setOkBtn("知道了", Color.parseColor("#ffffffff"),
						R.drawable.v2_diag_btn_yes, null);
				dialog.show();
			}

			break;
		case R.id.view_poweroff:

			// The name in the confirmation falls back in order: nickname, then SSID, then
			// friendName, else an empty string. For example, an empty nickname with SSID "ABC"
			// asks about "ABC".
			if (mDevice != null) {
				String name = "";
				if (mDevice.device_base_info != null
						&& mDevice.device_base_info.getNickname() != null
						&& !mDevice.device_base_info.getNickname().equals("")) {
					name = mDevice.device_base_info.getNickname();
				} else if (mDevice.device_base_info != null
						&& mDevice.device_base_info.getSsid() != null
						&& !mDevice.device_base_info.getSsid().equals("")) {
					name = mDevice.device_base_info.getSsid();
				} else if (mDevice.friendName != null) {
					name = mDevice.friendName;
				}
				FamilySettingDialog dialog = new FamilySettingDialog(
						getActivity(), "您确定要关闭" + name + "吗？", null);
				dialog.setCancelBtn("取消", Color.parseColor("#ff999999"),
						R.drawable.v2_diag_btn_cancel, null);
				dialog.setOkBtn("确认", Color.parseColor("#ffffffff"),
						R.drawable.v2_diag_btn_yes, new OnClickListener() {

							@Override
							public void onClick(View v) {
								// mDevice is read when confirm is tapped, not when the dialog was
								// opened.
								mDevice.PowerOff();
							}
						});
				dialog.show();
			}

			break;
		case R.id.view_resetwifi:
			// Resetting WiFi requires login; a logged-out user goes to the login screen instead,
			// and a logged-in one goes to device-mode selection with flag "toylist".
			if (!UserLoginHelper.getInstance().isLogined()) {
				Intent intent_2 = new Intent(getActivity(),
						UserLoginActivity.class);
				startActivity(intent_2);
			} else {
				Intent intent = new Intent(getActivity(),
						EasyLinkSelectDeviceModeActivity.class);
				intent.putExtra("flag", "toylist");
				startActivity(intent);
			}

			break;
		default:
			break;
		}

	}

	/**
	 * Repaints name and status from the current device. The tip line is cleared first so a stale
	 * battery icon or LAN warning does not linger; if there is no device or no base info, only
	 * that clearing happens.
	 */
	protected void getToyInfo() {
		if (this.isAdded()) {
			mDevice = JojoDeviceManager.getInstance().getCurrentSelectDevice();
			deviceInfo = mDevice != null ? mDevice.device_base_info : null;
			Drawable drawable = null;
			
			tv_status_tips.setCompoundDrawables(null, null, null, null);
			tv_status_tips.setText("");
			tv_status_tips.setVisibility(View.GONE);
			if (mDevice != null && deviceInfo != null) {
				// Display name fallback is nickname, then SSID, then friendName; if all are empty,
				// both name views keep their previous text.
				if (!Utils.isEmpty(deviceInfo.getNickname())) {
					tv_name.setText(deviceInfo.getNickname());
					tv_nickname.setText(deviceInfo.getNickname());
				} else if (!Utils.isEmpty(deviceInfo.getSsid())) {
					tv_name.setText(deviceInfo.getSsid());
					tv_nickname.setText(deviceInfo.getSsid());
				} else if (!Utils.isEmpty(JojoDeviceManager.getInstance()
						.getCurrentSelectDevice().friendName)) {
					tv_name.setText(JojoDeviceManager.getInstance()
							.getCurrentSelectDevice().friendName);
					tv_nickname.setText(JojoDeviceManager.getInstance()
							.getCurrentSelectDevice().friendName);
				}

				// Three states: isOnLine shows the online icon plus a battery icon,
				// isNetWorkOnline alone shows the warning icon with an "online" label and a
				// not-on-the-same-LAN tip, and otherwise the offline icon is shown.
				if (mDevice.isOnLine) {
					drawable = getResources().getDrawable(R.drawable.ico_online);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					tv_status.setCompoundDrawables(drawable, null, null, null);
					tv_status.setText("在线");
					// The battery string is parsed with Integer.valueOf, so it must be a decimal
					// integer; setBounds is needed because setCompoundDrawables draws nothing for
					// a drawable without bounds.
					if (!Utils.isEmpty(deviceInfo.getBattery())) {
						Drawable drawable_battery = showBattery(Integer
								.valueOf(deviceInfo.getBattery()));
						drawable_battery.setBounds(0, 0,
								drawable_battery.getMinimumWidth(),
								drawable_battery.getMinimumHeight());
						tv_status_tips.setCompoundDrawables(
								drawable_battery, null, null, null);
						tv_status_tips.setText("");
						tv_status_tips.setVisibility(View.VISIBLE);
					}
				} else if (mDevice.isNetWorkOnline) {
					drawable = getResources()
							.getDrawable(R.drawable.ico_warning);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					tv_status.setCompoundDrawables(drawable, null, null, null);
					tv_status.setText("在线");
					tv_status_tips.setText("不在同一局域网内");
					tv_status_tips.setVisibility(View.VISIBLE);
				} else {
					drawable = getResources()
							.getDrawable(R.drawable.ico_offline);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					tv_status.setCompoundDrawables(drawable, null, null, null);
					tv_status.setText("未连接");
				}
			}
		}

	}

	/**
	 * Maps a percentage to one of six icons in steps of 20: 0 or below gives level 0, 1–20 gives
	 * 1, and 81–100 gives 5. For example, 55 gives ico_battery_3. Values above 100 match no range
	 * and keep the level-0 icon.
	 */
	protected Drawable showBattery(int battery) {
		Drawable drawable = getResources().getDrawable(R.drawable.ico_battery_0);
		if (battery <= 0) {
			drawable = getResources().getDrawable(R.drawable.ico_battery_0);
		}
		if (battery > 0 && battery <= 20) {
			drawable = getResources().getDrawable(R.drawable.ico_battery_1);
		} else if (battery > 20 && battery <= 40) {
			drawable = getResources().getDrawable(R.drawable.ico_battery_2);
		} else if (battery > 40 && battery <= 60) {
			drawable = getResources().getDrawable(R.drawable.ico_battery_3);
		} else if (battery > 60 && battery <= 80) {
			drawable = getResources().getDrawable(R.drawable.ico_battery_4);
		} else if (battery > 80 && battery <= 100) {
			drawable = getResources().getDrawable(R.drawable.ico_battery_5);
		}
		return drawable;
	}

	/**
	 * Lock mode most recently requested; onSetChildLock reads it to know which state to display
	 * after a success.
	 */
	private int childClockMode = 0;
	/**
	 * Reply handler for the device's requests; only errorCode 200 is treated as success in each
	 * callback.
	 */
	protected DeviceMessageListenerImp deviceListener = new DeviceMessageListenerImp() {

		@Override
		public void onSetNickName(int errorCode) {
			// The reply carries only a code, so the trimmed text is copied from inputDialog into
			// the cached base info, then the name views repaint with the same fallback used in
			// getToyInfo.
			if (errorCode == 200) {
				JojoDeviceManager.getInstance().getCurrentSelectDevice()
						.device_base_info
						.setNickname(inputDialog.getInputText().toString().trim());
				deviceInfo = JojoDeviceManager.getInstance()
						.getCurrentSelectDevice().device_base_info;
				if (!Utils.isEmpty(deviceInfo.getNickname())) {
					tv_name.setText(deviceInfo.getNickname());
					tv_nickname.setText(deviceInfo.getNickname());
				} else if (!Utils.isEmpty(deviceInfo.getSsid())) {
					tv_name.setText(deviceInfo.getSsid());
					tv_nickname.setText(deviceInfo.getSsid());
				} else if (!Utils.isEmpty(JojoDeviceManager.getInstance()
						.getCurrentSelectDevice().friendName)) {
					tv_name.setText(JojoDeviceManager.getInstance()
							.getCurrentSelectDevice().friendName);
					tv_nickname.setText(JojoDeviceManager.getInstance()
							.getCurrentSelectDevice().friendName);
				}
			} else {
				JojoApplication.getInstance().showToast("设置失败");
			}
		}

		@Override
		public void onSetChildLock(int errorCode) {
			if (errorCode == 200) {
				// The isAdded check guards getResources, which needs the fragment attached to an
				// activity.
				if (ToySettingFragment.this.isAdded()) {
					// Mode 0 shows the unlocked look with a success toast, and mode 1 shows the
					// locked look and the lock dialog.
					switch (childClockMode) {
					case 0:
						tv_lock.setText("关");
						tv_lock.setTextColor(getResources().getColor(
								R.color.common_content_secondary_color));
						img_lock.setImageResource(R.drawable.ico_toy_unlock);
						JojoApplication.getInstance().showToast("解锁成功");
						break;
					case 1:
						tv_lock.setText("开");
						tv_lock.setTextColor(getResources().getColor(
								R.color.green));
						img_lock.setImageResource(R.drawable.ico_toy_lock);
						dialog_lock.show();
						break;
					default:
						break;
					}
				}
			} else {
				JojoApplication.getInstance().showToast("设置失败");
			}
		}

		@Override
		public void onGetChildLock(int errorCode, String value) {
			// Value "1" shows locked; any other value, or any error code, shows unlocked.
			if (errorCode == 200) {
				if (ToySettingFragment.this.isAdded()) {
					if (value.equals("1")) {
						tv_lock.setText("开");
						tv_lock.setTextColor(getResources().getColor(
								R.color.green));
						img_lock.setImageResource(R.drawable.ico_toy_lock);
					} else {
						tv_lock.setText("关");
						tv_lock.setTextColor(getResources().getColor(
								R.color.common_content_secondary_color));
						img_lock.setImageResource(R.drawable.ico_toy_unlock);
					}
				}
			} else {
				if (ToySettingFragment.this.isAdded()) {
					tv_lock.setText("关");
					tv_lock.setTextColor(getResources().getColor(
							R.color.common_content_secondary_color));
					img_lock.setImageResource(R.drawable.ico_toy_unlock);
				}

			}
		}

		@Override
		public void onDeviceStatus(int errorCode, DeviceBaseInfo deviceBaseInfo) {
			// Non-200 replies are ignored and the previous display stays. On success, getToyInfo
			// repaints from the current device's base info.
			if (errorCode == 200) {
				deviceInfo = deviceBaseInfo;
				getToyInfo();
			}
		}
	};

	/**
	 * Fire-and-forget request; the state arrives in onGetChildLock.
	 */
	private void getLock() {
		JojoDeviceManager.getInstance().getCurrentSelectDevice()
				.getChildLock();
	}

	public DeviceMessageListenerImp getDeviceListener() {
		return deviceListener;
	}

	/**
	 * onResume attaches whatever object this field holds at that moment, and onPause removes the
	 * one it holds then.
	 */
	public void setDeviceListener(DeviceMessageListenerImp deviceListener) {
		this.deviceListener = deviceListener;
	}

	/**
	 * Device list changes only refresh the new-toy badge.
	 */
	@Override
	public void onJojoDeviceRemoved(IDevice deviceItem) {
		showNewDeviceTips();
	}

	@Override
	public void onJojoDeviceCleared() {
		showNewDeviceTips();
	}

	@Override
	public void onJojoDeviceAdded(IDevice deviceItem) {
		showNewDeviceTips();
	}

	/**
	 * Swaps in the subclass matching the new device: WiFiJojoDevice gets the WiFi variant, and any
	 * other type, including null, gets the JoJo variant. commitAllowingStateLoss lets the swap run
	 * after state was saved. Any exception, such as a null fragment manager when detached, is
	 * caught and only printed.
	 */
	@Override
	public void onCurrentDeviceChangeListener(IDevice lastDevice,
			IDevice currentDevice) {
		try {
			showNewDeviceTips();
			if (currentDevice instanceof WiFiJojoDevice) {
				getFragmentManager()
						.beginTransaction()
						.replace(R.id.main_toy_container,
								new ToySettingFragment_WiFi(), null)
						.commitAllowingStateLoss();
			} else {
				getFragmentManager()
						.beginTransaction()
						.replace(R.id.main_toy_container,
								new ToySettingFragment_JoJo(), null)
						.commitAllowingStateLoss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
