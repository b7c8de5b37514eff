/*
 * Shows the user how to put the toy into connection mode, with text and picture chosen by the
 * "model" extra. onResume fills these in after a 100 ms delay and starts a timed analytics event.
 * onPause ends that event and stops any frame animation. The question button opens
 * EasyLink_NoLight_Activity, and the continue button passes the model, password, ssid and ip
 * extras on to EasyLink_Connecting_Activity.
 */
package com.ralneza.jojo.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.ui.customwidget.MyLanucherTitleViewWidget;
import com.brinovel.JoJoStory.R;
import com.umeng.analytics.MobclickAgent;

/**
 *
 * 玩具准备界面
 */
public class EasyLink_toy_Activity extends BaseActivity
{

    private MyLanucherTitleViewWidget titleView;
    private Button v2_btn_question;
    private Button v2_btn_comm;
    private String model;
    private TextView tv_title_1;
    private ImageView v2_easylink_animation_pressbutton;
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_easylink_step_2_jojo);

        model = getIntent().getStringExtra("model");
        // Kept in a field, but the continue button reads the password again from the intent
        // instead.
        password = getIntent().getStringExtra("password");

        initTitleView();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When the shared flag on JojoApplication is set, this screen closes on return instead of
        // redrawing.
        if(JojoApplication.isActivityNeedFinish)
            finish();
        else
        {
            // Paired with onEventEnd in onPause, so each visible stretch of the screen is timed
            // separately.
            MobclickAgent.onEventBegin(this, "Toys_WIFI_TIPS_Staytime");
            // The content is applied 100 ms after every resume, so returning from the help screen
            // redraws it and restarts the animation.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // "smartjojo" gets a frame animation; any other model gets a static picture
                    // and a resized view.
                    if(model != null && model.equals("smartjojo"))
                    {
                        tv_title_1.setText("开机状态下按住玩具返回键直到Wi-Fi灯开始快速闪烁");
                        v2_btn_question.setText("没有看到Wi-Fi灯闪烁?");

                        v2_easylink_animation_pressbutton.setBackgroundResource(R.drawable.animation_pressbutton);
                        AnimationDrawable anim = (AnimationDrawable) v2_easylink_animation_pressbutton.getBackground();
                        anim.start();
                    }
                    else
                    {
                        tv_title_1.setText("开机状态下按住玩具播放/暂停键直到玩具开始快速闪烁");
                        v2_btn_question.setText("没有看到玩具闪烁?");

                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v2_easylink_animation_pressbutton.getLayoutParams();
                        // applyDimension turns dp into pixels for the screen density; at density
                        // 2.0, 391 dp becomes 782 px and 250 dp becomes 500 px.
                        lp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 391, getResources().getDisplayMetrics());
                        lp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, getResources().getDisplayMetrics());
                        lp.gravity = Gravity.CENTER_VERTICAL;

                        v2_easylink_animation_pressbutton.setLayoutParams(lp);

                        v2_easylink_animation_pressbutton.setBackgroundResource(R.drawable.pic_guide_2);
                    }
                }
            }, 100);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onEventEnd(this, "Toys_WIFI_TIPS_Staytime");

        // For other models the background is a static picture, not an AnimationDrawable, so the
        // cast throws; the catch absorbs that case.
        try
        {
            AnimationDrawable anim = (AnimationDrawable) v2_easylink_animation_pressbutton.getBackground();
            anim.stop();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void initView()
    {
        v2_easylink_animation_pressbutton = (ImageView) findViewById(R.id.v2_easylink_animation_pressbutton);

        tv_title_1 = (TextView) findViewById(R.id.tv_title_1);
        v2_btn_question = (Button) findViewById(R.id.v2_btn_question);
        v2_btn_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EasyLink_toy_Activity.this, EasyLink_NoLight_Activity.class);
                // Passes the model on so the help screen picks the matching title and text.
                intent.putExtra("model", model);
                startActivity(intent);
            }
        });

        v2_btn_comm = (Button) findViewById(R.id.v2_btn_comm);
        v2_btn_comm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(EasyLink_toy_Activity.this, "Toys_WIFI_TIPS_count");
                Intent intent = new Intent(EasyLink_toy_Activity.this, EasyLink_Connecting_Activity.class);
                intent.putExtra("model", getIntent().getStringExtra("model"));
                intent.putExtra("password", getIntent().getStringExtra("password"));
                intent.putExtra("ssid", getIntent().getStringExtra("ssid"));
                // ip is read as an int extra and falls back to 0 when it is absent.
                intent.putExtra("ip", getIntent().getIntExtra("ip", 0));
                startActivity(intent);
            }
        });
    }

    private void initTitleView()
    {
        titleView = (MyLanucherTitleViewWidget)findViewById(R.id.v2_family_title);
        titleView.setTitleBackGround(R.drawable.bg_titlebar);
        titleView.setTitleTextColor("#ff333333");
        titleView.SetTitleText("进入连接模式");
        titleView.SetLeftButton(R.drawable.btn_back_story, new MyLanucherTitleViewWidget.OnLeftButtonClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
