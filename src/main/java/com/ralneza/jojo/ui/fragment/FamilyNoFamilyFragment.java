/*
 * Entry page shown when the user has no family circle, with three buttons: create a circle, join
 * by ID and join by QR scan. Each button adds its fragment on top of this one in v2_main_container
 * and pushes it on the back stack. If no user name is stored, any button opens the login screen
 * instead. The title's back button finishes the activity.
 */
package com.ralneza.jojo.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.ralneza.jojo.app.JojoConfig;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.ui.customwidget.MyLanucherTitleViewWidget;
import com.brinovel.JoJoStory.R;

/**
 * 没有家庭圈页
 */
public class FamilyNoFamilyFragment extends BaseFragment implements
		OnClickListener {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.v2_family_fragment_no_family,
				container, false);

		initTitleView(view);
		initView(view);

		return view;
	}

	private void initView(View view) {
		view.findViewById(R.id.v2_btn_family).setOnClickListener(this);
		view.findViewById(R.id.v2_btn_id).setOnClickListener(this);
		view.findViewById(R.id.v2_btn_qr).setOnClickListener(this);
	}

	private void initTitleView(View view) {
		MyLanucherTitleViewWidget titleView = (MyLanucherTitleViewWidget) view
				.findViewById(R.id.list_title);
		titleView.setTitleBackGround(R.drawable.bg_titlebar);
		titleView.setTitleTextColor("#ff333333");
		titleView.SetTitleText("家庭圈");
		titleView.SetLeftButton(R.drawable.btn_back_story,
				new MyLanucherTitleViewWidget.OnLeftButtonClickListener() {
					@Override
					public void onClick(View button) {
						getActivity().finish();
					}
				});
	}

	@Override
	public void onClick(View v) {
		// An empty stored user name counts as not logged in, so the chosen action is dropped and
		// only the login screen opens.
		if (Utils.isEmpty(JojoConfig.getInstance().getUserName())) {
			Intent intent_login = new Intent(getActivity(),
					UserLoginActivity.class);
			getActivity().startActivity(intent_login);
		} else {
			switch (v.getId()) {
			case R.id.v2_btn_family:// 创建家庭圈
				// Uses add with addToBackStack instead of replace, so this page stays underneath
				// and pressing back returns to it; the host activity must contain
				// v2_main_container.
				getFragmentManager().beginTransaction().addToBackStack(null).
				add(R.id.v2_main_container, new FamilyCreatFamilySelectJOJOFragment()).commit();
				break;
			case R.id.v2_btn_id:// 根据ID查找家庭圈
				getFragmentManager().beginTransaction().addToBackStack(null).
				add(R.id.v2_main_container, new FamilyJoinHasIDFragment()).commit();
				break;
			case R.id.v2_btn_qr:// 根据二维码查找家庭圈
				getFragmentManager().beginTransaction().addToBackStack(null).
				add(R.id.v2_main_container, new FamilyScanQRFragment()).commit();
				break;
			default:
				break;
			}
		}
	}
}
