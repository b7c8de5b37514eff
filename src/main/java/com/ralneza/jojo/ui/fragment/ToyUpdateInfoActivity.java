/*
 * Toy firmware update screen that switches one set of views between three states: the current
 * version with a check button, a newer version with a start button, and an update in progress. The
 * selected device drives it. onCreate picks the first state from the device's update flags, and
 * the device's update listener then moves the screen between states as check and update results
 * arrive. The listener is set in onCreate and cleared in onDestroy. The update button's click
 * handler is replaced every time the state changes, so each state decides what a tap does.
 */
package com.ralneza.jojo.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.model.appupdate.newToyRomInfo;
import com.ralneza.jojo.app.util.Log;
import com.ralneza.jojo.device.IDevice;
import com.ralneza.jojo.device.JojoDeviceManager;
import com.ralneza.jojo.device.helper.IUpdateListener;
import com.ralneza.jojo.ui.customwidget.MyLanucherTitleViewWidget;
import com.ralneza.jojo.ui.dialog.FamilySettingDialog;
import com.brinovel.JoJoStory.R;
import com.umeng.analytics.MobclickAgent;

public class ToyUpdateInfoActivity extends BaseActivity {
	private MyLanucherTitleViewWidget titleView;
	private View v2_view_toy_version;
	private View v2_view_updating;
	private TextView v2_tv_version_code; //当前/最新版本号
	private TextView v2_tv_tips_version; //系统软件已是最新/有新的系统软件可供更新
	
	private View v2_view_update_version_info;
	private TextView v2_tv_update_date;
    private TextView v2_tv_update_content;
    private Button   v2_btn_update;
	
	private TextView view_foot_version;
    private View view_foot_updateing;
    
    private IDevice currentDevice;
    private static final int DOWNLOADING = 11;
	private static final int DOWNLOAD_FAIL = 12;
	private static final int DOWNLOAD_SUCCESS = 13;
	private static final int BURNING_START = 14;
	private static final int BURNING = 15;
	private static final int BURNING_SUCCESS = 16;
	private static final int BURNING_FAIL = 17;
	private static final int BURNING_FAIL_LAST = 18;
	/**
	 * Success dialog, built once in onCreate and reused, so each update callback shows it only
	 * when it is not already showing.
	 */
	FamilySettingDialog dialog;
    
    /**
     * True unless the user started the check. getUpdateInfo sets it false and onNoUpdate resets
     * it, so the "no update" toast appears only after a manual check.
     */
    private boolean isAuto = true;
    /**
     * Latest offered version, recorded by showHasUpdateView and shown in the in-progress footer;
     * it stays empty until an update has been offered on this screen.
     */
    private String currentVersionCode =""; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.v2_toy_update_activity);
		initTitleView();
		initView();
		
		dialog = new FamilySettingDialog(this,
				"升级成功", "请耐心等待叫叫重启");
		dialog.setOkBtn("确认", Color.parseColor("#ffffffff"),
				R.drawable.v2_diag_btn_yes,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Confirming shows the new version as current and writes it into the
						// device's base info, so later reads of the firmware see the updated
						// value.
						showInitView(currentDevice.currentRomInfo.getVersion());
						currentDevice.device_base_info.setFirmware(currentDevice.currentRomInfo.getVersion());
					}
				});
		
		// The dialog closes only through its button, so the version view and the stored firmware
		// are always updated.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		
		currentDevice = JojoDeviceManager.getInstance().getCurrentSelectDevice();
		currentDevice.setHasUpdateListener(updateListener);
		
		// Choice of first state: an update already running wins, then a known newer ROM, otherwise
		// the device's reported firmware, trimmed.
		if(currentDevice.isStartUpdate){
			showUpdatingView();
		}else{
			if(currentDevice.hasUpdate()){
				showHasUpdateView(currentDevice.currentRomInfo);
			}else{
				showInitView(currentDevice.device_base_info.getFirmware().trim());	
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the listener stops the device from calling back into this activity after it is
		// destroyed.
		currentDevice.setHasUpdateListener(null);
	}
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	private void initTitleView() {
		titleView = (MyLanucherTitleViewWidget) findViewById(R.id.v2_toy_update_title);
		titleView.setTitleBackGround(R.drawable.bg_titlebar);
		titleView.setTitleTextColor("#ff333333");
		titleView.SetTitleText("玩具升级");
		titleView.SetLeftButton(R.drawable.btn_back_story,
				new MyLanucherTitleViewWidget.OnLeftButtonClickListener() {

					@Override
					public void onClick(View button) {
						finish();
					}
				});
	}
	
	private void initView() {
		v2_view_toy_version = findViewById(R.id.v2_view_toy_version);
		v2_view_updating    = findViewById(R.id.v2_view_updating);
		v2_tv_version_code  = (TextView)findViewById(R.id.v2_tv_version_code);
		v2_tv_tips_version  = (TextView)findViewById(R.id.v2_tv_tips_version);
		
		v2_view_update_version_info = findViewById(R.id.v2_view_update_version_info);
		v2_tv_update_date = (TextView)findViewById(R.id.v2_tv_update_date);
	    v2_tv_update_content = (TextView)findViewById(R.id.v2_tv_update_content);
		v2_btn_update = (Button)findViewById(R.id.v2_btn_update);
		
		view_foot_version = (TextView)findViewById(R.id.view_foot_version);
	    view_foot_updateing = findViewById(R.id.view_foot_updateing);
	    
	}
	
	
	private IUpdateListener updateListener  = new IUpdateListener() {
		
		@Override
		public void onUpdateSuccess(newToyRomInfo newToyVersionInfo) {
			 // Repeated success reports show the shared dialog only once.
			 if(!dialog.isShowing()){
		        	dialog.show();
		        }
		}
		
		@Override
		public void onUpdating(newToyRomInfo newToyVersionInfo) {
			showUpdatingView();
		}
		
		@Override
		public void onUpdateFailure(newToyRomInfo newToyVersionInfo) {
			JojoApplication.getInstance().showToast("升级失败");
			// An empty code leaves the version text as it was, because showInitView overwrites it
			// only for a non-empty code.
			showInitView("");
		}
		
		@Override
		public void onNoUpdate(String oldVersionCode) {
			// A null version still resets the view but skips the toast. The toast also needs
			// isAuto to be false, which means the user started the check.
			showInitView(oldVersionCode);
			if(oldVersionCode != null){
				if(!isAuto){
					JojoApplication.getInstance().showToast("当前没有可更新的版本");
				}
			}
			
			// Reset, so the next result the user did not ask for stays silent.
			isAuto = true;
		}
		
		@Override
		public void onHasUpdate(newToyRomInfo info) {
			Log.i("toyupdate", "有更新 回掉");
			showHasUpdateView(info);
		}
		
		@Override
		public void onCheckUpdateFailure(String versionCode,int errorCode) {
			JojoApplication.getInstance().showToast("获取信息失败");
			// Restores the check button so the user can retry.
			showCheckUpdatingView();
		}

		@Override
		public void onCheckIngUpdate(String oldVersionCode) {
			
		}
		
	};
	
	private void showBurnView(int status){
		v2_view_toy_version.setVisibility(View.GONE);
		v2_view_updating.setVisibility(View.VISIBLE);
		
		view_foot_updateing.setVisibility(View.VISIBLE);
		view_foot_version.setText("正在升级至最新版本"+ currentDevice.currentRomInfo.getVersion());
		v2_btn_update.setVisibility(View.GONE);
		
		if(status == BURNING_SUCCESS){
	        if(!dialog.isShowing()){
	        	dialog.show();
	        }
		}
	}
	
	/**
	 * Current-version state. A tap swaps in a disabled "checking" button and asks the device for a
	 * new ROM; the result comes back through updateListener, which redraws the screen.
	 */
	private void showInitView(String code){
		v2_view_toy_version.setVisibility(View.VISIBLE);
		v2_view_updating.setVisibility(View.GONE);
		
		// A null or empty code keeps whatever version text is already on screen.
		if(code != null && !code.equals("")){
			v2_tv_version_code .setText("当前版本号" + code);
		}
		
		
		v2_view_update_version_info.setVisibility(View.GONE);
		v2_tv_tips_version.setText("你的叫叫系统软件是最新的");
		v2_tv_tips_version.setTextColor(getResources().getColor(R.color.common_content_primary_color));
		v2_btn_update.setVisibility(View.VISIBLE);
		
		view_foot_updateing.setVisibility(View.GONE);
		v2_btn_update.setOnClickListener(null);
		v2_btn_update.setEnabled(true);
		v2_btn_update.setText("检查更新");
		v2_btn_update.setBackgroundColor(Color.parseColor("#ffffff"));
		v2_btn_update.setTextColor(Color.parseColor("#333333"));
		v2_btn_update.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The request is asynchronous; the button stays disabled until an updateListener
				// callback redraws the screen.
				getUpdateInfo();
				view_foot_updateing.setVisibility(View.GONE);
				v2_btn_update.setVisibility(View.VISIBLE);
				v2_btn_update.setBackgroundColor(Color.parseColor("#ffffff"));
				v2_btn_update.setTextColor(Color.parseColor("#333333"));
				v2_btn_update.setText("正在检查更新...");
				v2_btn_update.setOnClickListener(null);
				v2_btn_update.setEnabled(false);
			}
		});
	}
	
	/**
	 * With info, shows the newer version, its notes and a green start button. With null, falls
	 * back to the current-version state using the last dot-separated part of the firmware string,
	 * e.g. "1.2.15" gives "15".
	 */
	private void showHasUpdateView(newToyRomInfo info){
		Log.i("toyupdate", "updateinfo=show===="+info);
		if(info != null){
			v2_view_toy_version.setVisibility(View.VISIBLE);
			v2_view_updating.setVisibility(View.GONE);
			String rom_info = info.getRominfo();
			String rom_date = info.getPosttime();
			String rom_code = info.getVersion();
			currentVersionCode = rom_code;
			
			v2_tv_version_code.setText("最新版本号"+rom_code);
			v2_tv_tips_version.setText("有新的系统软件可供更新");
			v2_tv_tips_version.setTextColor(getResources().getColor(R.color.common_content_secondary_white_color));
			v2_view_toy_version.setBackgroundResource(R.drawable.v2_setting_pic_bg_newupdate);
			
			v2_view_update_version_info.setVisibility(View.VISIBLE);
			v2_tv_update_content.setText((rom_info));
			v2_tv_update_date.setText(rom_date);
			
			view_foot_updateing.setVisibility(View.GONE);
			v2_btn_update.setVisibility(View.VISIBLE);
			v2_btn_update.setEnabled(true);
			v2_btn_update.setText("开始升级");
			v2_btn_update.setBackgroundColor(Color.parseColor("#81CB00"));
			v2_btn_update.setTextColor(Color.parseColor("#ffffff"));
			
			v2_btn_update.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The update starts only from this warning dialog's OK button, which asks the
					// user to keep the toy charged and powered.
					FamilySettingDialog dialog = new FamilySettingDialog(ToyUpdateInfoActivity.this, "请确保SmartJOJO的电力充足，在更新过程中切勿关机、断电，否则会导致无法挽回的错误。", null);
					dialog.setCancelBtn("取消", Color.parseColor("#ff999999"), R.drawable.v2_diag_btn_cancel, null);
					dialog.setOkBtn("开始升级", Color.parseColor("#ffffffff"), R.drawable.v2_diag_btn_yes, new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							MobclickAgent.onEvent(ToyUpdateInfoActivity.this, "toy_StartUpdate");
							// The button goes back to the check state first; the updating view
							// appears once the device reports onUpdating.
							showCheckUpdatingView();
							JojoDeviceManager.getInstance().getCurrentSelectDevice().startUpdateRom();
						}
					});
					dialog.show();
				}
			});
			
		}else{
			// split takes a regex, so the dot is escaped; a firmware string without dots yields a
			// single element, itself.
			String [] temp = currentDevice.device_base_info.getFirmware().trim().split("\\.");
			showInitView(temp[temp.length -1]);
		}
	}
	
	private void getUpdateInfo(){
		// Marks the check as user-started so onNoUpdate shows its toast.
		isAuto = false;
		currentDevice.getNewRom();
	}
	
	private void showUpdatingView(){
		v2_view_toy_version.setVisibility(View.GONE);
		v2_view_updating.setVisibility(View.VISIBLE);
		
		view_foot_updateing.setVisibility(View.VISIBLE);
		// Uses the version recorded by showHasUpdateView. When the screen opens mid-update, the
		// value is still empty and only the prefix text shows.
		view_foot_version.setText("正在升级至最新版本"+ currentVersionCode);
		v2_btn_update.setVisibility(View.GONE);
		newToyRomInfo rominfo = JojoDeviceManager.getInstance().getCurrentSelectDevice().currentRomInfo;
		// Release notes and date are shown only when the device holds ROM info.
		if(rominfo!=null){
			v2_view_update_version_info.setVisibility(View.VISIBLE);
			v2_tv_update_content.setText(rominfo.getRominfo());
			v2_tv_update_date.setText(rominfo.getPosttime());
		}
	}
	
	/**
	 * Check state that leaves the version views untouched; it is used after a failed check and
	 * when an update starts. Unlike the tap in showInitView, this tap disables the button before
	 * it sends the request.
	 */
	private void showCheckUpdatingView(){
		view_foot_updateing.setVisibility(View.GONE);
		v2_btn_update.setVisibility(View.VISIBLE);
		v2_btn_update.setBackgroundColor(Color.parseColor("#ffffff"));
		v2_btn_update.setTextColor(Color.parseColor("#333333"));
		v2_btn_update.setText("检查更新");
		v2_btn_update.setEnabled(true);
		
		v2_btn_update.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				view_foot_updateing.setVisibility(View.GONE);
				v2_btn_update.setVisibility(View.VISIBLE);
				v2_btn_update.setBackgroundColor(Color.parseColor("#ffffff"));
				v2_btn_update.setTextColor(Color.parseColor("#333333"));
				v2_btn_update.setText("正在检查更新...");
				v2_btn_update.setOnClickListener(null);
				v2_btn_update.setEnabled(false);
				getUpdateInfo();
			}
		});
	}
}
