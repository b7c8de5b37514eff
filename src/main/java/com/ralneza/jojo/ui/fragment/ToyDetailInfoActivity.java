/*
 * Shows hardware details of the currently selected device: storage, model, battery, id, firmware,
 * WiFi state, IP, MAC and RAM, all read from its DeviceBaseInfo. onCreate sets up the title bar
 * and binds the views once. getToyInfo refills the text on every onResume, so the screen shows the
 * device info as it stands each time it becomes visible.
 */
package com.ralneza.jojo.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.device.JojoDeviceManager;
import com.ralneza.jojo.device.WiFiJojoDevice;
import com.ralneza.jojo.device.model.DeviceBaseInfo;
import com.ralneza.jojo.ui.customwidget.MyLanucherTitleViewWidget;
import com.brinovel.JoJoStory.R;

public class ToyDetailInfoActivity extends BaseActivity{
	private MyLanucherTitleViewWidget titleView;
	/**
	 * The view_* rows are looked up, but only view_ram ever changes visibility.
	 */
	private View view_model,view_storage,view_battery,view_uuid,view_version,view_wifi_status,view_ip,view_mac,view_ram;
	private TextView tv_model,tv_storage,tv_battery,tv_uuid,tv_version,tv_wifi_status,tv_ip,tv_mac,tv_ram;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.control_seting_toyinfo_normal);
		initTitleView();
		initView();
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		getToyInfo();
	}
	private void initTitleView() {
		this.titleView = (MyLanucherTitleViewWidget)findViewById(R.id.control_setting_tite);
		this.titleView.setTitleBackGround(R.drawable.bg_titlebar);
		this.titleView.setTitleTextColor("#ff333333");
		this.titleView.SetTitleText("玩具详细信息");
		this.titleView.SetLeftButton(R.drawable.btn_back_story, new MyLanucherTitleViewWidget.OnLeftButtonClickListener() {
			
			@Override
			public void onClick(View button) {
				finish();
			}
		});
	}
	private void initView(){
		view_model = findViewById(R.id.view_model);
		view_storage = findViewById(R.id.view_storage);
		view_battery = findViewById(R.id.view_battery);
		view_uuid = findViewById(R.id.view_uuid);
		view_version = findViewById(R.id.view_version);
		view_ram = findViewById(R.id.view_ram);
		tv_model = (TextView)findViewById(R.id.tv_model);
		tv_storage = (TextView)findViewById(R.id.tv_storage);
		tv_battery = (TextView)findViewById(R.id.tv_battery);
		tv_uuid = (TextView)findViewById(R.id.tv_uuid);
		tv_version = (TextView)findViewById(R.id.tv_version);
		view_wifi_status = findViewById(R.id.view_wifi_status);
		view_ip = findViewById(R.id.view_ip);
		view_mac = findViewById(R.id.view_mac);
		tv_wifi_status = (TextView)findViewById(R.id.tv_wifi_status);
		tv_ip = (TextView)findViewById(R.id.tv_ip);
		tv_mac = (TextView)findViewById(R.id.tv_mac);
		tv_ram = (TextView)findViewById(R.id.tv_ram);
	}
	
	/**
	 * One try wraps every step. A missing selected device throws, and the fields are left as they were.
	 * A non-numeric size string skips only the storage row.
	 */
	private void getToyInfo(){
		try {
			DeviceBaseInfo deviceBaseInfo = JojoDeviceManager.getInstance().getCurrentSelectDevice().device_base_info;
			if (deviceBaseInfo.getFreesize()!=null&&deviceBaseInfo.getStoragesize()!=null){
				try {
				// Both sizes arrive as strings and are parsed here; a parse failure jumps to the
				// inner catch and leaves tv_storage unchanged.
				int freesize = Integer.valueOf(deviceBaseInfo.getFreesize());
				int storagesize =Integer.valueOf(deviceBaseInfo.getStoragesize());
				// A value of -1 is shown as 0; free -1 with storage 1000 gives used 1000 of 1000.
				if (freesize == -1){
					freesize =0;
				}
				if (storagesize == -1){
					storagesize =0;
				}
				// WiFi devices add the system partition sizes to both totals and use
				// kbToString_1000. Example: free 200 + 100 = 300, storage 1000 + 500 = 1500, used
				// 1200. Other devices use their raw sizes with kbToString.
				if (JojoDeviceManager.getInstance().getCurrentSelectDevice() instanceof WiFiJojoDevice) {
					freesize += deviceBaseInfo.getSys_freesize();
					storagesize += deviceBaseInfo.getSys_storagesize();
					int usedsize =storagesize-freesize ;
					tv_storage.setText(Utils.kbToString_1000(usedsize)+"/"+Utils.kbToString_1000(storagesize));
				}else {
					int usedsize =storagesize-freesize ;
					tv_storage.setText(Utils.kbToString(usedsize)+"/"+Utils.kbToString(storagesize));
				}
				} catch (NumberFormatException e){
					e.printStackTrace();
				}
			}
			// When RAM is above 32 and the hardware string equals "SJ-TW1", the label "SJ-TW2" is
			// shown; otherwise the hardware string is shown as is.
			if (deviceBaseInfo.getRam()>32 && deviceBaseInfo.getHardware()!=null && deviceBaseInfo.getHardware().equals("SJ-TW1") ){
				tv_model.setText("SJ-TW2");
			}else {
				tv_model.setText(deviceBaseInfo.getHardware());
			}
			tv_battery.setText(deviceBaseInfo.getBattery()+"%");
			tv_uuid.setText(deviceBaseInfo.getUuid());
			tv_version.setText(deviceBaseInfo.getFirmware());
			// A non-empty ESSID shows the connected text with the network name in quotes; a null
			// or empty one shows the not-connected text.
			if (deviceBaseInfo.getEssid() != null &&  !deviceBaseInfo.getEssid().equals("")){
				tv_wifi_status.setText("已连接上”"+deviceBaseInfo.getEssid()+"”");
			}else {
				tv_wifi_status.setText("没有连接");
			}
			tv_ip.setText(deviceBaseInfo.getIp());
			tv_mac.setText(deviceBaseInfo.getMAC());
			// The RAM row appears only for WiFi devices and is hidden for every other device type.
			if (JojoDeviceManager.getInstance().getCurrentSelectDevice() instanceof WiFiJojoDevice) {
				view_ram.setVisibility(View.VISIBLE);
				tv_ram.setText(deviceBaseInfo.getRam()+"MB");
			}else {
				view_ram.setVisibility(View.GONE);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
