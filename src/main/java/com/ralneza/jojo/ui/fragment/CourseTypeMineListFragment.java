/*
 * Shows the signed-in user's courses inside one FrameLayout root, in one of three states: a login
 * prompt, an empty-list panel, or a list with a user header. onResume and pull-to-refresh both
 * call showUserInfo. When logged out, it swaps in the login panel. When logged in, it fires three
 * async requests (WeChat binding, medal info, course list), and their callbacks refill the header
 * and choose the list or the empty panel. Views are built lazily and their fields are nulled when
 * removed, so a field's null check says whether that view is attached. Time on screen is measured
 * from onResume to onPause for analytics.
 */
package com.ralneza.jojo.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ralneza.jojo.app.ITurnToMyCourseListener;
import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.util.RequestImageManager;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.family.helper.UserLoginHelper;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.family.model.user_info;
import com.ralneza.jojo.resource.helper.V3FMHelper;
import com.ralneza.jojo.resource.model.CourseCatalog;
import com.ralneza.jojo.resource.model.UserCourseCatalog;
import com.ralneza.jojo.resource.model.UserCourseCatalogList;
import com.ralneza.jojo.resource.model.bind_info_result;
import com.ralneza.jojo.resource.model.userMedal;
import com.ralneza.jojo.resource.model.userMedalResult;
import com.ralneza.jojo.ui.adapter.CourseCatalogUserListAdapter;
import com.brinovel.JoJoStory.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CourseTypeMineListFragment extends BaseFragment {
	// parent view
	private FrameLayout root;
	
	// no login
	private View view_not_login;
	
	// has login
	TextView btn_bound_weixin;
	/**
	 * These two views exist only in the list header, so they are read only while header_hasData is
	 * set.
	 */
	View view_wechat_unbouned;
	View view_wechat_bouned;
	
	
	SwipeRefreshLayout swipeview;
	
	// no data
	private View view_no_data;
	
	// has data
	private ListView listview_course_type;
	View header_hasData;
	/**
	 * The avatar, name and medal fields point at whichever of the list header or empty panel was
	 * built last; showUserHeader writes into them.
	 */
	NetworkImageView img_user_avatar;
	TextView tv_user_name;
	TextView tv_user_medal;
	
	/**
	 * Cleared before each refresh so medal data from an earlier load is not shown; until the new
	 * result arrives, the header falls back to login user info.
	 */
	private userMedal mUserMedal;

	/**
	 * The same list instance is handed to the adapter, so clearing and refilling it and then
	 * notifying the adapter updates the rows in place.
	 */
	private List<UserCourseCatalog> courseCatalogList = new ArrayList<UserCourseCatalog>();

	private CourseCatalogUserListAdapter adapter;

	// 统计
	private long startTime; // ms
	private long endTime; // ms

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.course_type_listview_user, container, false);
		
		root = (FrameLayout)view.findViewById(R.id.root);
		
		swipeview = (SwipeRefreshLayout)view.findViewById(R.id.swipeview);
		swipeview.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
				android.R.color.holo_orange_light, android.R.color.holo_green_light);
		
		swipeview.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Pull-to-refresh reruns the same path as onResume.
				showUserInfo();
			}
		});
		
		return view;
	}

	
	private void showUserInfo(){
		if(UserLoginHelper.getInstance().isLogined()){
			if(view_not_login != null){
				// Once the user is logged in, the login prompt is removed and its field cleared so
				// a later logout builds it again.
				root.removeView(view_not_login);
				view_not_login = null;
			}
			
			// The three requests are independent and may finish in any order. showUserHeader can
			// run both from the medal callback and from the course-list path.
			get_weixin_bind_info();
			mUserMedal = null;
			getMedalInfo();
			getCourseCatalog();
		}else{
			// No request starts on this branch, so the spinner is stopped here or it would spin
			// forever.
			swipeview.setRefreshing(false);
			if(view_no_data != null){
				root.removeView(view_no_data);
				view_no_data = null;
			}
			
			// Dropping the list also drops its header and adapter, so the next logged-in load
			// rebuilds all three together.
			if(listview_course_type != null){
				header_hasData = null;
				root.removeView(listview_course_type);
				listview_course_type = null;
				adapter = null;
			}	
			
			// Inflated only once; the guard stops repeated resumes from adding a second copy to
			// root.
			if(view_not_login == null){
				view_not_login = LayoutInflater.from(getActivity()).inflate(R.layout.course_catalog_user_not_login, null);
				view_not_login.findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent_login = new Intent(getActivity(),
								UserLoginActivity.class);
						getActivity().startActivity(intent_login);
					}
				});
				
				((NetworkImageView)view_not_login.findViewById(R.id.image_not_login)).setDefaultImageResId(R.drawable.pic_default_avatar);
				
				root.addView(view_not_login);
			}			
		}
	}
	
	/**
	 * Fills the header from the medal result, falling back field by field to login info when a
	 * value is empty. For example, a medal result with an avatar but an empty nickname keeps that
	 * avatar and takes the nickname from login info. The medal count comes from the login helper
	 * and stays 0 when no user info exists.
	 */
	private void showUserHeader(){
		String header = null;
		String nickName = null;
		int medalCount = 0;
		if(mUserMedal != null){
			header = mUserMedal.getHeader();
			nickName = mUserMedal.getNickname();
		}
		user_info userInfo = UserLoginHelper.getInstance().getUser_info();
		if(userInfo != null){
			if(Utils.isEmpty(header)){
				header = userInfo.getHeader();
			}
			if(Utils.isEmpty(nickName)){
				nickName = userInfo.getNickname();
			}
			
			medalCount = UserLoginHelper.getInstance().getMedalTotleCount();
		}
		
		// These fields stay null until a list header or empty panel has been built, so each write
		// is guarded.
		if(img_user_avatar != null){
			img_user_avatar.setErrorImageResId(R.drawable.pic_default_avatar);
			img_user_avatar.setDefaultImageResId(R.drawable.pic_default_avatar);
			img_user_avatar.setImageUrl(header, RequestImageManager.getImageLoader());
		}
		
		if(tv_user_name != null){
			tv_user_name.setText(nickName);
		}
		
		if(tv_user_medal != null){			
			tv_user_medal.setText("魔法勋章：" + medalCount);
		}
		
		showWechatBound(); // 绑定微信信息
	}
	
	private void showWechatBound(){
		// Nothing changes while the empty panel is shown, because header_hasData is null then even
		// though the WeChat view fields still hold old views.
		if(header_hasData != null && view_wechat_bouned != null && view_wechat_unbouned != null){
			if(UserLoginHelper.getInstance().isWechatBind()){
				view_wechat_bouned.setVisibility(View.VISIBLE);
				view_wechat_unbouned.setVisibility(View.GONE);
			}else{
				view_wechat_bouned.setVisibility(View.GONE);
				view_wechat_unbouned.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void get_weixin_bind_info(){
		UserLoginHelper.getInstance().get_weixin_bind_info(new UserLoginHelper.IBaseCallBack<bind_info_result>() {

			@Override
			public void onSuccess(BaseResult<bind_info_result> result) {
				showWechatBound();
			}

			@Override
			public void onFailure(int error_code) {
				
			}
		}, this);
	}

	private void getMedalInfo(){
		V3FMHelper.getInstance().getUserMedal(new V3FMHelper.IBaseListener<userMedalResult>() {

			@Override
			public void onSuccess(BaseResult<userMedalResult> result) {
				// If the data or medal is missing, the result is ignored and the header keeps its
				// login-info values.
				if(result.getData() != null && result.getData().getUserMedal() != null){				
					mUserMedal = result.getData().getUserMedal();		
					showUserHeader();
				}
			}

			@Override
			public void onFailure(int errorcode) {				
			}
		}, this);		
	}
	
	private void showHasDataView() {
		if(listview_course_type == null){
			// The list and its scroll and click listeners are created once and reused until the
			// list is torn down.
			listview_course_type = (ListView) LayoutInflater.from(getActivity()).inflate(R.layout.listview, null);
			listview_course_type.setOnScrollListener(new AbsListView.OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {					
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// pull-to-refresh only when the list is scrolled to the very top
					if(firstVisibleItem == 0 && view.getChildAt(0) != null && view.getChildAt(0).getTop() == 0){
						swipeview.setEnabled(true);
					}else{
						swipeview.setEnabled(false);
					}					
				}
			});
			listview_course_type.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					Object object = adapterView.getItemAtPosition(position);
					// Header rows carry no CourseCatalog item, so taps on them are ignored.
					if(object instanceof CourseCatalog){
						// Positions count header rows. With one header, tapping position 1 reads
						// index 0 of courseCatalogList.
						CourseCatalog item = courseCatalogList.get(position - listview_course_type.getHeaderViewsCount()	);
						if(item != null){
							Intent intent = new Intent(getActivity(),
									CourseBaseActivity.class);
							intent.putExtra("CourseCatalog", item);
							getActivity().startActivity(intent);						
						}
					}
					
				}
			});
		}
		
		// The header is built once per list, and building it rebinds the shared avatar, name and
		// medal fields to its views.
		if(header_hasData == null){			 
			header_hasData = LayoutInflater.from(getActivity()).inflate(R.layout.course_catalog_user_list_header, null);
			img_user_avatar = (NetworkImageView)header_hasData.findViewById(R.id.img_user_avatar);
			tv_user_name = (TextView)header_hasData.findViewById(R.id.tv_user_name);
			tv_user_medal = (TextView)header_hasData.findViewById(R.id.tv_user_medal);
			tv_user_medal.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), UserMedalListActivity.class);
					startActivity(intent);
				}
			});
			
			view_wechat_unbouned = header_hasData.findViewById(R.id.view_wechat_unbouned);
			view_wechat_bouned = header_hasData.findViewById(R.id.view_wechat_bouned);
			btn_bound_weixin = (TextView)header_hasData.findViewById(R.id.btn_bound_weixin);
			btn_bound_weixin.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),JojoHelpActivity.class);
					intent.putExtra("helpuri", "http://help.example/web/online/bind.html");
					intent.putExtra("title", "绑定微信");
					startActivity(intent);					
				}
			});
			
			// The header is added before setAdapter is called below, the order older ListView
			// versions require.
			listview_course_type.addHeaderView(header_hasData);
		}
		
		showUserHeader();
		
		// On the first load the adapter is set and the list is attached to root; later loads only
		// notify the adapter.
		if(adapter == null){		
			adapter = new CourseCatalogUserListAdapter(getActivity(), courseCatalogList);
			listview_course_type.setAdapter(adapter);
			
			root.addView(listview_course_type);
		}else{
			adapter.notifyDataSetChanged();
		}
	}

	private void showDataView() {
		// A non-empty result shows the list; an empty result tears the list down and shows the
		// empty panel.
		if (courseCatalogList != null && courseCatalogList.size() > 0) {
			if(view_no_data != null){
				root.removeView(view_no_data);
				view_no_data = null;
			}					
			showHasDataView();
		} else {
			// Removing the list together with its header and adapter makes a later non-empty load
			// build them again.
			if(listview_course_type != null){
				root.removeView(listview_course_type);
				header_hasData = null;
				listview_course_type = null;
				adapter = null;
			}			
			
			if(header_hasData == null){			 
				header_hasData = null;
			}
			showNoDataView();
		}
	}

	/**
	 * Rebuilt on every call, with the old panel removed first so only one copy is ever attached to
	 * root.
	 */
	private void showNoDataView() {
		if(view_no_data != null){
			root.removeView(view_no_data);
		}
		
		view_no_data = LayoutInflater.from(getActivity()).inflate(R.layout.course_catalog_user_no_data,
				null);
		view_no_data.findViewById(R.id.btn_to_store).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Set to false before notifying the listeners, the opposite of the
						// purchase screen's value.
						JojoApplication.isNeedSwitchToMyCourse = false;
						for(ITurnToMyCourseListener listener: JojoApplication.getInstance().getTurnToMyCourseListenerList()){
							listener.onTurnToMyCourse();
						}
					}
				});
		view_no_data.findViewById(R.id.btn_to_code).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								CourseExchangeCodeActivity.class);
						startActivity(intent);
					}
				});
		
		
		// The header fields are rebound to this panel's views so showUserHeader fills this panel.
		img_user_avatar = (NetworkImageView)view_no_data.findViewById(R.id.img_user_avatar);
		tv_user_name = (TextView)view_no_data.findViewById(R.id.tv_user_name);
		tv_user_medal = (TextView)view_no_data.findViewById(R.id.tv_user_medal);
		
		showUserHeader();
		
		root.addView(view_no_data);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume picks up a login or purchase made on another screen.
		showUserInfo();

		startTime = System.currentTimeMillis();
		MobclickAgent.onEventBegin(getActivity(), "Course_Staytime");
	}

	@Override
	public void onPause() {
		super.onPause();

		endTime = System.currentTimeMillis();
		// Whole seconds, truncated: 65,400 ms gives 65.
		int lastTime = (int) ((endTime - startTime) / 1000);
		V3FMHelper.getInstance().addAccessLogJsonp("课程首页", null, lastTime, null);

		MobclickAgent.onEventEnd(getActivity(), "Course_Staytime");
	}

	/**
	 * Showing or hiding the fragment may not trigger onPause or onResume, so the analytics event
	 * is also ended and restarted here.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			MobclickAgent.onEventEnd(getActivity(), "Course_Staytime");
		} else {
			MobclickAgent.onEventBegin(getActivity(), "Course_Staytime");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels requests tagged with this fragment so their callbacks do not touch views after
		// it is destroyed.
		V3FMHelper.getInstance().cancelRequest(this);
	}

	private void getCourseCatalog() {
		// Refresh is disabled while loading so a second pull cannot overlap; both callbacks enable
		// it again.
		swipeview.setEnabled(false);
		V3FMHelper.getInstance().getUserCourseCatalogList(new V3FMHelper.IBaseListener<UserCourseCatalogList>() {

			@Override
			public void onSuccess(BaseResult<UserCourseCatalogList> result) {
				// The list contents are replaced, not appended. This assumes a successful result
				// always carries data.
				courseCatalogList.clear();				
				courseCatalogList.addAll(result.getData()
						.getCourseCatalogList());
				
				swipeview.setEnabled(true);
				swipeview.setRefreshing(false);
				showDataView();
			}

			@Override
			public void onFailure(int errorcode) {
				// On failure the error code is shown in a toast and the current list stays on
				// screen.
				JojoApplication.getInstance().showToast("获取课程列表失败" + errorcode);
				swipeview.setEnabled(true);
				swipeview.setRefreshing(false);
			}
		}, this);
	}
}
