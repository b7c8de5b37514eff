/*
 * Lets a signed-in user change their password. The old and new passwords are checked on the device
 * first, then both are sent through UserRegisterHelper.change_password while a loading dialog the
 * user cannot dismiss covers the screen. On success the screen calls UserLoginHelper.autoLogin and
 * closes. On failure, code 402 gets its own wrong-old-password toast and every other code goes to
 * FamilyResponseStatusHelper. A checkbox switches only the new-password field between masked and
 * plain text.
 */
package com.ralneza.jojo.ui.fragment;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.JojoConfig;
import com.ralneza.jojo.family.helper.FamilyHelper;
import com.ralneza.jojo.family.helper.FamilyResponseStatusHelper;
import com.ralneza.jojo.family.helper.FamilyTag;
import com.ralneza.jojo.family.helper.UserLoginHelper;
import com.ralneza.jojo.family.helper.UserRegisterHelper;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.ui.customwidget.MyLanucherTitleViewWidget;
import com.ralneza.jojo.ui.dialog.LoadingDialog;
import com.brinovel.JoJoStory.R;

public class UserChangePasswordActivity extends BaseActivity implements View.OnClickListener {

    private MyLanucherTitleViewWidget titleView;
    private EditText et_change_password_old;
    private EditText et_change_password_new_1;
    private Button btn_change_password;
    private CheckBox v2_ckb_password_visible;
    /**
     * Created once in onCreate and reused for every request, so onCreate must have run before
     * onClick can show it.
     */
    private LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_change_password);
        initTitleView();
        initView();
        dialog = LoadingDialog.createDialog(this);
        // Making it non-cancelable means Back and outside taps cannot hide it while a request is
        // pending; only the two callbacks dismiss it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    private void initTitleView() {
        titleView = (MyLanucherTitleViewWidget) findViewById(R.id.family_tite);
        titleView.setTitleBackGround(R.drawable.bg_titlebar);
        titleView.setTitleTextColor("#ff333333");
        titleView.SetTitleText("修改密码");
        titleView.SetLeftButton(R.drawable.btn_back_story, new MyLanucherTitleViewWidget.OnLeftButtonClickListener() {
            @Override
            public void onClick(View button) {
                UserChangePasswordActivity.this.finish();
            }
        });
    }

    private void initView() {
        et_change_password_old = (EditText) findViewById(R.id.et_change_password_old);
        et_change_password_new_1 = (EditText) findViewById(R.id.et_change_password_new_1);
        btn_change_password = (Button) findViewById(R.id.btn_change_password);
        v2_ckb_password_visible = (CheckBox) findViewById(R.id.v2_ckb_password_visible);
        v2_ckb_password_visible.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                // arg1 is the new checked state. TYPE_CLASS_TEXT is ORed in because a variation
                // flag on its own carries no input class. The old-password field is never
                // switched.
                if (arg1) {
                    et_change_password_new_1.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                } else {
                    et_change_password_new_1.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
            }
        });
        btn_change_password.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_change_password:
            // The stored user name is only used to confirm that someone is logged in; it is not
            // part of the request.
            String loginKey = JojoConfig.getInstance().getUserName();
            final String password_old = et_change_password_old.getText().toString();
            final String password_1 = et_change_password_new_1.getText().toString();
            // The checks run in order: old password empty, new password empty, then new password
            // shorter than 6. For example, "abc12" (5 chars) is rejected and "abc123" passes. Each
            // failure shows one toast and breaks out of the switch before any request is made.
            if (password_old == null || password_old.equals("")) {
                JojoApplication.getInstance().showToast("请输入您的旧密码");
                break;
            }
            if (password_1 == null || password_1.equals("")) {
                JojoApplication.getInstance().showToast("请输入您要更改的密码");
                break;
            }
            if (password_1.length() < 6) {
                JojoApplication.getInstance().showToast("密码不能少于6位");
                break;
            }
            final String password = password_1;
            // With no stored user name the click ends silently: no toast, and no dialog is shown.
            if (loginKey == null || loginKey.equals(""))
                break;
            dialog.show();
            // The activity is passed as the final argument, the same way the login fragment passes
            // itself to its helper calls.
            UserRegisterHelper.getInstance().change_password(password_old, password, new UserRegisterHelper.IRegisterCallBack() {
                @Override
                public void onSuccess(BaseResult<Object> result) {
                    dialog.dismiss();
                    JojoApplication.getInstance().showToast("修改密码成功");
                    // The dialog is dismissed and the toast shown before autoLogin is called with
                    // two nulls; finish then closes the screen.
                    UserLoginHelper.getInstance().autoLogin(null, null);
                    finish();// 关闭此页面
                }

                @Override
                public void onFailure(int errorCode) {
                    dialog.dismiss();
                    switch (errorCode) {
                    // Only 402 is mapped here, to a wrong-old-password toast. Every other code
                    // goes to the shared helper under FamilyTag.changePassword, so its message
                    // comes from there.
                    case 402:
                        JojoApplication.getInstance().showToast("原密码错误");
                        break;
                    default:
                        FamilyResponseStatusHelper helper = new FamilyResponseStatusHelper(UserChangePasswordActivity.this);
                        helper.handleInfoByCode(FamilyTag.changePassword, errorCode);
                        break;
                    }
                }
            }, this);
            break;
        default:
            break;
        }
    }

    private void getFamilyInfo() {
        FamilyHelper.getInstance().familyInfo(null, this);
    }
}
