/*
 * Shows a settings screen that mirrors two boolean flags from the JojoConfig singleton into check
 * boxes and writes each toggle straight back. On creation it measures the jojostory folder under
 * the external storage root on a background thread and shows the result beside the clear-cache
 * row, along with the app version. The default-device row opens MainSettingPlayDeviceActivity. The
 * clear-cache row asks for confirmation, then deletes that folder in the background while a
 * loading dialog blocks the screen, and resets the shown size when the deletion finishes.
 */
package com.ralneza.jojo.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.JojoConfig;
import com.ralneza.jojo.app.util.AppDeviceInfoUtil;
import com.ralneza.jojo.app.util.FileSizeUtil;
import com.ralneza.jojo.ui.customwidget.MyLanucherTitleViewWidget;
import com.ralneza.jojo.ui.dialog.FamilySettingDialog;
import com.ralneza.jojo.ui.dialog.LoadingDialog;
import com.brinovel.JoJoStory.R;

/**
 * Serves as the shared click listener for the two clickable rows; onClick dispatches on the view
 * id.
 */
public class MainSettingActicity extends BaseActivity implements View.OnClickListener {

	private CheckBox chk_accept_push;
	private CheckBox chk_accept_mobile_network;
	private View view_select_default_device;
	private View view_clear_cache;
	private TextView tv_cache_size;
	private TextView tv_app_version;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_fragment_more_setting);
		initTitleView();
		// initView must run after setContentView, because every findViewById lookup it makes reads
		// the inflated layout.
		initView();
	}
	
	private void initTitleView()
	{
		MyLanucherTitleViewWidget mytitleview=(MyLanucherTitleViewWidget)findViewById(R.id.title);
		mytitleview.setTitleBackGround(R.drawable.bg_titlebar);
		mytitleview.setTitleTextColor("#ff333333");
		mytitleview.SetTitleText("设置");
		mytitleview.SetLeftButton(R.drawable.btn_back_story,new MyLanucherTitleViewWidget.OnLeftButtonClickListener() {
			
			@Override
			public void onClick(View button) {
				finish();
			}
		});
	}
	
	private void initView() {
		chk_accept_push = (CheckBox) findViewById(R.id.chk_accept_push);
		chk_accept_mobile_network = (CheckBox) findViewById(R.id.chk_accept_mobile_network);
		view_select_default_device = findViewById(R.id.view_select_default_device);
		view_clear_cache = findViewById(R.id.view_clear_cache);
		tv_cache_size = (TextView) findViewById(R.id.tv_cache_size);
		tv_app_version = (TextView) findViewById(R.id.tv_app_version);
		
		
		// The check boxes are set from config before their change listeners are attached below, so
		// these initial setChecked calls write nothing back to JojoConfig.
		if(JojoConfig.getInstance().canAcceptPush())
		{
			chk_accept_push.setChecked(true);
		}else{
			chk_accept_push.setChecked(false);
		}
		if(JojoConfig.getInstance().canUseMobelNetwork())
		{
			chk_accept_mobile_network.setChecked(true);
		}else
		{
			chk_accept_mobile_network.setChecked(false);
		}
		// The folder size is computed off the main thread, and onPostExecute runs on the UI thread
		// to set the label.
		new AsyncTask<Void, Void, Double>(){

			@Override
			protected Double doInBackground(Void... params) {
				double bfs=FileSizeUtil.getFileOrFilesSize(Environment.getExternalStorageDirectory().getPath()+"/jojostory", 3);
				return bfs;
			}
			
			protected void onPostExecute(Double result)
			{
				super.onPostExecute(result);
				// The Double is concatenated as Double.toString output with "M" appended, so a
				// result of 12.5 shows as "12.5M".
				tv_cache_size.setText(result+"M");
			}
			
		}.execute();
		
		tv_app_version.setText(AppDeviceInfoUtil.getInstance().getAppVersion());
		
		// Every toggle goes to JojoConfig immediately; the screen has no separate save step.
		chk_accept_push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
				{
					JojoConfig.getInstance().setCanAcceptPush(true);
				}else
				{
					JojoConfig.getInstance().setCanAcceptPush(false);
				}
			}
		});
		
		chk_accept_mobile_network.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
				{
					JojoConfig.getInstance().setCanUseMobelNetwork(true);
				}else{
					JojoConfig.getInstance().setCanUseMobelNetwork(false);
				}
			}
		});
		
		// The two rows share this activity as their listener, so any new clickable row also needs
		// a case in onClick.
		view_select_default_device.setOnClickListener(this);
		view_clear_cache.setOnClickListener(this);
	}
	
	private void showAffirmClearCacheDialog()
	{
		FamilySettingDialog dialog_clear=new FamilySettingDialog(MainSettingActicity.this, "是否要清空缓存？",null);
		// Both calls stop the dialog from closing through the back key or an outside touch, so the
		// user has to choose one of its two buttons.
		dialog_clear.setCancelable(false);
		dialog_clear.setCanceledOnTouchOutside(false);
		dialog_clear.setCancelBtn("取消", Color.parseColor("#FF999999"), R.drawable.v2_diag_btn_cancel, new View.OnClickListener() {
			// The cancel handler adds no action of its own; whatever happens on a click beyond
			// this is up to FamilySettingDialog.
			@Override
			public void onClick(View v) {
			}
		});
		dialog_clear.setOkBtn("清空", 0XFFFFFFFF, R.drawable.v2_diag_btn_yes,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The loading dialog cannot be cancelled, so it stays up until
						// onPostExecute dismisses it after the deletion ends.
						final LoadingDialog dialog=LoadingDialog.createDialog(MainSettingActicity.this);
						dialog.setCancelable(false);
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
						
						new AsyncTask<Void, Void, Void>(){

							@Override
							protected Void doInBackground(Void... params) {
								FileSizeUtil.deleteFileOrFiles(Environment.getExternalStorageDirectory().getPath()+"/jojostory");
								return null;
							}
							
							@Override
							protected void onPostExecute(Void result) {
								super.onPostExecute(result);
								dialog.dismiss();
								// The label is set to a fixed "0.00M" instead of being measured
								// again, so its format can differ from the size shown at start.
								tv_cache_size.setText("0.00M");
								JojoApplication.getInstance().showToast("清空缓存成功");
							}
						}.execute();
					}
				});
		dialog_clear.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_select_default_device:
			Intent intent=new Intent(this,MainSettingPlayDeviceActivity.class);
			startActivity(intent);
			
			break;
		case R.id.view_clear_cache:
			
			showAffirmClearCacheDialog();
			break;

		default:
			break;
		}
	}

}
