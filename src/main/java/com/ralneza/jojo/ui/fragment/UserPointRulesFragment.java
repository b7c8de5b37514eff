/*
 * Lists the rules for earning points in a ListView. onCreateView inflates the layout, sets up the
 * title bar, binds PointRulesAdapter to list_point and loads the rules. Rules come from
 * UserLoginHelper's cache when it holds them, and otherwise from a server request. Both paths fill
 * list_point in place and notify the adapter.
 */
package com.ralneza.jojo.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.family.helper.UserLoginHelper;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.family.model.point_rule;
import com.ralneza.jojo.ui.adapter.PointRulesAdapter;
import com.ralneza.jojo.ui.customwidget.MyLanucherTitleViewWidget;
import com.brinovel.JoJoStory.R;

import java.util.ArrayList;
import java.util.List;

public class UserPointRulesFragment extends BaseFragment{
	private ListView listview_course_type;
	private PointRulesAdapter adapter;
	/**
	 * The adapter holds this same list, so it is only cleared and refilled, never replaced.
	 */
	private List<point_rule> list_point = new ArrayList<>();
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.course_type_list, container, false);
		initTitleView(view);
		listview_course_type = (ListView)view.findViewById(R.id.listview_course_type);
		adapter = new PointRulesAdapter(getActivity(),list_point);
		listview_course_type.setAdapter(adapter);
		getPointRules();
		return view;
	}
	
	private void initTitleView(View view){
		MyLanucherTitleViewWidget jojo_list_title = (MyLanucherTitleViewWidget) view.findViewById(R.id.title);
		jojo_list_title.setTitleBackGround(R.drawable.bg_titlebar);
		jojo_list_title.setTitleTextColor("#ff333333");
		jojo_list_title.SetTitleText("如何获取积分");
		jojo_list_title.SetLeftButton(R.drawable.btn_back_story, new MyLanucherTitleViewWidget.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				// UserPointRulesActivity adds this fragment without a back stack entry, so an
				// empty stack means it is the root and the whole screen closes.
				if (getFragmentManager().getBackStackEntryCount() == 0) {
					getActivity().finish();
				} else {
					getFragmentManager().popBackStack();
				}

			}
		});
	}
	
	
	private void getPointRules(){
		/*
		 * 如果缓存中有积分规则，取缓存的，否则调用接口获取
		 * */
		list_point.clear();
		// list_point was cleared just above, so a recreated view does not append the rules twice.
		if(UserLoginHelper.getInstance().get_point_rule() != null){
			list_point.addAll(UserLoginHelper.getInstance().get_point_rule());
			adapter.notifyDataSetChanged();
		}else{
			UserLoginHelper.getInstance().point_rule_list(new UserLoginHelper.IBaseCallBack<List<point_rule>>() {

				@Override
				public void onSuccess(BaseResult<List<point_rule>> result) {
					// On failure the list stays empty and only a toast is shown.
					list_point.addAll(result.getData());
					adapter.notifyDataSetChanged();
				}

				@Override
				public void onFailure(int errorCode) {
					JojoApplication.getInstance().showToast("获取积分规则失败");
				}
			}, this);
		}
	}
}
