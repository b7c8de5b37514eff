/*
 * Collects Wi-Fi details for toy setup: it shows the phone's current network name, takes a
 * password and, on confirm, passes the model, password, SSID and IP address to
 * EasyLink_toy_Activity. setWifiInfo refreshes wifiname and mLocalIP, updates the label and shows
 * or hides the 5GHz warning. It runs from the Wi-Fi state receiver, from onResume and just before
 * the confirm check. When the system reports an unknown SSID it retries once a second through the
 * handler until a name is read. onResume also checks signal strength once. The receiver is
 * registered in onCreate and, with any pending retry, cleared in onDestroy.
 */
package com.ralneza.jojo.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.util.Log;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.ui.customwidget.MyLanucherTitleViewWidget;
import com.ralneza.jojo.ui.dialog.FamilySettingDialog;
import com.brinovel.JoJoStory.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Iterator;
import java.util.List;

public class EasyLink_Input_Activity extends BaseActivity {

	private Button v2_btn_other_wifi;
	private Button v2_btn_comm;
	private EditText  v2_et_wifi_password; // 密码
	private TextView  v2_tv_wifi_name; // Wi-Fi名称
	private MyLanucherTitleViewWidget titleView; // 标题控件

	/**
	 * Zero means no IP address was read, and it blocks the confirm step.
	 */
	private int mLocalIP = 0;
	private String wifiname;

	private FamilySettingDialog dialog;
    FamilySettingDialog dialog_5g;
    FamilySettingDialog dialog_rssi;

	/**
	 * Carries the one-second SSID retry, so its callbacks must be cleared in onDestroy.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_easylink_step_1_input);

		initTitleView();
		initView();
        initDialog();

        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

        // Registered here and unregistered in onDestroy; the two must stay paired or the receiver
        // leaks or the unregister throws.
        registerReceiver(netWorkReceive, intentfilter);
	}

	private BroadcastReceiver netWorkReceive = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)){
                setWifiInfo();
            }
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
        // Drops a pending SSID retry so setWifiInfo cannot touch views after destroy.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(netWorkReceive);
	}

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onEventBegin(this, "Toys_WIFI_Staytime");
        // Clears the shared flag that EasyLink_Failed_detail_Activity sets to true before
        // finishing.
        JojoApplication.isActivityNeedFinish = false;
        setWifiInfo();
        checkWiFiRSSI();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onEventEnd(this, "Toys_WIFI_Staytime");
    }

    private void initView() {
		v2_tv_wifi_name = (TextView) findViewById(R.id.v2_tv_wifi_name);
		v2_et_wifi_password = (EditText) findViewById(R.id.v2_et_wifi_password);
		// 更换Wi-Fi 按钮，用户未连接Wi-Fi时的情况
		v2_btn_other_wifi = (Button) findViewById(R.id.v2_btn_other_wifi);
		v2_btn_other_wifi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.show();
			}
		});
		// 确定按钮 发给步骤2
		v2_btn_comm = (Button) findViewById(R.id.v2_btn_comm);
		v2_btn_comm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

                MobclickAgent.onEvent(EasyLink_Input_Activity.this, "Toys_WIFI_count");

                // Re-reads the connection first so the check below never uses stale values.
                setWifiInfo();
                // Needs both a name and a nonzero IP; for example, with Wi-Fi off wifiname is null
                // and the toast is shown instead.
                if (!Utils.isEmpty(wifiname) && mLocalIP != 0) {
                    Intent intent = new Intent(EasyLink_Input_Activity.this, EasyLink_toy_Activity.class);
                    // The model is passed on unchanged from this page's own intent; the password
                    // is trimmed of surrounding spaces.
                    intent.putExtra("model", getIntent().getStringExtra("model"));
                    intent.putExtra("password", v2_et_wifi_password.getText().toString().trim());

                    intent.putExtra("ssid", wifiname);
                    intent.putExtra("ip", mLocalIP);

                    startActivity(intent);
                } else {
                    JojoApplication.getInstance().showToast("获取网络信息失败，请确认手机已连接上Wi-Fi");
                }
			}
		});

	}

	private void initTitleView() {
		titleView = (MyLanucherTitleViewWidget) findViewById(R.id.v2_family_title);
		titleView.setTitleBackGround(R.drawable.bg_titlebar);
		titleView.setTitleTextColor("#ff333333");
		titleView.SetTitleText("Wi-Fi信息");
		titleView.SetLeftButton(R.drawable.btn_back_story, new MyLanucherTitleViewWidget.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				finish();
			}
		});
	}
	
	private void initDialog(){
		// Single-button dialog whose OK opens the system Wi-Fi settings.
		dialog = new FamilySettingDialog(this,"请前往系统设置更改您当前连接的Wi-Fi网络",null);
		dialog.setOkBtn("知道了", Color.parseColor("#ffffffff"), R.drawable.v2_diag_btn_yes, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				startActivity(intent);
			}
		});

        // Shown and dismissed by setWifiInfo based on the connected network's frequency.
        dialog_5g = new FamilySettingDialog(this,"您手机连接的Wi-Fi网络可能为5GHz网络，请切换至2.4GHz网络",null);
        dialog_5g.setCancelBtn("取消", Color.parseColor("#ff999999"), R.drawable.v2_diag_btn_cancel, null);
        dialog_5g.setOkBtn("切换网络", Color.parseColor("#ffffffff"), R.drawable.v2_diag_btn_yes, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
            }
        });

        dialog_rssi = new FamilySettingDialog(this,"wifi信号不太好，请靠近无线路由器再试试吧",null);
        // A null listener here means OK only closes the dialog.
        dialog_rssi.setOkBtn("知道了", Color.parseColor("#ffffffff"), R.drawable.v2_diag_btn_yes, null);
		
	}
	
	private void setWifiInfo(){
		
		WifiManager mWifiMng = (WifiManager) getSystemService(WIFI_SERVICE);
		WifiInfo wifiInfo = mWifiMng.getConnectionInfo();

		// The connection info is read before this check and still supplies the IP address when
		// Wi-Fi is off.
		if(mWifiMng.getWifiState() == WifiManager.WIFI_STATE_ENABLED){ // WIFI_STATE_ENABLED = 3
			wifiname = wifiInfo.getSSID();
			// The placeholder name is treated as not connected; existing callbacks are removed
			// first so at most one retry is pending, and the retry runs only if no name has been
			// read meanwhile.
			if(wifiname.contains("<unknown ssid>")) {
				wifiname = null;
				// try again then
				handler.removeCallbacksAndMessages(null);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(wifiname == null) {
							setWifiInfo();
						}
					}
				}, 1000);
			}
		}else{
			wifiname = null;
		}
		// Read whatever the Wi-Fi state, so the confirm check depends on it as well as on the
		// name.
		mLocalIP = wifiInfo.getIpAddress();
		
		if(wifiname != null){
			// 得到初始的SSID内容形式为："SSID"
			wifiname = wifiname.replace("\"", "");
			v2_tv_wifi_name.setText(wifiname);
		}else{
			v2_tv_wifi_name.setText("手机没有连接Wi-Fi");
		}

        // 频率不低于5000MHz视为5GHz网络
        if(getCurrentChannel(this) >= 5000){
            // The isShowing check keeps repeated calls from showing the dialog again while it is
            // already open.
            if(!dialog_5g.isShowing()) dialog_5g.show();
        }else{
            dialog_5g.dismiss();
        }
	}

    private void checkWiFiRSSI(){
        WifiManager mWifiMng = (WifiManager) getSystemService(WIFI_SERVICE);
        if(mWifiMng.getWifiState() == WifiManager.WIFI_STATE_ENABLED){ // WIFI_STATE_ENABLED = 3
            WifiInfo wifiInfo = mWifiMng.getConnectionInfo();
            int level = wifiInfo.getRssi();
            Log.i("rssi", "wifi信号强度：" + level);

            // RSSI is in dBm; -90 is below -85 and shows the dialog, while -70 does not.
            if(level < -85 && dialog_rssi != null) dialog_rssi.show();
        }
    }
	
	 /**
	  * Returns the frequency in MHz of the scan result matching the current connection, or -1 when
	  * there are no scan results or nothing matches.
	  */
	 public static int getCurrentChannel(Context context) {

		 int channel = -1;
		 
	        WifiManager wifiManager = (WifiManager) context
	                .getSystemService(Context.WIFI_SERVICE);
	        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
	        // 获取scanResults
	        List<ScanResult> scanResults = wifiManager.getScanResults();
	        // 没有scanResults就直接退出
	        if (scanResults == null) {
	            return channel;
	        }
	        // 对scanResults只进行一轮遍历
	        Iterator<ScanResult> sNIterator = scanResults.iterator();
	        ScanResult sInfo;
	        while (sNIterator.hasNext()){
	            // A match needs the same BSSID and the same SSID ignoring case, with getSSID's
	            // first and last characters (the quotes) dropped, so a stored "Home" with quotes
	            // compares as Home.
	            sInfo = sNIterator.next();
	            // 对当前的wifi热点进行比对
	            if (sInfo.BSSID.equalsIgnoreCase(wifiInfo.getBSSID())
	                    && sInfo.SSID.equalsIgnoreCase(wifiInfo.getSSID().substring(1, wifiInfo.getSSID().length()-1))) {
	                // 去除wifiInfo.getSSID()两边的双引号后再比对
	                channel = sInfo.frequency;
	                // Stops at the first match, so only one access point's frequency is returned.
	                break;
	            }
	        }
	        return channel;
	    }

}
