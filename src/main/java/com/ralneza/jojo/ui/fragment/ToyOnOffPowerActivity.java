/*
 * Screen for the selected toy's scheduled power-off time and idle sleep timeout. Every request
 * shows the loading dialog and calls the current device, and the replies arrive asynchronously in
 * deviceMessageListener, registered in onCreate and removed in onDestroy. Successful writes chain
 * into re-reads. Setting the clock enables it, enabling re-reads the clock, and setting the sleep
 * time re-reads it, so the screen shows values confirmed by the device. hour and minute cache the
 * last time read or sent and are reused when the checkbox is toggled.
 */
package com.ralneza.jojo.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.device.JojoDeviceManager;
import com.ralneza.jojo.device.helper.DeviceMessageListenerImp;
import com.ralneza.jojo.ui.customwidget.MyLanucherTitleViewWidget;
import com.ralneza.jojo.ui.dialog.CheckTimepickerDialog;
import com.ralneza.jojo.ui.dialog.LoadingDialog;
import com.ralneza.jojo.ui.dialog.SimpleTimepickerDialog;
import com.brinovel.JoJoStory.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class ToyOnOffPowerActivity extends BaseActivity implements
		View.OnClickListener {
	private MyLanucherTitleViewWidget titleView;
	private View view_sleep;
	private View view_sp_2;
	private TextView tv_sleep,tv_off_time;
	private CheckBox ck_timing_off;
	
	/**
	 * Last power-off time, filled by onGetPowerClock or setOffPowerClock and sent again by
	 * enablePower.
	 */
	private int hour,minute;
	private LoadingDialog dialog;
	
	private SimpleTimepickerDialog timepickDialog;
	private CheckTimepickerDialog checkTimepickDialog;
	
	boolean ischanged=false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.control_jojo_on_off_set);
		initTitleView();
		initView();
		
		
		// Device replies reach this screen only while this listener is registered. onDestroy
		// removes it from the same current device.
		JojoDeviceManager.getInstance().getCurrentSelectDevice()
				.addDeviceMessageListener(deviceMessageListener);
		
		
		initTimePickDialog();
		initCheckTimePickDialog();
		
		dialog=LoadingDialog.createDialog(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		JojoDeviceManager.getInstance().getCurrentSelectDevice()
				.removeDeviceMessageListener(deviceMessageListener);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Both values are re-read on every resume, so the screen reflects the device after
		// returning from elsewhere.
		getOffPowerClock();
		getCheckTime();
		
	}
	
	private void initTitleView() {
		titleView = (MyLanucherTitleViewWidget) findViewById(R.id.control_setting_tite);
		titleView.setTitleBackGround(R.drawable.bg_titlebar);
		titleView.setTitleTextColor("#ff333333");
		titleView.SetTitleText("定时关机与休眠");
		
		
		titleView.SetLeftButton(R.drawable.btn_back_story,
				new MyLanucherTitleViewWidget.OnLeftButtonClickListener() {
					public void onClick(View button) {
						finish();
					}
				});
	}
	
	private void initView(){
		view_sleep=this.findViewById(R.id.view_sleep);
		tv_sleep=(TextView)findViewById(R.id.tv_sleep);
		view_sleep.setOnClickListener(this);
		
		
		tv_off_time=(TextView) findViewById(R.id.tv_off_time);
		view_sp_2=this.findViewById(R.id.view_sp_2);
		ck_timing_off=(CheckBox)findViewById(R.id.ck_timing_off);
		tv_off_time.setOnClickListener(this);
		ck_timing_off.setOnClickListener(this);
		
		
	}
	
	private void initTimePickDialog() {
		timepickDialog = new SimpleTimepickerDialog(this);
		timepickDialog.setOkListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				timepickDialog.dismiss();
				int hour2 = timepickDialog.getHour();
				int minute2 = timepickDialog.getMinute();
				setOffPowerClock(hour2, minute2);
			}
		});
	}
	
	private void initCheckTimePickDialog() {
		checkTimepickDialog = new CheckTimepickerDialog(this);
		checkTimepickDialog.setOkListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkTimepickDialog.dismiss();
				int minute2 = checkTimepickDialog.getSeclectTime();
				setCheckTime(minute2);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ck_timing_off:
			// The checkbox has already toggled when this runs, so its new state decides whether
			// the cached time is enabled or disabled.
			if(ck_timing_off.isChecked()){
				MobclickAgent.onEvent(this, "toy_SetAutoPowerOff");
				enablePower(true, hour, minute);
			}else{
				enablePower(false,hour,minute);
			}
			break;
			
		case R.id.tv_off_time:
			timepickDialog.show();
			break;
			
		case R.id.view_sleep:
			checkTimepickDialog.show();
			break;
			
		default:
			break;
		}
	}
	
	private DeviceMessageListenerImp deviceMessageListener = new DeviceMessageListenerImp() {
		
		@Override
		public void onSetPowerClock(int errorCode) {
			if(errorCode==200){
				// A confirmed time is then enabled with the cached hour and minute, and
				// onEnablePowerClock then re-reads the clock.
				enablePower(true,hour,minute);
			}else{
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				JojoApplication.getInstance().showToast("设置失败，请稍后再试");
			}
			
		}

		@Override
		public void onGetPowerClock(int errorCode,Map<String,String> data) {
			if(errorCode==200){
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				if(data.containsKey("hour") && data.containsKey("minute")){
					// Shows the two strings joined as received, so "7" and "5" display as "7:5".
					// They are then parsed into the cached fields.
					tv_off_time.setText(data.get("hour")+":"+data.get("minute"));
					hour=Integer.valueOf(data.get("hour"));
					minute=Integer.valueOf(data.get("minute"));
				}
				if(data.containsKey("ctr")){
					// A "ctr" of "1" means the timer is on, so the checkbox is ticked and the time
					// row and its separator are shown. Any other value hides them.
					if(data.get("ctr").equals("1")){
						ck_timing_off.setChecked(true);
						tv_off_time.setVisibility(View.VISIBLE);
						view_sp_2.setVisibility(View.VISIBLE);
					}else{
						ck_timing_off.setChecked(false);
						tv_off_time.setVisibility(View.GONE);
						view_sp_2.setVisibility(View.GONE);
					}
				}
			}else{
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				JojoApplication.getInstance().showToast("获取内容失败，请稍后再试");
			}
		}

		@Override
		public void onGetCheckTime(int errorCode,String data) {
			if(errorCode==200){
				dialog.dismiss();
				int time=Integer.parseInt(data);
				// The device value is divided by 60 to get minutes, with integer division, so 1800
				// shows 30 and 90 shows 1. A result of 0 shows a fixed label instead of a minute
				// count.
				time=time/60;
				if(time==0){
					tv_sleep.setText("永不待机");
				}else{
					tv_sleep.setText(time+"分钟");
				}
			}else{
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				JojoApplication.getInstance().showToast("获取信息失败，请稍后再试");
			}
			
		}

		@Override
		public void onSetCheckTime(int errorCode) {
			if(errorCode==200){
				// A successful write is followed by a read, so the label shows the value the
				// device reports.
				getCheckTime();
			}else{
				dialog.dismiss();
				JojoApplication.getInstance().showToast("设置失败，请稍后再试");
			}
		}

		@Override
		public void onEnablePowerClock(int errorCode) {
			if(errorCode==200){
				getOffPowerClock();
			}else{
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				JojoApplication.getInstance().showToast("设置失败，请稍后再试");
			}
		}
		
		
	};
	
	
	private void enablePower(boolean isenable,int hour,int minute){
		// Maps the boolean to the device's flag: 1 enables the timer, 0 disables it.
		int flag=0;
		
		if(isenable){
			flag=1;
		}else{
			flag=0;
		}
		
		if(!dialog.isShowing()){
			dialog.show();
		}
		JojoDeviceManager.getInstance().getCurrentSelectDevice()
		.enPowerClock(flag, hour, minute);
	}
	
	private void getOffPowerClock(){
		if (!dialog.isShowing()) {
			dialog.show();
		}
		JojoDeviceManager.getInstance().getCurrentSelectDevice()
		.getPowerClock();
	}
	
	private void setOffPowerClock(int hour,int minute){
		if (!dialog.isShowing()) {
			dialog.show();
		}
		// The new time is cached before sending, because onSetPowerClock passes these fields to
		// enablePower on success.
		this.hour=hour;
		this.minute=minute;
		JojoDeviceManager.getInstance().getCurrentSelectDevice()
		.setPowerClock(hour, minute);
	}
	
	private void getCheckTime(){
		dialog.show();
		JojoDeviceManager.getInstance().getCurrentSelectDevice()
				.getCheckTime();
	}
	
	private void setCheckTime(int minute){
		MobclickAgent.onEvent(this, "toy_SuspendTime", minute+"");
		// Analytics logs the picked minutes, then the value is multiplied by 60 for the device, so
		// 30 becomes 1800. This matches the division in onGetCheckTime.
		minute=minute*60;
		dialog.show();
		JojoDeviceManager.getInstance().getCurrentSelectDevice()
				.setCheckTime(minute);
	}
}
