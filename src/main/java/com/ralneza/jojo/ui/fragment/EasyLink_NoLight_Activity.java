/*
 * Help screen for when the toy does not signal that it has entered connection mode. The "model"
 * extra from the launching intent chooses the title and the help text. Only the "smartjojo" model
 * gets a third hint and a visible button that opens SettingJojoStep2_1Activity. Any other value,
 * including a missing extra, hides that button.
 */
package com.ralneza.jojo.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralneza.jojo.ui.customwidget.MyLanucherTitleViewWidget;
import com.brinovel.JoJoStory.R;

public class EasyLink_NoLight_Activity extends BaseActivity{

    private MyLanucherTitleViewWidget titleView;
    private View v2_btn_traditional;
    private String model;
    private TextView tv_question;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_easylink_step_2_nolight);

        // Read before initTitleView and initView because both branch on it; null is allowed and
        // handled like any model other than "smartjojo".
        model = getIntent().getStringExtra("model");

        initTitleView();
        initView();
    }

    private void initView()
    {
        v2_btn_traditional = findViewById(R.id.v2_btn_traditional);
        tv_question = (TextView) findViewById(R.id.tv_question);
        // The null check comes first, so a launch without the extra takes the else branch instead
        // of throwing.
        if(model != null && model.equals("smartjojo"))
        {
            tv_question.setText(
                    "1.玩具没有开机；\n\n" +
                    "2.若听到提示音“您已进入连接模式”但Wi-Fi灯没有闪烁，可以忽略该问题继续操作；\n\n" +
                    "3.您的固件版本过低，或是启用了备份的固件系统，需要使用传统连接模式进行设置；"
            );
            v2_btn_traditional.setVisibility(View.VISIBLE);

            v2_btn_traditional.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(EasyLink_NoLight_Activity.this, SettingJojoStep2_1Activity.class);
                    startActivity(intent);
                }
            });
        }
        else
        {
            tv_question.setText("1.玩具没有开机；\n\n" +
                    "2.若听到提示音“您已进入连接模式”但玩具没有闪烁，可以忽略该问题继续操作；"
            );
            // GONE rather than INVISIBLE, so the hidden button also gives up its space in the
            // layout.
            v2_btn_traditional.setVisibility(View.GONE);
        }
    }

    private void initTitleView()
    {
        titleView = (MyLanucherTitleViewWidget)findViewById(R.id.v2_family_title);
        titleView.setTitleBackGround(R.drawable.bg_titlebar);
        titleView.setTitleTextColor("#ff333333");
        // A null model gets the same generic title as any value other than "smartjojo".
        if(model != null)
        {
            if(model.equals("smartjojo"))
                titleView.SetTitleText("没有看到Wi-Fi灯闪烁");
            else
                titleView.SetTitleText("没有看到玩具闪烁");
        }
        else
        {
            titleView.SetTitleText("没有看到玩具闪烁");
        }
        titleView.SetLeftButton(R.drawable.btn_back_story, new MyLanucherTitleViewWidget.OnLeftButtonClickListener() {
            @Override
            public void onClick(View view) {
                // Closing this screen returns to the instruction screen that opened it.
                finish();
            }
        });
    }
}
