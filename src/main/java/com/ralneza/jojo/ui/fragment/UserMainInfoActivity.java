/*
 * Shows the logged-in user's account screen (avatar, account name, nickname and point total) and
 * sends taps on its rows to avatar editing, nickname change, the point rules page, logout or
 * password change. onCreate inflates the layout, wires the title bar and views, then builds the
 * shared loading dialog. onResume re-reads the cached user and credit info from UserLoginHelper
 * and then asks the server for the current point total, so values are refreshed whenever the
 * screen returns to the front. Nickname updates and logout go through UserLoginHelper callbacks
 * that show and dismiss the same loading dialog.
 */
package com.ralneza.jojo.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.JojoConfig;
import com.ralneza.jojo.app.util.RequestImageManager;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.family.helper.FamilyHelper;
import com.ralneza.jojo.family.helper.UserLoginHelper;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.family.model.credit_info;
import com.ralneza.jojo.family.model.user_info;
import com.ralneza.jojo.ui.customwidget.MyLanucherTitleViewWidget;
import com.ralneza.jojo.ui.dialog.FamilySettingDialog;
import com.ralneza.jojo.ui.dialog.LoadingDialog;
import com.brinovel.JoJoStory.R;
import com.umeng.analytics.MobclickAgent;

/*
 * 个人设置
 * */
public class UserMainInfoActivity extends BaseActivity implements View.OnClickListener {
	/** 是否点击了用户头像. */
	public static boolean isUserHeader = false;
	/** The v2 img_user. */
	private NetworkImageView v2_img_user;
	/** The view_user_account. */
	private View view_user_account;
	/** The view_nick. */
	private View view_nick;
	/**
	 * Tapping view_integral opens the point rules page. v2_tv_user_integral first shows the cached
	 * credit value and is then overwritten by the server reply.
	 */
	private View view_integral;
	private TextView v2_tv_user_integral;
	/** The v2_tv_user_nick. */
	private TextView v2_tv_user_nick;
	/** The v2_tv_user_account. */
	private TextView v2_tv_user_account;
	/** The v2_view_logout. */
	private View v2_view_logout;
	/** The v2_view_changepasseord. */
	private View v2_view_changepasseord;
	private MyLanucherTitleViewWidget user_manager_title;
	/**
	 * Loading dialog used by both logout and nickname update.
	 */
	private LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_user_fragment_manager_more);
		initTitleView();
		initView();

		// Built after initView. Only click handlers use it, and they cannot fire before onCreate
		// returns.
		dialog = LoadingDialog.createDialog(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared on every resume, so the flag is true only from an avatar tap until this screen
		// resumes again.
		isUserHeader = false;
		// Cached values are shown first. getUserPoint then replaces the point text if its request
		// succeeds.
		getbabyInfo();
		getUserPoint();
	}
	
	
	/**
	 * 初始化标题栏. @return void
	 */
	private void initTitleView() {
		user_manager_title = (MyLanucherTitleViewWidget) findViewById(R.id.user_manager_title);

		user_manager_title.setTitleTextColor("#ff333333");

		user_manager_title.SetTitleText("账户信息");
		user_manager_title.SetLeftButton(R.drawable.btn_back_story, new MyLanucherTitleViewWidget.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				finish();
			}
		});
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		v2_img_user = (NetworkImageView) findViewById(R.id.v2_img_user);
		// The placeholder avatar is shown while the image loads and also when the URL fails or is
		// empty.
		v2_img_user.setDefaultImageResId(R.drawable.pic_default_avatar);
		v2_img_user.setErrorImageResId(R.drawable.pic_default_avatar);
		v2_img_user.setOnClickListener(this);

		view_user_account = findViewById(R.id.view_user_account);
		view_user_account.setOnClickListener(this);

		v2_tv_user_nick = (TextView) findViewById(R.id.v2_tv_user_nick);

		v2_tv_user_account = (TextView) findViewById(R.id.v2_tv_user_account);
		// Starts as the helper's current user string. getbabyInfo replaces it with the email only
		// when the phone field is empty.
		v2_tv_user_account.setText(UserLoginHelper.getInstance().getCurrentUser());

		v2_view_logout = findViewById(R.id.v2_view_logout);
		v2_view_logout.setOnClickListener(this);

		v2_view_changepasseord = findViewById(R.id.v2_view_changepasseord);
		v2_view_changepasseord.setOnClickListener(this);
		// 修改用户昵称
		view_nick = findViewById(R.id.view_nick);
		view_nick.setOnClickListener(this);
		// 获取用户积分
		view_integral = findViewById(R.id.view_integral);
		view_integral.setOnClickListener(this);
		v2_tv_user_integral = (TextView)findViewById(R.id.v2_tv_user_integral);
	}

	/**
	 * 得到用户信息，赋值给显示控件
	 */
	private void getbabyInfo() {
		// 赋值
		user_info userinfo = UserLoginHelper.getInstance().getUser_info();
		credit_info creditinfo = UserLoginHelper.getInstance().getCredit_info();
		if (userinfo != null) {
			// The placeholders are set again before setImageUrl so a failed or pending load still
			// shows the default avatar.
			v2_img_user.setErrorImageResId(R.drawable.pic_default_avatar);
			v2_img_user.setDefaultImageResId(R.drawable.pic_default_avatar);
			v2_img_user.setImageUrl(userinfo.getHeader(), RequestImageManager.getImageLoader());
			// With a phone number present, the account text set in initView stays as it is.
			if (Utils.isEmpty(userinfo.getPhone())) {
				v2_tv_user_account.setText(userinfo.getEmail());
			}
			// An empty nickname leaves whatever text the view already shows.
			if (!Utils.isEmpty(userinfo.getNickname())) {
				v2_tv_user_nick.setText(userinfo.getNickname());
			}
		}
		if(creditinfo != null){
			// Appending "" makes the argument a String, so setText displays the value itself; a
			// bare int would be read as a resource id.
			v2_tv_user_integral.setText(creditinfo.getUser_point()+"");
		}
	}

	/**
	 * 退出登录.
	 * */
	private void logout() {
		// Both callbacks below dismiss the dialog, so it never stays open after the request ends.
		dialog.show();
		UserLoginHelper.getInstance().logout(true, new UserLoginHelper.IBaseCallBack<Object>() {
			@Override
			public void onSuccess(BaseResult<Object> result) {
				dialog.dismiss();
				// On success, the stored family info and the in-memory copy in FamilyHelper are
				// both cleared before the screen closes. On failure, the user stays on this
				// screen.
				JojoConfig.getInstance().setCustomInfo("familyinfo", null);
				FamilyHelper.getInstance().setFamilyInfo(null);
				finish();
			}

			@Override
			public void onFailure(int errorCode) {
				dialog.dismiss();
			}
		}, this);

	}

	@Override
	public void onClick(View v) {
		// Only the avatar case uses this intent; the other cases build their own.
		Intent intent = null;
		final FamilySettingDialog inputDialog;
		int id = v.getId();
		switch (id) {
		case R.id.v2_img_user:
			isUserHeader = true;// 标记点击了头像
			MobclickAgent.onEvent(this, "more_Edit_MyProfile");
			intent = new Intent(this, UserAvatarActivity.class);
			// Extras read by UserAvatarActivity.
			intent.putExtra("flag", "scanlist");
			intent.putExtra("isupload", true);
			startActivity(intent);
			break;
		case R.id.view_nick:
			// 修改用户昵称
			inputDialog = new FamilySettingDialog(this, "修改用户昵称", null);
			inputDialog.setInputEditText("", "");
			inputDialog.setCancelBtn("取消", Color.parseColor("#ff999999"), R.drawable.v2_diag_btn_cancel, null);
			inputDialog.setOkBtn("确认", Color.parseColor("#ffffffff"), R.drawable.v2_diag_btn_yes, new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Validation order: trimmed empty input shows a toast, a word count over 32
					// shows another, and only otherwise is the update sent.
					if (Utils.isEmpty(inputDialog.getInputText().trim())) {
						JojoApplication.getInstance().showToast("请输入你的昵称");
					} else if(Utils.getWordCount(inputDialog.getInputText().trim())>32){
						JojoApplication.getInstance().showToast("您输入的昵称过长，请重新输入");
					} else {
						dialog.show();
						// The nickname is the first argument and the two nulls are for the other
						// profile fields. On success, getbabyInfo re-reads the helper's cached
						// user info to redraw the nickname.
						UserLoginHelper.getInstance().update_user_info(inputDialog.getInputText(), null, null, new UserLoginHelper.IBaseCallBack<Object>() {
							@Override
							public void onSuccess(BaseResult<Object> result) {
								dialog.dismiss();
								getbabyInfo();
							}

							@Override
							public void onFailure(int errorCode) {
								dialog.dismiss();
								JojoApplication.getInstance().showToast("更新信息失败");
							}

						}, UserMainInfoActivity.this);
					}

				}
			});
			inputDialog.show();
			break;
		case R.id.view_integral:
			// The point rules are shown as a web page inside JojoHelpActivity, which takes the
			// address and the screen title as extras.
			Intent intent_point = new Intent(this,JojoHelpActivity.class);
			intent_point.putExtra("helpuri", "http://web.example/static/pointrule/index.html?productKey=PRODUCT_KEY");
			intent_point.putExtra("title", "如何获取积分");
			startActivity(intent_point);
			break;
		case R.id.v2_view_logout:// 退出账号
			final FamilySettingDialog diag_logout = new FamilySettingDialog(this, "确认退出吗？", null);
			// The confirm dialog can only be closed by its buttons, not by back or an outside
			// touch.
			diag_logout.setCancelable(false);
			diag_logout.setCanceledOnTouchOutside(false);
			diag_logout.setCancelBtn("取消", Color.parseColor("#ff999999"), R.drawable.v2_diag_btn_cancel, null);
			diag_logout.setOkBtn("确定", Color.parseColor("#ffffffff"), R.drawable.v2_diag_btn_yes, new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// logout runs only after the user confirms.
					logout();
				}
			});

			diag_logout.show();
			break;
		case R.id.v2_view_changepasseord:
			Intent changepassword_intent = new Intent(this,UserChangePasswordActivity.class);
			startActivity(changepassword_intent);
			break;
		default:
			break;
		}
	}
	
	/*
	 * 获取用户积分
	 * */
	private void getUserPoint(){
                // If the request fails, the point text keeps the cached value that getbabyInfo
                // set.
                UserLoginHelper.getInstance().get_user_point(new UserLoginHelper.IBaseCallBack<Integer>() {
					
					@Override
					public void onSuccess(BaseResult<Integer> result) {
						v2_tv_user_integral.setText(""+String.valueOf(result.getData()));
					}
					
					@Override
					public void onFailure(int errorCode) {
					}
				}, this);
	}

}
