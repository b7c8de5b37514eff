/*
 * Drives the first step of a three-step device setup. It marks the first progress indicator as
 * active and checks the connection to the toy through ConfigNetworkHelper each time the screen
 * resumes, stopping that check on pause. One bottom button changes role: it first points to the
 * system Wi-Fi settings, then, once the toy is reached, moves on. Moving on asks the toy for its
 * Wi-Fi name and always opens SettingJojoStep3_1Activity, falling back to data saved from the
 * connection check.
 */
package com.ralneza.jojo.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ralneza.jojo.device.helper.ConfigNetworkHelper;
import com.ralneza.jojo.device.model.smartdevice.NetworkItem;
import com.ralneza.jojo.ui.dialog.FamilySettingDialog;
import com.brinovel.JoJoStory.R;

public class SettingJojoStep2_1Activity extends BaseActivity {
	private Button btn_step1_buttom;
	private View view_jojo_set_title_1, view_jojo_set_title_2, view_jojo_set_title_3;
	private View view_step1_normal, view_step1_success;
	private ConfigNetworkHelper configNetworkHelper;
	/**
	 * Result of the latest successful connection check; null until one succeeds, and used as the
	 * fallback in getEssid.
	 */
	private NetworkItem netWorkItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_set_jojo_step1);
		configNetworkHelper = ConfigNetworkHelper.getInstance();
		findView();
		initTitleView();
		// Only sets the starting state; the connection check starts in onResume, which follows.
		showNormalView();
	}

	private void findView() {
		view_jojo_set_title_1 = findViewById(R.id.view_jojo_set_title_1);
		view_jojo_set_title_2 = findViewById(R.id.view_jojo_set_title_2);
		view_jojo_set_title_3 = findViewById(R.id.view_jojo_set_title_3);
		view_step1_normal = findViewById(R.id.view_step1_normal);
		view_step1_success = findViewById(R.id.view_step1_success);
		btn_step1_buttom = (Button) findViewById(R.id.btn_step1_buttom);
	}

	private void initTitleView() {
		view_jojo_set_title_1.setBackgroundResource(R.drawable.pic_progress_ing);
		view_jojo_set_title_2.setBackgroundResource(R.drawable.pic_progress_rest);
		view_jojo_set_title_3.setBackgroundResource(R.drawable.pic_progress_rest);
	}

	private void showNormalView() {
		view_step1_normal.setVisibility(View.VISIBLE);
		view_step1_success.setVisibility(View.GONE);
		btn_step1_buttom.setText("前去设置Wi-Fi");
		btn_step1_buttom.setEnabled(true);
		btn_step1_buttom.setBackgroundResource(R.drawable.btn_guide_ok);
		btn_step1_buttom.setOnClickListener(wifiSetListener);
	}

	private void showOKView() {
		view_step1_normal.setVisibility(View.GONE);
		view_step1_success.setVisibility(View.VISIBLE);
		btn_step1_buttom.setText("下一步");
		btn_step1_buttom.setEnabled(true);
		btn_step1_buttom.setBackgroundResource(R.drawable.btn_guide_ok);
		btn_step1_buttom.setOnClickListener(okListener);
	}

	/**
	 * The button is disabled here, so okListener cannot fire until a check callback calls
	 * showOKView or showNormalView.
	 */
	private void showSearchingView() {
		view_step1_normal.setVisibility(View.VISIBLE);
		view_step1_success.setVisibility(View.GONE);
		btn_step1_buttom.setText("正在验证...");
		btn_step1_buttom.setEnabled(false);
		btn_step1_buttom.setBackgroundResource(R.drawable.btn_guide_ok);
		btn_step1_buttom.setOnClickListener(okListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getDeviceStatus();
	}
 
 @Override
 protected void onRestart() {
  super.onRestart();
  showSearchingView();
 }

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the check so its callbacks do not switch views while the activity is not in the
		// foreground.
		configNetworkHelper.stopCheckConToToy();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Shows a reminder dialog; only its OK button opens the system Wi-Fi settings screen.
	 */
	private View.OnClickListener wifiSetListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			FamilySettingDialog dialog = new FamilySettingDialog(SettingJojoStep2_1Activity.this, "设置完成后别忘了回到叫叫玩具中心哦！", null);
			dialog.setOkBtn("知道了", Color.parseColor("#ffffffff"),
					R.drawable.v2_diag_btn_yes, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
			    startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
						}
					});
			dialog.show();
		}
	};

	private View.OnClickListener okListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			getEssid();
		}
	};

	/**
	 * Each success replaces netWorkItem and enables moving on; each failure returns to the Wi-Fi
	 * settings prompt.
	 */
	private void getDeviceStatus() {
		configNetworkHelper.startCheckConToToy(this, new ConfigNetworkHelper.ICheckConToToyCallBack() {
			@Override
			public void onConnectToToy(NetworkItem data) {
				netWorkItem = data;
				showOKView();
			}

			@Override
			public void onFailConnectToToy() {
				showNormalView();
			}
		});
	}

	/**
	 * Every callback branch starts SettingJojoStep3_1Activity; only the extras differ.
	 */
	private void getEssid() {
		configNetworkHelper.getToyEssid(this, new ConfigNetworkHelper.IGetToyEssidCallBack() {
			@Override
			public void onSuccess(NetworkItem data) {
				// When the toy reports a non-empty name, both extras come from the toy's reply.
				if (data != null && !data.getessid().equals("")) {
					Intent intent = new Intent(SettingJojoStep2_1Activity.this,SettingJojoStep3_1Activity.class);
					intent.putExtra("wifiname", data.getessid());
					intent.putExtra("firmware", data.getfirmware());
					startActivity(intent);
				 } else {
					 // For example, if the reply's name is empty but netWorkItem has ssid "Home",
					 // wifiname is "Home" and firmware still comes from the reply; netWorkItem's
					 // firmware is used only when the reply is null.
					 Intent intent = new Intent(SettingJojoStep2_1Activity.this,SettingJojoStep3_1Activity.class);
					 if (netWorkItem != null && !netWorkItem.getssid().equals("")) {
						 intent.putExtra("wifiname", netWorkItem.getssid());
					 }
					 if (data != null) {
						 intent.putExtra("firmware", data.getfirmware());
					 } else if (netWorkItem != null) {
						 intent.putExtra("firmware", netWorkItem.getfirmware());
					 }
					 startActivity(intent);
				 }
			}

			@Override
			public void onFailure(int errorCode) {
				// On failure only netWorkItem is used: wifiname is added only for a non-empty
				// ssid, and with no successful check no extras are sent.
				if (netWorkItem != null) {
					if (!netWorkItem.getssid().equals("")) {
						Intent intent = new Intent(SettingJojoStep2_1Activity.this,SettingJojoStep3_1Activity.class);
						intent.putExtra("wifiname", netWorkItem.getssid());
						intent.putExtra("firmware", netWorkItem.getfirmware());
						startActivity(intent);
					} else {
						Intent intent = new Intent(SettingJojoStep2_1Activity.this,SettingJojoStep3_1Activity.class);
						intent.putExtra("firmware", netWorkItem.getfirmware());
						startActivity(intent);
					}
				} else {
					Intent intent = new Intent(SettingJojoStep2_1Activity.this,SettingJojoStep3_1Activity.class);
					startActivity(intent);
				}
			}
		});
	}
}
