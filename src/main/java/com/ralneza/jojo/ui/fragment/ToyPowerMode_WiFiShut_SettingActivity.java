/*
 * This screen lets the user turn the selected toy's power-saving mode on or off and switch off the
 * toy's Wi-Fi, asking for confirmation before sending each request to the current device from
 * JojoDeviceManager. Device replies arrive on a listener added in onCreate and removed in
 * onDestroy; each reply closes the shared loading dialog and then sets or restores the checkboxes.
 * Every checkbox change made in code is wrapped in isauto, so the change listeners open
 * confirmation dialogs only for user taps. Each onResume asks for the current power state and
 * clears the Wi-Fi box.
 */
package com.ralneza.jojo.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.device.JojoDeviceManager;
import com.ralneza.jojo.device.helper.DeviceMessageListenerImp;
import com.ralneza.jojo.ui.customwidget.MyLanucherTitleViewWidget;
import com.ralneza.jojo.ui.dialog.FamilySettingDialog;
import com.ralneza.jojo.ui.dialog.LoadingDialog;
import com.brinovel.JoJoStory.R;
import com.umeng.analytics.MobclickAgent;

public class ToyPowerMode_WiFiShut_SettingActivity extends BaseActivity {
	private MyLanucherTitleViewWidget titleView;
	private CheckBox ck_power, ck_wifi;
	private View view_local_mode, view_has_jojo;
	private LoadingDialog dialog;
	/**
	 * While true, both checkbox listeners ignore changes; it is set just before and cleared just
	 * after each setChecked made in code.
	 */
	private boolean isauto = false;//是否自动

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.control_jojo_power_wifi_set);
		initTitleView();
		initView();
		dialog = LoadingDialog.createDialog(this);
		JojoDeviceManager.getInstance().getCurrentSelectDevice().addDeviceMessageListener(deviceMessageListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		JojoDeviceManager.getInstance().getCurrentSelectDevice().removeDeviceMessageListener(deviceMessageListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The reply goes to onGetPowerManage, which closes the loading dialog shown here and syncs
		// ck_power.
		getPowerManage();
		// The flag stops this reset from opening the Wi-Fi confirmation dialog.
		isauto = true;
		ck_wifi.setChecked(false);
		isauto = false;
	}

	private void initTitleView() {
		titleView = (MyLanucherTitleViewWidget) findViewById(R.id.control_setting_tite);
		titleView.setTitleBackGround(R.drawable.bg_titlebar);
		titleView.setTitleTextColor("#ff333333");
		titleView.SetTitleText("模式管理");
		titleView.SetLeftButton(R.drawable.btn_back_story, new MyLanucherTitleViewWidget.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				finish();
			}
		});
	}

	private void initView() {
		ck_power = (CheckBox) findViewById(R.id.ck_power);
		ck_wifi = (CheckBox) findViewById(R.id.ck_wifi);
		view_local_mode = findViewById(R.id.view_local_mode);
		view_has_jojo = findViewById(R.id.view_has_jojo);
		ck_power.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// A user tap becomes a request type: checked asks to turn saving on (1), unchecked
				// asks to turn it off (0).
				if (isChecked && !isauto) {
					showPowerDialog(1);
				} else if (!isChecked && !isauto) {
					showPowerDialog(0);
				}
			}
		});
		ck_wifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only checking asks for confirmation; a user unchecking the box sends nothing.
				if (isChecked && !isauto) {
					showWiFiDialog();
				}
			}
		});
	}

	/**
	 * 设置玩具电源管理
	 *
	 * @param powerType 0 关闭 1 开启
	 */
	private void setPowerManage(int powerType) {
		// The guard avoids showing the dialog twice; onSetPowerManage dismisses it.
		if (!dialog.isShowing()) {
			dialog.show();
		}
		JojoDeviceManager.getInstance().getCurrentSelectDevice().setPowerManage(powerType);
	}

	/**
	 * 获取玩具电源管理状态
	 */
	private void getPowerManage() {
		dialog.show();
		JojoDeviceManager.getInstance().getCurrentSelectDevice().getPowerManage();
	}

	private DeviceMessageListenerImp deviceMessageListener = new DeviceMessageListenerImp() {
		@Override
		public void onGetPowerManage(int errcode, String replyString) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// Only code 200 counts; on any other code the box is left as it was. A reply of "1"
			// checks the box, and any other string unchecks it.
			if (errcode == 200) {
				if (replyString.equals("1")) {
					isauto = true;
					ck_power.setChecked(true);
					isauto = false;
				} else {
					isauto = true;
					ck_power.setChecked(false);
					isauto = false;
				}
			}
		}

		@Override
		public void onSetPowerManage(int errcode) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			if (errcode == 200) {
				JojoApplication.getInstance().showToast("设置成功");
			} else {
				isauto = true;
				// By now the box already shows the state the user asked for, so a failure flips it
				// back; for example, checking, confirming with 1, then getting an error leaves it
				// unchecked.
				ck_power.setChecked(!ck_power.isChecked());
				isauto = false;
				JojoApplication.getInstance().showToast("设置失败，请稍后再试");
			}

		}

		@Override
		public void onSetPowerWifiDown(int errcode) {

			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			if (errcode == 200) {
				JojoApplication.getInstance().showToast("设置成功");
				// On success the local-mode view is shown in place of the has-jojo view.
				view_local_mode.setVisibility(View.VISIBLE);
				view_has_jojo.setVisibility(View.GONE);
			} else {
				JojoApplication.getInstance().showToast("设置失败，请稍后再试");
				isauto = true;
				ck_wifi.setChecked(false);
				isauto = false;
			}
		}
	};

	private void showWiFiDialog() {
		FamilySettingDialog two_dialog = new FamilySettingDialog(ToyPowerMode_WiFiShut_SettingActivity.this, "您确定要关闭玩具Wi-Fi吗?", null);
		two_dialog.setCancelable(false);
		two_dialog.setCanceledOnTouchOutside(false);
		two_dialog.setOkBtn("确认", Color.parseColor("#ffffffff"), R.drawable.v2_diag_btn_yes, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isauto = true;
				// The user's tap already checked the box; the request result decides whether it
				// stays checked, since a failure unchecks it.
				ck_wifi.setChecked(true);
				setPowerWifiDown();
				isauto = false;
			}
		});
		two_dialog.setCancelBtn("取消", Color.parseColor("#ff666666"), R.drawable.v2_diag_btn_cancel, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isauto = true;
				// Cancel undoes the user's check without reopening this dialog.
				ck_wifi.setChecked(false);
				isauto = false;
			}
		});
		two_dialog.show();
	}

	/**
	 * 显示开启关闭二次确认对话框
	 *
	 * @param powerType 0 关闭 1 开启
	 */
	private void showPowerDialog(final int powerType) {
		String message = "";
		// Any powerType other than 1 gets the turn-off message.
		if (powerType == 1) {
			message = "确定打开省电模式?";
		} else {
			message = "确定关闭省电模式?";
		}
		FamilySettingDialog two_dialog = new FamilySettingDialog(ToyPowerMode_WiFiShut_SettingActivity.this, message, null);
		two_dialog.setCancelable(false);
		two_dialog.setCanceledOnTouchOutside(false);
		two_dialog.setOkBtn("确认", Color.parseColor("#ffffffff"), R.drawable.v2_diag_btn_yes, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isauto = true;
				// The box already shows the chosen state; onSetPowerManage restores it if the
				// device reports an error.
				setPowerManage(powerType);
				isauto = false;
			}
		});
		two_dialog.setCancelBtn("取消", Color.parseColor("#ff666666"), R.drawable.v2_diag_btn_cancel, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isauto = true;
				// Cancel flips the box back to its state before the tap; for example, after
				// unchecking with powerType 0 it is checked again.
				ck_power.setChecked(!ck_power.isChecked());
				isauto = false;
			}
		});
		two_dialog.show();
	}

	/**
	 * 设置关闭玩具WiFi
	 */
	private void setPowerWifiDown() {
		if (!dialog.isShowing()) {
			dialog.show();
		}
		// An analytics event is recorded before the Wi-Fi shutdown request is sent.
		MobclickAgent.onEvent(this, "toy_LocalMode");
		JojoDeviceManager.getInstance().getCurrentSelectDevice().setPowerWifiDown();
	}
}
