/*
 * Shows every course medal in a three-column grid and marks the ones the user has collected.
 * onCreate builds the adapter over medalList and a GridLayoutManager whose span lookup lets header
 * and footer rows take the full width, then calls getMedalList. On success, each medal is matched
 * by id against the helper's list of the user's medals, the header with the collected count is
 * rebuilt, and null entries pad the list to a multiple of three before the adapter is refreshed.
 */
package com.ralneza.jojo.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.family.helper.UserLoginHelper;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.family.model.medal_info;
import com.ralneza.jojo.family.model.medal_info_user;
import com.ralneza.jojo.ui.adapter.MedalGridViewItemAdapter;
import com.ralneza.jojo.ui.customwidget.MyLanucherTitleViewWidget;
import com.ralneza.jojo.ui.dialog.LoadingDialog;
import com.brinovel.JoJoStory.R;

import java.util.ArrayList;
import java.util.List;

public class UserMedalListActivity extends BaseActivity {

	private MyLanucherTitleViewWidget title;
	private RecyclerView id_recyclerview;
	/**
	 * The adapter holds this same list, so it is changed in place and then announced with
	 * notifyDataSetChanged.
	 */
	List<medal_info> medalList = new ArrayList<medal_info>();
	MedalGridViewItemAdapter adapter;
	private GridLayoutManager gridLayoutManager;
	/**
	 * Kept so a later load can remove the old header before adding a new one.
	 */
	View headerview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_medal_list_activity);
		initTitleView();
		id_recyclerview = (RecyclerView) findViewById(R.id.id_recyclerview);
		adapter = new MedalGridViewItemAdapter(this, medalList);
		gridLayoutManager = new GridLayoutManager(this, 3);
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// Header and bottom positions span all 3 columns; medal cells take 1.
				return (adapter.isHeaderView(position) || adapter.isBottomView(position)) ? gridLayoutManager.getSpanCount() : 1;
			}
		});
		id_recyclerview.setLayoutManager(gridLayoutManager);
		id_recyclerview.setAdapter(adapter);
		getMedalList();
	}

	private void initTitleView() {
		title = (MyLanucherTitleViewWidget) findViewById(R.id.title);
		title.setTitleTextColor("#ff333333");
		title.SetTitleText("我的课程勋章");
		title.SetLeftButton(R.drawable.btn_back_story, new MyLanucherTitleViewWidget.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				UserMedalListActivity.this.finish();
			}
		});

	}

	private void getMedalList() {
		final LoadingDialog dialog = LoadingDialog.createDialog(this);
		dialog.show();
		UserLoginHelper.getInstance().medal_list(new UserLoginHelper.IBaseCallBack<List<medal_info>>() {

			@Override
			public void onSuccess(BaseResult<List<medal_info>> result) {
				dialog.dismiss();
				List<medal_info> _medalList = result.getData();
				// For each medal, the inner loop stops at the first owned medal with the same id.
				for (medal_info medal : _medalList) {
					for (medal_info_user medal_user : UserLoginHelper.getInstance().getMedal_infos()) {
						if (medal.getMedal_id().equals(medal_user.getMedal_id())) {
							medal.setIsgetted(true);
							break;
						}
					}
				}
				// Without this, each reload would add another header.
				if (headerview != null) {
					adapter.removeHeaderView(headerview);
				}
				medalList.clear();
				medalList.addAll(_medalList);
				headerview = LayoutInflater.from(UserMedalListActivity.this).inflate(R.layout.user_medal_list_header, id_recyclerview, false);
				TextView tv_tips = (TextView) headerview.findViewById(R.id.tv_tips);
				// Counts are taken before padding: for example, 7 medals with 2 owned gives
				// "已收集2/7".
				tv_tips.setText("已收集" + UserLoginHelper.getInstance().getMedal_infos().size() + "/" + medalList.size());
				// 补齐空位，使最后一行填满三列
				if (medalList.size() % 3 == 1) {
					// For example, 7 medals leave remainder 1, so two nulls make 9 cells in three
					// full rows; 8 medals get a single null.
					medalList.add(null);
					medalList.add(null);
				} else if (medalList.size() % 3 == 2) {
					medalList.add(null);
				}

				// The header is added after the list is filled, so one notifyDataSetChanged
				// redraws everything.
				adapter.addHeaderView(headerview);

				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int errorCode) {
				dialog.dismiss();
				JojoApplication.getInstance().showToast("获取勋章列表失败");
			}
		}, this);
	}
}
