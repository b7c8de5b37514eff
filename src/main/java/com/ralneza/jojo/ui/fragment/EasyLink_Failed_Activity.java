/*
 * Timeout screen with four text options. Each option opens EasyLink_Failed_detail_Activity with
 * its own "flag" extra: "success", "connecting", "failed" or "sleep". The Back key is ignored, so
 * the user leaves through the title bar or a detail screen, or when the global finish flag is set
 * on resume.
 */
package com.ralneza.jojo.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.ui.customwidget.MyLanucherTitleViewWidget;
import com.brinovel.JoJoStory.R;

public class EasyLink_Failed_Activity extends BaseActivity implements View.OnClickListener {


    private MyLanucherTitleViewWidget titleView;
    private TextView tv_toy_success;
    private TextView tv_toy_connecting;
    private TextView tv_toy_failed;
    private TextView tv_toy_sleep;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_easylink_step_4_fail);
        initTitleView();
        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A global flag set elsewhere in the app closes this screen whenever it comes back to the
        // front.
        if (JojoApplication.isActivityNeedFinish) {
            finish();
        }
    }
    private void initView() {
        tv_toy_success = (TextView) findViewById(R.id.tv_toy_success);
        tv_toy_connecting = (TextView) findViewById(R.id.tv_toy_connecting);
        tv_toy_failed = (TextView) findViewById(R.id.tv_toy_failed);
        tv_toy_sleep = (TextView) findViewById(R.id.tv_toy_sleep);
        tv_toy_success.setOnClickListener(this);
        tv_toy_connecting.setOnClickListener(this);
        tv_toy_failed.setOnClickListener(this);
        tv_toy_sleep.setOnClickListener(this);
    }

    private void initTitleView() {
        titleView = (MyLanucherTitleViewWidget)findViewById(R.id.v2_family_title);
        titleView.setTitleBackGround(R.drawable.bg_titlebar);
        titleView.setTitleTextColor("#ff333333");
        titleView.SetTitleText("连接超时");
    }

    /**
     * The empty override swallows the Back key. Opening a detail screen does not finish this one,
     * so it stays underneath.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Maps each option's view ID to one flag value. An unknown ID does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_toy_success:
                Intent intent_success = new Intent(EasyLink_Failed_Activity.this, EasyLink_Failed_detail_Activity.class);
                intent_success.putExtra("flag", "success");
                startActivity(intent_success);
                break;
            case R.id.tv_toy_connecting:
                Intent intent_connecting = new Intent(EasyLink_Failed_Activity.this, EasyLink_Failed_detail_Activity.class);
                intent_connecting.putExtra("flag", "connecting");
                startActivity(intent_connecting);
                break;
            case R.id.tv_toy_failed:
                Intent intent_failed = new Intent(EasyLink_Failed_Activity.this, EasyLink_Failed_detail_Activity.class);
                intent_failed.putExtra("flag", "failed");
                startActivity(intent_failed);
                break;
            case R.id.tv_toy_sleep:
                Intent intent_sleep = new Intent(EasyLink_Failed_Activity.this, EasyLink_Failed_detail_Activity.class);
                intent_sleep.putExtra("flag", "sleep");
                startActivity(intent_sleep);
                break;

            default:
                break;
        }
    }


}
