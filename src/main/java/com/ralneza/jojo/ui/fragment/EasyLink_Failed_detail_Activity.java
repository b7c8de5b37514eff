/*
 * Shows the result page of a quick Wi-Fi setup attempt, choosing its title, texts, colors and
 * which extra image and alternate-setup section appear from a "flag" string extra. onCreate stores
 * the flag before building the title bar and body, and the same field later decides whether
 * leaving by back is allowed and what the main button does. For "jojoos" there is no back button
 * and the system back key is ignored, so the page can only be left through its buttons. The main
 * button either opens MainToyControlActivity on success or records an analytics event, sets the
 * shared JojoApplication.isActivityNeedFinish flag and finishes; the other button opens
 * SettingJojoStep2_1Activity.
 */
package com.ralneza.jojo.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.ui.customwidget.MyLanucherTitleViewWidget;
import com.brinovel.JoJoStory.R;
import com.umeng.analytics.MobclickAgent;

public class EasyLink_Failed_detail_Activity extends BaseActivity implements View.OnClickListener {

	private MyLanucherTitleViewWidget titleView;
	private TextView tv_detail_title;
	private TextView tv_detail_info;
	private ImageView img_detial;
	private View view_traditional;
	private Button v2_btn_traditional;
	private Button v2_btn_comm;

	/**
	 * Defaults to "success" when no usable extra arrives; a flag matching none of the five handled
	 * values leaves the layout's own texts and visibility untouched, yet onClick still treats it
	 * as a non-success case.
	 */
	private String flag = "success";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.v2_easylink_step_4_timeout_success);

        // Only a non-null, non-empty extra replaces the default, so an empty string still yields
        // the success page.
        if(getIntent().getStringExtra("flag") != null && !getIntent().getStringExtra("flag").equals(""))
            flag = getIntent().getStringExtra("flag");

		// The flag must be assigned before these calls, since both the title bar and the body read
		// it.
		initTitleView();
		initView(flag);
	}

	
	private void initTitleView() {
		titleView = (MyLanucherTitleViewWidget) findViewById(R.id.v2_family_title);
		titleView.setTitleBackGround(R.drawable.bg_titlebar);
		titleView.setTitleTextColor("#ff333333");
		titleView.SetTitleText("连接超时");

        // The back button is added for every flag except "jojoos", matching the back-key rule in
        // onBackPressed.
        if(!flag.equals("jojoos")){
            titleView.SetLeftButton(R.drawable.btn_back_story, new MyLanucherTitleViewWidget.OnLeftButtonClickListener() {
                @Override
                public void onClick(View button) {
                    finish();
                }
            });
        }
	}

	
	private void initView(String flag){
		tv_detail_title = (TextView) findViewById(R.id.tv_detail_title);
		tv_detail_info = (TextView) findViewById(R.id.tv_detail_info);
		
		img_detial = (ImageView) findViewById(R.id.img_detial);
		view_traditional = findViewById(R.id.view_traditional);
		
		v2_btn_comm = (Button) findViewById(R.id.v2_btn_comm);
		v2_btn_comm.setOnClickListener(this);
		v2_btn_traditional = (Button) findViewById(R.id.v2_btn_traditional);
		v2_btn_traditional.setOnClickListener(this);

		// Each branch sets the same five things: image visibility, alternate-setup section
		// visibility, main button text, title color and the two texts.
		if(flag.equals("success")){
			img_detial.setVisibility(View.GONE);
			view_traditional.setVisibility(View.GONE);
			v2_btn_comm.setText("开始使用");

			tv_detail_title.setTextColor(Color.parseColor("#FF1DCBEA"));
			tv_detail_title.setText("叫叫已经成功连接到互联网，可以开始使用了");

			tv_detail_info.setText(
					"连接超时可能是由于网络不稳定或网络限制；\n"+
							"若使用时存在问题建议检查您的Wi-Fi网络；\n"+
					"请务必确认开启无线路由器的UPNP功能。"
			);
		}else if(flag.equals("connecting")){
            // "connecting" and "failed" differ only in title color and title text; both show the
            // alternate-setup section so the user can switch to it.
            img_detial.setVisibility(View.GONE);
            view_traditional.setVisibility(View.VISIBLE);
            v2_btn_comm.setText("返回重试");

            tv_detail_title.setTextColor(Color.parseColor("#FF1DCBEA"));
            tv_detail_title.setText("请点按玩具返回键使玩具Wi-Fi等停止闪烁。\n再次尝试前，您可能需要：");
            tv_detail_info.setText(
                    "1.检查您的无线网络密码是否正确；\n"+
                            "2.将叫叫放置到Wi-Fi信号更好的地方；\n"+
                            "3.确认您要连接的是2.4GHz的无线网络；"
            );
        }else if(flag.equals("failed")){
            img_detial.setVisibility(View.GONE);
            view_traditional.setVisibility(View.VISIBLE);
            v2_btn_comm.setText("返回重试");

            tv_detail_title.setTextColor(Color.parseColor("#FFF95179"));
            tv_detail_title.setText("连接失败，玩具已退出快速连接模式。\n再次尝试前，您可能需要：");
            tv_detail_info.setText(
                    "1.检查您的无线网络密码是否正确；\n"+
                            "2.将叫叫放置到Wi-Fi信号更好的地方；\n"+
                            "3.确认您要连接的是2.4GHz的无线网络；"
            );
		}else if(flag.equals("sleep")){
            // "sleep" is the only state that shows the image and hides the alternate-setup
            // section.
            img_detial.setVisibility(View.VISIBLE);
            view_traditional.setVisibility(View.GONE);
            v2_btn_comm.setText("返回重试");

            tv_detail_title.setTextColor(Color.parseColor("#FFF95179"));
            tv_detail_title.setText("玩具尚未开机或已进入休眠，\n请按动玩具播放键，\n待重启完毕后返回重试。");
            tv_detail_info.setText("为确保玩具电量充足，建议给玩具充电。");
        }else if(flag.equals("jojoos")){
            img_detial.setVisibility(View.GONE);
            view_traditional.setVisibility(View.GONE);
            v2_btn_comm.setText("返回重试");

            tv_detail_title.setTextColor(Color.parseColor("#FFF95179"));
            tv_detail_title.setText("尝试连接失败，请检查下列原因并重试。");
            tv_detail_info.setText(
                    "1、检查家庭Wi-Fi信号是否稳定，到信号更好的位置重试；\n"+
                            "2、故事音箱不支持5G无线网络，请确认您连接的无线网络模式为2.4G；\n"+
                            "3、请确认玩具是否开机，并已经进入联网模式；\n"+
                            "4、请确认手机已连上Wi-Fi，并能上网；\n"+
                            "5、请确保输入Wi-Fi密码正确；\n"+
                            "6、确认无线路由器已关闭黑白名单(MAC地址过滤）功能；\n"+
                            "7、不推荐路由器使用中文名称，以及隐藏无线路由器名称；\n"+
                            "8、尝试用其他手机重新配网；\n"+
                            "9、尝试重启路由器或者用其他路由器配网。\n"+
                            "若多次尝试后仍无法连接，请致电4000-123-456。"
            );
        }
	}

    @Override
    public void onBackPressed() {
        // With "jojoos" the back key does nothing, so this page stays until a button is used.
        if(!flag.equals("jojoos")){
            super.onBackPressed();
        }
    }

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.v2_btn_traditional:
			Intent intent = new Intent(EasyLink_Failed_detail_Activity.this,SettingJojoStep2_1Activity.class);
			startActivity(intent);
			break;
		case R.id.v2_btn_comm:
            // On success the control screen opens on top, and this page is not finished.
            if(flag.equals("success")){
                Intent intent_main = new Intent(EasyLink_Failed_detail_Activity.this,MainToyControlActivity.class);
                startActivity(intent_main);
            }else{
                MobclickAgent.onEvent(EasyLink_Failed_detail_Activity.this, "Toys_WIFI_Timout");
                // Sets the shared flag before finishing; EasyLink_Input_Activity resets it to
                // false in its onResume.
                JojoApplication.isActivityNeedFinish = true;
                finish();
            }
			break;
		default:
			break;
		}
	}
	
	
	
}
