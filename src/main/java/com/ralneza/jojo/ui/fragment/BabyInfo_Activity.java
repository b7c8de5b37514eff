/*
 * Baby profile screen showing avatar, nickname, birthday and a row of medal icons, all read from
 * data cached in UserLoginHelper. getbabyInfo redraws everything from that cache on each onResume
 * and after each successful edit. Tapping the avatar opens UserAvatarActivity with the public
 * static isBabyHeader flag set. The nickname and birthday dialogs create a baby record when a user
 * exists but has no baby yet; otherwise they update the existing record. A loading dialog covers
 * each request until its callback runs.
 */
package com.ralneza.jojo.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.util.RequestImageManager;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.family.helper.UserLoginHelper;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.family.model.baby_info;
import com.ralneza.jojo.family.model.baby_info_result;
import com.ralneza.jojo.family.model.medal_info;
import com.ralneza.jojo.family.model.medal_info_user;
import com.ralneza.jojo.ui.customwidget.MyLanucherTitleViewWidget;
import com.ralneza.jojo.ui.dialog.FamilySettingDialog;
import com.ralneza.jojo.ui.dialog.LoadingDialog;
import com.ralneza.jojo.ui.dialog.SelectBirthDayDialog;
import com.brinovel.JoJoStory.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 宝宝信息管理
 */
public class BabyInfo_Activity extends BaseActivity implements View.OnClickListener {
	/**
	 * Public and static, so it is visible outside this class. It is set true only just before
	 * UserAvatarActivity is opened from the avatar, and reset to false in every onResume.
	 */
	public static boolean isBabyHeader = false;
	private MyLanucherTitleViewWidget user_manager_title;
	private NetworkImageView v2_img_user;
	private TextView v2_tv_user_account;
	private TextView v2_tv_user_birthday;
	private LinearLayout view_badge;
	private LoadingDialog dialog;
	private View view_user_account;
	private View view_birth;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baby_info);
		initTitleView();
		initView();
		// Created once here and reused by every edit callback, which show and dismiss it.
		dialog=LoadingDialog.createDialog(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		isBabyHeader = false;
		// Reloading on each resume picks up changes made in UserAvatarActivity after returning.
		getbabyInfo();
	}
	private void initTitleView() {
		user_manager_title=(MyLanucherTitleViewWidget) findViewById(R.id.user_manager_title);
		user_manager_title.setTitleTextColor("#ff333333");
		user_manager_title.SetTitleText("宝宝信息");
		user_manager_title.SetLeftButton(R.drawable.btn_back_story,new MyLanucherTitleViewWidget.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				finish();
			}
		});
	}
	private void initView() {
		v2_img_user=(NetworkImageView) findViewById(R.id.v2_img_user);
		v2_img_user.setDefaultImageResId(R.drawable.pic_default_avatar);
		v2_img_user.setErrorImageResId(R.drawable.pic_default_avatar);
		v2_img_user.setOnClickListener(this);
		view_user_account=findViewById(R.id.view_user_account);
		view_user_account.setOnClickListener(this);
		v2_tv_user_birthday=(TextView) findViewById(R.id.v2_tv_user_birthday);
		v2_tv_user_account=(TextView) findViewById(R.id.v2_tv_user_account);
		view_badge=(LinearLayout) findViewById(R.id.view_badge);
		view_badge.setOnClickListener(this);
		view_birth=findViewById(R.id.view_birth);
		view_birth.setOnClickListener(this);
		
	}
	private void getbabyInfo() {
		// Clearing the row first is needed because the loop below appends views; without it each
		// reload would duplicate every medal.
		view_badge.removeAllViews();
		baby_info baby_info=UserLoginHelper.getInstance().getBaby_info();
		List<medal_info_user> medal_info_user=UserLoginHelper.getInstance().getMedal_infos();
		// The full medal list sets how many icons appear; the user's own medals only change which
		// icon is shown.
		List<medal_info> medal_info=UserLoginHelper.getInstance().getNormalMedal_infos();
		if (medal_info != null) {
			ImageLoader imageLoader =RequestImageManager.getImageLoader();
			for (medal_info ui : medal_info) {
				NetworkImageView imageview = new NetworkImageView(this);
				LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.widget_size_largest_30), getResources().getDimensionPixelSize(R.dimen.widget_size_largest_30));
				int padding=getResources().getDimensionPixelSize(R.dimen.view_common_padding_small_5);
				// The margin is small padding on the left, top and bottom, with none on the right,
				// so the icons sit in a tight row.
				lp.setMargins(padding, padding, 0, padding);
				imageview.setLayoutParams(lp);
				// Each medal starts with its gray icon and switches to the colored one when a user
				// medal has the same custom id. For example, with normal medals A and B and the
				// user holding B, A stays gray and B shows in color.
				imageview.setImageUrl(ui.getMedal_gray_icon(),imageLoader);
				if (medal_info_user!=null) {
					for (medal_info_user temp : medal_info_user) {
						if (ui.getMedal_custom_id().equals(temp.getMedal_custom_id())) {
							imageview.setImageUrl(temp.getMedal_icon(),imageLoader);
						}
					}
				}
				view_badge.addView(imageview);
			}
		}
		// When no baby info is cached, the avatar and text views keep whatever they already
		// showed.
		if (baby_info!=null) {
			v2_img_user.setErrorImageResId(R.drawable.pic_default_avatar);
			v2_img_user.setDefaultImageResId(R.drawable.pic_default_avatar);
			v2_img_user.setImageUrl(baby_info.getHeader(),RequestImageManager.getImageLoader());
			// An empty nickname or birthday shows the "尚未设定" placeholder.
			if(Utils.isEmpty(baby_info.getNickname())){
				v2_tv_user_account.setText("尚未设定");
			}else{
				v2_tv_user_account.setText(baby_info.getNickname());
			}
			if (Utils.isEmpty(baby_info.getBirthday())) {
				v2_tv_user_birthday.setText("尚未设定");
			}else{
				v2_tv_user_birthday.setText(baby_info.getBirthday());
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.v2_img_user:
			isBabyHeader=true;
			MobclickAgent.onEvent(BabyInfo_Activity.this, "more_Edit_MyProfile");
			Intent intent = new Intent(BabyInfo_Activity.this,
					UserAvatarActivity.class);
			// Extras "flag" = "scanlist" and "isupload" = true are passed to the avatar screen.
			intent.putExtra("flag", "scanlist");
			intent.putExtra("isupload", true);
			startActivity(intent);	
			break;
		case R.id.view_user_account:
			final FamilySettingDialog inputDialog = new FamilySettingDialog(
					BabyInfo_Activity.this, "修改宝宝昵称", null);
			inputDialog.setInputEditText("", "");
			inputDialog.setCancelBtn("取消", Color.parseColor("#ff999999"),
					R.drawable.v2_diag_btn_cancel, null);
			inputDialog.setOkBtn("确认", Color.parseColor("#ffffffff"),
					R.drawable.v2_diag_btn_yes, new View.OnClickListener() {
						public void onClick(View v) {
							// The trimmed text is checked: empty text shows a prompt, and more
							// than 32 by Utils.getWordCount shows a too-long message. Only input
							// that passes both checks sends a request, and that request sends the
							// untrimmed text.
							if (Utils.isEmpty(inputDialog.getInputText().trim())) {
								JojoApplication.getInstance().showToast("请输入宝宝昵称");
							}else if (Utils.getWordCount(inputDialog.getInputText().trim()) > 32) {
								JojoApplication.getInstance().showToast("您输入的宝宝昵称过长，请重新输入");
							}else{
								dialog.show();
								// A new baby is added only when a user is logged in and no baby is
								// cached; in every other case an update is sent.
								if (UserLoginHelper.getInstance().getUser_info() != null&&UserLoginHelper.getInstance().getBaby_info()==null) {
									// The nickname goes in the first argument and the other fields
									// are null. Inside this anonymous listener, the trailing this
									// is the OnClickListener, not the activity.
									UserLoginHelper.getInstance().add_new_baby(inputDialog.getInputText(),null,null,null,new UserLoginHelper.IBaseCallBack<baby_info_result>() {
										@Override
										public void onSuccess(BaseResult<baby_info_result> result) {
											dialog.dismiss();
											getbabyInfo();
										}
										@Override
										public void onFailure(int errorCode) {
											dialog.dismiss();
											JojoApplication.getInstance().showToast("更新宝宝信息失败");
										}
									} , this);
								}else {
									UserLoginHelper.getInstance().update_baby_info(inputDialog.getInputText(),null,null,null,new UserLoginHelper.IBaseCallBack<baby_info_result>() {
										@Override
										public void onSuccess(BaseResult<baby_info_result> result) {
											dialog.dismiss();
											getbabyInfo();
										}
										@Override
										public void onFailure(int errorCode) {
											dialog.dismiss();
											JojoApplication.getInstance().showToast("更新宝宝信息失败");
										}
									} , this);
								}
								
							}
						}
					});
			inputDialog.show();
			break;
		case R.id.view_birth:
			final SelectBirthDayDialog birthDayDialog=new SelectBirthDayDialog("选择宝宝出生日期",BabyInfo_Activity.this, true);
			birthDayDialog.setOkClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					dialog.show();
					if (UserLoginHelper.getInstance().getUser_info() != null&&UserLoginHelper.getInstance().getBaby_info()==null) {
						// Here the birthday from the dialog goes in the second argument, with the
						// nickname null, mirroring the nickname path.
						UserLoginHelper.getInstance().add_new_baby(null, birthDayDialog.getBirthDay(),null,null,new UserLoginHelper.IBaseCallBack<baby_info_result>() {
							@Override
							public void onSuccess(BaseResult<baby_info_result> result) {
								dialog.dismiss();
								getbabyInfo();
							}
							@Override
							public void onFailure(int errorCode) {
								dialog.dismiss();
								JojoApplication.getInstance().showToast("更新宝宝信息失败");
							}
						} , this);
					}else {
						UserLoginHelper.getInstance().update_baby_info(null, birthDayDialog.getBirthDay(),null,null,new UserLoginHelper.IBaseCallBack<baby_info_result>() {
							@Override
							public void onSuccess(BaseResult<baby_info_result> result) {
								dialog.dismiss();
								getbabyInfo();
							}
							@Override
							public void onFailure(int errorCode) {
								dialog.dismiss();
								JojoApplication.getInstance().showToast("更新宝宝信息失败");
							}
						} , this);
					}
				}
			});
			birthDayDialog.show();
			break;
		default:
			break;
		}
	}
}
