/*
 * Lets the user type a family ID, looks it up through FamilyHelper, and on success opens
 * FamilyJoinSelectRoleFragment with that family's ID and name. onCreateView sets up the title bar
 * and the join button. The click handler checks the input and shows errors in the tip TextView. It
 * pushes the next screen onto the back stack, so pressing back returns to this one.
 */
package com.ralneza.jojo.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralneza.jojo.family.helper.FamilyHelper;
import com.ralneza.jojo.family.helper.FamilyResponseStatusHelper;
import com.ralneza.jojo.family.helper.FamilyTag;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.family.model.FamilyInfoResult;
import com.ralneza.jojo.ui.customwidget.MyLanucherTitleViewWidget;
import com.brinovel.JoJoStory.R;

public class FamilyJoinHasIDFragment extends BaseFragment implements
		View.OnClickListener {

	private Button btn_join_familyid;
	private EditText et_family_id;
	private TextView v2_tv_tips;
	private MyLanucherTitleViewWidget titleView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.v2_family_fragment_has_id,
				container, false);
		initTitleView(view);
		initView(view);
		return view;
	}

	@SuppressWarnings("deprecation")
	private void initTitleView(View view) {
		titleView = (MyLanucherTitleViewWidget) view
				.findViewById(R.id.v2_family_title);
		titleView.setTitleBackGround(R.drawable.bg_titlebar);
		titleView.setTitleTextColor("#ff333333");
		titleView.SetTitleText("输入家庭圈ID");
		// Back pops this screen when the back stack has entries; with an empty stack there is
		// nothing to pop, so the hosting activity is closed instead.
		titleView.SetLeftButton(R.drawable.btn_back_story,
				new MyLanucherTitleViewWidget.OnLeftButtonClickListener() {
					@Override
					public void onClick(View v) {
						if (getActivity().getSupportFragmentManager()
								.getBackStackEntryCount() == 0) {
							getActivity().finish();
						} else {
							getActivity().getSupportFragmentManager()
									.popBackStack();
						}
					}
				});
	}

	private void initView(View view) {
		v2_tv_tips = (TextView) view.findViewById(R.id.v2_tv_tips);
		et_family_id = (EditText) view.findViewById(R.id.et_family_id);
		btn_join_familyid = (Button) view.findViewById(R.id.btn_join_familyid);
		btn_join_familyid.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_join_familyid:
			// The tip is hidden on each press, so a message from an earlier attempt does not stay
			// visible while the new request runs.
			v2_tv_tips.setVisibility(View.GONE);
			String familyId = et_family_id.getText().toString().trim();
			// The input is trimmed first, so an ID made only of spaces counts as empty and no
			// request is sent.
			if(familyId == null || familyId.equals("")){
				v2_tv_tips.setText("请输入家庭圈ID");//familyId的错误提示
				v2_tv_tips.setVisibility(View.VISIBLE);
				return;
			}
			FamilyHelper.IBaseCallBack<FamilyInfoResult> familiesBaseInfoCallBack = new FamilyHelper.IBaseCallBack<FamilyInfoResult>() {

				@Override
				public void onSuccess(BaseResult<FamilyInfoResult> result) {
					// The ID and name passed on come from the lookup result, not from the typed
					// text.
					String familyID = result.getData().getId();
					String familyName = result.getData().getName();
					Fragment fragment = new FamilyJoinSelectRoleFragment();
					Bundle bundle = new Bundle();
					bundle.putString("familyID", familyID);
					bundle.putString("familyName", familyName);
					fragment.setArguments(bundle);
					// addToBackStack lets back return to this ID screen; the title bar's back
					// handler relies on that entry to pop rather than finish the activity.
					getActivity().getSupportFragmentManager()
							.beginTransaction().addToBackStack(null)
							.replace(R.id.v2_main_container, fragment).commit();
				}

				@Override
				public void onFailure(int errorcode) {
					v2_tv_tips.setVisibility(View.VISIBLE);
					// The tip is made visible before FamilyResponseStatusHelper fills it with the
					// message for errorcode under the familyInfo tag.
					FamilyResponseStatusHelper handle = new FamilyResponseStatusHelper(
							getActivity());				
	                    handle.handleInfoByTextView(v2_tv_tips, FamilyTag.familyInfo, errorcode);		
				}

			};
			FamilyHelper.getInstance().familyBaseInfo(familyId,
					familiesBaseInfoCallBack, this);
			break;

		default:
			break;
		}

	}

}
