/*
 * Lists the nearby toys known to JojoDeviceManager, skipping WiFiJojoDevice instances, and lets
 * the user either start or join a family circle or add a toy to a family, depending on the
 * "addjojo" argument. onCreateView reads that argument, builds the views, registers for device
 * change events and seeds the list from the devices already known. Every added or removed device
 * goes through getToyInfo and then getInfo, which asks FamilyHelper for the toy's family info and
 * only then inserts or removes its row in the shared jojo_family_info_list. A tap on a row then
 * opens a role fragment, shows the "already in a circle" dialog, or calls addJOjo.
 */
package com.ralneza.jojo.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.base.HandleResponseBaseErrorCode;
import com.ralneza.jojo.device.IDevice;
import com.ralneza.jojo.device.JojoDeviceManager;
import com.ralneza.jojo.device.WiFiJojoDevice;
import com.ralneza.jojo.device.model.DeviceBaseInfo;
import com.ralneza.jojo.family.helper.FamilyHelper;
import com.ralneza.jojo.family.helper.FamilyResponseStatusHelper;
import com.ralneza.jojo.family.helper.FamilyTag;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.family.model.FamilyInfoResult;
import com.ralneza.jojo.ui.adapter.V2FamilyJOJOListAdapter;
import com.ralneza.jojo.ui.customwidget.ListViewForScrollView;
import com.ralneza.jojo.ui.customwidget.MyLanucherTitleViewWidget;
import com.ralneza.jojo.ui.dialog.FamilySettingDialog;
import com.ralneza.jojo.ui.dialog.LoadingDialog;
import com.brinovel.JoJoStory.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/*选择叫叫*/ 
public class FamilyCreatFamilySelectJOJOFragment extends BaseFragment implements View.OnClickListener, JojoDeviceManager.onJojoDeviceChangedListener {
	private Handler handler = new Handler();
	private MyLanucherTitleViewWidget v2_family_title;
	private ListViewForScrollView v2_list_jojo;
	private TextView v2_tv_tips;
	private TextView v2_tv_tips_2;

	/**
	 * A non-empty value selects "add toy" mode; null or empty selects "create/join circle" mode.
	 * The view, title, adapter and row-click code all branch on it.
	 */
	private String addJojofalg;
	
	/**
	 * Backing list of pAdapter, keyed by the space-stripped uuid; callbacks insert new rows at
	 * index 0 and remove only the first uuid match.
	 */
	private Vector<ToyFamilyItem> jojo_family_info_list;//叫叫集合
	private LoadingDialog dialog;
	private FamilySettingDialog dialog_one;//已有家庭圈dialog
	private V2FamilyJOJOListAdapter pAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.v2_family_fragment_select_jojo_list, container, false);
		// Must exist before initView, because the adapter is built around this same list instance.
		jojo_family_info_list = new Vector<ToyFamilyItem>();
		// Read before initView and initTitleView so the texts, the title and the adapter flag all
		// match the mode.
		if (getArguments() != null) {
			addJojofalg = getArguments().getString("addjojo");
		}
		initView(view);
		initTitleView(view);
		
		dialog = LoadingDialog.createDialog(getActivity());
		initOneDialog();
		// Registered here and removed in onDestroy; a device reported both here and by getToyList
		// is not listed twice, because getInfo checks the uuid before inserting.
		JojoDeviceManager.getInstance().addDeviceChangeListener(this);
		getToyList();//搜索设备
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the manager calling back into this fragment once it is destroyed.
		JojoDeviceManager.getInstance().removeDeviceChangeListener(this);
	}

	private void initView(View view) {
		v2_tv_tips = (TextView) view.findViewById(R.id.v2_tv_tips);
		v2_tv_tips_2 = (TextView) view.findViewById(R.id.v2_tv_tips_2);
		if (addJojofalg != null && !addJojofalg.equals("")) {
			v2_tv_tips.setText("添加时需要叫叫在同一Wi-Fi下");
			v2_tv_tips_2.setText("搜索叫叫");
		} else {
			v2_tv_tips.setText("创建家庭圈需要与叫叫在同一Wi-Fi网络下");
			v2_tv_tips_2.setText("\t搜索、建立家庭圈");
		}
		v2_list_jojo = (ListViewForScrollView) view.findViewById(R.id.v2_list_jojo);
		v2_list_jojo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ToyFamilyItem item = (ToyFamilyItem) parent.getItemAtPosition(position);
				// A row with family info is a toy that already belongs to a circle. In add mode
				// only the warning dialog is shown; otherwise the user goes on to join that
				// circle.
				if (item.jojo_family_info != null) {
					if (addJojofalg != null && !addJojofalg.equals("")) {// 添加叫叫（假如已经存在家庭圈则弹出提示框：叫叫暂时不能同时加入多个家庭圈，请先将它从原来的家庭圈中删除再操作）
						// The isShowing check keeps repeated taps from calling show again on an
						// open dialog.
						if (!dialog_one.isShowing()) {
							dialog_one.show();
						}
					} else {// 加入家庭圈，跳到加入家庭圈界面供用户选择家庭角色
						Bundle bandle_join = new Bundle();
						bandle_join.putString("familyID", item.jojo_family_info.getId());
						bandle_join.putString("familyName", item.jojo_family_info.getName());
						Fragment fragment = new FamilyJoinSelectRoleFragment();
						fragment.setArguments(bandle_join);
						getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null)
								.replace(R.id.v2_main_container, fragment).commit();
					}
				} else {
					// A row without family info can be added directly in add mode, or used to
					// create a new circle, passing its uuid, name and ip on.
					if (addJojofalg != null && !addJojofalg.equals("")) {
						addJOjo(item.jojo_uuid, item.jojo_name);
					} else {
						MobclickAgent.onEvent(getActivity(), "family_Create");
						// 创建家庭圈
						Bundle bandle_create = new Bundle();
						bandle_create.putString("uuid", item.jojo_uuid);
						bandle_create.putString("jojoname", item.jojo_name);
						bandle_create.putString("jojoip", item.jojo_ip);
						Fragment fragment = new FamilyCreateSelectRoleFragment();
						fragment.setArguments(bandle_create);
						getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null)
								.replace(R.id.v2_main_container, fragment).commit();
					}
				}
			}
		});
		// The third adapter argument is false in add mode and true in create/join mode.
		if (addJojofalg != null && !addJojofalg.equals("")) {
			pAdapter = new V2FamilyJOJOListAdapter(getActivity(), jojo_family_info_list, false);
		} else {
			pAdapter = new V2FamilyJOJOListAdapter(getActivity(), jojo_family_info_list, true);
		}
		v2_list_jojo.setAdapter(pAdapter);
	}

	// 初始化TitleView
	private void initTitleView(View view) {
		v2_family_title = (MyLanucherTitleViewWidget) view.findViewById(R.id.v2_family_title);
		if (addJojofalg != null && !addJojofalg.equals("")) {
			v2_family_title.SetTitleText("添加叫叫");
		} else {
			v2_family_title.SetTitleText("开始使用家庭圈");
		}
		v2_family_title.setTitleBackGround(R.drawable.bg_titlebar);
		v2_family_title.setTitleTextColor("#ff333333");
		v2_family_title.SetLeftButton(R.drawable.btn_back_story, new MyLanucherTitleViewWidget.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				// With no back stack entries this fragment is the first screen, so the activity is
				// finished instead of popping.
				if (getActivity().getSupportFragmentManager().getBackStackEntryCount() == 0) {
					getActivity().finish();
				} else {
					getActivity().getSupportFragmentManager().popBackStack();
				}
			}
		});
	}

	/**
	 * Copies the non-Wi-Fi devices, fills an empty ssid with friendName so it can serve as a
	 * display name, and requests family info for each one with flag 1 (add).
	 */
	private void getToyList() {
		List<IDevice> device_list = JojoDeviceManager.getInstance().getJojoDeviceList_List();
		List<IDevice> device_list_temp = new ArrayList<IDevice>();
		for (int i = 0; i < device_list.size(); i++) {
			if (!(device_list.get(i) instanceof WiFiJojoDevice)) {
				device_list_temp.add(device_list.get(i));
			}
		}
		for (int i = 0; i < device_list_temp.size(); i++) {
			DeviceBaseInfo item = device_list_temp.get(i).device_base_info;
			if (item.getSsid() == null || item.getSsid().isEmpty()) {
				item.setSsid(device_list_temp.get(i).friendName);
			}
			getToyInfo(device_list_temp.get(i).device_ip, item, 1);
		}
	}

	private void getToyInfo(final String ip, final DeviceBaseInfo item, final int flag) {
		final ToyFamilyItem jojoFamily_item = new ToyFamilyItem();
		jojoFamily_item.jojo_ip = ip;
		// Display name falls back from nickname to ssid to "jojotoy"; e.g. an empty nickname and
		// ssid "A1" give "A1".
		if (item.getNickname() != null && !item.getNickname().isEmpty()) {
			jojoFamily_item.jojo_name = item.getNickname();
		} else {
			if (item.getSsid() != null && !item.getSsid().isEmpty()) {
				jojoFamily_item.jojo_name = item.getSsid();
			} else {
				jojoFamily_item.jojo_name = "jojotoy";
			}
		}
		// Spaces are stripped so the uuid is a stable key for every later match; e.g. "ab cd"
		// becomes "abcd".
		jojoFamily_item.jojo_uuid = item.getUuid().replace(" ", "");
		getInfo(jojoFamily_item, flag);
	}
	
	/**
	 * A flag of 1 adds a row; any other value removes one. In both cases the list only changes
	 * inside the server callback.
	 */
	private void getInfo(final ToyFamilyItem item, final int flag) {
		FamilyHelper.getInstance().getToyFamilyInfo(item.jojo_uuid, new FamilyHelper.IBaseCallBack<FamilyInfoResult>() {

			@Override
			public void onSuccess(BaseResult<FamilyInfoResult> result) {
				// Stored before the duplicate check; if the uuid is already listed, this new item
				// is dropped and the existing row keeps its old info.
				item.jojo_family_info = result.getData();
				if (flag == 1) {
					for (int i = 0; i < jojo_family_info_list.size(); i++) {
						if (jojo_family_info_list.get(i).jojo_uuid.equals(item.jojo_uuid)) {
							return;
						}
					}
					// Index 0 puts the most recently reported toy at the top.
					jojo_family_info_list.add(0, item);
				} else {
					// On removal, rows are matched by uuid, and only the first match is removed.
					for (int i = 0; i < jojo_family_info_list.size(); i++) {
						if (jojo_family_info_list.get(i).jojo_uuid.equals(item.jojo_uuid)) {
							jojo_family_info_list.remove(jojo_family_info_list.get(i));
							break;
						}
					}
				}
				pAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int errorcode) {
				// For 401 and 414 the row is added or removed just as on success, but
				// jojo_family_info stays null, so a tap treats the toy as having no circle. Any
				// other code only reports the error, and the list is left unchanged, even for a
				// removal.
				switch (errorcode) {
				case 401:
					if (flag == 1) {
						if (!isUuidListed(item.jojo_uuid)) {
							jojo_family_info_list.add(0, item);
						}
					} else {
						for (int i = 0; i < jojo_family_info_list.size(); i++) {
							if (jojo_family_info_list.get(i).jojo_uuid.equals(item.jojo_uuid)) {
								jojo_family_info_list.remove(jojo_family_info_list.get(i));
								break;
							}
						}
					}
					pAdapter.notifyDataSetChanged();
					break;
				case 414:
					if (flag == 1) {
						if (!isUuidListed(item.jojo_uuid)) {
							jojo_family_info_list.add(0, item);
						}
					} else {
						for (int i = 0; i < jojo_family_info_list.size(); i++) {
							if (jojo_family_info_list.get(i).jojo_uuid.equals(item.jojo_uuid)) {
								jojo_family_info_list.remove(jojo_family_info_list.get(i));
								break;
							}
						}
					}
					pAdapter.notifyDataSetChanged();
					break;
				default:
					HandleResponseBaseErrorCode<FamilyTag> handle = new FamilyResponseStatusHelper(getActivity());
					handle.handleInfoByCode(FamilyTag.familyInfo, errorcode);
					break;
				}

			}

		}, this);
	}

	/**
	 * Linear scan by uuid, used to avoid duplicate rows in the failure path.
	 */
	private boolean isUuidListed(String uuid) {
		for (int i = 0; i < jojo_family_info_list.size(); i++) {
			if (jojo_family_info_list.get(i).jojo_uuid.equals(uuid)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Shows the loading dialog, asks the server to add the toy, then fetches its family info again
	 * so the row now carries info and later taps show the warning dialog.
	 */
	private void addJOjo(String uuid, String name) {
		dialog.show();
		final String jojo_uuid = uuid;
		FamilyHelper.getInstance().addJojoToyToFamily(uuid, name, new FamilyHelper.IBaseCallBack<Object>() {
			@Override
			public void onSuccess(BaseResult<Object> result) {
				dialog.dismiss();
				FamilyHelper.getInstance().getToyFamilyInfo(jojo_uuid, new FamilyHelper.IBaseCallBack<FamilyInfoResult>() {

					@Override
					public void onSuccess(BaseResult<FamilyInfoResult> result) {
						// Only the first row with a matching uuid is updated; if the row has been
						// removed in the meantime, only the refresh happens.
						MobclickAgent.onEvent(getActivity(), "family_AddJOJO_S");
						for (int i = 0; i < jojo_family_info_list.size(); i++) {
							if (jojo_family_info_list.get(i).jojo_uuid.equals(jojo_uuid)) {
								jojo_family_info_list.get(i).jojo_family_info = result.getData();
								break;
							}
						}
						pAdapter.notifyDataSetChanged();
					}

					// A failed refresh is ignored, and the row keeps null family info.
					@Override
					public void onFailure(int errorcode) {
					}
				}, FamilyCreatFamilySelectJOJOFragment.this);
				// The toast is shown at once, without waiting for the info refresh to finish.
				JojoApplication.getInstance().showToast("添加成功");
			}

			@Override
			public void onFailure(int errorcode) {
				dialog.dismiss();
				switch (errorcode) {
				// Code 411 reuses the same warning dialog as tapping a toy that already has family
				// info.
				case 411:// 叫叫已属于某家庭圈
					if (!dialog_one.isShowing()) {
						dialog_one.show();
					}
					break;
				default:
					HandleResponseBaseErrorCode<FamilyTag> handle = new FamilyResponseStatusHelper(getActivity());
					handle.handleInfoByCode(FamilyTag.addJojoToyToFamily, errorcode);
					break;
				}
			}
		}, FamilyCreatFamilySelectJOJOFragment.this);
	}

	private void initOneDialog() {
		// Built once in onCreateView; both the row click and the 411 failure reuse this instance.
		dialog_one = new FamilySettingDialog(getActivity(), "叫叫暂时不能同时加入多个家庭圈，请先将它从原来的家庭圈中删除再操作", null);// 提示

		dialog_one.setOkBtn("知道了", Color.parseColor("#ffffffff"), R.drawable.v2_diag_btn_yes, null);
	}

	// 叫叫信息
	public class ToyFamilyItem {
		public String jojo_name;
		public String jojo_uuid;
		public String jojo_ip;
		public FamilyInfoResult jojo_family_info;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onJojoDeviceAdded(IDevice deviceItem) {
		// Filters and fills the ssid the same way as getToyList, so live additions match the
		// initial seeding.
		if (!(deviceItem instanceof WiFiJojoDevice)) {
			DeviceBaseInfo baseinfo = deviceItem.device_base_info;
			if (baseinfo.getSsid() == null || baseinfo.getSsid().isEmpty()) {
				baseinfo.setSsid(deviceItem.friendName);
			}
			getToyInfo(deviceItem.device_ip, baseinfo, 1);
		}

	}

	@Override
	public void onJojoDeviceRemoved(IDevice deviceItem) {
		if (!(deviceItem instanceof WiFiJojoDevice)) {
			DeviceBaseInfo baseinfo = deviceItem.device_base_info;
			// Removal goes through a server request with flag 0, so the row disappears only after
			// a response and stays if the error code is not 401 or 414.
			getToyInfo(deviceItem.device_ip, baseinfo, 0);
		}
	}

	@Override
	public void onJojoDeviceCleared() {
		// Clears every row at once, without any server call.
		jojo_family_info_list.clear();
		pAdapter.notifyDataSetChanged();

	}

	@Override
	public void onUserDeviceChanged() {

	}

	@Override
	public void onCurrentDeviceChangeListener(IDevice lastDevice, IDevice currentDevice) {
	}
}
