/*
 * Shows the pending state after a request to join a family circle. On each resume it fetches the
 * family info and either replaces itself with FamilyListFragment, when the join is accepted, or
 * shows the family name and id. The cancel button revokes the request behind a modal loading
 * dialog; on success it clears the cached family info, empties the back stack and shows
 * FamilyNoFamilyFragment. Every request passes this fragment as its tag, and onPause cancels
 * requests by that tag and dismisses the dialog.
 */
package com.ralneza.jojo.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.base.HandleResponseBaseErrorCode;
import com.ralneza.jojo.family.helper.FamilyHelper;
import com.ralneza.jojo.family.helper.FamilyResponseStatusHelper;
import com.ralneza.jojo.family.helper.FamilyTag;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.family.model.FamilyInfoResult;
import com.ralneza.jojo.ui.customwidget.MyLanucherTitleViewWidget;
import com.ralneza.jojo.ui.dialog.LoadingDialog;
import com.brinovel.JoJoStory.R;
import com.umeng.analytics.MobclickAgent;

public class FamilyWaittingFragment extends BaseFragment implements
		View.OnClickListener {

	private TextView v2_tv_family_id;
	private TextView v2_tv_jojo_name;
	private Button v2_btn_cancel_apply;
	private MyLanucherTitleViewWidget v2_family_title;
	private LoadingDialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.v2_family_fragment_waiting,
				container, false);
		initTitleView(view);
		initView(view);
		// Back and outside touches cannot dismiss the dialog, so the user waits for revokeApply's
		// callback, which dismisses it on both success and failure.
		dialog = LoadingDialog.createDialog(getActivity());
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		return view;
	}

	private void initTitleView(View view) {
		v2_family_title = (MyLanucherTitleViewWidget) view
				.findViewById(R.id.v2_family_title);
		v2_family_title.SetTitleText("等待验证");
		v2_family_title.setTitleBackGround(R.drawable.bg_titlebar);
		v2_family_title.setTitleTextColor("#ff333333");
		v2_family_title.SetLeftButton(R.drawable.btn_back_story,
				new MyLanucherTitleViewWidget.OnLeftButtonClickListener() {

					@Override
					public void onClick(View button) {
						getActivity().finish();
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		getFamilyInfo();
	}

	/**
	 * The dialog is dismissed here too, so it is not left showing over another screen if a revoke
	 * was still in flight.
	 */
	@Override
	public void onPause() {
		FamilyHelper.getInstance().cancelAllByTag(this);
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onPause();
	}

	private void initView(View view) {
		v2_btn_cancel_apply = (Button) view
				.findViewById(R.id.v2_btn_cancel_apply);
		v2_btn_cancel_apply.setOnClickListener(this);
		v2_tv_family_id = (TextView) view.findViewById(R.id.v2_tv_family_id);
		v2_tv_jojo_name = (TextView) view.findViewById(R.id.v2_tv_jojo_name);
	}

	/**
	 * 获取数据
	 */
	private void getFamilyInfo() {
		FamilyHelper.getInstance().familyInfo(
				new FamilyHelper.IBaseCallBack<FamilyInfoResult>() {

					@Override
					public void onSuccess(
							BaseResult<FamilyInfoResult> baseResult) {
						// A hasJoinFamily value of 1 means the request was accepted. Any other
						// value, such as 0, keeps this screen and fills in the family name and id.
						if (baseResult.getData().getHasJoinFamily() == 1) {
							// 直接显示家庭圈
							getFragmentManager()
									.beginTransaction()
									.replace(R.id.v2_main_container,
											new FamilyListFragment()).commit();
							return;
						} else {
							String familyName = baseResult.getData().getName();
							String familyId = baseResult.getData().getId();
							v2_tv_jojo_name.setText(familyName);
							v2_tv_family_id.setText(familyId);
						}
					}

					// On failure nothing is shown and the labels keep their earlier text; the next
					// resume tries again.
					@Override
					public void onFailure(int errorcode) {
					}
				}, this);
	}

	/**
	 * 取消加入
	 */
	private void revokeApply() {
		dialog.show();
		FamilyHelper.getInstance().revokeApply(
				new FamilyHelper.IBaseCallBack<Object>() {

					@Override
					public void onSuccess(BaseResult<Object> baseResult) {
						dialog.dismiss();
						JojoApplication.getInstance().showToast("取消成功");
						FamilyHelper.getInstance().setFamilyInfo(null);// 把之前数据置空
						// popBackStack only schedules a pop, so the count read by the loop stays
						// the same and one pop is requested for each entry present when the loop
						// started.
						for (int i = 0; i < getFragmentManager()
								.getBackStackEntryCount(); i++) {
							getFragmentManager().popBackStack();
						}
						// 显示没有加入家庭圈
						FamilyNoFamilyFragment frag = new FamilyNoFamilyFragment();
						getFragmentManager().beginTransaction()
								.replace(R.id.v2_main_container, frag).commit();
					}

					@Override
					public void onFailure(int errorcode) {
						dialog.dismiss();
						HandleResponseBaseErrorCode<FamilyTag> handle = new FamilyResponseStatusHelper(
								getActivity());
						handle.handleInfoByCode(FamilyTag.revokeApply, errorcode);
					}
				}, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.v2_btn_cancel_apply:
			MobclickAgent.onEvent(getActivity(), "family_CancelRequest");
			revokeApply();
			break;
		}
	}

}
