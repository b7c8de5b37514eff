/*
 * Shows a course catalog the user already owns, with study progress, the toys it is bound to, and
 * a list of its courses. The header lets the user bind the catalog to a toy picked from a dialog,
 * and a successful bind reloads the list. Tapping a course pushes it to the first bound toy when
 * that toy is a connected WiFi device that supports courses; otherwise it plays on the phone.
 * Pushing waits for one set-channel reply from the device, then marks the chosen course as
 * current.
 */
package com.ralneza.jojo.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.device.IDevice;
import com.ralneza.jojo.device.JojoDeviceManager;
import com.ralneza.jojo.device.WiFiJojoDevice;
import com.ralneza.jojo.device.helper.DeviceMessageListenerImp;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.play.helper.PlayLocalManagerImp;
import com.ralneza.jojo.resource.helper.V3FMHelper;
import com.ralneza.jojo.resource.model.Course;
import com.ralneza.jojo.resource.model.CourseCatalogDetail;
import com.ralneza.jojo.resource.model.UserCourseCatalog;
import com.ralneza.jojo.resource.model.UserDeviceInfo;
import com.ralneza.jojo.ui.adapter.CourseDetailUserListAdapter;
import com.ralneza.jojo.ui.dialog.CourseBoundSuccessDialog;
import com.ralneza.jojo.ui.dialog.CourseBoundToyListDialog;
import com.ralneza.jojo.ui.dialog.FamilySettingDialog;
import com.ralneza.jojo.ui.dialog.LoadingDialog;
import com.brinovel.JoJoStory.R;
import com.umeng.analytics.MobclickAgent;

public class CourseDetailUserListFragment extends CourseDetailBaseListFragment {

	private View view_has_no_device;
	private View view_has_device;
	private TextView tv_device;
	private TextView tv_start;
	private Button btn_bound_toy;
	private TextView tv_finished;
	private TextView tv_footer_tips;

	@Override
	protected int getLayoutUI() {
		return R.layout.course_detail_user_list;
	}

	@Override
	protected void onIntiView(View view) {
	}

	@Override
	protected View getHeaderView() {
		return LayoutInflater.from(getActivity()).inflate(R.layout.course_detail_user_list_header, null);
	}

	@Override
	protected void onIntiHeaderView(View view) {
		view_has_no_device = view.findViewById(R.id.view_has_no_device);
		view_has_device = view.findViewById(R.id.view_has_device);
		tv_device = (TextView)view.findViewById(R.id.tv_device);
		tv_start = (TextView)view.findViewById(R.id.tv_start);
		btn_bound_toy = (Button)view.findViewById(R.id.btn_bound_toy);
		// tv_finished sits in the header, and tv_footer_tips comes from getFooterView; showHeader
		// writes to both.
		tv_finished = (TextView)view.findViewById(R.id.tv_finished);

		//绑定已经绑定的设备
		view_has_device.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getActivity(), "BindCourse_count");
				CourseBoundToyListDialog dialog = new CourseBoundToyListDialog(getActivity());
				dialog.setListener(new CourseBoundToyListDialog.onItemClickListener() {
					@Override
					public void onItemClick(IDevice device) {
						MobclickAgent.onEvent(getActivity(), "BindCourse_count");
						boundCourseCatalog(device);
					}
				});
                dialog.show();
			}
		});

		//绑定新设备
		btn_bound_toy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getActivity(), "BindCourse_count");
				CourseBoundToyListDialog dialog = new CourseBoundToyListDialog(getActivity());
				dialog.setListener(new CourseBoundToyListDialog.onItemClickListener() {
					@Override
					public void onItemClick(IDevice device) {
						MobclickAgent.onEvent(getActivity(), "BindCourse_count");
						boundCourseCatalog(device);
					}
				});
                dialog.show();
			}
		});
	}

	/**
	 * Binds this catalog to the chosen toy by catalog id and device UUID. On success it shows a
	 * confirmation and reloads the course list.
	 */
	private void boundCourseCatalog(final IDevice device){
		final LoadingDialog loadingdialog = LoadingDialog.createDialog(getActivity());
		loadingdialog.show();
		V3FMHelper.getInstance().setCurrentCourse(mCourseCatalog.getId(), device.device_base_info.getUuid(), new V3FMHelper.IBaseListener<Object>(){
			@Override
			public void onSuccess(final BaseResult<Object> result) {
				loadingdialog.dismiss();
				final CourseBoundSuccessDialog success_dialog = new CourseBoundSuccessDialog(getActivity());
				success_dialog.show();
				// Only WiFi toys that report course support get told to switch to the "course"
				// channel. Other devices are bound on the server side only.
				if(device instanceof WiFiJojoDevice && ((WiFiJojoDevice)device).isSupportSetCourse()){
					((WiFiJojoDevice)device).notifySetChannel("course");
				}
				getUserCourseList(mCourseCatalog.getId());
			}
			@Override
			public void onFailure(int errorcode) {
				loadingdialog.dismiss();
				JojoApplication.getInstance().showToast("绑定魔法故事课程失败");
			}
		}, this);
	}

	@Override
	protected void showHeader(CourseCatalogDetail courseCatalogDetail) {
		super.showHeader(courseCatalogDetail);
		// Shows progress as studied over total, for example 3 of 10 gives "3/10".
		tv_finished.setText("已完成"+courseCatalogDetail.getStudyCourseNum()+"/"+courseCatalogDetail.getTotalCourseNum());
		// The footer's finish tip and orange colour are applied only when every course is studied.
		// Nothing here reverts them.
		if(courseCatalogDetail.getStudyCourseNum() == courseCatalogDetail.getTotalCourseNum()){
			tv_footer_tips.setText(getActivity().getResources().getString(R.string.course_detial_finish_tips));
			tv_footer_tips.setTextColor(getActivity().getResources().getColor(R.color.common_content_orange));
		}
		// A null or empty device list shows the "not bound" view instead.
		if(courseCatalogDetail.getDeviceList() != null && courseCatalogDetail.getDeviceList().size() > 0){
			//已绑定设备
			view_has_no_device.setVisibility(View.GONE);
			view_has_device.setVisibility(View.VISIBLE);
			int size = courseCatalogDetail.getDeviceList().size();

			// The nickname comes from the first non-null entry, and only non-null entries are counted.
			// With a list of [null, A, B], the text names A and says 2 toys.
			UserDeviceInfo device = null;
			int count = 0;
			for(int i=0; i<size;i++){
				if(courseCatalogDetail.getDeviceList().get(i) != null){
					if(device == null){
						device = (UserDeviceInfo)courseCatalogDetail.getDeviceList().get(i);
					}
					count++;
				}
			}
			// If every entry is null, no device is found and tv_device keeps its previous text.
			if(device != null){
				if(count>1){
					tv_device.setText("已绑定至"+device.getNickname()+"等"+count+"台玩具上");
				}else{
					tv_device.setText("已绑定至"+device.getNickname());
				}
			}
		}else{
			//尚未绑定
			view_has_no_device.setVisibility(View.VISIBLE);
			view_has_device.setVisibility(View.GONE);
		}
	}

	@Override
	protected View getFooterView(){
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.course_detail_user_list_footer, null);
		tv_footer_tips = (TextView)view.findViewById(R.id.tv_footer_tips);
		return view;
	}

	@Override
	protected BaseAdapter getAdapter() {
		return new CourseDetailUserListAdapter(getActivity(), catalogDetail, courseCatalogList);
	}

	@Override
	protected void onCourseItemClick(final Course course, final int index) {
		// Takes the first non-null device in the catalog's list, the same rule the header uses for
		// its nickname.
		UserCourseCatalog u_catalog = catalogDetail;
		int size = u_catalog.getDeviceList().size();

		UserDeviceInfo userDevice = null;
		for(int i=0; i<size;i++){
			if(u_catalog.getDeviceList().get(i) != null){
				userDevice = (UserDeviceInfo)u_catalog.getDeviceList().get(i);
				break;
			}
		}
		// Pushes to the toy only when it has a UUID, the device manager knows it, it is a
		// WiFiJojoDevice, and it is online or network-online. Every other case plays on the phone.
		if(userDevice != null && !Utils.isEmpty(userDevice.getUuid())){
			IDevice device = JojoDeviceManager.getInstance().getJojoDeviceByUUID(userDevice.getUuid());
			if(device != null && device instanceof WiFiJojoDevice && (device.isOnLine || device.isNetWorkOnline)){
				play_device((WiFiJojoDevice)device, index);
			}else{
				play_phone(index);	
			}
		}else{
			play_phone(index);	
		}
	}

	/**
	 * Same local playback as an audition, but the third PlayCourseList argument is false here.
	 */
	private void play_phone(int index){
		JojoApplication.getInstance().setCurrentPlayManager(PlayLocalManagerImp.getInstance());
		JojoApplication.getInstance().getPlayManager().PlayCourseList(courseCatalogList, index, false);
		Intent intent=new Intent(getActivity(),PlayActivity.class);
		startActivity(intent);
	}

	//播放课程
	private void play_device(final WiFiJojoDevice device, final int index){
		// Toys without course support get an upgrade toast, and nothing is sent.
		if(device.isSupportSetCourse()){
			final LoadingDialog loadingDialog = LoadingDialog.createDialog(getActivity());
			loadingDialog.show();
			// The listener removes itself on its first reply, so each push handles exactly one
			// set-channel response.
			device.addDeviceMessageListener(new DeviceMessageListenerImp() {
				@Override
				public void onNotifySetChannelNeedUpdate(int errorCode) {
					super.onNotifySetChannelNeedUpdate(errorCode);
					device.removeDeviceMessageListener(this);
					loadingDialog.dismiss();
					// A reply code of 200 means success: every course is cleared to NO, the tapped
					// one set to YES, and the adapter refreshed so one row shows as current.
					if(errorCode == 200){
						for(Course mCourse : courseCatalogList){
							mCourse.setCurrentFlag(Course.NO);
						}

						if(courseCatalogList.get(index) != null)
							courseCatalogList.get(index).setCurrentFlag(Course.YES);
						adapter.notifyDataSetChanged();
						// The success dialog is built once and reused on later pushes.
						if(dialog_success == null){
							dialog_success = new FamilySettingDialog(getActivity(), "推送成功，即将开始播放", null);
							dialog_success.setOkBtn("知道了", Color.parseColor("#ffffffff"), R.drawable.v2_diag_btn_yes, null);
						}
						dialog_success.show();
						// The toy that accepted the push becomes the device manager's current
						// selection.
						JojoDeviceManager.getInstance().setCurrentSelectDevice(device);
					}else{
						JojoApplication.getInstance().showToast("网络错误，推送失败");
					}
				}
			});
			// The first push from this fragment instance passes true and every later one passes
			// false. For example, the first tap sends true and a second tap sends false.
			device.notifySetChannel("course", !isSetted, index);
			isSetted = true;
		}else{
			JojoApplication.getInstance().showToast("玩具当前版本过低，请先升级");
		}
	}
	/**
	 * Created lazily on the first successful push and kept for reuse.
	 */
	FamilySettingDialog dialog_success;
	/**
	 * Becomes true after the first push and is never reset while this fragment instance lives.
	 */
	boolean isSetted = false;
}
