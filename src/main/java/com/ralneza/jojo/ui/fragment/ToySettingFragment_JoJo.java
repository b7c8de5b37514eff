/*
 * Settings screen for one kind of toy. It adds four rows, and each row opens its own activity. It
 * also listens for device status checks so that the lock row can be refreshed. The status listener
 * is added in showData and removed in onPause. Both result callbacks reload the toy info only
 * while the fragment is still attached.
 */
package com.ralneza.jojo.ui.fragment;

import android.content.Intent;
import android.view.View;

import com.ralneza.jojo.device.IDevice;
import com.ralneza.jojo.device.helper.IDeviceRequestListener;
import com.brinovel.JoJoStory.R;

public class ToySettingFragment_JoJo extends ToySettingFragment implements
		View.OnClickListener,IDeviceRequestListener<IDevice>{
	
	private View view_record;
	private View view_ap;
	private View view_power;
	private View view_mode;
	@Override
	protected int getLayoutID() {
		return R.layout.jojotoy_setting_jojo;
	}
	@Override
	protected void initView(View view) {
		super.initView(view);
		view_record = view.findViewById(R.id.view_record);
		view_ap = view.findViewById(R.id.view_ap);
		view_power  = view.findViewById(R.id.view_power);
		view_mode = view.findViewById(R.id.view_mode);
		view_record.setOnClickListener(this);
		view_ap.setOnClickListener(this);
		view_power.setOnClickListener(this);
		view_mode.setOnClickListener(this);
	}
	
	@Override
	protected void showData() {
		super.showData();
		// Registers this fragment for status check results, which arrive in onSuccess and
		// onFailure below.
		mDevice.addCheckDeviceStatusListener(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Unregistering here stops status results from reaching this fragment while it is paused.
		mDevice.removeCheckDeviceStatusListener(this);
	}
	
	@Override
	public void onClick(View v) {
		Intent intent_rec;
		Intent intent_info;
		Intent intent_on_off ;
		 Intent intent_mode;
		 
		switch (v.getId()) {
		case R.id.view_record:
			intent_rec = new Intent(getActivity(),
					ToyRecordListActicity.class);
			startActivity(intent_rec);
			break;
		case R.id.view_ap:
			intent_info = new Intent(getActivity(),
					ToyWiFiAPSettingActivity.class);
			startActivity(intent_info);
			break;
		case R.id.view_power:
			intent_on_off = new Intent(getActivity(),
					ToyOnOffPowerActivity.class);
			startActivity(intent_on_off);
			break;
		case R.id.view_mode:
			intent_mode = new Intent(getActivity(),
					ToyPowerMode_WiFiShut_SettingActivity.class );
			startActivity(intent_mode);
			break;
		// Ids not handled here fall back to the parent class's click handling.
		default:
			super.onClick(v);
			break;
		}
	}
	
	@Override
	protected String getLockedTips(){
		// Hint for a locked toy: a set sequence of volume-key presses on the toy unlocks it by
		// hand.
		return "在玩具上连续按音量键:减加减加减减加\n可以手动解锁";
	}
	
	@Override
	public void onUserDeviceChanged() {
		
	}
	
	@Override
	public void onFailure(int errorcode) {
		// Results can arrive after the fragment has been detached, so views and resources are
		// touched only while isAdded is true.
		if(isAdded()){
			getToyInfo();
		}
	}
	
	@Override
	public void onSuccess(IDevice data) {
		if(isAdded()){
			getToyInfo();
			// A lock status of exactly 1 shows the lock as on, in green with the locked icon; any
			// other value, 0 included, shows it as off.
			if(data.device_base_info.getLockStatus() == 1){
				tv_lock.setText("开");
				tv_lock.setTextColor(getResources().getColor(R.color.green));
				img_lock.setImageResource(R.drawable.ico_toy_lock);
			}else{
				tv_lock.setText("关");
				tv_lock.setTextColor(getResources().getColor(R.color.common_content_secondary_color));
				img_lock.setImageResource(R.drawable.ico_toy_unlock);
			}
		}
	}
}
