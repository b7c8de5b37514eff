/*
 * Runs the last screen of the toy's Wi-Fi setup. It polls ConfigNetworkHelper for the toy's
 * connection status and switches the screen between a waiting panel, a success panel and several
 * failure panels. onResume clears the last status, shows the waiting panel and calls getStatus,
 * which registers a callback with the helper; onPause sets stop and ends the helper's check. Each
 * new status becomes a handler message whose what equals the status, after older pending messages
 * 0 to 8 are removed, and handleMessage then calls the matching show method. The callback and
 * handleMessage share the lock object and the field current_satus_1, and the password dialog can
 * restart the whole check after sending a new password.
 */
package com.ralneza.jojo.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.util.Log;
import com.ralneza.jojo.device.IDevice;
import com.ralneza.jojo.device.JojoDeviceManager;
import com.ralneza.jojo.device.helper.ConfigNetworkHelper;
import com.ralneza.jojo.device.model.smartdevice.ApScanItem;
import com.ralneza.jojo.ui.dialog.FamilySettingDialog;
import com.brinovel.JoJoStory.R;

public class SettingJojoStep3_status_NewActivity extends BaseActivity {

	/**
	 * btn_buttom is one button whose text, background, colour and click action are rewritten by
	 * each show method. btn_reinput_password lives in view_normal and is made visible only by the
	 * password error view.
	 */
	private Button btn_buttom, btn_normal_question, btn_reinput_password;
	private ConfigNetworkHelper configNetworkHelper;
	/**
	 * Access point passed as the serializable extra apItem. It may be null, in which case the
	 * re-enter password button does nothing.
	 */
	private ApScanItem apItem;
	/**
	 * Firmware number from the intent extra, 0 when absent. Values above 3203 make the password
	 * dialog hex-decode the SSID before showing it.
	 */
	private int firmware;
	/**
	 * Set by onPause and cleared by onResume. mChkRunnable checks it before re-running getStatus,
	 * so the 3-second loop ends once the screen is paused.
	 */
	private boolean stop = false;
	/**
	 * Last status passed on to the handler. -1 matches none of the statuses 0 to 8, so the first
	 * report after a reset is always shown, while a repeat of the same status is dropped.
	 */
	private int current_satus_1 = -1;
	/**
	 * Lock held by both the status callback and handleMessage, so recording a status and switching
	 * views never interleave.
	 */
	private Object object = new Object();
	private View view_jojo_set_title_1, view_jojo_set_title_2, view_jojo_set_title_3;
	private TextView tv_title;
	/**
	 * img_bg_cellphone and img_bg_device keep the drawable id they currently show in their tag.
	 * This lets a show method skip the pop animation when the colour stays the same.
	 */
	private ImageView img_bg_cellphone, img_wait_1, img_wait_2, img_jojostatus, img_bg_device, img_connecting_1, img_connecting_2, img_connecting_3;
	private TextView tv_info, tv_info_detail, tv_tip, tv_connecting_1, tv_connecting_2, tv_connecting_3;
	/**
	 * view_success, view_waitting, view_normal and view_wrong are the four result panels; each
	 * show method hides all four and then makes exactly one visible.
	 */
	private View view_root, view_waitting, view_wrong, view_normal, view_success;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_set_jojo_step3);
		configNetworkHelper = ConfigNetworkHelper.getInstance();
		// apItem is read only through the re-enter password button, which checks it for null
		// first.
		apItem = (ApScanItem) getIntent().getSerializableExtra("apItem");
		firmware = getIntent().getIntExtra("firmware", 0);
		// findView must run before onResume, because every show method uses these views and the
		// tags set there.
		findView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing stop and the last status lets a returning screen poll again and redraw its
		// first status, even one equal to the status seen before the pause.
		stop = false;
		current_satus_1 = -1;
		// Mode 0 shows the waiting panel and leaves the step highlights as they were.
		showPhoneSearchingView(0);
	
		getStatus();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// stop ends the re-check loop at its next run, and the helper's own check is stopped
		// directly.
		stop = true;
		configNetworkHelper.stopChkToyConnect();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void findView() {
		view_jojo_set_title_1 = findViewById(R.id.view_jojo_set_title_1);
		view_jojo_set_title_2 = findViewById(R.id.view_jojo_set_title_2);
		view_jojo_set_title_3 = findViewById(R.id.view_jojo_set_title_3);
		view_jojo_set_title_1.setBackgroundResource(R.drawable.pic_progress_ing);
		view_jojo_set_title_2.setBackgroundResource(R.drawable.pic_progress_ing);
		view_jojo_set_title_3.setBackgroundResource(R.drawable.pic_progress_ing);
		tv_title = (TextView) findViewById(R.id.tv_title);
		img_bg_cellphone = (ImageView) findViewById(R.id.img_bg_cellphone);
		// The initial grey tag is required: the show methods unbox each icon's tag as an Integer
		// and would throw on a null tag.
		img_bg_cellphone.setTag(R.drawable.pic_devicestatus_grey);
		img_bg_device = (ImageView) findViewById(R.id.img_bg_device);
		img_bg_device.setTag(R.drawable.pic_devicestatus_grey);
		img_wait_1 = (ImageView) findViewById(R.id.img_wait_1);
		img_wait_2 = (ImageView) findViewById(R.id.img_wait_2);
		img_jojostatus = (ImageView) findViewById(R.id.img_jojostatus);

		tv_tip = (TextView) findViewById(R.id.tv_tip);

		view_root = findViewById(R.id.view_root);
		view_waitting = findViewById(R.id.view_waitting);
		view_wrong = findViewById(R.id.view_wrong);
		view_normal = findViewById(R.id.view_normal);
		view_success = findViewById(R.id.view_success);
		img_connecting_1 = (ImageView) findViewById(R.id.img_connecting_1);
		img_connecting_2 = (ImageView) findViewById(R.id.img_connecting_2);
		img_connecting_3 = (ImageView) findViewById(R.id.img_connecting_3);
		tv_connecting_1 = (TextView) findViewById(R.id.tv_connecting_1);
		tv_connecting_2 = (TextView) findViewById(R.id.tv_connecting_2);
		tv_connecting_3 = (TextView) findViewById(R.id.tv_connecting_3);
		// tv_info, tv_info_detail and btn_reinput_password are found inside view_normal. That
		// panel is shared by four of the five failure views; the JOJO connected error uses
		// view_wrong instead.
		tv_info = (TextView) view_normal.findViewById(R.id.tv_info);
		tv_info_detail = (TextView) view_normal.findViewById(R.id.tv_info_detail);
		btn_reinput_password = (Button) view_normal.findViewById(R.id.btn_reinput_password);

		// btn_normal_question sits inside view_wrong and gets its listener only when that panel is
		// shown.
		btn_normal_question = (Button) view_wrong.findViewById(R.id.btn_normal_question);
		btn_buttom = (Button) findViewById(R.id.btn_buttom);
	}

	/**
	 * Asks for a new layout and a redraw of the four panels and tv_connecting_3 after a show
	 * method changes visibility, text size or images.
	 */
	private void refeshView() {
		view_success.requestLayout();
		view_success.invalidate();
		view_waitting.requestLayout();
		view_waitting.invalidate();
		view_wrong.requestLayout();
		view_wrong.invalidate();
		view_normal.requestLayout();
		view_normal.invalidate();
		tv_connecting_3.requestLayout();
		tv_connecting_3.invalidate();

	}

	/**
	 * Builds a new pop animation on each call. The view scales from nothing to 120% about its
	 * centre over one second; fillAfter is not set, so it returns to its laid-out size when the
	 * animation ends.
	 */
	private Animation getScalAnimation() {
		Animation animation = new ScaleAnimation(0, 1.2f, 0, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(1000);
		return animation;
	}

	/**
	 * Shown for status 0 and for the helper's onSuccess. Both icons turn green, both dot strips
	 * show success, the tip is hidden, and the bottom button opens MainToyControlActivity.
	 */
	private void showSuccessView() {
		tv_title.setText("3.成功啦！");
		view_success.setVisibility(View.GONE);
		view_normal.setVisibility(View.GONE);
		view_waitting.setVisibility(View.GONE);
		view_wrong.setVisibility(View.GONE);
		view_success.setVisibility(View.VISIBLE);
		img_bg_cellphone.setVisibility(View.GONE);
		img_bg_cellphone.setVisibility(View.VISIBLE);
		// The pop plays only when the icon changes colour. If it is already green from an earlier
		// view, it stays still.
		if ((Integer) img_bg_cellphone.getTag() != R.drawable.pic_devicestatus_green) {
			img_bg_cellphone.setImageResource(R.drawable.pic_devicestatus_green);
			img_bg_cellphone.setTag(R.drawable.pic_devicestatus_green);
			img_bg_cellphone.startAnimation(getScalAnimation());
		}
		img_bg_device.setVisibility(View.GONE);
		img_bg_device.setVisibility(View.VISIBLE);
		if ((Integer) img_bg_device.getTag() != R.drawable.pic_devicestatus_green) {
			img_bg_device.setImageResource(R.drawable.pic_devicestatus_green);
			img_bg_device.setTag(R.drawable.pic_devicestatus_green);
			img_bg_device.startAnimation(getScalAnimation());
		}
		tv_tip.setVisibility(View.GONE);
		img_jojostatus.setImageResource(R.drawable.pic_jojostatus_successed);
		// The loading animation-list is set again only to get its AnimationDrawable and stop it;
		// the cast throws if that drawable is not an AnimationDrawable. The static dots then
		// replace it.
		img_wait_1.setImageResource(R.drawable.animation_small_loading);
		AnimationDrawable drable_1 = (AnimationDrawable) img_wait_1.getDrawable();
		drable_1.stop();
		img_wait_1.setImageResource(R.drawable.pic_dots_success);
		img_wait_2.setImageResource(R.drawable.animation_small_loading);
		AnimationDrawable drable_2 = (AnimationDrawable) img_wait_2.getDrawable();
		drable_2.stop();
		img_wait_2.setImageResource(R.drawable.pic_dots_success);
		btn_buttom.setVisibility(View.VISIBLE);

		btn_buttom.setBackgroundResource(R.drawable.btn_guide_ok);
		btn_buttom.setText("开始使用");
		btn_buttom.setTextColor(Color.parseColor("#FFFFFFFF"));
		btn_buttom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No flags are set and finish is not called, so this activity stays on the back
				// stack under the control screen.
				Intent intent = new Intent(SettingJojoStep3_status_NewActivity.this, MainToyControlActivity.class);
				startActivity(intent);
			}
		});

		refeshView();

	}

	// mode selects which connection step is highlighted (1, 2 or 3); other values leave the steps unchanged
	private void showPhoneSearchingView(int mode) {
		// The handler passes mode 3 for status 1, mode 1 for status 3 and mode 2 for status 6;
		// onResume and the password dialog pass 0.
		Log.i(mode + "===============mmmmmmmm=====mode");
		tv_title.setText("3.等待确认");
		view_success.setVisibility(View.GONE);
		view_normal.setVisibility(View.GONE);
		view_waitting.setVisibility(View.GONE);
		view_wrong.setVisibility(View.GONE);

		view_waitting.setVisibility(View.VISIBLE);
		// Each icon is set GONE and then VISIBLE, which leaves it visible; the tag check below
		// decides whether it pops.
		img_bg_cellphone.setVisibility(View.GONE);
		img_bg_cellphone.setVisibility(View.VISIBLE);
		// A change back to grey replays the pop, for example a retry after the password error
		// turned the device icon red. An icon that is already grey does not pop.
		if ((Integer) img_bg_cellphone.getTag() != R.drawable.pic_devicestatus_grey) {
			img_bg_cellphone.setImageResource(R.drawable.pic_devicestatus_grey);
			img_bg_cellphone.setTag(R.drawable.pic_devicestatus_grey);
			img_bg_cellphone.startAnimation(getScalAnimation());
		}
		img_bg_device.setVisibility(View.GONE);
		img_bg_device.setVisibility(View.VISIBLE);
		if ((Integer) img_bg_device.getTag() != R.drawable.pic_devicestatus_grey) {
			img_bg_device.setImageResource(R.drawable.pic_devicestatus_grey);
			img_bg_device.setTag(R.drawable.pic_devicestatus_grey);
			img_bg_device.startAnimation(getScalAnimation());
		}
		// The tip is visible only while waiting; every other show method hides it.
		tv_tip.setVisibility(View.VISIBLE);
		img_jojostatus.setImageResource(R.drawable.pic_jojostatus_normal);
		// Only here do both dot strips run their loading animation. Every result view stops them
		// and puts static dots in their place.
		img_wait_1.setImageResource(R.drawable.animation_small_loading);
		AnimationDrawable drable_1 = (AnimationDrawable) img_wait_1.getDrawable();
		drable_1.start();
		img_wait_2.setImageResource(R.drawable.animation_small_loading);
		AnimationDrawable drable_2 = (AnimationDrawable) img_wait_2.getDrawable();
		drable_2.start();
		// INVISIBLE keeps the button's space in the layout while it is hidden during the wait.
		btn_buttom.setVisibility(View.INVISIBLE);

		// Text size unit 2 is TypedValue.COMPLEX_UNIT_SP. The current step is drawn at 18sp in
		// #888888, finished steps at 15sp in green with their icon shown, and pending steps at
		// 15sp in #AAAAAA. So mode 3 makes step 1 current, mode 1 makes step 2 current with step 1
		// finished, and mode 2 makes step 3 current with steps 1 and 2 finished.
		switch (mode) {
		case 1:
			img_connecting_1.setVisibility(View.VISIBLE);
			img_connecting_2.setVisibility(View.INVISIBLE);
			img_connecting_3.setVisibility(View.INVISIBLE);
			tv_connecting_1.setTextColor(Color.parseColor("#FF80CD1C"));
			tv_connecting_1.setTextSize(2, 15);
			tv_connecting_2.setTextColor(Color.parseColor("#FF888888"));
			tv_connecting_2.setTextSize(2, 18);
			tv_connecting_3.setTextColor(Color.parseColor("#FFAAAAAA"));
			tv_connecting_3.setTextSize(2, 15);
			break;
		case 2:
			img_connecting_1.setVisibility(View.VISIBLE);
			img_connecting_2.setVisibility(View.VISIBLE);
			img_connecting_3.setVisibility(View.INVISIBLE);
			tv_connecting_1.setTextColor(Color.parseColor("#FF80CD1C"));
			tv_connecting_1.setTextSize(2, 15);
			tv_connecting_2.setTextColor(Color.parseColor("#FF80CD1C"));
			tv_connecting_2.setTextSize(2, 15);
			tv_connecting_3.setTextColor(Color.parseColor("#FF888888"));
			tv_connecting_3.setTextSize(2, 18);
			break;
		case 3:
			img_connecting_1.setVisibility(View.INVISIBLE);
			img_connecting_2.setVisibility(View.INVISIBLE);
			img_connecting_3.setVisibility(View.INVISIBLE);
			tv_connecting_1.setTextColor(Color.parseColor("#FF888888"));
			tv_connecting_1.setTextSize(2, 18);
			tv_connecting_2.setTextColor(Color.parseColor("#FFAAAAAA"));
			tv_connecting_2.setTextSize(2, 15);
			tv_connecting_3.setTextColor(Color.parseColor("#FFAAAAAA"));
			tv_connecting_3.setTextSize(2, 15);
			break;
		default:
			break;
		}
		refeshView();
	}

	/**
	 * Shown for status 2. Both icons go grey and both dot strips show failure. view_normal says
	 * the phone is not on a Wi-Fi network, and the bottom button opens the system Wi-Fi settings.
	 */
	private void showPhoneSearchingError() {
		tv_title.setText("3.失败了...");

		view_success.setVisibility(View.GONE);
		view_normal.setVisibility(View.GONE);
		view_waitting.setVisibility(View.GONE);
		view_wrong.setVisibility(View.GONE);

		view_normal.setVisibility(View.VISIBLE);
		img_bg_cellphone.setVisibility(View.GONE);
		img_bg_cellphone.setVisibility(View.VISIBLE);
		if ((Integer) img_bg_cellphone.getTag() != R.drawable.pic_devicestatus_grey) {
			img_bg_cellphone.setImageResource(R.drawable.pic_devicestatus_grey);
			img_bg_cellphone.setTag(R.drawable.pic_devicestatus_grey);
			img_bg_cellphone.startAnimation(getScalAnimation());
		}
		img_bg_device.setVisibility(View.GONE);
		img_bg_device.setVisibility(View.VISIBLE);
		if ((Integer) img_bg_device.getTag() != R.drawable.pic_devicestatus_grey) {
			img_bg_device.setImageResource(R.drawable.pic_devicestatus_grey);
			img_bg_device.setTag(R.drawable.pic_devicestatus_grey);
			img_bg_device.startAnimation(getScalAnimation());
		}

		img_jojostatus.setImageResource(R.drawable.pic_jojostatus_failed);
		// The toy's SSID is read from the helper when the view is shown and placed in the
		// suggestion text as is; if the helper returns null, string concatenation shows the word
		// null.
		String toySsid = ConfigNetworkHelper.getInstance().getToySsid();
		tv_tip.setVisibility(View.GONE);
		tv_info.setText("您的手机未接入Wi-Fi网络");
		tv_info_detail.setText("建议您将手机连接至Wi-Fi“" + toySsid + "”");
		img_wait_1.setImageResource(R.drawable.animation_small_loading);
		AnimationDrawable drable_1 = (AnimationDrawable) img_wait_1.getDrawable();
		drable_1.stop();
		img_wait_1.setImageResource(R.drawable.pic_dots_failed);
		img_wait_2.setImageResource(R.drawable.animation_small_loading);
		AnimationDrawable drable_2 = (AnimationDrawable) img_wait_2.getDrawable();
		drable_2.stop();
		img_wait_2.setImageResource(R.drawable.pic_dots_failed);
		// The password button also lives in view_normal. Each view that reuses the panel hides it,
		// because an earlier password error view may have left it visible.
		btn_reinput_password.setVisibility(View.GONE);
		btn_buttom.setBackgroundResource(R.drawable.btn_guide_cancel);
		btn_buttom.setVisibility(View.VISIBLE);
		btn_buttom.setText("设置Wi-Fi");
		btn_buttom.setTextColor(Color.parseColor("#FFAAAAAA"));
		btn_buttom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the system Wi-Fi screen. Returning from it runs onResume, which resets the
				// status and restarts the check.
				Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				startActivity(intent);
			}
		});
		refeshView();
	}
	/**
	 * Shown for status 4. The phone icon is green and the device icon red, the first dots show
	 * success and the second failure, and view_normal asks the user to check the password.
	 */
	private void showPasswordErrorView() {
		tv_title.setText("3.失败了...");
		view_success.setVisibility(View.GONE);
		view_normal.setVisibility(View.GONE);
		view_waitting.setVisibility(View.GONE);
		view_wrong.setVisibility(View.GONE);

		view_normal.setVisibility(View.VISIBLE);
		img_bg_cellphone.setVisibility(View.GONE);
		img_bg_cellphone.setVisibility(View.VISIBLE);
		if ((Integer) img_bg_cellphone.getTag() != R.drawable.pic_devicestatus_green) {
			img_bg_cellphone.setImageResource(R.drawable.pic_devicestatus_green);
			img_bg_cellphone.setTag(R.drawable.pic_devicestatus_green);
			img_bg_cellphone.startAnimation(getScalAnimation());
		}
		img_bg_device.setVisibility(View.GONE);
		img_bg_device.setVisibility(View.VISIBLE);
		if ((Integer) img_bg_device.getTag() != R.drawable.pic_devicestatus_red) {
			img_bg_device.setImageResource(R.drawable.pic_devicestatus_red);
			img_bg_device.setTag(R.drawable.pic_devicestatus_red);
			img_bg_device.startAnimation(getScalAnimation());
		}
		img_jojostatus.setImageResource(R.drawable.pic_jojostatus_failed);
		tv_tip.setVisibility(View.GONE);
		tv_info.setText("Wi-Fi密码错误");
		tv_info_detail.setText("请仔细检查密码，注意大小写输入");

		img_wait_1.setImageResource(R.drawable.animation_small_loading);
		AnimationDrawable drable_1 = (AnimationDrawable) img_wait_1.getDrawable();
		drable_1.stop();
		img_wait_1.setImageResource(R.drawable.pic_dots_success);
		img_wait_2.setImageResource(R.drawable.animation_small_loading);
		AnimationDrawable drable_2 = (AnimationDrawable) img_wait_2.getDrawable();
		drable_2.stop();
		img_wait_2.setImageResource(R.drawable.pic_dots_failed);
		// Re-enter opens the password dialog only when an access point came with the intent.
		btn_reinput_password.setVisibility(View.VISIBLE);
		btn_reinput_password.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (apItem != null) {
					showInputPasswordDialog();
				}
			}
		});

		btn_buttom.setVisibility(View.VISIBLE);
		btn_buttom.setBackgroundResource(R.drawable.btn_guide_cancel);
		btn_buttom.setText("返回");
		btn_buttom.setTextColor(Color.parseColor("#FFAAAAAA"));
		btn_buttom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back finishes this activity; the onPause that follows stops the helper's check.
				SettingJojoStep3_status_NewActivity.this.finish();
			}
		});
		refeshView();
	}

	/**
	 * Asks for a new password for apItem and, on confirm, sends it through the helper and restarts
	 * the status check. Callers must make sure apItem is not null.
	 */
	private void showInputPasswordDialog() {
		String wifiName = null;
		// With firmware above 3203 the SSID arrives as hex digit pairs and is decoded for display.
		// For example, with firmware 3204 the SSID 4A6F shows as Jo, while with firmware 3203 it
		// shows as 4A6F.
		if (firmware > 3203) {
			wifiName = toStringHex(apItem.getssid());
		} else {
			wifiName = apItem.getssid();
		}
		final FamilySettingDialog dialog = new FamilySettingDialog(SettingJojoStep3_status_NewActivity.this, "输入Wi-Fi密码", null);
		dialog.setInputEditText("“" + wifiName + "”的密码", "");
		dialog.setOkBtn("确认", Color.parseColor("#ffffffff"), R.drawable.v2_diag_btn_yes, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null or empty entry only shows a toast and leaves the dialog open; nothing is
				// sent.
				if (dialog.getInputText() == null || dialog.getInputText().equals("")) {
					JojoApplication.getInstance().showToast("请输入Wi-Fi密码");
				} else {

					// Both result callbacks of connectTo are empty. The outcome reaches this
					// screen only through the status check restarted below.
					ConfigNetworkHelper.getInstance().connectTo(SettingJojoStep3_status_NewActivity.this, apItem, dialog.getInputText(), new ConfigNetworkHelper.ICommCallBack() {

						@Override
						public void onFailure(int errorCode) {

						}

						@Override
						public void onSuccess(String data) {
						}
					});
					
					// The waiting view stays until the next status replaces it. The last status
					// is cleared, so a repeated status redraws too.
					current_satus_1 = -1;
					showPhoneSearchingView(0);
					getStatus();
					dialog.dismiss();
				}

			}
		});
		dialog.setCancelBtn("取消", Color.parseColor("#ff999999"), R.drawable.v2_diag_btn_cancel, null);
		dialog.show();
	}

	/**
	 * Shown for status 5. Unlike the other failures it uses view_wrong: the phone icon is green,
	 * the device icon red, and a help button there opens JojoHelpActivity.
	 */
	private void showJOJOConnectedErrorView() {
		tv_title.setText("3.失败了...");

		view_success.setVisibility(View.GONE);
		view_normal.setVisibility(View.GONE);
		view_waitting.setVisibility(View.GONE);
		view_wrong.setVisibility(View.GONE);

		view_wrong.setVisibility(View.VISIBLE);
		img_bg_cellphone.setVisibility(View.GONE);
		img_bg_cellphone.setVisibility(View.VISIBLE);
		if ((Integer) img_bg_cellphone.getTag() != R.drawable.pic_devicestatus_green) {
			img_bg_cellphone.setImageResource(R.drawable.pic_devicestatus_green);
			img_bg_cellphone.setTag(R.drawable.pic_devicestatus_green);
			img_bg_cellphone.startAnimation(getScalAnimation());
		}
		img_bg_device.setVisibility(View.GONE);
		img_bg_device.setVisibility(View.VISIBLE);
		if ((Integer) img_bg_device.getTag() != R.drawable.pic_devicestatus_red) {
			img_bg_device.setImageResource(R.drawable.pic_devicestatus_red);
			img_bg_device.setTag(R.drawable.pic_devicestatus_red);
			img_bg_device.startAnimation(getScalAnimation());
		}
		img_jojostatus.setImageResource(R.drawable.pic_jojostatus_failed);
		tv_tip.setVisibility(View.GONE);

		img_wait_1.setImageResource(R.drawable.animation_small_loading);
		AnimationDrawable drable_1 = (AnimationDrawable) img_wait_1.getDrawable();
		drable_1.stop();
		img_wait_1.setImageResource(R.drawable.pic_dots_success);
		img_wait_2.setImageResource(R.drawable.animation_small_loading);
		AnimationDrawable drable_2 = (AnimationDrawable) img_wait_2.getDrawable();
		drable_2.stop();
		img_wait_2.setImageResource(R.drawable.pic_dots_failed);
		// The listener is set each time the panel is shown, and setOnClickListener replaces any
		// earlier one.
		btn_normal_question.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent_help = new Intent(SettingJojoStep3_status_NewActivity.this, JojoHelpActivity.class);
				startActivity(intent_help);
			}
		});

		btn_buttom.setVisibility(View.VISIBLE);
		btn_buttom.setBackgroundResource(R.drawable.btn_guide_cancel);
		btn_buttom.setText("返回");
		btn_buttom.setTextColor(Color.parseColor("#FFAAAAAA"));
		btn_buttom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SettingJojoStep3_status_NewActivity.this.finish();
			}
		});
		refeshView();
	}

	/**
	 * Shown for status 7. This is the one view that turns the phone icon red. The device icon is
	 * grey, the first dots show failure and the second show unknown, with the same not-on-Wi-Fi
	 * text as the status 2 view.
	 */
	private void showUpnpSearchError() {

		tv_title.setText("3.失败了...");

		view_success.setVisibility(View.GONE);
		view_normal.setVisibility(View.GONE);
		view_waitting.setVisibility(View.GONE);
		view_wrong.setVisibility(View.GONE);

		view_normal.setVisibility(View.VISIBLE);
		img_bg_cellphone.setVisibility(View.GONE);
		img_bg_cellphone.setVisibility(View.VISIBLE);
		if ((Integer) img_bg_cellphone.getTag() != R.drawable.pic_devicestatus_red) {
			img_bg_cellphone.setImageResource(R.drawable.pic_devicestatus_red);
			img_bg_cellphone.setTag(R.drawable.pic_devicestatus_red);
			img_bg_cellphone.startAnimation(getScalAnimation());
		}
		img_bg_device.setVisibility(View.GONE);
		img_bg_device.setVisibility(View.VISIBLE);

		if ((Integer) img_bg_device.getTag() != R.drawable.pic_devicestatus_grey) {
			img_bg_device.setImageResource(R.drawable.pic_devicestatus_grey);
			img_bg_device.setTag(R.drawable.pic_devicestatus_grey);
			img_bg_device.startAnimation(getScalAnimation());
		}

		// tv_tip is hidden twice here; the second call has no further effect.
		tv_tip.setVisibility(View.GONE);
		String toySsid = ConfigNetworkHelper.getInstance().getToySsid();
		tv_tip.setVisibility(View.GONE);
		tv_info.setText("您的手机未接入Wi-Fi网络");
		tv_info_detail.setText("建议您将手机连接至Wi-Fi“" + toySsid + "”");
		img_wait_1.setImageResource(R.drawable.animation_small_loading);
		AnimationDrawable drable_1 = (AnimationDrawable) img_wait_1.getDrawable();
		drable_1.stop();
		img_wait_1.setImageResource(R.drawable.pic_dots_failed);
		img_wait_2.setImageResource(R.drawable.animation_small_loading);
		AnimationDrawable drable_2 = (AnimationDrawable) img_wait_2.getDrawable();
		drable_2.stop();
		img_wait_2.setImageResource(R.drawable.pic_dots_unknown);
		btn_reinput_password.setVisibility(View.GONE);
		btn_buttom.setVisibility(View.VISIBLE);
		btn_buttom.setBackgroundResource(R.drawable.btn_guide_cancel);
		btn_buttom.setText("设置Wi-Fi");
		btn_buttom.setTextColor(Color.parseColor("#FF888888"));

		btn_buttom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				startActivity(intent);
			}
		});
		refeshView();
	}

	/**
	 * Shown for status 8. Both icons go grey and both dots show failure. The info line says the
	 * toy may not be found, the detail suggests the toy's SSID, and the button opens the Wi-Fi
	 * settings.
	 */
	private void showPhoneConnectError() {
		tv_title.setText("3.失败了...");

		view_success.setVisibility(View.GONE);
		view_normal.setVisibility(View.GONE);
		view_waitting.setVisibility(View.GONE);
		view_wrong.setVisibility(View.GONE);

		view_normal.setVisibility(View.VISIBLE);
		img_bg_cellphone.setVisibility(View.GONE);
		img_bg_cellphone.setVisibility(View.VISIBLE);

		if ((Integer) img_bg_cellphone.getTag() != R.drawable.pic_devicestatus_grey) {
			img_bg_cellphone.setImageResource(R.drawable.pic_devicestatus_grey);
			img_bg_cellphone.setTag(R.drawable.pic_devicestatus_grey);
			img_bg_cellphone.startAnimation(getScalAnimation());
		}
		img_bg_device.setVisibility(View.GONE);
		img_bg_device.setVisibility(View.VISIBLE);
		if ((Integer) img_bg_device.getTag() != R.drawable.pic_devicestatus_grey) {
			img_bg_device.setImageResource(R.drawable.pic_devicestatus_grey);
			img_bg_device.setTag(R.drawable.pic_devicestatus_grey);
			img_bg_device.startAnimation(getScalAnimation());
		}

		img_jojostatus.setImageResource(R.drawable.pic_jojostatus_failed);
		String toySsid = ConfigNetworkHelper.getInstance().getToySsid();
		tv_tip.setVisibility(View.GONE);
		tv_info.setText("可能无法找到叫叫");
		tv_info_detail.setText("建议您将手机连接至Wi-Fi“" + toySsid + "”");
		img_wait_1.setImageResource(R.drawable.animation_small_loading);
		AnimationDrawable drable_1 = (AnimationDrawable) img_wait_1.getDrawable();
		drable_1.stop();
		img_wait_1.setImageResource(R.drawable.pic_dots_failed);
		img_wait_2.setImageResource(R.drawable.animation_small_loading);
		AnimationDrawable drable_2 = (AnimationDrawable) img_wait_2.getDrawable();
		drable_2.stop();
		img_wait_2.setImageResource(R.drawable.pic_dots_failed);
		btn_reinput_password.setVisibility(View.GONE);
		btn_buttom.setVisibility(View.VISIBLE);
		btn_buttom.setBackgroundResource(R.drawable.btn_guide_cancel);
		btn_buttom.setText("设置Wi-Fi");
		btn_buttom.setTextColor(Color.parseColor("#FFAAAAAA"));
		btn_buttom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				startActivity(intent);
			}
		});
		refeshView();

	}

	/**
	 * Starts the helper's connection check with a callback that turns each new status into a
	 * handler message. It is called from onResume, from the password dialog and from mChkRunnable,
	 * each time registering a new callback.
	 */
	private void getStatus() {
		configNetworkHelper.startChkToyConnect(SettingJojoStep3_status_NewActivity.this, new ConfigNetworkHelper.IChkToyConnectCallBack() {
			@Override
			public void onStatusChanged(int status) {
				// The check of the last status and the posting of the message both happen under
				// the lock that handleMessage also holds.
				synchronized (object) {
					Log.i(current_satus_1 + "========nnnnnnnn========" + status);
					// Only a change of status is passed on. With current_satus_1 at 1, another
					// report of 1 is dropped, while a report of 3 is recorded and posted.
					if (current_satus_1 != status) {
						current_satus_1 = status;
						switch (status) {
						case 0:
							Log.i("连接成功=====================");
							// Pending status messages are removed and the new one goes to the
							// front of the queue. So only the latest status reaches the screen,
							// and it is handled before anything else already queued.
							removMessage();
							Message msg_success = new Message();
							msg_success.what = 0;
							mHandler.sendMessageAtFrontOfQueue(msg_success);
							break;
						case 1:
							Log.i("等待接入wifi=====================");
							removMessage();
							Message msg_waiting = new Message();
							msg_waiting.what = 1;
							mHandler.sendMessageAtFrontOfQueue(msg_waiting);
							// Only status 1 starts the 3-second loop. removeCallbacks first keeps
							// a single pending copy of mChkRunnable, which then calls getStatus
							// again every 3000 ms until stop is set.
							mHandler.removeCallbacks(mChkRunnable);
							mHandler.postDelayed(mChkRunnable, 3000);
							break;
						case 2:
							Log.i("wifi连接超时=====================");
							removMessage();
							Message msg_timeout = new Message();
							msg_timeout.what = 2;
							mHandler.sendMessageAtFrontOfQueue(msg_timeout);
							break;
						case 3:
							Log.i("连回Ap状态==================");
							removMessage();
							Message msg_checkingAP = new Message();
							msg_checkingAP.what = 3;
							mHandler.sendMessageAtFrontOfQueue(msg_checkingAP);
							break;
						case 4:
							Log.i("密码错误================");
							removMessage();
							Message msg_pswerror = new Message();
							msg_pswerror.what = 4;
							mHandler.sendMessageAtFrontOfQueue(msg_pswerror);
							break;
						case 5:
							Log.i("连接出错====================");
							removMessage();
							Message msg_conerror = new Message();
							msg_conerror.what = 5;
							mHandler.sendMessageAtFrontOfQueue(msg_conerror);
							break;
						case 6:
							Log.i("upnp查找=====================");
							removMessage();
							Message msg_upnpwaiting = new Message();
							msg_upnpwaiting.what = 6;
							mHandler.sendMessageAtFrontOfQueue(msg_upnpwaiting);
							break;
						case 7:
							Log.i("upnp超时===================");
							removMessage();
							Message msg_upnptimeout = new Message();
							msg_upnptimeout.what = 7;
							mHandler.sendMessageAtFrontOfQueue(msg_upnptimeout);
							break;
						case 8:
							Log.i("连接到了错误的WiFi===================");
							removMessage();
							Message msg_wrongwifi = new Message();
							msg_wrongwifi.what = 8;
							mHandler.sendMessageAtFrontOfQueue(msg_wrongwifi);
							break;
						// A status outside 0 to 8 is still recorded as the last status but changes
						// nothing on screen.
						default:
							break;
						}
					}
				}
			}

			@Override
			public void onSuccess(IDevice device) {
				if (device != null) {
					JojoDeviceManager.getInstance().addDeviceItem(device);
					JojoDeviceManager.getInstance().setCurrentSelectDevice(device);
				}
				Log.i("连接成功=====================");
				removMessage();
				Message msg_success = new Message();
				msg_success.what = 0;
				mHandler.sendMessageAtFrontOfQueue(msg_success);
			}
		});

	}

	/**
	 * Clears every queued status message, what 0 through 8, the same values getStatus posts and
	 * handleMessage handles.
	 */
	private void removMessage() {
		mHandler.removeMessages(0);
		mHandler.removeMessages(1);
		mHandler.removeMessages(2);
		mHandler.removeMessages(3);
		mHandler.removeMessages(4);
		mHandler.removeMessages(5);
		mHandler.removeMessages(6);
		mHandler.removeMessages(7);
		mHandler.removeMessages(8);
		
	}

	/**
	 * Made with the no-argument constructor while the activity is built, so it handles messages on
	 * the main thread's looper, where view changes are allowed.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			synchronized (object) {
				// 0 shows success. 1, 3 and 6 are waiting states that make step 1, 2 or 3 current
				// through modes 3, 1 and 2. 2, 4, 5, 7 and 8 each have their own failure view.
				switch (msg.what) {
				case 0:
					Log.i("handler============连接成功");
					showSuccessView();
					break;
				case 1:
					Log.i("handler============等待连接");
					showPhoneSearchingView(3);
					break;
				case 2:
					Log.i("handler============查找叫叫超时");
					showPhoneSearchingError();
					break;
				case 3:
					Log.i("handler============连回AP");
					showPhoneSearchingView(1);
					break;
				case 4:
					Log.i("handler============密码错误");
					showPasswordErrorView();
					break;

				case 5:
					Log.i("handler============连接错误");
					showJOJOConnectedErrorView();
					break;

				case 6:
					Log.i("handler============upnp查找");
					showPhoneSearchingView(2);
					break;

				case 7:
					Log.i("handler============upnp超时");
					showUpnpSearchError();
					break;

				case 8:
					Log.i("handler============连接到错误wifi");
					showPhoneConnectError();
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * Re-runs getStatus and reposts itself every 3000 ms. Once stop is true it returns without
	 * reposting, which ends the loop.
	 */
	private final Runnable mChkRunnable = new Runnable() {
		@Override
		public void run() {
			if (!stop) {
				getStatus();
				mHandler.postDelayed(this, 3000);
			}

		}
	};

	/**
	 * Decodes hex digit pairs to bytes and reads the bytes as UTF-8: 414243 gives 0x41 0x42 0x43
	 * and the text ABC. An odd length drops the last digit, a pair that fails to parse leaves a
	 * zero byte, and an empty string gives an empty string.
	 */
	private String toStringHex(String s) {
		byte[] baKeyword = new byte[s.length() / 2];
		for (int i = 0; i < baKeyword.length; i++) {
			try {
				// Integer.parseInt accepts a sign, so a pair such as -F parses to -15; the 0xff
				// mask turns that into 241 before the narrowing cast.
				baKeyword[i] = (byte) (0xff & Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			// If decoding throws, s still holds the original hex text, and that is what is
			// returned.
			s = new String(baKeyword, "utf-8");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return s;
	}
}
