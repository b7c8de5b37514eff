/*
 * Shows the profile of one family-circle member, chosen by the "userid" argument, and lets the
 * viewer act on it. initData first fills the page from the family info cached in FamilyHelper,
 * then getUserInfoById fetches the member from the server and overwrites the name, avatar and info
 * line. Which controls are active depends on three cases: the member is the current user, the
 * member is a toy and the viewer is the creator, or anything else. Rename, toy rename and kick
 * each go through a FamilySettingDialog and then a FamilyHelper call, sharing one loading dialog.
 * The static currentToyID is cleared on every resume, set by initData and read by the toy rename
 * path.
 */
package com.ralneza.jojo.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.util.RequestImageManager;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.base.HandleResponseBaseErrorCode;
import com.ralneza.jojo.family.helper.FamilyHelper;
import com.ralneza.jojo.family.helper.FamilyHelper.IBaseCallBack;
import com.ralneza.jojo.family.helper.FamilyResponseStatusHelper;
import com.ralneza.jojo.family.helper.FamilyTag;
import com.ralneza.jojo.family.helper.UserLoginHelper;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.family.model.FamilyInfoResult;
import com.ralneza.jojo.family.model.Members;
import com.ralneza.jojo.family.model.UserInfo;
import com.ralneza.jojo.ui.customwidget.MyLanucherTitleViewWidget;
import com.ralneza.jojo.ui.dialog.FamilySettingDialog;
import com.ralneza.jojo.ui.dialog.LoadingDialog;
import com.brinovel.JoJoStory.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class FamilyMemberManagerFagment extends BaseFragment implements
		OnClickListener {

	public static int TOY = 0;
	public static int USER = 1;
	private View view_role;
	public static int UPDATE_AVATAR_FLAG = USER;
	private String userID;
	/**
	 * 标题
	 */
	private MyLanucherTitleViewWidget user_manager_title;

	/**
	 * 成员头像控件
	 */
	private NetworkImageView v2_img_user_avatar;

	private ImageView view_img_avatar_bg;

	/**
	 * 成员类型
	 */
	private TextView v2_tv_user_type;
	/**
	 * 成员名称
	 */
	private TextView v2_tv_user_name;
	/**
	 * 成员信息
	 */
	private TextView v2_tv_user_info;
	/**
	 * 更新控制面板
	 */
	private View v2_view_user_info_control;
	/**
	 * 更新名称
	 */
	private View v2_tv_update_name;
	/**
	 * 更新头象
	 */
	private View v2_tv_update_avatar;
	/**
	 * 用户名称下面的成员名字
	 */
	private TextView v2_tv_user_name_2;
	/**
	 * 踢除成员面板
	 */
	private View v2_view_tick;
	/**
	 * 踢
	 */
	private View v2_tv_tick;
	/**
	 * 加载的用户权限
	 */
	private int mUserType = 2;
	/**
	 * Values for mUserType, which starts at 2 (TEMP); initData only ever moves it to ADMIN, when
	 * the current user is the family creator, and nothing here moves it back.
	 */
	public static final int ADMIN = 0;
	public static final int NORMAL = 1;
	public static final int TEMP = 2;

	ImageLoader imageLoader;

	/**
	 * Static, so all instances share it; it is overwritten from the "come" argument each time a
	 * view is created.
	 */
	public static String COME = null;

	/**
	 * 当前的jojo的ID
	 */
	public static String currentToyID;

	/**
	 * Both input dialogs are rebuilt on every open, so the text field always starts empty.
	 */
	private FamilySettingDialog inputDialog;
	
	private FamilySettingDialog inputDialog_toy;

	/**
	 * One loading dialog shared by the kick, rename and toy rename requests; each success and
	 * failure callback dismisses it.
	 */
	private LoadingDialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.v2_user_fragment_manager,
				container, false);

		// getArguments() is dereferenced directly, so the fragment must be created with an
		// arguments bundle.
		COME = getArguments().getString("come");

		/**
		 * 加载
		 */
		imageLoader = RequestImageManager.getImageLoader();
		initTitleView(view);
		initView(view);
		// Made non-cancelable so the user cannot dismiss the spinner while a request is still
		// pending.
		dialog = LoadingDialog.createDialog(getActivity());
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Both are read or reset on every resume rather than once, and initData runs again, so
		// returning from UserAvatarActivity redraws the page; clearing currentToyID keeps toy
		// renaming off unless initData sets it again.
		userID = getArguments().getString("userid");
		currentToyID = null;
		initData();
	}

	/**
	 * 初始化标题
	 * 
	 * @param view
	 */
	private void initTitleView(View view) {
		user_manager_title = (MyLanucherTitleViewWidget) view
				.findViewById(R.id.user_manager_title);
		user_manager_title.setTitleBackGround(R.drawable.bg_titlebar);
		user_manager_title.setTitleTextColor("#ff333333");
		user_manager_title.SetTitleText("个人资料");
		user_manager_title.SetLeftButton(R.drawable.btn_back_story,
				new MyLanucherTitleViewWidget.OnLeftButtonClickListener() {

					@Override
					public void onClick(View button) {
						// Back leaves the whole activity when this fragment is the root of the
						// stack; otherwise it pops back to the previous fragment.
						if (getActivity().getSupportFragmentManager()
								.getBackStackEntryCount() == 0)
							getActivity().finish();
						else
							getActivity().getSupportFragmentManager()
									.popBackStack();
					}
				});
	}

	/**
	 * 初始化控件
	 * 
	 * @param view
	 */
	private void initView(View view) {
		view_role = view.findViewById(R.id.view_role);
		view_img_avatar_bg = (ImageView) view
				.findViewById(R.id.view_img_avatar_bg);
		v2_img_user_avatar = (NetworkImageView) view
				.findViewById(R.id.v2_img_user_avatar);
		v2_tv_user_type = (TextView) view.findViewById(R.id.v2_tv_user_type);
		v2_tv_user_name = (TextView) view.findViewById(R.id.v2_tv_user_name);
		v2_tv_user_info = (TextView) view.findViewById(R.id.v2_tv_user_info);
		v2_view_user_info_control = view
				.findViewById(R.id.v2_view_user_info_control);
		v2_tv_update_name = view.findViewById(R.id.v2_tv_update_name);
		v2_tv_update_avatar = view.findViewById(R.id.v2_tv_update_avatar);
		v2_tv_user_name_2 = (TextView) view.findViewById(R.id.v2_tv_user_name_2);
		v2_view_tick = view.findViewById(R.id.v2_view_tick);
		v2_tv_tick = view.findViewById(R.id.v2_tv_tick);
		v2_tv_tick.setOnClickListener(this);
	}

	private void initData() {
		/**
		 * 数据加载先确定userID不为null
		 */
		if (userID != null && !userID.equals("")) {
			FamilyInfoResult familyinfo = FamilyHelper.getInstance()
					.getFamilyInfo();
			String usertype = "";
			String familyRole = "";
			if (familyinfo != null) {

				List<Members> listMembers = null;

				// 等于云端传下来的全局变量
				listMembers = familyinfo.getMembers();

				// Looks up the viewed member in the cached list, so getMembers() must not return
				// null. If the member is also the creator, the type becomes "admin" and the role
				// comes from creator_role. Example: member "u1" with type "ralneza" and role "妈妈",
				// where u1 is the creator, ends as "admin" with the creator's role. If the ID is
				// not found, both stay "", the labels are blank and the default avatar is used.
				for (int i = 0; i < listMembers.size(); i++) {
					// 在可控成员中找到该userID
					if (userID.equals(listMembers.get(i).getUserId())) {
						usertype = listMembers.get(i).getUserType();
						familyRole = listMembers.get(i).getFamilyRole();

						if (userID.equals(familyinfo.getManager_info()
								.getCreator_id())) {
							usertype = "admin";
							familyRole = familyinfo.getManager_info().getCreator_role();
						}
						break;
					}

				}

				String currentid = FamilyHelper.getInstance().getCurrentUserId();

				// Decides the viewer's rights: only the family creator counts as ADMIN, and this
				// drives the toy editing and kick visibility below.
				if (currentid.equals(familyinfo.getManager_info().getCreator_id())) {// 管理员管理页

					mUserType = ADMIN;
				}
				
				// The family role is only a placeholder; getUserInfoById replaces both labels with
				// the server user name when it succeeds.
				v2_tv_user_name.setText(familyRole);
				v2_tv_user_name_2.setText(familyRole);
				// The fallback avatar is picked from the role text, for example "妈妈" gives
				// avatar_mother; the network image is then loaded over it.
				v2_img_user_avatar
						.setDefaultImageResId(getDefaultAvatarID(familyRole));
				v2_img_user_avatar
						.setErrorImageResId(getDefaultAvatarID(familyRole));
				v2_img_user_avatar.setImageUrl(FamilyHelper.getInstance()
						.userAvatarUrlByID(userID), imageLoader);

				// Only "admin", "ralneza", "anon" and "jojotoy" change the type label and
				// backgrounds; any other type keeps whatever the layout already shows.
				if (usertype.equals("admin")) {
					v2_tv_user_type.setText("管理员");
					view_role.setBackgroundResource(R.drawable.v2_family_pinfo_pic_bg_admin);
					view_img_avatar_bg.setBackgroundResource(R.drawable.v2_family_pinfo_pic_avatar_admin);
				} else if (usertype.equals("ralneza")) {
					v2_tv_user_type.setText("家庭成员");
					view_role.setBackgroundResource(R.drawable.v2_family_pinfo_pic_bg_normal);
					view_img_avatar_bg.setBackgroundResource(R.drawable.v2_family_pinfo_pic_avatar_normal);
				} else if (usertype.equals("anon")) {
					v2_tv_user_type.setText("家庭成员");
					view_role.setBackgroundResource(R.drawable.v2_family_pinfo_pic_bg_normal);
					view_img_avatar_bg.setBackgroundResource(R.drawable.v2_family_pinfo_pic_avatar_normal);
				} else if (usertype.equals("jojotoy")) {
					// A toy's role text does not drive its avatar; the fallback images are reset
					// by type so the toy drawable is used.
					v2_img_user_avatar
							.setDefaultImageResId(getDefaultAvatarID("jojotoy"));
					v2_img_user_avatar
							.setErrorImageResId(getDefaultAvatarID("jojotoy"));
					v2_tv_user_type.setText("神奇叫叫");
					view_role.setBackgroundResource(R.drawable.v2_family_pinfo_pic_bg_jojo);
					view_img_avatar_bg.setBackgroundResource(R.drawable.v2_family_pinfo_pic_avatar_jojo);
				}

				// The own-profile check comes first, so a creator viewing their own page gets edit
				// controls and never sees the kick panel.
				if (userID.equals(currentid)) {
					// 自己的信息控制版
					v2_view_user_info_control.setVisibility(View.VISIBLE);
					v2_tv_update_avatar.setOnClickListener(this);
					// The same name button serves both own rename (onClick) and toy rename, so its
					// listener is swapped in each case.
					v2_tv_update_name.setOnClickListener(null);
					v2_tv_update_name.setOnClickListener(this);
					v2_view_tick.setVisibility(View.GONE);
				} else if (usertype.equals("jojotoy") && mUserType == ADMIN) {
					// Enables toy_update_info_listener, which does nothing while currentToyID is
					// null or empty.
					currentToyID = userID;
					v2_view_user_info_control.setVisibility(View.VISIBLE);
					// Routed to onClick, which starts UserAvatarActivity with no extras in the
					// intent.
					v2_tv_update_avatar.setOnClickListener(this);
					v2_tv_update_name.setOnClickListener(null);
					v2_tv_update_name.setOnClickListener(toy_update_info_listener);
					v2_view_tick.setVisibility(View.VISIBLE);
				} else {
					// For other members the edit panel stays invisible, keeping its space, and
					// only the creator sees the kick panel.
					v2_view_user_info_control.setVisibility(View.INVISIBLE);
					if (mUserType == ADMIN) {
						v2_view_tick.setVisibility(View.VISIBLE);
					} else {
						v2_view_tick.setVisibility(View.GONE);
					}
				}

				// Always runs after the cached data is shown, so the page is first drawn from
				// cache and then refreshed from the server.
				getUserInfoById(userID);
			}
		}
	}

	/**
	 * 设置默认头像
	 * 
	 * @param userType
	 * @return
	 */
	private int getDefaultAvatarID(String userType) {
		// Maps a role name or "jojotoy" to a drawable; null or any other text falls back to
		// avatar_default_2.
		int id = R.drawable.avatar_default_2;
		if (userType != null) {
			if (userType.equals("爸爸")) {
				id = R.drawable.avatar_father;
			} else if (userType.equals("妈妈")) {
				id = R.drawable.avatar_mother;
			} else if (userType.equals("女儿")) {
				id = R.drawable.avatar_girl;
			} else if (userType.equals("儿子")) {
				id = R.drawable.avatar_boy;
			} else if (userType.equals("爷爷")) {
				id = R.drawable.avatar_grandpa;
			} else if (userType.equals("奶奶")) {
				id = R.drawable.avatar_grandma;
			} else if (userType.equals("jojotoy")) {
				id = R.drawable.avatar_jojo_2;
			}
		}
		return id;
	}

	private void getUserInfoById(String id) {
		// Requests user info keyed by "userId". On success, the fields are updated only if the
		// returned type is non-null. The info line shows the phone for "ralneza" and "anon", and
		// "SmartJOJO" for toys. Failures go to FamilyResponseStatusHelper tagged userInfo.
		FamilyHelper.getInstance().userInfo("userId", id, new IBaseCallBack<UserInfo>() {

			@Override
			public void onSuccess(BaseResult<UserInfo> results) {
				UserInfo info = results.getData();
				if (info.getUserType()!= null) {
					v2_tv_user_name.setText(info.getUserName());
					v2_tv_user_name_2.setText(info.getUserName());
					v2_img_user_avatar.setImageUrl(info.getUserHeader(),
							imageLoader);

					if (info.getUserType().equals("ralneza")) {
						v2_tv_user_info.setText(info.getUserPhone());
					} else if (info.getUserType().equals("anon")) {
						v2_tv_user_info.setText(info.getUserPhone());
					} else if (info.getUserType().equals("jojotoy")) {
						v2_tv_user_info.setText("SmartJOJO");
					}
				}
			}

			@Override
			public void onFailure(int errorcode) {
				HandleResponseBaseErrorCode<FamilyTag> handle = new FamilyResponseStatusHelper(
						getActivity());
				handle.handleInfoByCode(FamilyTag.userInfo, errorcode);
			}
		}, this);
	}

	private void tickUserById(String id) {
		// With an empty token the kick is skipped without any message. On success the page closes
		// the same way the back button does.
		if (!UserLoginHelper.getInstance().getUserToken().equals("")) {
			dialog.show();
			FamilyHelper.getInstance().kickFamilyMember(id, new IBaseCallBack<Object>() {

				@Override
				public void onSuccess(BaseResult<Object> results) {
					dialog.dismiss();
					JojoApplication.getInstance().showToast("踢除成功!");
					if (getActivity().getSupportFragmentManager()
							.getBackStackEntryCount() == 0)
						getActivity().finish();
					else
						getActivity().getSupportFragmentManager()
								.popBackStack();
				}

				@Override
				public void onFailure(int errorcode) {
					dialog.dismiss();
					HandleResponseBaseErrorCode<FamilyTag> handle = new FamilyResponseStatusHelper(
							getActivity());
					handle.handleInfoByCode(FamilyTag.kickFamilyMember,
							errorcode);
				}
			}, this);
		}
	}

	/**
	 * On confirm, logs the analytics event and passes the raw text to changeUserName, which does
	 * the trimming and checks; the cancel button has no listener.
	 */
	private void initInputDialog() {
		inputDialog = new FamilySettingDialog(getActivity(), "修改个人名称", null);
		inputDialog.setInputEditText("", "");
		inputDialog.setCancelBtn("取消",
				Color.parseColor("#ff999999"),
				R.drawable.v2_diag_btn_cancel, null);
		inputDialog.setOkBtn("确认", Color.parseColor("#ffffffff"),
				R.drawable.v2_diag_btn_yes, new OnClickListener() {

					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(getActivity(), "family_Modify_MyProfile");
						String name = inputDialog.getInputText();
						changeUserName(name);
					}
				});
		inputDialog.show();
	}
	
	/**
	 * Same dialog as initInputDialog, but without the analytics event; confirm passes the text to
	 * setToyInfo for currentToyID.
	 */
	private void initInputDialog_Toy() {
		inputDialog_toy = new FamilySettingDialog(getActivity(), "修改个人名称", null);
		inputDialog_toy.setInputEditText("", "");
		inputDialog_toy.setCancelBtn("取消",
				Color.parseColor("#ff999999"),
				R.drawable.v2_diag_btn_cancel, null);
		inputDialog_toy.setOkBtn("确认", Color.parseColor("#ffffffff"),
				R.drawable.v2_diag_btn_yes, new OnClickListener() {

					@Override
					public void onClick(View v) {
						String nickname = inputDialog_toy.getInputText();
						setToyInfo(nickname);
					}
				});
		inputDialog_toy.show();
	}

	/**
	 * 修改个人名称
	 * 
	 * @param family_role
	 */
	private void changeUserName(String family_role) {
		// Trimmed first, so input of only spaces counts as empty; for example "  爸爸 " is sent as
		// "爸爸". Names with more than 8 counted by Utils.getWordCount are rejected before any
		// request.
		family_role = family_role.trim();
		if (family_role == null || family_role.equals("")) {
			JojoApplication.getInstance().showToast("请输入您要更改的家庭圈角色");
		} else if (Utils.getWordCount(family_role) > 8) {
			JojoApplication.getInstance().showToast("名称太长，请核对后重新输入");
		} else {
			dialog.show();
			// changeFamilyRole gets no user ID, so it acts on the current user; this path is
			// reachable only from the own-profile case. On success it refetches userID to show the
			// new name.
			FamilyHelper.getInstance().changeFamilyRole(family_role, new IBaseCallBack<Object>() {

				@Override
				public void onSuccess(BaseResult<Object> results) {
					dialog.dismiss();
					getUserInfoById(userID);
					JojoApplication.getInstance().showToast(
							"修改家庭圈名字成功");
				}

				@Override
				public void onFailure(int errorcode) {
					dialog.dismiss();
					HandleResponseBaseErrorCode<FamilyTag> handle = new FamilyResponseStatusHelper(
							getActivity());
					handle.handleInfoByCode(FamilyTag.changeFamilyRole,
							errorcode);
				}
			}, this);
		}
	}

	/**
	 * 更改宝贝信息
	 * 
	 * @param nickname
	 */
	private void setToyInfo(String nickname) {
		// Only null or exactly empty is rejected; unlike changeUserName there is no trimming or
		// length limit.
		if (nickname == null || nickname.equals("")) {
			JojoApplication.getInstance().showToast("请输入宝贝名称");
		} else {
			dialog.show();
			// Sends only the nickname for currentToyID, passing null for the other two fields,
			// then reloads that toy's info on success.
			FamilyHelper.getInstance().updateToyBaseInfo(currentToyID, nickname, null,
					null, new IBaseCallBack<Object>() {

						@Override
						public void onSuccess(BaseResult<Object> results) {
							dialog.dismiss();
							getUserInfoById(currentToyID);
							JojoApplication.getInstance().showToast("设置成功");
						}

						@Override
						public void onFailure(int errorcode) {
							dialog.dismiss();
							HandleResponseBaseErrorCode<FamilyTag> handle = new FamilyResponseStatusHelper(
									getActivity());
							handle.handleInfoByCode(FamilyTag.updateJojotoyInfo,
									errorcode);
						}
					}, this);
		}
	}
	
	/**
	 * Bound to the name button only when an admin views a toy; the guard covers currentToyID
	 * having been cleared by a later resume.
	 */
	private OnClickListener toy_update_info_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(currentToyID == null || currentToyID.equals("")){
				return;
			}
			// 更改宝贝名称
			initInputDialog_Toy();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.v2_tv_tick:// 踢成员
		{
			// The confirmation dialog is built on each tap; confirming kicks the member whose page
			// is shown, userID.
			FamilySettingDialog exit_dialog = new FamilySettingDialog(
					getActivity(), "确认删除成员", null);
			exit_dialog.setCancelBtn("取消",
					Color.parseColor("#ff999999"),
					R.drawable.v2_diag_btn_cancel, null);
			exit_dialog.setOkBtn("确认", Color.parseColor("#ffffffff"),
					R.drawable.v2_diag_btn_yes, new OnClickListener() {

						@Override
						public void onClick(View v) {
							tickUserById(userID);
						}
					});
			exit_dialog.show();
			break;
		}
		case R.id.v2_tv_update_name:
			initInputDialog();
			break;
		case R.id.v2_tv_update_avatar: {// 更改头像

			// Logs the same event name as own rename before opening the avatar screen.
			MobclickAgent.onEvent(getActivity(), "family_Modify_MyProfile");
			Intent avatar_intent = new Intent(getActivity(),
					UserAvatarActivity.class);
			startActivity(avatar_intent);
			break;
		}
		default:
			break;
		}
	}
}
