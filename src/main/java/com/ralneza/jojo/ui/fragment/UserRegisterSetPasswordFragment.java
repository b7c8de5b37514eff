/*
 * Collects the password for a new account, registers it, logs in and closes the host activity.
 * onCreateView reads the "user_name" argument as the registration key, and onClick reads
 * "verify_code" from the same arguments. A tap on OK validates the input, then calls reg, then
 * login, then getFamilyInfo, each from the previous step's success callback. Once reg succeeds,
 * the registered flag makes later taps skip reg. Failures go through handleNetWorkError, which
 * hides the dialog and shows a message, and every request is tagged with this fragment so that
 * onDestroy can cancel it.
 */
package com.ralneza.jojo.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.family.helper.FamilyHelper;
import com.ralneza.jojo.family.helper.FamilyResponseStatusHelper;
import com.ralneza.jojo.family.helper.FamilyTag;
import com.ralneza.jojo.family.helper.UserLoginHelper;
import com.ralneza.jojo.family.helper.UserRegisterHelper;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.family.model.FamilyInfoResult;
import com.ralneza.jojo.family.model.LoginResult;
import com.ralneza.jojo.ui.customwidget.MyLanucherTitleViewWidget;
import com.ralneza.jojo.ui.dialog.LoadingDialog;
import com.brinovel.JoJoStory.R;

/**
 * 注册填写新密码页面
 */
public class UserRegisterSetPasswordFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Local codes that handleNetWorkError uses to pick the empty and too-short messages; any other
     * code it gets comes from a server callback.
     */
    private static final int PASSWORD_1_EMPTY = 300;
    private static final int PASSWORD_NOT_AVAILABLE = 301;
    /**
     * Key from the "user_name" argument; it serves as both the registration name and the login
     * account.
     */
    String registerKey;
    private EditText et_password;
    private TextView tv_account;
    private TextView tv_error_tips;
    private CheckBox ckb_password_visible;
    private Button btn_ok;
    private MyLanucherTitleViewWidget v2_user_login_title;
    /**
     * Set only in reg's success callback. Once true, a tap goes straight to login with whatever
     * password is typed then, so a failed login after a successful registration never calls reg
     * again.
     */
    private boolean registered;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.user_fragment_register_password, container, false);
        // getArguments() is dereferenced directly, so the fragment must be created with a Bundle.
        registerKey = getArguments().getString("user_name");
        initTitleView(rootView);
        initView(rootView);
        // The dialog is built before any click can arrive, because onClick and handleNetWorkError
        // use it without a null check.
        dialog = LoadingDialog.createDialog(getActivity());
        return rootView;
    }

    private void initTitleView(View rootView) {
        v2_user_login_title = (MyLanucherTitleViewWidget) rootView.findViewById(R.id.v2_user_login_title);
        v2_user_login_title.setTitleBackGround(R.drawable.bg_titlebar);
        v2_user_login_title.setTitleTextColor("#ff333333");
        v2_user_login_title.SetTitleText(getString(R.string.login_register_title));
        v2_user_login_title.SetLeftButton(R.drawable.btn_back_story, new MyLanucherTitleViewWidget.OnLeftButtonClickListener() {
            @Override
            public void onClick(View v) {
                // Back pops this page off the fragment back stack and leaves the activity open.
                getActivity().getSupportFragmentManager().popBackStack();

            }
        });
    }

    private void initView(View rootView) {
        tv_account = (TextView) rootView.findViewById(R.id.tv_account);
        String tips = getResources().getString(R.string.register_password_tips_1);
        // The tips resource is used as a format pattern, with the registration key as its only
        // argument.
        String showTips = String.format(tips, registerKey);
        tv_account.setText(showTips);

        tv_error_tips = (TextView) rootView.findViewById(R.id.tv_error_tips);
        et_password = (EditText) rootView.findViewById(R.id.et_password);
        ckb_password_visible = (CheckBox) rootView.findViewById(R.id.ckb_password_visible);
        btn_ok = (Button) rootView.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(this);
        ckb_password_visible.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle replaces the field's whole input type, so the shown or hidden state
                // always follows the checkbox.
                if (isChecked) {
                    //如果选中，显示密码
                    et_password.setInputType(0x00000091);
                } else {
                    //否则隐藏密码
                    et_password.setInputType(0x00000081);
                }
            }
        });
    }

    private void handleNetWorkError(int errorcode) {
        // Dismissing first covers local checks, where the dialog was never shown, and server
        // failures, where it is still up.
        dialog.dismiss();
        tv_error_tips.setVisibility(View.VISIBLE);
        switch (errorcode) {
            case PASSWORD_NOT_AVAILABLE:
                tv_error_tips.setText("密码长度不少于6位");
                break;
            case PASSWORD_1_EMPTY:
                tv_error_tips.setText("密码不能为空");
                break;
            // Any other code is treated as a server status, and the helper writes its text into
            // the tips view under the doRegister tag.
            default:
                FamilyResponseStatusHelper familyStatus = new FamilyResponseStatusHelper(getActivity());
                familyStatus.handleInfoByTextView(tv_error_tips, FamilyTag.doRegister, errorcode);
                break;
        }
    }

    /**
     * On login failure the dialog is already dismissed and the page shows the failure message.
     */
    private void login(String account, String password) {
        // Passing this as the tag ties the login request to the fragment for onDestroy.
        UserLoginHelper.getInstance().doLogin(account, password, new UserLoginHelper.IUserLoginCallBack() {
            @Override
            public void onSuccess(BaseResult<LoginResult> baseResult) {
                getFamilyInfo();
            }

            @Override
            public void onFaile(int errorcode, String msg) {
                handleNetWorkError(errorcode);
            }
        }, this);

    }

    private void getFamilyInfo() {
        FamilyHelper.getInstance().familyInfo(new FamilyHelper.IBaseCallBack<FamilyInfoResult>() {
            @Override
            public void onSuccess(BaseResult<FamilyInfoResult> baseResult) {
                // Success and failure both finish the activity, and the family info result is
                // never read, so the request only has to complete.
                getActivity().finish();
            }

            @Override
            public void onFailure(int errorCode) {
                getActivity().finish();
            }
        }, this);
    }

    private LoadingDialog dialog;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each request made on this page passed this fragment as its tag, which is the key these
        // three calls cancel by.
        FamilyHelper.getInstance().cancelAllByTag(this);
        UserLoginHelper.getInstance().cancelAllByTag(this);
        UserRegisterHelper.getInstance().cancelAllByTag(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.btn_ok:
                final String verify_code = getArguments().getString("verify_code");
                // The previous message is hidden before validating, so only the outcome of this
                // tap can show.
                tv_error_tips.setVisibility(View.GONE);
                final String user_password = et_password.getText().toString();
                // Checks run in order: empty, then shorter than 6 characters, then the registered
                // shortcut, then the two required values. For example, "abc12" has length 5 and
                // gets the length message.
                if (Utils.isEmpty(user_password)) {
                    handleNetWorkError(PASSWORD_1_EMPTY);
                    return;
                } else if (user_password.length() < 6) {
                    handleNetWorkError(PASSWORD_NOT_AVAILABLE);
                } else if (registered) {
                    // This retry path shows no loading dialog and calls login directly.
                    login(registerKey, user_password);
                } else if (registerKey != null && verify_code != null) {
                    dialog.show();
                    UserRegisterHelper.getInstance().reg(registerKey, user_password, verify_code, new UserRegisterHelper.IRegisterCallBack() {
                        @Override
                        public void onSuccess(BaseResult<Object> baseResult) {
                            dialog.dismiss();
                            // The flag is set before login starts, so even if login fails, the
                            // next tap skips registration.
                            registered = true;
                            // Logs in with the same key and password that were just registered, as
                            // captured at the tap.
                            login(registerKey, user_password);
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            handleNetWorkError(errorCode);
                        }
                    }, this);

                }
                break;
            default:
                break;
        }
    }
}
