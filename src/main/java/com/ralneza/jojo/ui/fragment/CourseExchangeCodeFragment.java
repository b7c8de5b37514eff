/*
 * Lets the user type a course redemption code and submits it through V3FMHelper. A loading dialog
 * is shown while the request runs. On success it opens CourseExchangeCodeSuccessActivity with the
 * code and finishes the hosting activity. On failure, or when the local check fails, a message is
 * written into tv_error_tips. A separate underlined link opens a shop page in an external app, and
 * the title's back button either pops the fragment back stack or closes the activity.
 */
package com.ralneza.jojo.ui.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.resource.helper.V3FMHelper;
import com.ralneza.jojo.ui.customwidget.MyLanucherTitleViewWidget;
import com.ralneza.jojo.ui.dialog.LoadingDialog;
import com.brinovel.JoJoStory.R;

/**
 * 课程兑抵币流程
 */

public class CourseExchangeCodeFragment extends BaseFragment {
    private EditText et_code;
    private TextView btn_ok;
    private TextView tv_buy_code;
    /**
     * Single place for both local validation messages and server error messages; each new message
     * overwrites the last, and nothing here clears it.
     */
    private TextView tv_error_tips;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.course_exchangecode_fragment, container, false);
        initTitleView(view);
        tv_error_tips = (TextView)view.findViewById(R.id.tv_error_tips);
        et_code = (EditText)view.findViewById(R.id.et_code);
        btn_ok = (TextView)view.findViewById(R.id.btn_ok);
        tv_buy_code = (TextView)view.findViewById(R.id.tv_buy_code);
        // Paint.setFlags replaces the whole flag set rather than adding to it, which is why
        // anti-aliasing has to be switched back on in the next line.
        tv_buy_code.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_buy_code.getPaint().setAntiAlias(true);
        tv_buy_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent_store = new Intent();
                // An implicit VIEW intent, so the system chooses which installed app opens the
                // shop address.
                intent_store.setAction("android.intent.action.VIEW");
                Uri content_storeurl = Uri.parse("http://shop.example");
                intent_store.setData(content_storeurl);
                startActivity(intent_store);
            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Trimming means surrounding spaces do not count toward the length check; for
               // example " AB12CD " becomes "AB12CD", which has 6 characters and passes.
               final String code = et_code.getText().toString().trim();
                if(Utils.isEmpty(code)){
                    tv_error_tips.setText("请输入课程兑换码");
                }else{
                    // Only the length is checked locally; a code of 5 or 7 characters shows the
                    // voucher error without any network call.
                    if(code.length() != 6){
                        tv_error_tips.setText("抵扣券有误请检查");
                    }else {
                        setExchangeCourseCatalog(code);
                    }
                }
            }
        });
        return view;
    }

    private void initTitleView(View view) {
        MyLanucherTitleViewWidget jojo_list_title = (MyLanucherTitleViewWidget) view.findViewById(R.id.title);
        jojo_list_title.setTitleBackGround(R.drawable.bg_titlebar);
        jojo_list_title.setTitleTextColor("#ff333333");
        jojo_list_title.SetTitleText("兑换课程");
        jojo_list_title.SetLeftButton(R.drawable.btn_back_story,new MyLanucherTitleViewWidget.OnLeftButtonClickListener() {
            @Override
            public void onClick(View button) {
                // With no back stack entry the fragment is the activity's root content, so the
                // whole activity is closed; otherwise only this fragment is popped.
                if (getFragmentManager().getBackStackEntryCount() == 0) {
                    getActivity().finish();
                } else {
                    getFragmentManager().popBackStack();
                }
            }
        });
    }

    /**
     * 课程兑换，传兑换码
     * @param code
     */
    private void setExchangeCourseCatalog(final String code){
        // The dialog is dismissed in both callbacks, so every request path ends with it hidden.
        final LoadingDialog dialog = LoadingDialog.createDialog(getActivity());
        dialog.show();
        V3FMHelper.getInstance().setExchangeCourseCatalog(code, new V3FMHelper.IBaseListener<Object>() {
            @Override
            public void onSuccess(BaseResult<Object> result) {
                dialog.dismiss();
                // The code is forwarded so the success screen can load the catalogs it unlocked;
                // finishing the activity means the back key cannot return to this entry form.
                Intent intent = new Intent(getActivity(),CourseExchangeCodeSuccessActivity.class);
                intent.putExtra("code", code);
                startActivity(intent);
                getActivity().finish();
            }

            @Override
            public void onFailure(int errorcode) {
                dialog.dismiss();
                if(errorcode == -1014){//该兑换码已被使用
                    tv_error_tips.setText("兑换码已经使用过了");
                }else if(errorcode == -1013){//该课程已兑换过
                    tv_error_tips.setText("您已拥有此套课程，无需兑换");
                }else {
                    tv_error_tips.setText("抵扣券有误请检查");
                }
            }
        }, this);
    }
}
