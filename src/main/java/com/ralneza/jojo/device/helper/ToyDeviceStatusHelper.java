/*
 * Polls the device every 10 seconds for its status, and also its nickname when it is a
 * SmartJojoDevice, then passes each answer to the registered listeners. startCheckDeviceStatus
 * registers a message listener on the device and polls at once; each poll reschedules itself on
 * the device's handler, and stopChkToyStatus cancels the pending poll and unregisters. A reply
 * with code 200 updates the device's base info before listeners get onSuccess, and any other code
 * sends them onFailure.
 */
package com.ralneza.jojo.device.helper;

import android.os.Handler;

import com.ralneza.jojo.app.util.Log;
import com.ralneza.jojo.device.IDevice;
import com.ralneza.jojo.device.SmartJojoDevice;
import com.ralneza.jojo.device.model.DeviceBaseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取设备的玩法状态、昵称信息
 * 1. 通过Handler每隔10s向设备获取一次
 * 2. 通过DeviceMessageListener监听设备的状态、昵称信息
 * 3. 实现addListener、removeListener、clearListener、getListener方法，使需要接收设备信息的对象得到监听
 *
 **/
public class ToyDeviceStatusHelper {
	private IDevice mJojoDevice;
	private Handler mHandler ;
	private Object obj = new Object();
	
	public ToyDeviceStatusHelper(IDevice jojoDevice){
		mJojoDevice = jojoDevice;
		// Polls run on the device's own handler, so callbacks and reschedules share its thread.
		mHandler = mJojoDevice.getHandler();
	}
	
	/************** 注册监听事件 start **************/
	private List<IDeviceRequestListener<IDevice>> listener_listener = new ArrayList<IDeviceRequestListener<IDevice>>();
	
	public void addListener(IDeviceRequestListener<IDevice> listener){
		listener_listener.add(listener);
	}
	public void removeListener(IDeviceRequestListener<IDevice> listener){
		listener_listener.remove(listener);
	}
	public void clearListener(){
		listener_listener.clear();
	}
	/**
	 * Returns the live list, so changes made by the caller affect who is notified.
	 */
	public List<IDeviceRequestListener<IDevice>> getListener(){
		return listener_listener;
	}
	/************** 注册监听事件 end **************/
	
	private Runnable getDeviceStatusRunnable = new Runnable() {
		@Override
		public void run() {
			getDevStatus();
		}
	};

	private DeviceMessageListenerImp devMsgListener = new DeviceMessageListenerImp() {

		@Override
		public void onGetNickName(int errorCode, String nickName) { 
			super.onGetNickName(errorCode, nickName);
			if(errorCode == 200){
				mJojoDevice.device_base_info.setNickname(nickName);
				for(int i=0; i<listener_listener.size(); i++){
					listener_listener.get(i).onSuccess(mJojoDevice);
				}
			}else{
				for(int i=0; i<listener_listener.size(); i++){
					listener_listener.get(i).onFailure(errorCode);
				}
			}
		}

		@Override
		public void onDeviceStatus(int errorCode, DeviceBaseInfo deviceInfo) {
			super.onDeviceStatus(errorCode, deviceInfo);
			if(errorCode == 200){
				
				// Replaces the whole base info object instead of merging, so values set earlier,
				// such as the nickname from onGetNickName, are replaced too.
				mJojoDevice.device_base_info = deviceInfo;
				for(int i=0; i<listener_listener.size(); i++){
					listener_listener.get(i).onSuccess(mJojoDevice);
				}
			}else{
				for(int i=0; i<listener_listener.size(); i++){
					listener_listener.get(i).onFailure(errorCode);
				}
			}
		}

	};

	public void startCheckDeviceStatus()
	{
		if (mJojoDevice == null)
		{
			return;
		}
		mJojoDevice.addDeviceMessageListener(devMsgListener);
		getDevStatus();
	}

	private void getDevStatus()
	{
		// Removing first keeps at most one poll pending, even when a poll is started while another
		// is already queued.
		mHandler.removeCallbacks(getDeviceStatusRunnable);
		Log.e("PlayStatus", "get play status 1111111");
		mJojoDevice.getDeviceStatus();
		if (mJojoDevice instanceof SmartJojoDevice)
		{
			mJojoDevice.getNickName();
		}
		mHandler.postDelayed(getDeviceStatusRunnable, 10 * 1000);
	}

	public void stopChkToyStatus()
	{
		mHandler.removeCallbacks(getDeviceStatusRunnable);
		mJojoDevice.removeDeviceMessageListener(devMsgListener);
	}

}
