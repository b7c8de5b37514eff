/*
 * Shows the toy settings screen: a title bar whose back button closes the activity, and a
 * container that holds a settings fragment. The fragment is picked by the type of the currently
 * selected device, one for WiFi toys and another for every other device. If no device is selected,
 * the container stays empty.
 */
package com.ralneza.jojo.ui.fragment;

import android.os.Bundle;
import android.view.View;

import com.ralneza.jojo.device.IDevice;
import com.ralneza.jojo.device.JojoDeviceManager;
import com.ralneza.jojo.device.WiFiJojoDevice;
import com.ralneza.jojo.ui.customwidget.MyLanucherTitleViewWidget;
import com.brinovel.JoJoStory.R;

public class ToySettingActivity extends BaseActivity {
    private MyLanucherTitleViewWidget titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.jojotoy_setting_activity);
        initTitleView();
        IDevice mDevice = JojoDeviceManager.getInstance().getCurrentSelectDevice();
        // Adding only on a fresh start avoids a second copy, because after recreation the fragment
        // manager restores the fragment that was already added; commitAllowingStateLoss lets the
        // commit go through even if state has already been saved.
        if (mDevice != null && savedInstanceState == null) {
            if (mDevice instanceof WiFiJojoDevice) {
                getSupportFragmentManager().beginTransaction().add(R.id.container, new ToySettingFragment_WiFi()).commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().beginTransaction().add(R.id.container, new ToySettingFragment_JoJo()).commitAllowingStateLoss();
            }
        }
    }

    private void initTitleView() {
        titleView = (MyLanucherTitleViewWidget) findViewById(R.id.setting_title);
        titleView.setTitleBackGround(R.drawable.bg_titlebar);
        titleView.setTitleTextColor("#ff333333");
        titleView.SetTitleText("玩具设置");
        titleView.SetLeftButton(R.drawable.btn_back_story, new MyLanucherTitleViewWidget.OnLeftButtonClickListener() {

            @Override
            public void onClick(View button) {
                finish();
            }
        });
    }
}
