/*
 * Runs the first step of password recovery: the user enters a phone number or email address, which
 * is checked locally before UserRegisterHelper is asked to send a reset code. On success it opens
 * UserResetPasswordVerifyFragment and passes the account under the key "user_name". An optional
 * "account" argument fills in the field in advance. The local codes 301 and 302 show fixed
 * messages, and any other failure code is turned into text by FamilyResponseStatusHelper.
 */
package com.ralneza.jojo.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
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

public class UserResetPasswordSetAccountFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Local-only codes that handleNetWorkError uses for an empty account (301) and an account that
	 * is neither an email nor a phone number (302).
	 */
	private static final int NUMBER_EMPTY = 301;
	private static final int NUMBER_NOT_NORMAL = 302;
	private EditText et_account;
	private TextView tv_error_tips;
	private MyLanucherTitleViewWidget v2_user_login_title;
	private Button btn_next;
	private LoadingDialog dialog;
	private String account;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.user_fragment_reset_account, container, false);
		// The field is pre-filled only when the argument is present and not empty.
		if(getArguments() != null && !Utils.isEmpty(getArguments().getString("account"))){
			account = getArguments().getString("account");
		}
		initTitleView(view);
		initView(view);
		dialog = LoadingDialog.createDialog(getActivity());
		return view;
	}
	
	private void initTitleView(View view){
		v2_user_login_title = (MyLanucherTitleViewWidget) view.findViewById(R.id.v2_user_login_title);
		v2_user_login_title.setTitleBackGround(R.drawable.bg_titlebar);
		v2_user_login_title.setTitleTextColor("#ff333333");
		v2_user_login_title.SetTitleText("找回密码");
		v2_user_login_title.SetLeftButton(R.drawable.btn_back_story, new MyLanucherTitleViewWidget.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				getActivity().getSupportFragmentManager().popBackStack();
		}	
		});
	}
	
	
	private void initView(View view){
		tv_error_tips = (TextView) view.findViewById(R.id.tv_error_tips);
		et_account = (EditText) view.findViewById(R.id.et_account);
		if(!Utils.isEmpty(account)){
			et_account.setText(account);
		}
		btn_next = (Button) view.findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
	}
	
	/**
	 * The tip is made visible here and hidden again at the start of each click, so a message from
	 * an earlier attempt never remains.
	 */
	private void handleNetWorkError(int errorcode){
		dialog.dismiss();
		tv_error_tips.setVisibility(View.VISIBLE);
		switch(errorcode){
		case NUMBER_EMPTY:
			tv_error_tips.setText("账户不能为空");
			break;
		case NUMBER_NOT_NORMAL:
			tv_error_tips.setText("请输入正确的手机号码或电子邮箱");
			break;
			default:
				FamilyResponseStatusHelper statusHelper = new FamilyResponseStatusHelper(getActivity());
				statusHelper.handleInfoByTextView(tv_error_tips, FamilyTag.getResetPasswordVerificationCode, errorcode);
			break;
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			tv_error_tips.setVisibility(View.GONE);
			// Trimming means input of only spaces becomes "" and is reported as NUMBER_EMPTY.
			final String account = et_account.getText().toString().trim();
			if(account != null && !account.equals("")){
				// Email is tested first, so an input that passes both checks is sent as "email".
				if(Utils.checkEmail(account) || Utils.checkPhone(account)){
					String account_type = null;
					if(Utils.checkEmail(account)){
						account_type = "email";
					}else{
						account_type = "phone";
					}
					dialog.show();
					// The fragment is passed as the request tag.
					UserRegisterHelper.getInstance().reset_password_verify_message(account_type, account,new UserRegisterHelper.IRegisterCallBack() {
						@Override
						public void onSuccess(BaseResult<Object> result) {
							dialog.dismiss();
							Fragment fragment = new UserResetPasswordVerifyFragment();
							Bundle bundle = new Bundle();
							bundle.putString("user_name", account);
							fragment.setArguments(bundle);
							getActivity().getSupportFragmentManager().beginTransaction()
							.replace(R.id.v2_main_container, fragment,null).addToBackStack(null)
							.commit();
						}
						
						@Override
						public void onFailure(int errorCode) {
							handleNetWorkError(errorCode);
						}
					}, UserResetPasswordSetAccountFragment.this);
				}else{
					handleNetWorkError(NUMBER_NOT_NORMAL);
				}
			}else{
				handleNetWorkError(NUMBER_EMPTY);
			}
			break;

		default:
			break;
		}
	}

}
