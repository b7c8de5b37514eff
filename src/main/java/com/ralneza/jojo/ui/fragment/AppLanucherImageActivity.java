/*
 * Launch screen that shows the loading layout while it prepares the app and decides when to open
 * the main screen. onCreate creates the message helper, initialises the device manager, starts
 * UPnpService, runs the login flow and requests the user keep list. Every login outcome ends in
 * enterMain, which opens MainToyControlActivity after a 3000 ms delay. Between onStart and onStop,
 * location updates are received and each fix is passed on as a heartbeat. Pressing back cancels
 * the pending navigation and exits the application.
 */
package com.ralneza.jojo.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.JojoConfig;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.baidu.location.service.LocationService;
import com.ralneza.jojo.device.JojoDeviceManager;
import com.ralneza.jojo.device.helper.UPnpService;
import com.ralneza.jojo.family.helper.FamilyHelper;
import com.ralneza.jojo.family.helper.FamilyMessageHelper;
import com.ralneza.jojo.family.helper.UserLoginHelper;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.family.model.LoginResult;
import com.ralneza.jojo.resource.helper.V3FMHelper;
import com.brinovel.JoJoStory.R;

public class AppLanucherImageActivity extends BaseActivity {
	
	/**
	 * Holds the delayed enterRunable; onKeyDown removes it from this same handler.
	 */
	public Handler mhandler = new Handler();
	
	
	private LocationService locationService;
	public LocationClient mLocationClient = null;
	/**
	 * The same listener instance is registered in onStart and unregistered in onStop, so it must
	 * not be replaced between them.
	 */
	public BDLocationListener myListener = new MyLocationListener();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_loading);
		FamilyMessageHelper.getInstance();
		
		JojoDeviceManager.getInstance().init(this);
		Intent service_intent=new Intent(this,UPnpService.class);
		startService(service_intent);
		login();
		V3FMHelper.getInstance().userKeepGetList(null, this);
	}
	@Override
	protected void onStart() {
		super.onStart();
		locationService = ((JojoApplication)getApplication()).locationService;
		locationService.registerListener(myListener);
		locationService.setLocationOption(locationService.getDefaultLocationClientOption());
    	locationService.start();
	}
	@Override
	protected void onStop() {
		locationService.unregisterListener(myListener);
		locationService.stop();
		super.onStop();
	}
	
	private void AutoLogin() {
		String token=UserLoginHelper.getInstance().getUserToken();
		// With no saved token there is no network login, and the main screen is scheduled right
		// away.
		if(Utils.isEmpty(token)){
			enterMain();
		}else{
			UserLoginHelper.getInstance().autoLogin(new UserLoginHelper.IUserLoginCallBack() {
				
				@Override
				public void onSuccess(BaseResult<LoginResult> result) {
					//更新家庭圈数据
					FamilyHelper.getInstance().familyInfo(null, AppLanucherImageActivity.this);
					enterMain();
				}
				
				@Override
				public void onFaile(int errorCode,String msg) {
					// The main screen is scheduled before the error code is checked, so navigation
					// happens on every failure.
					enterMain();
					// For codes 40202 or 402 the stored password and the cached "familyinfo" entry
					// are cleared; any other code refreshes family info instead.
					if(errorCode ==40202 || errorCode ==402){
						JojoConfig.getInstance().setPassword(null);
						JojoConfig.getInstance().setCustomInfo("familyinfo", null);
					}else{
						FamilyHelper.getInstance().familyInfo(null,AppLanucherImageActivity.this);
					}
					
				}
			},this);
		}
	}
	
	private void login(){
		UserLoginHelper.getInstance().unjoinProjectUserDeviceInfo(null, this);
		AutoLogin();
		
	}
	
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Removing the pending runnable first stops MainToyControlActivity from starting after
			// the app has exited. The method returns false for every key, back included.
			mhandler.removeCallbacks(enterRunable);
			finish();
			JojoApplication.getInstance().exit();
		}
		return false;
	}
	private void enterMain(){
		// Each path through AutoLogin ends here, so the splash stays up for 3000 ms after login
		// resolves, or at once when there is no token.
		mhandler.postDelayed(enterRunable, 3000);
	}
	

	private Runnable enterRunable = new Runnable() {
		
		@Override
		public void run() {
			Intent mainIntent = new Intent(AppLanucherImageActivity.this,
					MainToyControlActivity.class);
			startActivity(mainIntent);
			
			// Finishing the splash keeps it out of the back stack behind the main screen.
			finish();
		}
	};
	
	
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			
			V3FMHelper.getInstance().setHeartbeat(location, null);
		}
	}
}
