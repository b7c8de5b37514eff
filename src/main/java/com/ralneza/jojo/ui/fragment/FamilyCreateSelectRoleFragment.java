/*
 * Collects the user's role name and a family-circle name for one toy, creates the family on the
 * server, and then finishes the host activity. The toy's uuid, name and optional IP arrive as
 * fragment arguments. A successful create does three things: it stores a local system welcome
 * message, runs a device check when an IP was given, and, for the custom role, uploads the cached
 * avatar file. It then calls getFamilyInfo, which closes the activity on success. One loading
 * dialog is shown and dismissed across these chained callbacks, and getAvatarCachePath supplies
 * the directory for both the camera capture and the avatar upload.
 */
package com.ralneza.jojo.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.JojoConfig;
import com.ralneza.jojo.app.util.BitmapUtil;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.base.HandleResponseBaseErrorCode;
import com.ralneza.jojo.device.SmartJojoDevice;
import com.ralneza.jojo.family.helper.FamilyChatDBHelper;
import com.ralneza.jojo.family.helper.FamilyHelper;
import com.ralneza.jojo.family.helper.FamilyHelper.IBaseCallBack;
import com.ralneza.jojo.family.helper.FamilyResponseStatusHelper;
import com.ralneza.jojo.family.helper.FamilyTag;
import com.ralneza.jojo.family.helper.UserLoginHelper;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.family.model.ChatMsgDBEntity;
import com.ralneza.jojo.family.model.FamilyInfoResult;
import com.ralneza.jojo.family.model.NewFamilyResult;
import com.ralneza.jojo.family.model.UpLoadFileResult;
import com.ralneza.jojo.ui.customwidget.MyLanucherTitleViewWidget;
import com.ralneza.jojo.ui.customwidget.RoundAngleImageView;
import com.ralneza.jojo.ui.dialog.FamilyJoinWayDialog;
import com.ralneza.jojo.ui.dialog.LoadingDialog;
import com.brinovel.JoJoStory.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class FamilyCreateSelectRoleFragment extends BaseFragment implements OnClickListener {
	/**
	 * Tappable rows for the five roles; each row shares its onClick case with the matching radio
	 * button.
	 */
	private View                      v2_view_role_1, v2_view_role_2,
	          v2_view_role_3, v2_view_role_4, v2_view_role_5;
	private MyLanucherTitleViewWidget v2_family_title;
	private Button                    v2_btn_ok;
	private RoundAngleImageView       v2_img_avatar_other;
	private TextView                  v2_tv_jojo_name;
	private EditText                  v2_et_user_name, v2_et_family_name;
	private FamilyJoinWayDialog       joinDialog;

	/**
	 * onClick checks one of these and clears the other four by hand; createFamily reads only role
	 * 5's state.
	 */
	private RadioButton               v2_ckb_role_1, v2_ckb_role_2,
	          v2_ckb_role_3, v2_ckb_role_4, v2_ckb_role_5;

	/**
	 * May be null; the device check after creation runs only when it is set.
	 */
	private String                    jojoip;
	private String jojotoyId;
	private String jojotoyName;

	private LoadingDialog             dialog;

	/**
	 * Set in onPause so that onResume reloads the avatar after returning from the camera or
	 * picker, but not on the first display.
	 */
	private boolean                   isRestart      = false;
	/**
	 * Upload callbacks are posted through this Handler, so their UI work runs on the thread that
	 * constructed the fragment.
	 */
	private Handler                   handler        = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.v2_family_fragment_select_role, container, false);
		// Requires arguments with the keys uuid, jojoname and jojoip; getArguments() must not be
		// null here.
		jojotoyId = getArguments().getString("uuid");
		jojotoyName = getArguments().getString("jojoname");
		jojoip = getArguments().getString("jojoip");
		initTitleView(view);
		initView(view);

		initDialog();
		// The loading dialog cannot be dismissed by back or by an outside touch while a request is
		// running.
		dialog = LoadingDialog.createDialog(getActivity());
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		return view;
	}

	private void initTitleView(View v) {

		v2_family_title = (MyLanucherTitleViewWidget) v.findViewById(R.id.v2_family_title);

		v2_family_title.setTitleBackGround(R.drawable.bg_titlebar);
		v2_family_title.setTitleTextColor("#ff333333");
		v2_family_title.SetTitleText("完善家庭圈资料");

		v2_family_title.SetLeftButton(R.drawable.btn_back_story, new MyLanucherTitleViewWidget.OnLeftButtonClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
	}

	private void initView(View v) {

		v2_tv_jojo_name = (TextView) v.findViewById(R.id.v2_tv_jojo_name);
		v2_tv_jojo_name.setText("为 " + jojotoyName + " 创建家庭圈");

		v2_img_avatar_other = (RoundAngleImageView) v.findViewById(R.id.v2_img_avatar_other);

		v2_view_role_1 = v.findViewById(R.id.v2_view_role_1);
		v2_view_role_2 = v.findViewById(R.id.v2_view_role_2);
		v2_view_role_3 = v.findViewById(R.id.v2_view_role_3);
		v2_view_role_4 = v.findViewById(R.id.v2_view_role_4);
		v2_view_role_5 = v.findViewById(R.id.v2_view_role_5);

		v2_view_role_1.setOnClickListener(this);
		v2_view_role_2.setOnClickListener(this);
		v2_view_role_3.setOnClickListener(this);
		v2_view_role_4.setOnClickListener(this);
		v2_view_role_5.setOnClickListener(this);

		v2_ckb_role_1 = (RadioButton) v.findViewById(R.id.v2_ckb_role_1);
		v2_ckb_role_2 = (RadioButton) v.findViewById(R.id.v2_ckb_role_2);
		v2_ckb_role_3 = (RadioButton) v.findViewById(R.id.v2_ckb_role_3);
		v2_ckb_role_4 = (RadioButton) v.findViewById(R.id.v2_ckb_role_4);
		v2_ckb_role_5 = (RadioButton) v.findViewById(R.id.v2_ckb_role_5);

		v2_ckb_role_1.setOnClickListener(this);
		v2_ckb_role_2.setOnClickListener(this);
		v2_ckb_role_3.setOnClickListener(this);
		v2_ckb_role_4.setOnClickListener(this);
		v2_ckb_role_5.setOnClickListener(this);

		// Starts on role 1 with the matching preset name; the server receives the text field's
		// value, not the radio state.
		v2_ckb_role_1.setChecked(true);
		v2_ckb_role_2.setChecked(false);
		v2_ckb_role_3.setChecked(false);
		v2_ckb_role_4.setChecked(false);
		v2_ckb_role_5.setChecked(false);

		v2_et_user_name = (EditText) v.findViewById(R.id.v2_et_user_name);
		v2_et_family_name = (EditText) v.findViewById(R.id.v2_et_family_name);
		v2_et_user_name.setText("爸爸");
		// Prefilled with the toy name; getFamilyName compares against this to decide whether to
		// log an analytics event.
		v2_et_family_name.setText(jojotoyName);

		v2_btn_ok = (Button) v.findViewById(R.id.v2_btn_ok);
		v2_btn_ok.setText("确认创建");
		v2_btn_ok.setOnClickListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		isRestart = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Drawable.createFromPath returns null when test.png is missing or unreadable, which
		// clears the avatar background.
		if (isRestart) {
			String path = getAvatarCachePath() + "/" + "test.png";
			v2_img_avatar_other.setBackgroundDrawable(Drawable.createFromPath(path));
		}
	}

	private String getSelectRole() {

		// The analytics event fires only for a name outside the four presets, so "爸爸" logs nothing
		// and "舅舅" logs an event; the text is read again for the return value.
		String oldRole = v2_et_user_name.getText().toString().trim();

		// setup_MyName
		if (!oldRole.equals("爸爸") && !oldRole.equals("妈妈") && !oldRole.equals("爷爷") && !oldRole.equals("奶奶")) {
			MobclickAgent.onEvent(getActivity(), "family_Setup_MyName");
		}
		return v2_et_user_name.getText().toString().trim();
	}

	private String getFamilyName() {
		// setup_FamilyName
		if (!v2_et_family_name.getText().toString().trim().equals(jojotoyName)) {
			MobclickAgent.onEvent(getActivity(), "family_Setup_FamilyName");
		}
		return v2_et_family_name.getText().toString().trim();
	}

	private void createFamily() {

		// Checks run in a fixed order: family name present and at most 20 by Utils.getWordCount,
		// then role present and at most 8. The first failure shows a toast and returns before the
		// dialog appears.
		final String familyName = getFamilyName();
		if (familyName == null || familyName.equals("")) {
			JojoApplication.getInstance().showToast("请输入家庭圈名称");
			return;
		}

		if (Utils.getWordCount(familyName) > 20) {

			JojoApplication.getInstance().showToast("家庭圈名称过长，请重新输入");
			return;
		}

		final String currentSelectRole = getSelectRole();
		if (currentSelectRole == null || currentSelectRole.equals("")) {
			JojoApplication.getInstance().showToast("请输入你的角色名称");
			return;
		}

		if (Utils.getWordCount(currentSelectRole) > 8) {

			JojoApplication.getInstance().showToast("角色名称过长，请重新输入");
			return;
		}
		// Missing toy id or name returns silently, with no toast.
		if (jojotoyId == null || jojotoyName == null) {
			return;
		}
		// Dismissed in whichever callback runs.
		dialog.show();
		FamilyHelper.getInstance().newFamily(jojotoyId, currentSelectRole, familyName, jojotoyName, new IBaseCallBack<NewFamilyResult>() {
			@Override
			public void onSuccess(BaseResult<NewFamilyResult> result) {
				dialog.dismiss();
				// Assumes a non-null data payload on success.
				String fmailyID = result.getData().getFamilyId();

				JojoConfig.getInstance().setIsFamilyCreated("true");

				// The welcome message is written to the local chat database before any further
				// network call.
				genFristCreatMsg(fmailyID);

				if (jojoip != null) {

					SmartJojoDevice smo = new SmartJojoDevice(getActivity(), jojoip);
					smo.familyFastCheck(null);
				}

				// Role 5 uploads the cached test.png, and updateAvatar later calls getFamilyInfo;
				// every other role calls getFamilyInfo directly.
				if (v2_ckb_role_5.isChecked()) {
					MobclickAgent.onEvent(getActivity(), "family_Setup_CustomAvatar");
					updateAvatar(getAvatarCachePath() + "/test.png");
				} else {
					getFamilyInfo();
				}

			}

			@Override
			public void onFailure(int errorcode) {
				dialog.dismiss();
				HandleResponseBaseErrorCode<FamilyTag> handle = new FamilyResponseStatusHelper(getActivity());
				handle.handleInfoByCode(FamilyTag.newFamily, errorcode);
				// After the helper reports the error, codes 410 and 412 also close the host
				// activity; any other code leaves the form open for another try.
				switch (errorcode) {
				case 410:
					getActivity().finish();
					break;

				case 412:
					getActivity().finish();
					break;
				default:
					break;
				}
			}
		}, this);
	}

	/**
	 * Shows the dialog again and closes the activity only on success; on failure the screen stays
	 * open even though the family already exists.
	 */
	private void getFamilyInfo() {
		dialog.show();
		FamilyHelper.getInstance().familyInfo(new IBaseCallBack<FamilyInfoResult>() {
			@Override
			public void onSuccess(BaseResult<FamilyInfoResult> result) {
				dialog.dismiss();
				getActivity().finish();
			}

			@Override
			public void onFailure(int errorcode) {
				dialog.dismiss();
				HandleResponseBaseErrorCode<FamilyTag> handle = new FamilyResponseStatusHelper(getActivity());
				handle.handleInfoByCode(FamilyTag.familyInfo, errorcode);
			}
		}, this);
	}

	private void genFristCreatMsg(String familyID) {

		FamilyHelper.getInstance().getCreate_jojo_name();
		ChatMsgDBEntity entity = new ChatMsgDBEntity();
		// A random UUID string, for example 36 characters in 8-4-4-4-12 form, gives each inserted
		// message its own ack.
		entity.setAck(genAck());
		entity.setComMsgType(11);
		String userName = UserLoginHelper.getInstance().getCurrentUser();
		if (userName != null) {
			entity.setUser(userName);
		}
		entity.setFamilyID(familyID);
		entity.setSender_name("系统消息");
		entity.setType("notice");

		// The timestamp uses the device's local time in yyyy-MM-dd HH:mm:ss form.
		SimpleDateFormat mSimpleDateFormatDB = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		entity.setSend_time(mSimpleDateFormatDB.format(new Date()));
		// The message text embeds the new family ID so the user can share it.
		entity.setText("家庭圈建立成功！从现在起您可以在任何有网络连接的地方使用家庭圈和您的孩子远程对讲，不需要再处于同一Wi-Fi环境下。\n您可以使用二维码或家庭圈ID邀请亲人加入家庭圈，您的家庭圈ID是" + familyID + "。");
		FamilyChatDBHelper.getInstance().InsertMessage(entity);

	}

	private String genAck() {
		UUID uuid = UUID.randomUUID();
		String retString = uuid.toString();
		return retString;
	}

	/**
	 * Builds the role 5 chooser. Item 1 takes a camera photo into photo.png, item 2 opens
	 * UserAvatarActivity in scanlist mode, and cancel returns to role 1.
	 */
	private void initDialog() {

		joinDialog = new FamilyJoinWayDialog(getActivity());

		joinDialog.setItem_1_ClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String filePath = getAvatarCachePath() + "/photo.png";
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				Uri imageUri = Uri.fromFile(new File(filePath));
				// EXTRA_OUTPUT makes the camera write to photo.png; onActivityResult's second
				// branch reads that same path.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				// onActivityResult does not check this request code, so any successful result
				// reaching this fragment runs the photo handling.
				startActivityForResult(intent, 1);
			}
		});

		joinDialog.setItem_2_ClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), UserAvatarActivity.class);
				intent.putExtra("flag", "scanlist");
				intent.putExtra("isupload", false);
				// isupload is false, so the picked avatar is not uploaded at this point;
				// createFamily uploads test.png later.
				startActivity(intent);
			}
		});

		joinDialog.setOnCancelClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel resets the selection so role 5 is not left checked without a chosen
				// avatar.
				v2_ckb_role_1.setChecked(true);
				v2_ckb_role_2.setChecked(false);
				v2_ckb_role_3.setChecked(false);
				v2_ckb_role_4.setChecked(false);
				v2_ckb_role_5.setChecked(false);

				v2_et_user_name.setText("爸爸");
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Uses the bitmap from the "data" extra when one comes back. Any other successful result
		// falls through to loading photo.png, and a cancelled capture does nothing.
		if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null && data.getExtras().get("data") != null) {
			Bitmap bitmap = (Bitmap) data.getExtras().get("data");
			Intent intent = new Intent(getActivity(), UserAvatarActivity.class);
			intent.putExtra("photo", bitmap);
			intent.putExtra("flag", "takephoto");
			intent.putExtra("isupload", false);
			startActivity(intent);
			bitmap.recycle();
		} else if (resultCode == Activity.RESULT_OK) {
			// The decode is bounded to half the screen; a 480x800 display gives 240x400. The
			// bitmap is only tested for null, and the activity receives the file path rather than
			// the bitmap.
			int width = getActivity().getWindowManager().getDefaultDisplay().getWidth(); // 屏幕宽（像素，如：480px）
			int hight = getActivity().getWindowManager().getDefaultDisplay().getHeight(); // 屏幕高（像素，如：800p）
			Bitmap bitmap = BitmapUtil.getBitmapFromFile(new File(getAvatarCachePath() + "/photo.png"), width / 2, hight / 2);
			if (bitmap != null) {
				Intent intent = new Intent(getActivity(), UserAvatarActivity.class);
				intent.putExtra("path", getAvatarCachePath() + "/photo.png");
				intent.putExtra("flag", "takephoto");
				intent.putExtra("isupload", false);
				startActivity(intent);
			}
		}
	}

	/**
	 * mkdir creates one level only, so ralneza, then jojotoy, then avatar must be created in this
	 * order. Every call has that side effect.
	 */
	public String getAvatarCachePath() {
		String companyPath = Environment.getExternalStorageDirectory().getPath() + "/ralneza";
		File dir_Company = new File(companyPath);
		if (!dir_Company.exists()) {
			dir_Company.mkdir();
		}
		String appPath = companyPath + "/jojotoy";
		File dir = new File(appPath);
		if (!dir.exists()) {
			dir.mkdir();
		}
		String voicePath = appPath + "/avatar";
		File dir_2 = new File(voicePath);
		if (!dir_2.exists()) {
			dir_2.mkdir();
		}
		// The path is returned whether or not each mkdir succeeded, since their results are not
		// checked.
		return voicePath;
	}

	/**
	 * Works in two steps: upload the file, then set the returned URL as the user's header image.
	 * Results are posted through the handler. A header failure still continues to getFamilyInfo,
	 * while an upload failure stops there.
	 */
	private void updateAvatar(String filepath) {
		dialog.show();
		FamilyHelper.getInstance().imgFileUpLoad(filepath, new IBaseCallBack<UpLoadFileResult>() {
			@Override
			public void onSuccess(BaseResult<UpLoadFileResult> updateHeadResult) {

				// Assumes the upload result carries data with a URL.
				FamilyHelper.getInstance().updateUserHeader(updateHeadResult.getData().getUrl(), new IBaseCallBack<Object>() {
					@Override
					public void onSuccess(BaseResult<Object> result) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								MobclickAgent.onEvent(getActivity(), "family_Setup_CustomAvatar_S");
								dialog.dismiss();
								// Dismisses the dialog first because getFamilyInfo shows it again.
								getFamilyInfo();
							}
						});
					}

					@Override
					public void onFailure(final int errorcode) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								dialog.dismiss();
								HandleResponseBaseErrorCode<FamilyTag> handle = new FamilyResponseStatusHelper(getActivity());
								handle.handleInfoByCode(FamilyTag.updateUserHeader, errorcode);

								// The family already exists, so the flow continues without the
								// custom avatar.
								getFamilyInfo();
							}
						});
					}
				}, this);

			}

			@Override
			public void onFailure(final int errorcode) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						HandleResponseBaseErrorCode<FamilyTag> handle = new FamilyResponseStatusHelper(getActivity());
						// getFamilyInfo is not called, so the activity stays open with the family
						// created but no avatar set.
						handle.handleInfoByCode(FamilyTag.doUpload, errorcode);
					}
				});
			}
		}, this);
	}

	@Override
	public void onClick(View v) {
		// A row and its radio button share a case, so tapping either one selects that role.
		switch (v.getId()) {
		case R.id.v2_btn_ok:
			createFamily();
			break;
		case R.id.v2_view_role_1:
		case R.id.v2_ckb_role_1:
			v2_ckb_role_1.setChecked(true);
			v2_ckb_role_2.setChecked(false);
			v2_ckb_role_3.setChecked(false);
			v2_ckb_role_4.setChecked(false);
			v2_ckb_role_5.setChecked(false);
			// Picking a preset overwrites the name field; the user can still edit it before
			// confirming.
			v2_et_user_name.setText("爸爸");
			break;
		case R.id.v2_view_role_2:
		case R.id.v2_ckb_role_2:
			v2_ckb_role_2.setChecked(true);
			v2_ckb_role_1.setChecked(false);
			v2_ckb_role_3.setChecked(false);
			v2_ckb_role_4.setChecked(false);
			v2_ckb_role_5.setChecked(false);
			v2_et_user_name.setText("妈妈");
			break;
		case R.id.v2_view_role_3:
		case R.id.v2_ckb_role_3:
			v2_ckb_role_3.setChecked(true);
			v2_ckb_role_1.setChecked(false);
			v2_ckb_role_2.setChecked(false);
			v2_ckb_role_4.setChecked(false);
			v2_ckb_role_5.setChecked(false);
			v2_et_user_name.setText("爷爷");
			break;
		case R.id.v2_view_role_4:
		case R.id.v2_ckb_role_4:
			v2_ckb_role_4.setChecked(true);
			v2_ckb_role_1.setChecked(false);
			v2_ckb_role_2.setChecked(false);
			v2_ckb_role_3.setChecked(false);
			v2_ckb_role_5.setChecked(false);
			v2_et_user_name.setText("奶奶");
			break;
		case R.id.v2_view_role_5:
		case R.id.v2_ckb_role_5:
			// Role 5 leaves the current name text unchanged and opens the avatar chooser instead.
			v2_ckb_role_5.setChecked(true);
			v2_ckb_role_1.setChecked(false);
			v2_ckb_role_2.setChecked(false);
			v2_ckb_role_3.setChecked(false);
			v2_ckb_role_4.setChecked(false);
			joinDialog.show();
			break;
		default:
			break;
		}
	}
}
