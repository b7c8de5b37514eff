/*
 * Shows the toy device list, or replaces itself with a settings fragment when a logged-in user
 * already has bound devices and a current selection. When the list is shown, the fragment
 * registers with JojoDeviceManager and mirrors its add, remove and clear callbacks into
 * mDeviceList, which the adapter reads directly. Tapping a WiFi device runs getDeviceBound, which
 * binds it through V3FMHelper. On error -1010 it falls back to selecting an already-owned device
 * or relating the device to the user. Each success path selects the device and swaps in
 * ToySettingFragment_WiFi.
 */
package com.ralneza.jojo.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.device.IDevice;
import com.ralneza.jojo.device.JojoDeviceManager;
import com.ralneza.jojo.device.WiFiJojoDevice;
import com.ralneza.jojo.family.helper.UserLoginHelper;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.resource.helper.V3FMHelper;
import com.ralneza.jojo.ui.adapter.ToyListAdapter;
import com.ralneza.jojo.ui.customwidget.MyLanucherTitleViewWidget;
import com.brinovel.JoJoStory.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ToyListFragment extends BaseFragment implements JojoDeviceManager.onJojoDeviceChangedListener{

	
	private ListView listView;
	private ToyListAdapter adapter;
	/**
	 * The adapter is built on this exact list object, so it must be changed in place (clear, add,
	 * addAll, remove) and never reassigned, or the adapter would keep showing the old list.
	 */
	private List<IDevice> mDeviceList = new ArrayList<IDevice>();
	private View foot;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState){
		View view=inflater.inflate(R.layout.jojotoy_list_activity, container,false);
		
		// Early exit: with a logged-in user, a non-empty user device map and a selected device,
		// the list is skipped. The listener below is not registered in that case, while onDestroy
		// still removes it.
		if(UserLoginHelper.getInstance().isLogined() &&
				JojoDeviceManager.getInstance().getUserDeviceList() != null &&
				JojoDeviceManager.getInstance().getUserDeviceList().size() != 0) {
			IDevice device = JojoDeviceManager.getInstance().getCurrentSelectDevice();
			if (device != null) {
				if (device instanceof WiFiJojoDevice) {
					getFragmentManager().beginTransaction().replace(R.id.main_toy_container, new ToySettingFragment_WiFi(), null).commit();
				} else {
					getFragmentManager().beginTransaction().replace(R.id.main_toy_container, new ToySettingFragment_JoJo(), null).commit();
				}
				return view;
			}
		}
		// The title, footer, adapter and listener setup only run when no settings fragment was
		// swapped in above.
		initTitleView(view);
		JojoDeviceManager.getInstance().addDeviceChangeListener(this);
		// The footer holds two actions with their own click handlers and is added below the device
		// rows.
		foot = LayoutInflater.from(getActivity()).inflate(R.layout.jojotoy_list_foot, null);
		foot.findViewById(R.id.view_add).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getActivity(), "Toys_Add");
				// Adding a toy needs a login, so guests go to the login screen. Users go to device
				// mode selection, tagged with a "toylist" flag for that activity to read.
				if (!UserLoginHelper.getInstance().isLogined()) {
					Intent intent = new Intent(getActivity(), UserLoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(), EasyLinkSelectDeviceModeActivity.class);
					intent.putExtra("flag", "toylist");
					startActivity(intent);
				}
			}
		});

		foot.findViewById(R.id.view_wifi).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();

				intent.setAction("android.intent.action.VIEW");

				Uri content_uri_browsers = Uri.parse("http://toystore.example");

				intent.setData(content_uri_browsers);

				startActivity(intent);
			}
		});

		adapter = new ToyListAdapter(getActivity(), mDeviceList);
		listView = (ListView) view.findViewById(R.id.listView);
		listView.addFooterView(foot);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The footer row also reaches this handler, but it is not a device, so it is
				// ignored before the IDevice cast.
				if (view != foot) {

					IDevice device=(IDevice)parent.getItemAtPosition(position);

					if (!UserLoginHelper.getInstance().isLogined()) {

						Intent intent = new Intent(getActivity(), UserLoginActivity.class);
						startActivity(intent);

					} else {
						// WiFi devices must pass the server bind in getDeviceBound before being
						// selected. Other devices are selected at once and open the JoJo settings
						// fragment.
						if (device instanceof WiFiJojoDevice) {
							getDeviceBound(device);
						} else {
							JojoDeviceManager.getInstance().setCurrentSelectDevice(device);
							getFragmentManager().beginTransaction().replace(R.id.main_toy_container, new ToySettingFragment_JoJo(), null).commit();
						}

					}

				}
			}
		});

		getToyList();
		 return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	
	private void initTitleView(View v){
		MyLanucherTitleViewWidget jojo_list_title= (MyLanucherTitleViewWidget) v.findViewById(R.id.jojo_list_title);
		jojo_list_title.setTitleBackGround(R.drawable.bg_titlebar);
		jojo_list_title.setTitleTextColor("#ff333333");
		jojo_list_title.SetTitleText("叫叫智能玩具");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		JojoDeviceManager.getInstance().removeDeviceChangeListener(this);
	}
	
	/**
	 * Reloads the full list from JojoDeviceManager. Later changes arrive one at a time through the
	 * listener callbacks below.
	 */
	private void getToyList(){
		mDeviceList.clear();
		mDeviceList.addAll(JojoDeviceManager.getInstance().getJojoDeviceList_List());
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onCurrentDeviceChangeListener(IDevice lastDevice,
			IDevice currentDevice) {
		// Only the selection changed, so the rows are redrawn without touching the list.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onJojoDeviceAdded(IDevice deviceItem) {
		mDeviceList.add(deviceItem);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onJojoDeviceRemoved(IDevice deviceItem) {
		mDeviceList.remove(deviceItem);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onJojoDeviceCleared() {
		mDeviceList.clear();
		adapter.notifyDataSetChanged();
	}


	private void getDeviceBound(final IDevice mDevice) {
		// A device without base info or a UUID cannot be bound, because the UUID is the key sent
		// to the server and looked up in the user device map.
		if (mDevice == null || mDevice.device_base_info == null || Utils.isEmpty(mDevice.device_base_info.getUuid())) {
			JojoApplication.getInstance().showToast("没有找到玩具信息");
			return;
		}

		// The item click handler sends only WiFi devices here, so this branch just selects a
		// non-WiFi device in place without opening a fragment.
		if(!(mDevice instanceof WiFiJojoDevice)) {
			JojoDeviceManager.getInstance().setCurrentSelectDevice(mDevice);
			adapter.notifyDataSetChanged();
			return;
		}

		// Bind request with the device's UUID, nickname, hardware and firmware. The last argument
		// passes this fragment to the helper.
		V3FMHelper.getInstance().setUserBind(mDevice.device_base_info.getUuid(), mDevice.device_base_info.getNickname(), mDevice.device_base_info.getHardware(), mDevice.device_base_info.getFirmware(), new V3FMHelper.IBaseListener<Object>() {
			@Override
			public void onSuccess(BaseResult<Object> result) {

				// After a direct bind the device is stored with tag 1. The relate path below uses
				// tag 2.
				JojoDeviceManager.getInstance().addUserDevice(mDevice, 1);
				JojoDeviceManager.getInstance().setCurrentSelectDevice(mDevice);
				adapter.notifyDataSetChanged();
				getFragmentManager().beginTransaction().replace(R.id.main_toy_container, new ToySettingFragment_WiFi(), null).commit();
			}

			@Override
			public void onFailure(int errorcode) {

				// Only -1010 triggers the fallback. Any other code shows the bind-failure toast.
				if(errorcode == -1010) {

					// If the UUID is already in the user's device map, the device is selected
					// without another request. Otherwise setUserRelDevice is tried.
					if (JojoDeviceManager.getInstance().getUserDeviceList() != null &&
							JojoDeviceManager.getInstance().getUserDeviceList().containsKey(mDevice.device_base_info.getUuid())) {

						JojoDeviceManager.getInstance().setCurrentSelectDevice(mDevice);
						adapter.notifyDataSetChanged();
						getFragmentManager().beginTransaction().replace(R.id.main_toy_container, new ToySettingFragment_WiFi(), null).commit();

					} else {

						V3FMHelper.getInstance().setUserRelDevice(mDevice.device_base_info.getUuid(), new V3FMHelper.IBaseListener<Object>() {
							@Override
							public void onSuccess(BaseResult<Object> result) {

								JojoDeviceManager.getInstance().addUserDevice(mDevice, 2);
								JojoDeviceManager.getInstance().setCurrentSelectDevice(mDevice);
								adapter.notifyDataSetChanged();
								getFragmentManager().beginTransaction().replace(R.id.main_toy_container, new ToySettingFragment_WiFi(), null).commit();
							}

							@Override
							public void onFailure(int errorcode) {
								JojoApplication.getInstance().showToast("关联玩具失败，请稍后再试");
							}
						}, ToyListFragment.this);

					}

				} else {
					JojoApplication.getInstance().showToast("绑定玩具失败，请稍后再试");
				}
			}
		}, this);
	}

	@Override
	public void onUserDeviceChanged() {
		// Same check as the early exit in onCreateView. Once the user's device map becomes
		// non-empty with a selection, the list is replaced by the matching settings fragment.
		if(UserLoginHelper.getInstance().isLogined() &&
				JojoDeviceManager.getInstance().getUserDeviceList() != null &&
				JojoDeviceManager.getInstance().getUserDeviceList().size() != 0) {
			IDevice device = JojoDeviceManager.getInstance().getCurrentSelectDevice();
			if (device != null) {
				if (device instanceof WiFiJojoDevice) {
					getFragmentManager().beginTransaction().replace(R.id.main_toy_container, new ToySettingFragment_WiFi(), null).commit();
				} else {
					getFragmentManager().beginTransaction().replace(R.id.main_toy_container, new ToySettingFragment_JoJo(), null).commit();
				}
			}
		}
	}
}
