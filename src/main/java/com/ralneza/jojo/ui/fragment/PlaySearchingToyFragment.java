/*
 * Shows a searching animation while the app waits for a toy, then switches to a failure message
 * after 30 seconds or when the fragment pauses. While the view exists it listens both for changes
 * of the selected device and for status events from that device, and it unregisters both in
 * onDestroy. When the selected device changes to one whose status is not 2, or when the device
 * reports a reconnect, the container is replaced with PlayStoryFragment_Toy. A help button opens a
 * dialog that offers a store link, a connection guide and a help screen.
 */
package com.ralneza.jojo.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralneza.jojo.app.util.Log;
import com.ralneza.jojo.device.IDevice;
import com.ralneza.jojo.device.JojoDeviceManager;
import com.ralneza.jojo.device.helper.IDeviceStatsuListener;
import com.ralneza.jojo.ui.dialog.ToySearchingQusetionDialog;
import com.brinovel.JoJoStory.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 搜索玩具界面
 */
public class PlaySearchingToyFragment extends BaseFragment implements View.OnClickListener,JojoDeviceManager.onJojoDeviceChangedListener,IDeviceStatsuListener {

	private ImageView v2_img_searching;
	private TextView tv_searching;
	private Button btn_re_search;
	private Button btn_question;
	private View v2_view_title_die;
	/**
	 * Carries the delayed switch to the failure view; each search start posts a new 30-second
	 * runnable.
	 */
	private Handler mHandler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.v2_main_jojo_fragment_searching, container, false);
		initView(view);
		// The status listener is added only when a device is already selected; otherwise
		// onCurrentDeviceChangeListener adds it once one appears.
		if(JojoDeviceManager.getInstance().getCurrentSelectDevice()!=null)
			JojoDeviceManager.getInstance().getCurrentSelectDevice().addIDeviceStatsuListener(PlaySearchingToyFragment.this);
		JojoDeviceManager.getInstance().addDeviceChangeListener(PlaySearchingToyFragment.this);
		return view;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Removal mirrors onCreateView, and it works on whichever device is selected at destroy
		// time.
		if(JojoDeviceManager.getInstance().getCurrentSelectDevice()!=null)
			JojoDeviceManager.getInstance().getCurrentSelectDevice().removeIDeviceStatsuListener(PlaySearchingToyFragment.this);
		JojoDeviceManager.getInstance().removeDeviceChangeListener(PlaySearchingToyFragment.this);
		
	}
	private void initView(View view) {
		v2_view_title_die = (View)view.findViewById(R.id.v2_view_title_die);
		v2_img_searching = (ImageView)view.findViewById(R.id.v2_img_searching);
		tv_searching = (TextView)view.findViewById(R.id.tv_searching);
		btn_re_search = (Button)view.findViewById(R.id.btn_re_search);
		btn_re_search.setOnClickListener(this);
		btn_question= (Button)view.findViewById(R.id.btn_question);
		btn_question.setOnClickListener(this);
		// INVISIBLE rather than GONE keeps the title view's space in the layout when no device is
		// selected.
		if(JojoDeviceManager.getInstance().getCurrentSelectDevice()!=null)
		{
			v2_view_title_die.setVisibility(View.VISIBLE);
		}else{
			v2_view_title_die.setVisibility(View.INVISIBLE);
		}
		showSearchingView();
	}
	private void showSearchingView()
	{
		// The background must be an AnimationDrawable resource, because both this method and
		// showShearchFailedView cast it.
		v2_img_searching.setBackgroundResource(R.drawable.animation_toy_searching);
		AnimationDrawable animation = (AnimationDrawable) v2_img_searching.getBackground();
		animation.start();
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				showShearchFailedView();
			}
		}, 30000);
	}
	/**
	 * Relies on showSearchingView having set the animated background first; initView always calls
	 * it, so the cast holds.
	 */
	private void showShearchFailedView()
	{
		tv_searching.setText(R.string.searching_tips_faild);
		AnimationDrawable animation = (AnimationDrawable) v2_img_searching.getBackground();
		animation.stop();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_re_search:
			showSearchingView();
			break;
		case R.id.btn_question:
			ToySearchingQusetionDialog dialog = new ToySearchingQusetionDialog(getActivity());
			dialog.setBuyClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent_store = new Intent();
					intent_store.setAction("android.intent.action.VIEW");
					Uri content_storeurl = Uri.parse("http://toystore.example");
					intent_store.setData(content_storeurl);
					startActivity(intent_store);
					
				}
			});
			dialog.setOnGuidClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(getActivity(), "toy_EnterEZConnection");
					Intent intent = new Intent(getActivity(), EasyLinkSelectDeviceModeActivity.class);
					intent.putExtra("flag", "main");
					startActivity(intent);
					
				}
			});
			dialog.setHelpClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Intent intent_help =null;
					intent_help = new Intent(getActivity(), JojoHelpActivity.class);
					startActivity(intent_help);
					MobclickAgent.onEvent(getActivity(), "toy_NeedHelp");
				}
			});
			dialog.show();
			break;
		}
	}
	/**
	 * Pausing always stops the animation and shows the failure text, so a returning user sees the
	 * failed state until they tap search again.
	 */
	@Override
	public void onPause() {
		super.onPause();
		showShearchFailedView();
	}
	@Override
	public void onCurrentDeviceChangeListener(IDevice lastDevice,IDevice currentDevice) {
		// The status listener moves to the new device, where onDestroy removes it.
		if(lastDevice!=null)
			lastDevice.removeIDeviceStatsuListener(PlaySearchingToyFragment.this);
		if(currentDevice!=null)
			currentDevice.addIDeviceStatsuListener(PlaySearchingToyFragment.this);
		// Only a non-null device with a status other than 2 leaves this page; a status of 2 keeps
		// the user searching.
		if(currentDevice!=null && currentDevice.getToystatus()!=2)
		{
			getFragmentManager().beginTransaction().replace(R.id.container, new PlayStoryFragment_Toy()).commit();
		}
	}

    @Override
    public void onJojoDeviceAdded(IDevice deviceItem) {
        // do nothing
    }

    @Override
    public void onJojoDeviceRemoved(IDevice deviceItem) {
        // do nothing
    }

    @Override
    public void onJojoDeviceCleared() {
        // do nothing
    }

    @Override
    public void onUserDeviceChanged() {
        // do nothing
    }
	/**
	 * Broken and die events leave the searching page unchanged.
	 */
	@Override
	public void onBroken() {
	}
	@Override
	public void onDie() {
	}
	@Override
	public void onReConnnected() {
		Log.e("DeviceStatus", "玩具恢复连接 searching page");
			// Reconnection always leaves the search page for toy playback, also when it comes while
			// the app is in the background.
			getFragmentManager().beginTransaction().replace(R.id.container, new PlayStoryFragment_Toy()).commitAllowingStateLoss();
			
	}
	/**
	 * A first connection causes no navigation here; only a reconnect or a device change does.
	 */
	@Override
	public void onConnected() {
		
	}

}
