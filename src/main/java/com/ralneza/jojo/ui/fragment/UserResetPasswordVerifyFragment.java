/*
 * Runs the verification-code step of password reset for the account passed in as "user_name",
 * which is treated as email or phone depending on Utils.checkEmail. Four one-character fields move
 * focus forward as digits are typed and back on delete. Their contents are joined on submit and
 * checked with UserRegisterHelper under the purpose "reset_password". A success replaces the main
 * container with UserReSetSetPasswordFragment. A resend button requests a new code and is locked
 * by a 60-second countdown whose remaining seconds survive saved state and pause/resume.
 */
package com.ralneza.jojo.ui.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.family.helper.FamilyResponseStatusHelper;
import com.ralneza.jojo.family.helper.FamilyTag;
import com.ralneza.jojo.family.helper.UserRegisterHelper;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.ui.customwidget.MyLanucherTitleViewWidget;
import com.ralneza.jojo.ui.dialog.LoadingDialog;
import com.brinovel.JoJoStory.R;

import java.util.Timer;
import java.util.TimerTask;

public class UserResetPasswordVerifyFragment extends BaseFragment implements
		View.OnClickListener {
	private MyLanucherTitleViewWidget v2_user_login_title;
	private TextView tv_account, tv_error_tips, btn_register_again;
	private Button btn_register;
	private EditText et_register_verify_1, et_register_verify_2,
			et_register_verify_3, et_register_verify_4;
	/**
	 * Seconds left before resending is allowed. It is decremented on the UI thread by MyTimeTask,
	 * saved in onSaveInstanceState and restored in onCreateView, and onResume restarts the
	 * countdown only while it is positive.
	 */
	private int recLen = 60;
	/**
	 * At most one timer is meant to run; every place that starts one cancels the previous one
	 * first.
	 */
	private Timer timer;
	private String user_name;
	private LoadingDialog dialog;
	/**
	 * Rebuilt from the four fields on every click and read later by the success callback, which
	 * forwards it to the next fragment.
	 */
	private String verify_code;
	/**
	 * Sent to the server as "email" or "phone", while acountTypeStr is the matching label inserted
	 * into the tips text.
	 */
	private String accountType;
	private String acountTypeStr;
	/**
	 * Local code for a badly formed code, routed through handleNetWorkError so it is shown in the
	 * same text view as server errors.
	 */
	private static final int NUMBER_EMPTY = 301;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.user_fragment_register_verify,
				container, false);
		initTitleView(view);
		initView(view);
		// The caller must supply arguments containing "user_name"; everything below depends on it.
		user_name = getArguments().getString("user_name");
		if (Utils.checkEmail(user_name)) {
			accountType = "email";
			acountTypeStr = "邮件";
		} else {
			accountType = "phone";
			acountTypeStr = "短信";
		}
		String format = getResources().getString(R.string.register_tips_1);
		// The format string takes the channel label first and the account second.
		String result = String.format(format, acountTypeStr, user_name);
		tv_account.setText(result);
		// After recreation the countdown continues from the saved value, for example 42, instead
		// of restarting at 60.
		if (savedInstanceState != null) {
			recLen = savedInstanceState.getInt("recLen");
		}
		// Shown before each request and dismissed by the success callbacks or by
		// handleNetWorkError.
		dialog = LoadingDialog.createDialog(getActivity());
		return view;
	}

	private void initTitleView(View view) {
		v2_user_login_title = (MyLanucherTitleViewWidget) view
				.findViewById(R.id.v2_user_login_title);
		v2_user_login_title.setTitleBackGround(R.drawable.bg_titlebar);
		v2_user_login_title.setTitleTextColor("#ff333333");
		v2_user_login_title.SetTitleText("找回密码");
		v2_user_login_title.SetLeftButton(
				R.drawable.btn_back_story,
				new MyLanucherTitleViewWidget.OnLeftButtonClickListener() {
					@Override
					public void onClick(View button) {
						getActivity().getSupportFragmentManager()
								.popBackStack();
					}
				});
	}

	private void initView(View view) {
		tv_account = (TextView) view.findViewById(R.id.tv_account);
		tv_error_tips = (TextView) view.findViewById(R.id.tv_error_tips);
		btn_register_again = (TextView) view
				.findViewById(R.id.btn_register_again);
		btn_register_again.setOnClickListener(this);
		// setFlags replaces all paint flags with the underline flag alone, so anti-aliasing is
		// turned back on in the next call.
		btn_register_again.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		btn_register_again.getPaint().setAntiAlias(true);
		btn_register = (Button) view.findViewById(R.id.btn_register);
		btn_register.setOnClickListener(this);
		et_register_verify_1 = (EditText) view
				.findViewById(R.id.et_register_verify_1);
		et_register_verify_2 = (EditText) view
				.findViewById(R.id.et_register_verify_2);
		et_register_verify_3 = (EditText) view
				.findViewById(R.id.et_register_verify_3);
		et_register_verify_4 = (EditText) view
				.findViewById(R.id.et_register_verify_4);
		// Typing starts in the first field, and the watchers below carry focus forward from here.
		et_register_verify_1.requestFocus();
		et_register_verify_1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Once the field holds exactly one character, focus moves to the next field with
				// the cursor at its end.
				if (s.length() == 1) {
					et_register_verify_1.clearFocus();
					et_register_verify_2.requestFocus();
					et_register_verify_2.setSelection(et_register_verify_2
							.getText().length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// A second character typed into a full field keeps only the text after the first
				// character, so typing "7" after "3" leaves "7". This setText re-enters the
				// watcher with length 1, which moves focus onward without trimming again.
				if (s.toString().length() >= 2) {
					et_register_verify_1.setText(s.toString().substring(1));
					et_register_verify_1.setSelection(et_register_verify_1
							.getText().length());
				}
			}
		});
		et_register_verify_2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() == 1) {
					et_register_verify_2.clearFocus();
					et_register_verify_3.requestFocus();
					et_register_verify_3.setSelection(et_register_verify_3
							.getText().length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() >= 2) {
					et_register_verify_2.setText(s.toString().substring(1));
					et_register_verify_2.setSelection(et_register_verify_2
							.getText().length());
				}
			}
		});
		// Delete on an already empty field moves focus to the previous field. Returning false lets
		// normal delete handling continue. The first field has no such listener, so moving back
		// stops there.
		et_register_verify_2.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 监听退格键
				if (keyCode == KeyEvent.KEYCODE_DEL
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					if (Utils.isEmpty(et_register_verify_2.getText()
							.toString())) {
						et_register_verify_2.clearFocus();
						et_register_verify_1.requestFocus();
						et_register_verify_1.setSelection(et_register_verify_1
								.getText().length());
					}
				}
				return false;
			}
		});
		et_register_verify_3.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() == 1) {
					et_register_verify_3.clearFocus();
					et_register_verify_4.requestFocus();
					et_register_verify_4.setSelection(et_register_verify_4
							.getText().length());
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() >= 2) {
					et_register_verify_3.setText(s.toString().substring(1));
					et_register_verify_3.setSelection(et_register_verify_3
							.getText().length());
				}
			}
		});
		et_register_verify_3.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DEL
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					// 监听退格键
					if (Utils.isEmpty(et_register_verify_3.getText()
							.toString())) {
						et_register_verify_3.clearFocus();
						et_register_verify_2.requestFocus();
						et_register_verify_2.setSelection(et_register_verify_2
								.getText().length());
					}
				}
				return false;
			}
		});
		// The last field only trims to one character; there is no next field to advance to.
		et_register_verify_4.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() >= 2) {
					et_register_verify_4.setText(s.toString().substring(1));
					et_register_verify_4.setSelection(et_register_verify_4
							.getText().length());
				}
			}
		});
		et_register_verify_4.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DEL
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					// 监听退格键
					if (Utils.isEmpty(et_register_verify_4.getText()
							.toString())) {
						et_register_verify_4.clearFocus();
						et_register_verify_3.requestFocus();
						et_register_verify_3.setSelection(et_register_verify_3
								.getText().length());
					}
				}
				return false;
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("recLen", recLen);
	}

	@Override
	public void onPause() {
		super.onPause();
		// A cancelled Timer cannot be scheduled again, which is why onResume always builds a new
		// one.
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The label is set right away because the first tick only arrives after 1000 ms.
		if (recLen > 0) {
			if (timer != null) {
				timer.cancel();
			}
			timer = new Timer();
			timer.schedule(new MyTimeTask(), 1000, 1000);
			btn_register_again.setText("重新获取（" + recLen + "）");
			btn_register_again.setEnabled(false);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both helper calls pass this fragment as their last argument; requests registered that
		// way are cancelled here.
		UserRegisterHelper.getInstance().cancelAllByTag(this);
	}

	/**
	 * Also dismisses the dialog on the local-validation path, where it was never shown. Server
	 * codes from both the verify and the resend requests are resolved with the
	 * verifyRegisterVerificationCode tag.
	 */
	private void handleNetWorkError(int code) {
		dialog.dismiss();
		tv_error_tips.setTextColor(getResources().getColor(
				R.color.common_content_hint_significant_color));
		switch (code) {
		case NUMBER_EMPTY:
			tv_error_tips.setText("验证码格式错误");
			break;
		default:
			FamilyResponseStatusHelper statusHelper = new FamilyResponseStatusHelper(
					getActivity());
			statusHelper.handleInfoByTextView(tv_error_tips,
					FamilyTag.verifyRegisterVerificationCode, code);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Each field holds at most one character because of the trimming watchers, so the joined
		// code is 4 characters only when all fields are filled. For example, "1" + "" + "3" + "4"
		// gives "134", which is rejected.
		String one = et_register_verify_1.getText().toString();
		String two = et_register_verify_2.getText().toString();
		String three = et_register_verify_3.getText().toString();
		String four = et_register_verify_4.getText().toString();
		verify_code = one + two + three + four;
		switch (v.getId()) {
		case R.id.btn_register:
			// Concatenation never yields null, so in practice only the length test decides.
			if (verify_code == null || verify_code.length() != 4) {
				handleNetWorkError(NUMBER_EMPTY);
				return;
			}
			dialog.show();
			UserRegisterHelper.getInstance().validate_verify_code(
					user_name,
					"reset_password",
					verify_code,
					new UserRegisterHelper.IRegisterCallBack() {

						@Override
						public void onSuccess(BaseResult<Object> result) {
							dialog.dismiss();
							// The next step receives the account and the accepted code, and the
							// back stack entry lets the user return to this screen.
							Fragment fragment = new UserReSetSetPasswordFragment();
							Bundle bundle = new Bundle();
							bundle.putString("user_name", user_name);
							bundle.putString("verify_code", verify_code);
							fragment.setArguments(bundle);
							getActivity()
									.getSupportFragmentManager()
									.beginTransaction()
									.replace(R.id.v2_main_container, fragment,
											null).addToBackStack(null).commit();
						}

						@Override
						public void onFailure(int code) {
							handleNetWorkError(code);

						}
					}, this);
			break;
		// Requests a new code for the same account and channel, without looking at the entered
		// digits.
		case R.id.btn_register_again:
			dialog.show();
			UserRegisterHelper.getInstance().reset_password_verify_message(
					accountType, user_name, new UserRegisterHelper.IRegisterCallBack() {

						@Override
						public void onSuccess(BaseResult<Object> result) {
							dialog.dismiss();
							// The tips text is rebuilt with the same label and account as in
							// onCreateView.
							String format = getResources().getString(
									R.string.register_tips_1);
							String str = String.format(format, acountTypeStr,
									user_name);
							tv_account.setText(str);
							// Restart the full countdown only after the server accepts the resend.
							// The button stays enabled until the first tick, so an earlier timer
							// is cancelled before the new one starts.
							recLen = 60;
							if (timer != null) {
								timer.cancel();
							}
							timer = new Timer();
							timer.schedule(new MyTimeTask(), 1000, 1000);
						}

						@Override
						public void onFailure(int code) {
							handleNetWorkError(code);
						}
					}, this);
			break;
		default:
			break;
		}
	}

	/**
	 * Ticks on the Timer's background thread but posts every change to the UI thread, so recLen
	 * and the button are only touched there. Starting from 60, after 60 ticks recLen reaches 0,
	 * the timer stops and resending is enabled again.
	 */
	private class MyTimeTask extends TimerTask {

		@Override
		public void run() {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					recLen--;
					btn_register_again.setText("重新获取（" + recLen + "）");
					btn_register_again.setEnabled(false);
					// Uses <= rather than == so that a value at or below zero after restore or a
					// late tick still ends the countdown.
					if (recLen <= 0) {
						timer.cancel();
						btn_register_again.setText("获取验证码");
						btn_register_again.setEnabled(true);
					}
				}
			});
		}
	}
}
