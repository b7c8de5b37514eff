/*
 * Lets the user pick which kind of device to connect. The two device options open
 * EasyLink_Input_Activity with a "model" extra of "jojoos" or "smartjojo". The bluetooth and help
 * views both open JojoHelpActivity without extras, and only the first option logs an analytics
 * event.
 */
package com.ralneza.jojo.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralneza.jojo.ui.customwidget.MyLanucherTitleViewWidget;
import com.brinovel.JoJoStory.R;
import com.umeng.analytics.MobclickAgent;

public class EasyLinkSelectDeviceModeActivity extends BaseActivity {
    private MyLanucherTitleViewWidget titleView;
    private View view_jojoosdevice;
    private View view_smartjojo;
    private View view_bluetooth;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.connect_select_device);
        initTitleView();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Sets up the title bar; its left button closes this activity and returns to the previous
     * screen.
     */
    private void initTitleView() {
        titleView = (MyLanucherTitleViewWidget) findViewById(R.id.title);
        titleView.setTitleBackGround(R.drawable.bg_titlebar);
        titleView.setTitleTextColor("#ff333333");
        titleView.SetTitleText("连接向导");
        titleView.SetLeftButton(R.drawable.btn_back_story, new MyLanucherTitleViewWidget.OnLeftButtonClickListener() {
            @Override
            public void onClick(View button) {
                finish();
            }
        });
    }

    private void initView() {
        view_jojoosdevice = findViewById(R.id.view_jojoosdevice);
        view_smartjojo = findViewById(R.id.view_smartjojo);
        view_bluetooth = findViewById(R.id.view_bluetooth);
        view_jojoosdevice.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                MobclickAgent.onEvent(EasyLinkSelectDeviceModeActivity.this, "Toys_Sltoy");
                Intent intent = new Intent(EasyLinkSelectDeviceModeActivity.this, EasyLink_Input_Activity.class);
                // The "model" extra is the only thing that tells the input screen which option was
                // picked.
                intent.putExtra("model", "jojoos");
                startActivity(intent);
            }
        });
        view_smartjojo.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent(EasyLinkSelectDeviceModeActivity.this, EasyLink_Input_Activity.class);
                intent.putExtra("model", "smartjojo");
                startActivity(intent);
            }
        });
        view_bluetooth.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The bluetooth option does not start a connection flow; it opens the same help
                // screen as view_help.
                Intent intent = new Intent(EasyLinkSelectDeviceModeActivity.this, JojoHelpActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.view_help).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent(EasyLinkSelectDeviceModeActivity.this, JojoHelpActivity.class);
                startActivity(intent);
            }
        });
    }
}
