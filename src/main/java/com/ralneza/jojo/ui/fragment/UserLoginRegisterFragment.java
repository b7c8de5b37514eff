/*
 * A single sign-in and sign-up screen whose one button changes meaning with the state of the
 * account field. Each edit runs checkAccont, which classifies the text as email or phone and asks
 * the server whether that account exists. Success switches to login mode, codes 40200 and 40201
 * switch to register mode, and any other answer returns to the default "next" state.
 * btn_action_type holds the current mode, and onClick uses it to choose login(), register() or a
 * checkAccont with a dialog. Errors from local checks and from the server are both written into
 * tv_error_tips by handleNetWorkError.
 */
package com.ralneza.jojo.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.util.Log;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.family.helper.FamilyResponseStatusHelper;
import com.ralneza.jojo.family.helper.FamilyTag;
import com.ralneza.jojo.family.helper.UserLoginHelper;
import com.ralneza.jojo.family.helper.UserRegisterHelper;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.family.model.LoginResult;
import com.ralneza.jojo.ui.customwidget.MyLanucherTitleViewWidget;
import com.ralneza.jojo.ui.dialog.LoadingDialog;
import com.brinovel.JoJoStory.R;

public class UserLoginRegisterFragment extends BaseFragment implements View.OnClickListener {
    // ---------------Title--------------//
    private MyLanucherTitleViewWidget v2_user_login_title;
    // ---------------Input--------------//
    private TextView tv_error_tips;
    private EditText et_account;
    private EditText et_password;
    private TextView btn_password_forget;
    private Button btn_login_register;
    /**
     * These local codes (300–304) share one switch with server codes in handleNetWorkError, so a
     * server code with the same value would show the local message.
     */
    private final int PASSWORD_EMPTY = 300;
    private final int NUMBER_NOT_NORMAL = 302;
    private final int NUMBER_EMPTY = 301;
    private final int ACCOUNT_NOT_CHECKED = 304;
    private int ACTION_TYPE_DEFAULT = -1;// 账号下一步
    private int ACTION_TYPE_LOGIN = 0;
    private int ACTION_TYPE_REGISTER = 1;
    /**
     * Only the three show*View methods change this; it starts in default mode, where the button
     * runs an account check.
     */
    private int btn_action_type = ACTION_TYPE_DEFAULT;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_fragment_login_register, container, false);
        // ---------------Title--------------//
        initTitleView(view);
        // ---------------initView--------------//
        initView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // ---------------取消请求--------------//
        UserLoginHelper.getInstance().cancelAllByTag(this);
        UserRegisterHelper.getInstance().cancelAllByTag(this);
    }

    private void initTitleView(View view) {
        v2_user_login_title = (MyLanucherTitleViewWidget) view.findViewById(R.id.v2_user_login_title);
        // set title bar
        v2_user_login_title.setTitleBackGround(R.drawable.bg_titlebar);
        v2_user_login_title.setTitleTextColor("#ff333333");
        v2_user_login_title.SetTitleText(getString(R.string.login_register_title));
        v2_user_login_title.SetLeftButton(R.drawable.btn_back_story, new MyLanucherTitleViewWidget.OnLeftButtonClickListener() {
            @Override
            public void onClick(View button) {
                getActivity().finish();
            }
        });
    }

    private void initView(View view) {
        tv_error_tips = (TextView) view.findViewById(R.id.tv_error_tips);
        et_account = (EditText) view.findViewById(R.id.et_account);
        et_password = (EditText) view.findViewById(R.id.et_password);
        btn_password_forget = (TextView) view.findViewById(R.id.btn_password_forget);
        btn_login_register = (Button) view.findViewById(R.id.btn_login_register);
        // -------------------Listener-------------------//
        btn_password_forget.setOnClickListener(this);
        btn_login_register.setOnClickListener(this);
        et_account.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The check runs on every edit with no dialog. checkAccont first cancels pending
                // register-helper requests, so only the newest text's check is left in flight.
                checkAccont(s.toString(), false);
            }

        });
        // ------------------Operation-------------------//
        showDefaultView(false);
    }

    private void handleNetWorkError(int errorcode) {
        tv_error_tips.setVisibility(View.VISIBLE);
        // Example: login() with an empty name passes 301, which shows the empty-username message.
        // Any code not listed here goes to the helper under FamilyTag.doLogin, including codes
        // from the register and verify flows.
        switch (errorcode) {
        case PASSWORD_EMPTY:
            // 密码为空
            tv_error_tips.setText("密码不能为空");
            break;
        case NUMBER_NOT_NORMAL:
            // 号码不正常
            tv_error_tips.setText("账号格式不正确");
            break;
        case NUMBER_EMPTY:
            // 号码为空
            tv_error_tips.setText("用户名不能为空");
            break;
        case ACCOUNT_NOT_CHECKED:
            // 获取账户信息失败
            tv_error_tips.setText("获取账户信息失败");
            break;
        default:
            // 其他错误
            FamilyResponseStatusHelper helper = new FamilyResponseStatusHelper(getActivity());
            helper.handleInfoByTextView(tv_error_tips, FamilyTag.doLogin, errorcode);
            break;
        }
    }

    /**
     * isNeedDialog is true for a button press and false for typing. It controls both the spinner
     * and whether an error tip is shown.
     */
    private void checkAccont(String account, final boolean isNeedDialog) {
        UserRegisterHelper.getInstance().cancelAllByTag(this);
        String account_type = null;
        if (Utils.checkEmail(account)) {
            account_type = "email";
        } else if (Utils.checkPhone(account)) {
            account_type = "phone";
        }
        // Text that is neither an email nor a phone number sends no request; it resets to default
        // with the button disabled.
        if (Utils.isEmpty(account_type)) {
            showDefaultView(false);
        } else {
            // The dialog is always created, but it is shown only for button presses. The isShowing
            // checks in the callbacks make dismiss a no-op on the typing path.
            final LoadingDialog dialog = LoadingDialog.createDialog(this.getActivity());
            if (isNeedDialog)
                dialog.show();
            UserRegisterHelper.getInstance().account_exists(account_type, account, new UserRegisterHelper.IRegisterCallBack() {
                @Override
                public void onSuccess(BaseResult<Object> result) {
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                    showLoginView();
                }

                @Override
                public void onFailure(int errorCode) {
                    // 隐藏加载效果
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                    switch (errorCode) {
                    // 账号不存在
                    case 40200:
                    // Both codes mean the account does not exist, so the button becomes "next" for
                    // registration.
                    case 40201:
                        showRegisterView();
                        break;
                    default:
                        // On any other failure the button is enabled so the user can retry by
                        // pressing it. The error tip appears only on a button-driven check, so
                        // typing never shows it.
                        showDefaultView(true);
                        if (isNeedDialog) {
                            handleNetWorkError(ACCOUNT_NOT_CHECKED);
                        }
                        break;
                    }

                }
            }, this);
        }
    }

    private void login() {
        String user_name = et_account.getText().toString();
        String user_password = et_password.getText().toString();
        // Checks run in order: empty name (301), then a name that is neither email nor phone
        // (302), then empty password (300). Only input that passes all three is sent.
        if (user_name.equals("")) {
            // 号码为空
            handleNetWorkError(NUMBER_EMPTY);
        } else if (!Utils.checkEmail(user_name) && !Utils.checkPhone(user_name)) {
            // 用户名输入不正确
            handleNetWorkError(NUMBER_NOT_NORMAL);
        } else if (user_password.equals("")) {
            // 密码为空
            handleNetWorkError(PASSWORD_EMPTY);
        } else {
            // 发送登录请求
            final LoadingDialog dialog = LoadingDialog.createDialog(getActivity());
            dialog.show();
            UserLoginHelper.getInstance().doLogin(user_name, user_password, new UserLoginHelper.IUserLoginCallBack() {
                @Override
                public void onSuccess(BaseResult<LoginResult> result) {
                    Log.i("登录成功!");
                    if (dialog.isShowing())
                        dialog.dismiss();
                    JojoApplication.getInstance().showToast("登录成功");
                    // Success closes the whole host activity, not just this fragment.
                    getActivity().finish();
                }

                @Override
                public void onFaile(int errorCode, String msg) {
                    // 隐藏加载效果
                    dialog.dismiss();
                    // The server's code is passed unchanged, so unknown codes reach the
                    // FamilyResponseStatusHelper branch.
                    handleNetWorkError(errorCode);
                }
            }, this);
        }
    }

    private void register() {
        final String user_name = et_account.getText().toString();
        String account_type = null;
        if (Utils.checkEmail(user_name)) {
            account_type = "email";
        } else if (Utils.checkPhone(user_name)) {
            account_type = "phone";
        }
        // If the text is neither an email nor a phone number, nothing happens and no message is
        // shown.
        if (!Utils.isEmpty(account_type)) {

            final LoadingDialog dialog = LoadingDialog.createDialog(this.getActivity());
            dialog.show();
            // On success, UserRegisterVerifyFragment replaces v2_main_container with the account
            // under "user_name". Adding it to the back stack means Back returns to this screen.
            UserRegisterHelper.getInstance().reg_verify_message(account_type, user_name, new UserRegisterHelper.IRegisterCallBack() {
                @Override
                public void onSuccess(BaseResult<Object> result) {
                    dialog.dismiss();
                    Fragment fragment = new UserRegisterVerifyFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("user_name", user_name);
                    fragment.setArguments(bundle);
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.v2_main_container, fragment, null).addToBackStack(null).commit();
                }

                @Override
                public void onFailure(int errorCode) {
                    dialog.dismiss();
                    handleNetWorkError(errorCode);
                }
            }, this);
        }
    }

    private void showLoginView() {
        tv_error_tips.setVisibility(View.GONE);
        et_password.setVisibility(View.VISIBLE);
        btn_password_forget.setVisibility(View.VISIBLE);
        btn_login_register.setText(getString(R.string.login_register_btn_login));
        btn_action_type = ACTION_TYPE_LOGIN;
        btn_login_register.setEnabled(true);
    }

    private void showRegisterView() {
        tv_error_tips.setVisibility(View.GONE);
        et_password.setVisibility(View.GONE);
        btn_password_forget.setVisibility(View.GONE);
        btn_login_register.setText(getString(R.string.login_register_btn_next));
        btn_action_type = ACTION_TYPE_REGISTER;
        btn_login_register.setEnabled(true);
    }

    /**
     * isNextEnable is false for empty or unrecognized text and true after a failed check, so the
     * user can press the button to retry.
     */
    private void showDefaultView(boolean isNextEnable) {
        tv_error_tips.setVisibility(View.GONE);
        et_password.setVisibility(View.GONE);
        btn_password_forget.setVisibility(View.GONE);
        btn_login_register.setText(getString(R.string.login_register_btn_next));
        btn_action_type = ACTION_TYPE_DEFAULT;
        btn_login_register.setEnabled(isNextEnable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_password_forget:
            // 前往密码重置页面
            Fragment fragment = new UserResetPasswordSetAccountFragment();
            // The reset screen gets the typed account only when the field is not empty; otherwise
            // it gets no arguments at all.
            if (!Utils.isEmpty(et_account.getText().toString())) {
                Bundle bundle = new Bundle();
                bundle.putString("account", et_account.getText().toString());
                fragment.setArguments(bundle);
            }
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.v2_main_container, fragment, null).addToBackStack(null).commit();
            break;
        case R.id.btn_login_register:
            // The button's action is chosen by the mode that the last account check left in
            // btn_action_type.
            if (btn_action_type == ACTION_TYPE_LOGIN) {
                login();
            } else if (btn_action_type == ACTION_TYPE_REGISTER) {
                register();
            } else if (btn_action_type == ACTION_TYPE_DEFAULT) {
                checkAccont(et_account.getText().toString(), true);
            }
            break;
        }
    }
}
