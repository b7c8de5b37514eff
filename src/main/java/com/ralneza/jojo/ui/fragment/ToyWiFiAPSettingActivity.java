/*
 * Screen for changing the toy's Wi-Fi hotspot name and, optionally, its password. The finish
 * button validates the fields, then sends the selected device either a name-only request or a
 * name-and-password request. Each request first registers a device message listener that removes
 * itself on the first reply, shows a result toast and dismisses the loading dialog. The name field
 * is prefilled from the device's stored SSID.
 */
package com.ralneza.jojo.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.device.JojoDeviceManager;
import com.ralneza.jojo.device.helper.DeviceMessageListenerImp;
import com.ralneza.jojo.ui.dialog.LoadingDialog;
import com.brinovel.JoJoStory.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ToyWiFiAPSettingActivity extends BaseActivity {

	private EditText et_ap_name;
	private EditText et_ap_pasword;

	private LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.control_jojo_wifi_ap_set);

		initTitleView();
		initView();
		getToyInfo();
		dialog = LoadingDialog.createDialog(this);
	}

	private void initTitleView() {
		findViewById(R.id.left_button_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		findViewById(R.id.right_button_finish).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						setAPName();
					}
				});
	}

	private void initView() {
		et_ap_name = (EditText) findViewById(R.id.et_ap_name);
		et_ap_pasword = (EditText) findViewById(R.id.et_ap_pasword);
	}

	private void setAPName() {
		String name = et_ap_name.getText().toString();
		String password = et_ap_pasword.getText().toString();
		// Allowed input is one or more ASCII letters, digits or underscores, checked against the
		// trimmed text.
		Pattern pt = Pattern.compile("^[0-" + "9a-zA-Z_]+$");
		Matcher mt_name = pt.matcher(name.trim());
		Matcher mt_password = pt.matcher(password.trim());
		// Checks run in order: empty name, more than 16 characters, then invalid characters. After
		// that, an empty password sends the name alone.
		if (name == null || name.trim().equals("")) {
			JojoApplication.getInstance().showToast("名字不能为空！");
			return;
		} else if (name.trim().length() > 16) {
			JojoApplication.getInstance().showToast("您输入的字符太长了！");
			return;
		} else if (!mt_name.matches()) {
			JojoApplication.getInstance().showToast("您输入的字符中包含非法字符，请核对后重新输入！");
			return;
		} else {
			if (password == null || password.trim().equals("")) {
				setAPSSID();
				return;
			}
			// A non-empty password needs at least 8 trimmed characters from the same allowed set;
			// e.g. "abc_1234" passes, while "abc 1234" fails on the space.
			if (password.trim().length() < 8) {
				JojoApplication.getInstance().showToast("密码长度不能小于8位！");
				return;
			} else if (!mt_password.matches()) {
				JojoApplication.getInstance().showToast("您输入的密码中包含非法字符，请核对后重新输入！");
				return;
			} else {
				setApNameAndPassword(name, password);
			}
		}
	}

	private void setApNameAndPassword(String name, String password) {
		dialog.show();
		// The listener is added before the request is sent, so the reply always has a handler
		// waiting.
		JojoDeviceManager.getInstance().getCurrentSelectDevice()
				.addDeviceMessageListener(new DeviceMessageListenerImp() {

					@Override
					public void onSetSSIDNetwork(int errorCode) {
						super.onSetSSIDNetwork(errorCode);
						JojoDeviceManager
								.getInstance()
								.getCurrentSelectDevice()
								.removeDeviceMessageListener(this);
						dialog.dismiss();
						if (errorCode == 200) {
							JojoApplication.getInstance().showToast("设置成功！");
						} else if (errorCode == -99991) {
							JojoApplication.getInstance().showToast("设置成功！");
						} else {
							JojoApplication.getInstance().showToast(
									"设置失败，请稍后重试！");
						}
					}

				});
		JojoDeviceManager
				.getInstance()
				.getCurrentSelectDevice()
				.setSSIDNetwork(name.trim(),
						password.trim());
	}

	private void setAPSSID() {
		String ssid = et_ap_name.getText().toString();
		// The name is checked again here because this method reads the field on its own.
		Pattern pt = Pattern.compile("^[0-" + "9a-zA-Z_]+$");
		Matcher mt = pt.matcher(ssid.trim());
		if (!mt.matches()) {
			JojoApplication.getInstance().showToast("您输入的字符中包含非法字符，请核对后重新输入！");
			return;
		}
		// Same one-shot listener pattern as above, for the name-only reply; here only 200 counts
		// as success.
		JojoDeviceManager.getInstance().getCurrentSelectDevice()
				.addDeviceMessageListener(new DeviceMessageListenerImp() {
					@Override
					public void onSetSSID(int errorCode) {
						super.onSetSSID(errorCode);
						JojoDeviceManager
								.getInstance()
								.getCurrentSelectDevice()
								.removeDeviceMessageListener(this);
						dialog.dismiss();
						if (errorCode == 200) {
							JojoApplication.getInstance().showToast("设置成功！");
						} else {
							JojoApplication.getInstance().showToast(
									"设置密码失败，请稍后再试！");
						}
					}

				});
		JojoDeviceManager.getInstance().getCurrentSelectDevice()
				.setSSID(ssid.trim());
	}

	private void getToyInfo() {
		// The name is prefilled only when the device reports a non-null, non-empty SSID.
		if (JojoDeviceManager.getInstance().getCurrentSelectDevice().device_base_info
				.getSsid() != null
				&& !JojoDeviceManager.getInstance().getCurrentSelectDevice().device_base_info
						.getSsid().equals("")) {
			et_ap_name.setText(JojoDeviceManager.getInstance().getCurrentSelectDevice().device_base_info
						.getSsid());
		}

	}

}
