/*
 * Runs the registration step where the user types the four-digit code sent to their email or
 * phone, checks it through UserRegisterHelper, and on success opens
 * UserRegisterSetPasswordFragment with the user name and code. Four one-character boxes are
 * chained by text watchers and key listeners so typing moves focus forward and deleting on an
 * empty box moves it back. A Timer counts recLen down once a second on the UI thread and keeps the
 * resend link disabled until it reaches zero. recLen is saved in the instance state, the timer is
 * cancelled in onPause and restarted in onResume while time remains, and helper requests tagged
 * with this fragment are cancelled in onDestroy.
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

public class UserRegisterVerifyFragment extends BaseFragment implements View.OnClickListener{
	private Button btn_register;
	private EditText et_register_verify_1;
	private EditText et_register_verify_2;
	private EditText et_register_verify_3;
	private EditText et_register_verify_4;
	private MyLanucherTitleViewWidget v2_user_login_title;
	private TextView tv_error_tips;
	private TextView tv_account;
	private TextView btn_register_again;
	private String user_name;
	private String verify_code;
	
	/**
	 * Local error code passed to handleNetWorkError when the joined code is not four characters
	 * long; every other code comes from helper callbacks and takes the default branch there.
	 */
	private static final int NUMBER_EMPTY = 301;
	private LoadingDialog dialog;
	/**
	 * Sent to reg_verify_message as the account type; acountTypeStr is only the word shown in the
	 * tip text.
	 */
	private String accountType ;
	private String acountTypeStr;
	private Timer timer;
	/**
	 * Seconds left before resending is allowed; above zero means the countdown is running, and it
	 * survives recreation through onSaveInstanceState.
	 */
	private int recLen = 60;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.user_fragment_register_verify, container, false);
		initTitleView(view);
		initView(view);
		// The fragment must be created with a "user_name" argument; any value that
		// Utils.checkEmail rejects is treated as a phone number.
		user_name = this.getArguments().getString("user_name");
		if(Utils.checkEmail(user_name)){
			accountType = "email";
			acountTypeStr = "邮件";
		}else{
			accountType = "phone";
			acountTypeStr = "短信";
		}
		// The format string takes two values in this order: the channel word, then the user name.
		String text = this.getResources().getString(R.string.register_tips_1);
		String text1 = String.format(text,acountTypeStr,user_name);
		tv_account.setText(text1);
		// Restores the remaining countdown; onResume reads recLen afterwards to decide whether to
		// restart the timer.
		if (savedInstanceState != null) {
			recLen =savedInstanceState.getInt("recLen");
		}
		dialog = LoadingDialog.createDialog(getActivity());
		return view;
	}
	
	private void initTitleView(View view){
		v2_user_login_title = (MyLanucherTitleViewWidget) view.findViewById(R.id.v2_user_login_title);
		v2_user_login_title.setTitleBackGround(R.drawable.bg_titlebar);
		v2_user_login_title.setTitleTextColor("#ff333333");
		v2_user_login_title.SetTitleText(getString(R.string.login_register_title));
		v2_user_login_title.SetLeftButton(R.drawable.btn_back_story, new MyLanucherTitleViewWidget.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				getActivity().getSupportFragmentManager().popBackStack();
		}	
		});
	}
	
	private void initView(View view){
		tv_account = (TextView) view.findViewById(R.id.tv_account);
		tv_error_tips = (TextView) view.findViewById(R.id.tv_error_tips);
		btn_register_again = (TextView) view.findViewById(R.id.btn_register_again);
		btn_register_again.setOnClickListener(this);
		btn_register_again.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		btn_register_again.getPaint().setAntiAlias(true);// 抗锯齿
		btn_register = (Button) view.findViewById(R.id.btn_register);
		btn_register.setOnClickListener(this);
		et_register_verify_1 = (EditText) view.findViewById(R.id.et_register_verify_1);
		et_register_verify_2 = (EditText) view.findViewById(R.id.et_register_verify_2);
		et_register_verify_3 = (EditText) view.findViewById(R.id.et_register_verify_3);
		et_register_verify_4 = (EditText) view.findViewById(R.id.et_register_verify_4);
		// Entry starts in the first box.
		et_register_verify_1.requestFocus();
		
		// Each box holds one digit: typing moves focus forward, a second character replaces the first
		et_register_verify_1.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// When a box reaches exactly one character, focus jumps to the next box with the
				// caret at its end.
				if(s.length() == 1){
					et_register_verify_1.clearFocus();
					et_register_verify_2.requestFocus();
					et_register_verify_2.setSelection(et_register_verify_2.getText().length());
				 }
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// A second character replaces the first: with the caret at the end, "3" plus a
				// typed "7" gives "37", and substring(1) keeps "7". The setText call fires this
				// watcher again with length 1, which also moves focus forward.
				if(s.toString().length() >= 2){
					et_register_verify_1.setText(s.toString().substring(1));
					et_register_verify_1.setSelection(et_register_verify_1.getText().length());
				}
			}
		});
		
		et_register_verify_2.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length() == 1){
					et_register_verify_2.clearFocus();
					et_register_verify_3.requestFocus();
					et_register_verify_3.setSelection(et_register_verify_3.getText().length());
				 }
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s.toString().length() >= 2){
					et_register_verify_2.setText(s.toString().substring(1));
					et_register_verify_2.setSelection(et_register_verify_2.getText().length());
				}
			}
		});
		
		// Delete on an empty box moves focus back to the previous one
		et_register_verify_2.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN){
					if(Utils.isEmpty(et_register_verify_2.getText().toString())){
						et_register_verify_2.clearFocus();
						et_register_verify_1.requestFocus();
						et_register_verify_1.setSelection(et_register_verify_1.getText().length());
					}
				}
				// Returning false leaves the delete key to the box's normal handling, so deleting
				// a character still works.
				return false;
			}
		});
		
		
		et_register_verify_3.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length() == 1){
					et_register_verify_3.clearFocus();
					et_register_verify_4.requestFocus();
					et_register_verify_4.setSelection(et_register_verify_4.getText().length());
				 }
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s.toString().length() >= 2){
					et_register_verify_3.setText(s.toString().substring(1));
					et_register_verify_3.setSelection(et_register_verify_3.getText().length());
				}
			}
		});
		
		et_register_verify_3.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN){
					if(Utils.isEmpty(et_register_verify_3.getText().toString())){
						et_register_verify_3.clearFocus();
						et_register_verify_2.requestFocus();
						et_register_verify_2.setSelection(et_register_verify_2.getText().length());
					}
				}
				return false;
			}
		});
		
		// The last box has nowhere to move forward to, so its watcher only applies the
		// replace-the-first-character rule.
		et_register_verify_4.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			 }
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s.toString().length() >= 2){
					et_register_verify_4.setText(s.toString().substring(1));
					et_register_verify_4.setSelection(et_register_verify_4.getText().length());
				}
			}
		});
		
		et_register_verify_4.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN){
					if(Utils.isEmpty(et_register_verify_4.getText().toString())){
						et_register_verify_4.clearFocus();
						et_register_verify_3.requestFocus();
						et_register_verify_3.setSelection(et_register_verify_3.getText().length());
					}
				}
				return false;
			}
		});
	}
	
	/**
	 * Runs on the Timer's own thread, so each tick is posted to the UI thread before it touches
	 * views or recLen. Each tick lowers recLen by one and shows it; once it reaches zero the timer
	 * is cancelled and the link is re-enabled with its original text.
	 */
	private class MyTimeTask extends TimerTask{
		@Override
		public void run() {
			getActivity().runOnUiThread(new Runnable() {// UI thread
				@Override
				public void run() {
					recLen--;
					btn_register_again.setText("重新获取（"+recLen+"）");
					btn_register_again.setEnabled(false);
					if(recLen <= 0){
						timer.cancel();
						btn_register_again.setText("获取验证码");
						btn_register_again.setEnabled(true);
					}
				}
			});
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the countdown position across recreation.
		outState.putInt("recLen",recLen);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Stops ticking while the screen is not visible; recLen keeps its value so onResume can
		// continue from it.
		if(timer != null){
			timer.cancel();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Any old timer is cancelled first so two tasks never decrement recLen together. The label
		// shows the current count at once and the first tick comes a second later, so a countdown
		// paused at 42 shows 42 and then 41.
		if(recLen > 0){
			if(timer != null){
				timer.cancel();
			}
			timer = new Timer(); 
			timer.schedule(new MyTimeTask(), 1000, 1000);
			btn_register_again.setText("重新获取（"+recLen+"）");
			btn_register_again.setEnabled(false);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels helper requests that were started with this fragment as their tag, the last
		// argument in both helper calls below.
		UserRegisterHelper.getInstance().cancelAllByTag(this);
	}
	/**
	 * Used for local and server failures alike, including resend failures. It closes the loading
	 * dialog, colors the tip, and lets FamilyResponseStatusHelper write the message for any code
	 * other than 301, using the verification tag.
	 */
	private void handleNetWorkError(int errorcode){
		dialog.dismiss();
		tv_error_tips.setTextColor(getResources().getColor(R.color.common_content_hint_significant_color));
		switch(errorcode){
		case NUMBER_EMPTY:
			tv_error_tips.setText("验证码格式错误");
			break;
		default:
			FamilyResponseStatusHelper statusHelper = new FamilyResponseStatusHelper(getActivity());
			statusHelper.handleInfoByTextView(tv_error_tips, FamilyTag.verifyRegisterVerificationCode, errorcode);
			break;
		}
	}
	@Override
	public void onClick(View v) {
		// The code is joined before the switch, so both buttons see it. Empty boxes add nothing:
		// "1", "", "3", "4" gives "134", which is three characters long and is reported as
		// NUMBER_EMPTY.
		String num1 = et_register_verify_1.getText().toString();
		String num2 = et_register_verify_2.getText().toString();
		String num3 = et_register_verify_3.getText().toString();
		String num4 = et_register_verify_4.getText().toString();
		verify_code = num1+num2+num3+num4;
		switch (v.getId()) {
		case R.id.btn_register:
			// The string concatenation never produces null, so length is the real check; this code
			// does not check that the characters are digits.
			if(verify_code != null && verify_code.length() == 4){
				dialog.show();
				// "reg" is sent as the purpose of the check, and the fragment is passed as the tag
				// that onDestroy uses to cancel the request.
				UserRegisterHelper.getInstance().validate_verify_code(user_name, "reg", verify_code,new UserRegisterHelper.IRegisterCallBack() {
					
					@Override
					public void onSuccess(BaseResult<Object> result) {
						dialog.dismiss();
						// The set-password screen gets both values, and adding the transaction to
						// the back stack lets the back button return here.
						Fragment fragment = new UserRegisterSetPasswordFragment();
	            		Bundle bundle = new Bundle();
	            		bundle.putString("user_name", user_name);
	    				bundle.putString("verify_code", verify_code);
	            		fragment.setArguments(bundle);
	            		getActivity().getSupportFragmentManager().beginTransaction()
						.replace(R.id.v2_main_container, fragment,null).addToBackStack(null)
						.commit();
					}
					
					@Override
					public void onFailure(int errorCode) {
						handleNetWorkError(errorCode);
					}
				},UserRegisterVerifyFragment.this);
			}else{
				handleNetWorkError(NUMBER_EMPTY);
			}
			break;
		case R.id.btn_register_again:
			// The link stays disabled while recLen is above zero, so a resend can only start after
			// the countdown ends.
			dialog.show();
			UserRegisterHelper.getInstance().reg_verify_message(accountType, user_name, new UserRegisterHelper.IRegisterCallBack() {
				
				@Override
				public void onSuccess(BaseResult<Object> result) {
					dialog.dismiss();
					String text = getResources().getString(R.string.register_tips_1);
					String text1 = String.format(text,acountTypeStr,user_name);
					tv_account.setText(text1);
					// A successful resend resets the countdown to 60 and replaces any running
					// timer with a fresh one.
					recLen = 60;
					if(timer != null){
						timer.cancel();
					}
					timer = new Timer(); 
					timer.schedule(new MyTimeTask(), 1000, 1000); 
				}
				
				@Override
				public void onFailure(int errorCode) {
					handleNetWorkError(errorCode);
				}
			}, UserRegisterVerifyFragment.this);
			break;
		default:
			break;
		}
	}
}
