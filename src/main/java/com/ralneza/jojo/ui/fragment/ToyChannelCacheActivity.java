/*
 * Reads and sets how many items a toy keeps in its channel cache, shown on a seek bar offset by
 * 15. onCreate takes the selected device only if it is a WiFiJojoDevice, builds the views, then
 * queries the current count; the save button sends seek bar progress plus 15. Each request
 * registers a one-shot listener, shows a loading dialog and posts a 15-second timeout that removes
 * the listener and closes the dialog. onDestroy drops pending timeouts and unregisters both
 * listeners.
 */
package com.ralneza.jojo.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.device.JojoDeviceManager;
import com.ralneza.jojo.device.WiFiJojoDevice;
import com.ralneza.jojo.device.helper.DeviceMessageListenerImp;
import com.ralneza.jojo.ui.customwidget.MyLanucherTitleViewWidget;
import com.ralneza.jojo.ui.customwidget.MyLanucherTitleViewWidget.OnLeftButtonClickListener;
import com.ralneza.jojo.ui.dialog.LoadingDialog;
import com.brinovel.JoJoStory.R;

public class ToyChannelCacheActivity extends BaseActivity implements OnClickListener {
	
	/**
	 * Null when the selected device is not a WiFiJojoDevice; both requests then only show a toast.
	 */
	private WiFiJojoDevice device;
	private TextView tv_count;
	private SeekBar seekbar;
	private Button btn_save;
	/**
	 * Runs the 15-second request timeouts on the UI thread.
	 */
	private Handler mHandler=new Handler();
	/**
	 * Kept so onDestroy can unregister listeners whose reply never arrived.
	 */
	private DeviceMessageListenerImp getListener;
	private DeviceMessageListenerImp setListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jojotoy_channel_cache_activity);
		if(JojoDeviceManager.getInstance().getCurrentSelectDevice() instanceof WiFiJojoDevice){
			device=(WiFiJojoDevice) JojoDeviceManager.getInstance().getCurrentSelectDevice();
		}
		
		initTitleView();
		
		initView();
		getChannelCacheCount();
	}

	@Override
	protected void onDestroy() {
		// Removes pending timeouts so they cannot touch the device or dialog after the activity is
		// gone.
		mHandler.removeCallbacksAndMessages(null);
		if(device!=null){
			if(getListener!=null){
				device.removeDeviceMessageListener(getListener);
			}
			if(setListener!=null){
				device.removeDeviceMessageListener(setListener);
			}
		}
		super.onDestroy();
	}

	private void initTitleView(){
		MyLanucherTitleViewWidget jojo_list_title = (MyLanucherTitleViewWidget) findViewById(R.id.title);
		jojo_list_title.setTitleBackGround(R.drawable.bg_titlebar);
		jojo_list_title.setTitleTextColor("#ff333333");
		jojo_list_title.SetTitleText("频道缓存大小设置");
		jojo_list_title.SetLeftButton(R.drawable.btn_back_story,
				new OnLeftButtonClickListener() {

					@Override
					public void onClick(View button) {
						finish();
					}
				});
	}
	
	private void initView(){
		tv_count=(TextView) findViewById(R.id.tv_count);
		seekbar=(SeekBar) findViewById(R.id.seekbar);
		btn_save=(Button) findViewById(R.id.btn_save);
		btn_save.setOnClickListener(this);
		seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Progress is an offset from 15, e.g. progress 5 shows "20首内容".
				tv_count.setText(progress+15+"首内容");
				
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			setChannelCacheCount();
			break;

		default:
			break;
		}
	}
	
	private void getChannelCacheCount(){
		if (device == null) {
			
			JojoApplication.getInstance().showToast("当前没有玩具设备");
		} else {
			final LoadingDialog dialog=LoadingDialog.createDialog(this);
			dialog.show();
			final DeviceMessageListenerImp listener=new DeviceMessageListenerImp(){

				@Override
				public void onGetChannelCacheCount(int errorCode, String count) {
					super.onGetChannelCacheCount(errorCode, count);
					device.removeDeviceMessageListener(this);
					dialog.dismiss();
					// 200 is the only code treated as success.
					if(errorCode==200){
						if(Utils.isNumeric(count)){
							// Clamps the reported count to 15..30 before mapping it to progress:
							// "8" gives 15 and progress 0, "42" gives 30, "22" gives progress 7. A
							// non-numeric reply leaves the view unchanged.
							int cnt=Integer.parseInt(count);
							if(Integer.parseInt(count)<15){
								cnt=15;
							}else if(Integer.parseInt(count)>30){
								cnt=30;
							}
							tv_count.setText(cnt+"首内容");
							seekbar.setProgress(cnt-15);
						}
					}else{
						JojoApplication.getInstance().showToast("获取玩具缓存信息失败");
					}
				}
			};
			getListener=listener;
			// The listener is registered before the request is sent so a fast reply is not missed.
			device.addDeviceMessageListener(listener);
			// The dialog closes after 15 s even if the device never replies, and the listener
			// is removed at that point as well.
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					device.removeDeviceMessageListener(listener);
					dialog.dismiss();
				}
			}, 15000);
			// Sent last, after the listener and timeout are in place.
			device.getChannelCacheCount();
		}
		
	}
	
	private void setChannelCacheCount(){
		if (device == null) {
			
			JojoApplication.getInstance().showToast("当前没有玩具设备");
		} else {
			final LoadingDialog dialog=LoadingDialog.createDialog(this);
			dialog.show();
			final DeviceMessageListenerImp listener=new DeviceMessageListenerImp(){

				@Override
				public void onSetChannelCacheCount(int errorCode) {
					super.onSetChannelCacheCount(errorCode);
					// The listener removes itself on the first reply; the later timeout removal
					// then has nothing left to remove.
					device.removeDeviceMessageListener(this);
					dialog.dismiss();
					if(errorCode==200){
						JojoApplication.getInstance().showToast("设置成功");
					}else{
						JojoApplication.getInstance().showToast("设置失败");
					}
				}
			};
			setListener=listener;
			device.addDeviceMessageListener(listener);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					device.removeDeviceMessageListener(listener);
					dialog.dismiss();
				}
			}, 15000);
			// Converts progress back to a count, e.g. progress 5 sends 20.
			device.setChannelCacheCount((seekbar.getProgress()+15));
		}
	}
}
