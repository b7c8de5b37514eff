/*
 * Shared base for the app's activities: onCreate builds the share helpers, a non-cancellable
 * loading dialog and the re-login dialog, and registers the activity with JojoApplication, which
 * onDestroy undoes. Between onResume and onPause a permission-guarded receiver turns family, login
 * and medal broadcasts into cached-state changes, dialogs and fragment additions, so only the
 * resumed activity reacts. onStop and onStart stop and restart the family chat connection when the
 * app leaves and returns to the foreground, using the per-instance isActive flag. A touch-down
 * that no view consumes hides the soft keyboard.
 */
package com.ralneza.jojo.ui.fragment;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.JojoConfig;
import com.ralneza.jojo.app.share.helper.ShareToWeiboHelper;
import com.ralneza.jojo.app.share.helper.ShareToWeixinHelper;
import com.ralneza.jojo.family.helper.FamilyChatDBHelper;
import com.ralneza.jojo.family.helper.FamilyConnectHelper;
import com.ralneza.jojo.family.helper.FamilyHelper;
import com.ralneza.jojo.family.helper.UserLoginHelper;
import com.ralneza.jojo.family.helper.UserLoginHelper.IUserLoginCallBack;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.family.model.LoginResult;
import com.ralneza.jojo.family.model.medal_info;
import com.ralneza.jojo.ui.dialog.FamilySettingDialog;
import com.ralneza.jojo.ui.dialog.LoadingDialog;
import com.ralneza.jojo.ui.dialog.UserMedalGetDialog;
import com.brinovel.JoJoStory.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * Base class for all activities. It handles family broadcast events, the
 * re-login dialog and the family chat connection lifecycle.
 */
public class BaseActivity extends FragmentActivity {
	/**
	 * Cleared in onStop only when another package's activity is on top, and read by onStart to
	 * decide whether to reconnect; moving between this app's own activities leaves it true.
	 */
	private boolean isActive = true;
	/**
	 * Set true by APPLY_APPROVED and false by the dissolved, kicked and denied broadcasts.
	 */
	private boolean isApplyBeanApproved=false;
	public static final String FAMILY_DISSOLVED = "com.ralneza.jojotoy.family.dissolved";
	public static final String FAMILY_KICKED = "com.ralneza.jojotoy.family.kicked";
	public static final String USER_LOGINED = "com.ralneza.jojotoy.userlogined";
	public static final String APPLY_APPROVED = "com.ralneza.jojotoy.family.applyhasbeenapproved";
	public static final String APPLY_DENIED = "com.ralneza.jojotoy.family.applyhasbeendenied";
	/** Held only by this app (signature level); the family receivers take broadcasts from its holders alone. */
	public static final String BROADCAST_PERMISSION = "com.brinovel.JoJoStory.permission.BROADCAST";
	public static final String NEW_FAMILY_MSG_RECEIVED = "com.ralneza.jojotoy.newfamilymsg.received";
	public static final String NEW_FAMILY_MSG_SECCESS = "com.ralneza.jojotoy.newfamilymsg.sendsuccess";
	public static final String NEW_FAMILY_MSG_FAILED = "com.ralneza.jojotoy.newfamilymsg.sendfailed";
	public static Context currentContext;
	public ShareToWeiboHelper weiboHelper;
	public ShareToWeixinHelper weixinHelper;
	/**
	 * Loading spinner shown while the re-login request runs; both login callbacks dismiss it.
	 */
	private LoadingDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		weiboHelper = new ShareToWeiboHelper(this);
		weixinHelper=new ShareToWeixinHelper(this);
		dialog = LoadingDialog.createDialog(this);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		// Paired with removeActivity in onDestroy.
		JojoApplication.getInstance().addActivity(this);
		initLoginDialog();
		// Fetched once here; onTouchEvent uses it without a null check, so onCreate must have run
		// first.
		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		JojoApplication.getInstance().removeActivity(this);
		setContentView(R.layout.activity_base_empty);
	}

	InputMethodManager inputManager;
	FamilySettingDialog two_dialog_login;

	/**
	 * Builds the dialog once; the receiver shows it on USER_LOGINED. Its OK button retries the
	 * login with the stored credentials, and its other button logs out and opens the login screen.
	 * The logout path also runs when the retry fails.
	 */
	private void initLoginDialog() {
		two_dialog_login = new FamilySettingDialog(this,
				"你的账号已在其他设备登录", null);
		two_dialog_login.setOkBtn("重新登录", Color.parseColor("#ffffffff"),
				R.drawable.v2_diag_btn_yes, new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Shown before the asynchronous autoLogin call. The `this` passed as
						// autoLogin's second argument is this click listener, not the activity.
						dialog.show();
						UserLoginHelper.getInstance().autoLogin(
								new IUserLoginCallBack() {

									@Override
									public void onSuccess(
											BaseResult<LoginResult> result) {
										dialog.dismiss();
										JojoApplication.getInstance().showToast(
												"登录成功");
									}

									@Override
									public void onFaile(int errorCode, String msg) {
										// On failure the saved user name, password and token are
										// cleared and the chat connection is stopped before the
										// login screen opens, so nothing reconnects with stale
										// credentials.
										dialog.dismiss();
										JojoApplication.getInstance().showToast("登录失败");
										// 退出登录
										JojoConfig.getInstance().setUserName(
												"");
										JojoConfig.getInstance().setPassword("");
										UserLoginHelper.getInstance()
												.setUserToken("");
										FamilyConnectHelper.getInstance()
												.stopFamilyConnect();
										Intent intent = new Intent(
												BaseActivity.this,
												UserLoginActivity.class);
										startActivity(intent);
									}
								}, this);

					}
				});
		two_dialog_login.setCancelBtn("确定", Color.parseColor("#ff999999"),
				R.drawable.v2_diag_btn_cancel, new OnClickListener() {

					@Override
					public void onClick(View v) {
						JojoConfig.getInstance().setUserName("");
						JojoConfig.getInstance().setPassword("");
						UserLoginHelper.getInstance().setUserToken("");
						FamilyConnectHelper.getInstance().stopFamilyConnect();
						Intent intent = new Intent(BaseActivity.this,
								UserLoginActivity.class);
						startActivity(intent);
					}
				});
		// Not cancellable by back or outside taps, so the user must pick one of the two buttons.
		two_dialog_login.setCancelable(false);
		two_dialog_login.setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// 判断是否在后台，停止聊天服务
		if (!isRunningForeground(this)) {
			FamilyChatDBHelper.getInstance().updateAllSendingMessageStatus();
			if (UserLoginHelper.getInstance().isLogined())
				FamilyConnectHelper.getInstance().stopFamilyConnect();
			isActive = false;
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// 重新启动聊天服务
		if (!isActive && UserLoginHelper.getInstance().isLogined()) {
			FamilyConnectHelper.getInstance().startFamilyConnect();
		}
		isActive = true;
	}

	// 监听时间，为了处理家庭圈被管理员解散踢出删除等状态
	private BroadcastReceiver FamilyChangedBroadCastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(FAMILY_DISSOLVED)) {
				// Dissolve and kick both clear the cached family info and show a one-button notice
				// whose button has no listener.
				FamilyHelper.getInstance().setFamilyInfo(null);
				isApplyBeanApproved=false;
				FamilySettingDialog dialog = new FamilySettingDialog(
						BaseActivity.this, "家庭圈已被管理员解散", null);
				dialog.setOkBtn("知道了", Color.parseColor("#ffffffff"),
						R.drawable.v2_diag_btn_yes, null);
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			} else if (action.equals(FAMILY_KICKED)) {
				FamilyHelper.getInstance().setFamilyInfo(null);
				isApplyBeanApproved=false;
				FamilySettingDialog dialog = new FamilySettingDialog(
						BaseActivity.this, "您已被管理员踢出家庭圈", null);
				dialog.setOkBtn("知道了", Color.parseColor("#ffffffff"),
						R.drawable.v2_diag_btn_yes, null);
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			} else if (action.equals(APPLY_APPROVED)) {
				isApplyBeanApproved=true;
				// Marks the cached info as joined before familyInfo refreshes it. The `this`
				// passed there is the receiver.
				if (FamilyHelper.getInstance().getFamilyInfo() != null)
					FamilyHelper.getInstance().getFamilyInfo().setHasJoinFamily(1);
				FamilyHelper.getInstance().familyInfo(null, this);
				// The list fragment is added, not replaced, over the "waiting" fragment, and only
				// when that fragment is a FamilyWaittingFragment and currently visible.
				Fragment fragment_waiting = getSupportFragmentManager()
						.findFragmentByTag("waiting");
				if (fragment_waiting != null
						&& fragment_waiting instanceof FamilyWaittingFragment
						&& fragment_waiting.isVisible()) {
					getSupportFragmentManager()
							.beginTransaction()
							.add(R.id.v2_main_container,
									new FamilyListFragment()).commit();
				}
				JojoApplication.getInstance().showToast("管理员通过了您的请求");
			} else if (action.equals(APPLY_DENIED)) {
				FamilyHelper.getInstance().setFamilyInfo(null);
				isApplyBeanApproved=false;
				FamilySettingDialog dialog = new FamilySettingDialog(
						BaseActivity.this, "您的申请消息被管理员拒绝了", null);
				dialog.setOkBtn("知道了", Color.parseColor("#ffffffff"),
						R.drawable.v2_diag_btn_yes, new OnClickListener() {

							@Override
							public void onClick(View v) {
								// On denial the fragment swap waits until the user taps the dialog
								// button, and it uses the same visibility check as the approval
								// branch.
								Fragment fragment_waiting = getSupportFragmentManager()
										.findFragmentByTag("waiting");
								if (fragment_waiting != null
										&& fragment_waiting instanceof FamilyWaittingFragment
										&& fragment_waiting.isVisible()) {
									getSupportFragmentManager()
											.beginTransaction()
											.add(R.id.v2_main_container,
													new FamilyNoFamilyFragment()).commit();
								}
							}
						});
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			} else if (action.equals(USER_LOGINED)) {
				// The family chat connection is stopped before the re-login dialog appears.
				FamilyConnectHelper.getInstance().stopFamilyConnect();
				two_dialog_login.show();
			}else if(action.equals("com.brinovel.jojostory.medal.get")){
				try {
					JojoApplication.getInstance().showToast("恭喜你获得魔法勋章");
					medal_info medalinfo=(medal_info) intent.getSerializableExtra("medal_info");
					UserMedalGetDialog dialog=new UserMedalGetDialog(BaseActivity.this, medalinfo);
					dialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BaseActivity.FAMILY_DISSOLVED);
		filter.addAction(BaseActivity.FAMILY_KICKED);
		filter.addAction(BaseActivity.USER_LOGINED);
		filter.addAction(APPLY_APPROVED);
		filter.addAction(APPLY_DENIED);
		filter.addAction("com.brinovel.jojostory.medal.get");
		// Passing BROADCAST_PERMISSION means only senders holding that permission reach this
		// receiver.
		registerReceiver(FamilyChangedBroadCastReceiver, filter, BROADCAST_PERMISSION, null);

		IntentFilter mNetworkStateFilter = new IntentFilter();
		mNetworkStateFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// The analytics session calls are paired with the ones in onPause.
		MobclickAgent.onResume(this);// umeng
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Must stay paired with the registration in onResume, because unregistering a receiver
		// that is not registered throws IllegalArgumentException.
		unregisterReceiver(FamilyChangedBroadCastReceiver);
		MobclickAgent.onPause(this);// umeng

	}

	/**
	 * Scans the running processes for one whose name equals this package and whose importance is
	 * IMPORTANCE_FOREGROUND; a null process list gives false.
	 */
	public boolean isAppOnForeground() {
		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);

		String packageName = getApplicationContext().getPackageName();
		List<RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();

		if (appProcesses == null) {
			return false;
		}
		for (RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads only the first running task, comparing the package of its top activity with this app's
	 * package; an empty package name gives false.
	 */
	private boolean isRunningForeground(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		String currentPackageName = cn.getPackageName();

		if (!TextUtils.isEmpty(currentPackageName)
				&& currentPackageName.equals(this.getPackageName())) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the class name of the top activity in the first running task.
	 */
	private String getCurentActivity() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		return cn.getClassName();
	}

	/**
	 * The activity's onTouchEvent only receives touches that no view consumed, so a tap on an
	 * empty area hides the keyboard on ACTION_DOWN. HIDE_NOT_ALWAYS leaves a keyboard that was
	 * shown with SHOW_FORCED in place.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 如果隐藏输入法，点击其他地方隐藏输入法
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				inputManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}
}
