/*
 * Lets a user who is applying to join a family pick a role and send a join request with
 * verification text. Five radio rows fill the role-name field. The fifth row opens a dialog for
 * taking a photo or picking an avatar, and the chosen image is later read back from the avatar
 * cache folder as test.png. Pressing OK checks the inputs and then runs a chain of requests: apply
 * to join, fetch family info, and, for the fifth role only, upload test.png and set it as the
 * user's header. At the end the back stack is cleared and FamilyWaittingFragment is shown. The
 * loading dialog is shared across these steps and only the callbacks dismiss it.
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
import com.ralneza.jojo.app.util.BitmapUtil;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.base.HandleResponseBaseErrorCode;
import com.ralneza.jojo.family.helper.FamilyHelper;
import com.ralneza.jojo.family.helper.FamilyHelper.IBaseCallBack;
import com.ralneza.jojo.family.helper.FamilyResponseStatusHelper;
import com.ralneza.jojo.family.helper.FamilyTag;
import com.ralneza.jojo.family.model.ApplyJoinResult;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.family.model.FamilyInfoResult;
import com.ralneza.jojo.family.model.UpLoadFileResult;
import com.ralneza.jojo.ui.customwidget.MyLanucherTitleViewWidget;
import com.ralneza.jojo.ui.customwidget.MyLanucherTitleViewWidget.OnLeftButtonClickListener;
import com.ralneza.jojo.ui.customwidget.RoundAngleImageView;
import com.ralneza.jojo.ui.dialog.FamilyJoinWayDialog;
import com.ralneza.jojo.ui.dialog.LoadingDialog;
import com.brinovel.JoJoStory.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class FamilyJoinSelectRoleFragment extends BaseFragment implements OnClickListener {
    private RoundAngleImageView v2_img_avatar_other;
    private RadioButton 		v2_ckb_role_1;
    private RadioButton 		v2_ckb_role_2;
    private RadioButton 		v2_ckb_role_3;
    private RadioButton 		v2_ckb_role_4;
    private RadioButton 		v2_ckb_role_5;
    private EditText 			v2_et_user_name;
    private EditText 			v2_et_family_name;
    private Button 				v2_btn_ok;
    private View 				v2_view_role_1;
    private View 				v2_view_role_2;
    private View 				v2_view_role_3;
    private View 				v2_view_role_4;
    private View 				v2_view_role_5;
    /**
     * familyName, familyID and isqr come from the fragment arguments in onCreateView. familyID is
     * the family sent with the join request.
     */
    private String 				familyName;
    private String 				familyID;
    /**
     * A non-null, non-empty value only switches on the family_Join_S analytics event after a
     * successful join.
     */
    private String 				isqr;
    private LoadingDialog 		dialog;
    private FamilyJoinWayDialog 	joinDialog;	
    /**
     * Becomes true at the first onPause and is never reset, so every onResume after that reloads
     * the cached avatar image.
     */
    private boolean 			isRestart = false;
    /**
     * Uses the looper of the thread that constructs the fragment. updateAvatar posts its result
     * handling through it.
     */
    private Handler 			handler = new Handler();
	
	private MyLanucherTitleViewWidget v2_family_title;
	private TextView v2_tv_simple;
	private TextView v2_tv_jojo_name;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.v2_family_fragment_select_role, container, false);
		// getArguments() must not be null here, or this line throws. Missing keys come back as
		// null strings.
		familyName = getArguments().getString("familyName");
		familyID = getArguments().getString("familyID");
		isqr = getArguments().getString("isqr");
		initTitleView(view);
		initView(view);
		initDialog();
		// The dialog cannot be cancelled by back or by touching outside, so it stays up until a
		// request callback dismisses it.
		dialog = LoadingDialog.createDialog(getActivity());
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		return view;
	}

	
	private void initTitleView(View view) {
		v2_family_title = (MyLanucherTitleViewWidget)view.findViewById(R.id.v2_family_title);
		v2_family_title.setTitleBackGround(R.drawable.bg_titlebar);
		v2_family_title.setTitleTextColor("#ff333333");
		v2_family_title.SetTitleText("完善家庭圈资料");
		v2_family_title.SetLeftButton(R.drawable.btn_back_story, new OnLeftButtonClickListener() {
			public void onClick(View button) {
				// With an empty back stack this fragment is the activity's root screen, so back
				// closes the activity instead of popping.
				if (getActivity().getSupportFragmentManager().getBackStackEntryCount() == 0) {
					getActivity().finish();
				} else {
					getActivity().getSupportFragmentManager().popBackStack();
				}
			}
		});
	}

	
	private void initView(View view) {
		v2_tv_jojo_name = (TextView)view.findViewById(R.id.v2_tv_jojo_name);
		
		v2_tv_simple = (TextView)view.findViewById(R.id.v2_tv_simple);
		v2_tv_simple.setText("验证信息");
		// If the familyName argument was missing, string concatenation shows the literal text
		// "null" here.
		v2_tv_jojo_name.setText("申请加入 "+familyName);

		v2_img_avatar_other = (RoundAngleImageView)view.findViewById(R.id.v2_img_avatar_other);
		
		v2_view_role_1 = view.findViewById(R.id.v2_view_role_1);
		v2_view_role_2 = view.findViewById(R.id.v2_view_role_2);
		v2_view_role_3 = view.findViewById(R.id.v2_view_role_3);
		v2_view_role_4 = view.findViewById(R.id.v2_view_role_4);
		v2_view_role_5 = view.findViewById(R.id.v2_view_role_5);
		
		v2_view_role_1.setOnClickListener(this);
		v2_view_role_2.setOnClickListener(this);
		v2_view_role_3.setOnClickListener(this);
		v2_view_role_4.setOnClickListener(this);
		v2_view_role_5.setOnClickListener(this);
		
		v2_ckb_role_1 = (RadioButton)view.findViewById(R.id.v2_ckb_role_1);
		v2_ckb_role_2 = (RadioButton)view.findViewById(R.id.v2_ckb_role_2);
		v2_ckb_role_3 = (RadioButton)view.findViewById(R.id.v2_ckb_role_3);
		v2_ckb_role_4 = (RadioButton)view.findViewById(R.id.v2_ckb_role_4);
		v2_ckb_role_5 = (RadioButton)view.findViewById(R.id.v2_ckb_role_5);
		
		v2_ckb_role_1.setOnClickListener(this);
		v2_ckb_role_2.setOnClickListener(this);
		v2_ckb_role_3.setOnClickListener(this);
		v2_ckb_role_4.setOnClickListener(this);
		v2_ckb_role_5.setOnClickListener(this);
		
		// Role 1 starts checked and the name field starts as "爸爸", so the first screen matches the
		// state a role-1 click produces.
		v2_ckb_role_1.setChecked(true);
		v2_ckb_role_1.setChecked(true);
		v2_ckb_role_2.setChecked(false);
		v2_ckb_role_3.setChecked(false);
		v2_ckb_role_4.setChecked(false);
		v2_ckb_role_5.setChecked(false);
		
		v2_et_user_name = (EditText)view.findViewById(R.id.v2_et_user_name);
		v2_et_family_name = (EditText)view.findViewById(R.id.v2_et_family_name);
		v2_et_family_name.setHint("我是...");
		
		v2_et_user_name.setText("爸爸");
		v2_btn_ok = (Button)view.findViewById(R.id.v2_btn_ok);
		 
		v2_btn_ok.setText("申请加入");
		v2_btn_ok.setOnClickListener(this);
	}

    /**
     * Setting the flag here means any later return, such as coming back from the camera or
     * UserAvatarActivity, refreshes the avatar.
     */
    @Override
	public void onPause() {
		super.onPause();
		isRestart = true;
	}


	@Override
	public void onResume() {
		super.onResume();
        if (isRestart) {
        	// This is the same file that updateAvatar uploads when role 5 is chosen.
        	String path = getAvatarCachePath() + "/test.png";
        	//创建一个Drawable对象
            Drawable myDrawable = Drawable.createFromPath(path);
            // If the file does not exist, createFromPath returns null and the view's background is
            // cleared.
            v2_img_avatar_other.setBackgroundDrawable(myDrawable);
		}
	}
    /**
     * The role sent to the server is whatever is in the name field, trimmed, not which radio
     * button is checked. A click on rows 1 to 4 overwrites the field, and the user can edit it
     * afterwards.
     */
    private String getSelectRole() {
    	return v2_et_user_name.getText().toString().trim();
    }
	//申请加入家庭服务器接口调用
    private void applyJoinFamily(String currentSelectRole, String verifyContent) {
        dialog.show();
        FamilyHelper.getInstance().applyJoinFamily(familyID, currentSelectRole, verifyContent, new IBaseCallBack<ApplyJoinResult>() {
           @Override
            public void onSuccess(final BaseResult<ApplyJoinResult> result) {
                // The loading dialog closes before the family info request. The user moves on
                // once that request finishes.
                dialog.dismiss();
                FamilyHelper.getInstance().familyInfo(new IBaseCallBack<FamilyInfoResult>() {
					@Override
					public void onSuccess(BaseResult<FamilyInfoResult> result) {
						// Both checks are needed: a null isqr skips the event, and so does an
						// empty one.
						if (isqr!=null) {
							if (!isqr.equals("")) {
								MobclickAgent.onEvent(getActivity(), "family_Join_S");
							}
						}
			            // Role 5 is the only choice that uploads a custom avatar before
			            // navigating. The others go straight to the waiting screen.
			            if (v2_ckb_role_5.isChecked()) {
			            	//自定义头像
			            	MobclickAgent.onEvent(getActivity(), "family_Setup_CustomAvatar");
			            	updateAvatar(getAvatarCachePath() + "/test.png");
			            }else {
			            	 /*pop all fragment*/
			                for (int i = 0; i < getFragmentManager().getBackStackEntryCount(); i++) {
			                    getFragmentManager().popBackStack();
			                }
			                getFragmentManager().beginTransaction().replace(R.id.v2_main_container, new FamilyWaittingFragment(), "waiting").commit();
						}
					}
					@Override
					public void onFailure(int errorcode) {
						// The success path never reads its result argument, so passing null sends
						// a failed info request down the same route.
						onSuccess(null);
					}
				}, FamilyJoinSelectRoleFragment.this);
            }
            @Override
            public void onFailure(int errorcode) {
                dialog.dismiss();
                // FamilyResponseStatusHelper turns the numeric error code for the applyJoinFamily
                // tag into user feedback.
                HandleResponseBaseErrorCode<FamilyTag> handle = new FamilyResponseStatusHelper(getActivity());
                handle.handleInfoByCode(FamilyTag.applyJoinFamily, errorcode);
            }
        }, FamilyJoinSelectRoleFragment.this);
    }

    private void initDialog() {
		// The dialog offers two ways to get an avatar: camera capture or UserAvatarActivity.
		// Cancelling it undoes the role-5 selection.
		joinDialog = new FamilyJoinWayDialog(getActivity());
		joinDialog.setItem_1_ClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//调用相机拍照
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                // Any earlier photo.png is deleted first, so a file found there in
                // onActivityResult must have been written by this capture.
                File photo = new File(getAvatarCachePath() + "/photo.png");
                photo.delete();
                Uri uri = Uri.fromFile(photo);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                // Request code 1 is the only one this fragment starts with a result.
                // onActivityResult branches on the result and its data, not on the code.
                startActivityForResult(intent, 1);
			}
		});
		joinDialog.setItem_2_ClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
			//这里进入到系统头像列表
            Intent intent = new Intent(getActivity(), UserAvatarActivity.class);
            intent.putExtra("flag", "scanlist");
            intent.putExtra("isupload", false);
            startActivity(intent);
            }
        });
		joinDialog.setOnCancelClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//回归前面状态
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
		// requestCode is not checked. Any OK result that carries a "data" extra uses that
		// thumbnail bitmap.
		if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null && data.getExtras().get("data") != null) {//不能为空，必须判断
			// When the camera returns an inline thumbnail in the "data" extra, that bitmap goes to
			// UserAvatarActivity directly.
			Bitmap bitmap = (Bitmap) data.getExtras().get("data");
			Intent intent = new Intent(getActivity(), UserAvatarActivity.class);
            intent.putExtra("photo", bitmap);
            intent.putExtra("flag", "takephoto");
            intent.putExtra("isupload", false);
            startActivity(intent);
			bitmap.recycle();
		} else {
			// Otherwise the full photo written to photo.png is decoded at half the screen size,
			// for example 540x960 on a 1080x1920 display. This branch also runs on a cancelled
			// result.
			int width  = getActivity().getWindowManager().getDefaultDisplay().getWidth();
	        int hight  = getActivity().getWindowManager().getDefaultDisplay().getHeight();
			Bitmap bitmap = BitmapUtil.getBitmapFromFile(new File(getAvatarCachePath() + "/photo.png"), width / 2, hight / 2);
			// UserAvatarActivity is opened only when a bitmap came back, and it is passed the file
			// path rather than the bitmap.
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
	 * Each directory is created parent first, because mkdir makes only the last path segment.
	 * Calling this always ensures ralneza/jojotoy/avatar exists under external storage.
	 */
	public String getAvatarCachePath() {
		String ralnezaPath = Environment.getExternalStorageDirectory().getPath() + "/ralneza";
		File file = new File(ralnezaPath);
		if (!file.exists()) {
			file.mkdir();
		}
		String jaJoToyPath = ralnezaPath + "/jojotoy";
		File audioPathFile = new File(jaJoToyPath);
		if (!audioPathFile.exists()) {
			audioPathFile.mkdir();
		}
		String voicesPath = jaJoToyPath + "/avatar";
		File voicesCacheFile = new File(voicesPath);
		if (!voicesCacheFile.exists()) {
			voicesCacheFile.mkdir();
		}
		return voicesPath;
	}

    /**
     * The upload and the header update are two requests made in sequence. The URL returned by the
     * first becomes the argument of the second.
     */
    private void updateAvatar(final String filepath) {
    	dialog.show();
    	FamilyHelper.getInstance().imgFileUpLoad(filepath, new IBaseCallBack<UpLoadFileResult>() {
			@Override
			public void onSuccess(BaseResult<UpLoadFileResult> result) {
				// result.getData() must be non-null here for getUrl() to work.
				FamilyHelper.getInstance().updateUserHeader(result.getData().getUrl(), new IBaseCallBack<Object>() {
					@Override
					public void onSuccess(BaseResult<Object> result) {
						// Each outcome of the header update and of the upload is posted through
						// handler before it touches the dialog or the fragment manager.
						handler.post(new Runnable() {
							@Override
							public void run() {
								MobclickAgent.onEvent(getActivity(), "family_Setup_CustomAvatar_S");
								dialog.dismiss();
						 		// Same clearing of the back stack as in applyJoinFamily, done only
						 		// after the avatar is saved, so a role-5 user reaches the waiting
						 		// screen only when both requests succeed.
						 		for (int i = 0; i < getFragmentManager().getBackStackEntryCount(); i++) {
				                    getFragmentManager().popBackStack();
				                }
								getFragmentManager().beginTransaction().replace(R.id.v2_main_container, new FamilyWaittingFragment(), "waiting").commit();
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
								// After the error is shown, the whole activity closes rather than
								// leaving the user on this form.
								getActivity().finish();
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
	                    // Upload failures are reported under the doUpload tag, separately from
	                    // updateUserHeader failures.
	                    handle.handleInfoByCode(FamilyTag.doUpload, errorcode);
	                    getActivity().finish();
					}
				});
			}
		}, FamilyJoinSelectRoleFragment.this);
	}
    
	@Override
	public void onClick(View v) {
		switch(v.getId()){
        case R.id.v2_btn_ok:
        	String currentSelectRole = getSelectRole();
            // getSelectRole trims the text, so a field holding only spaces becomes "" and is
            // rejected here.
            if (currentSelectRole == null || currentSelectRole.equals("")) {
                JojoApplication.getInstance().showToast("请输入你的角色名称");
            } else {
            	// A role name whose Utils.getWordCount value is above 8 is rejected, and no
            	// request is sent.
            	if (Utils.getWordCount(currentSelectRole)>8) {
            		JojoApplication.getInstance().showToast("角色名称过长，请重新输入");
					return;
				}
            	// The verification text is not trimmed and may be empty. Only its
            	// Utils.getWordCount value, with a limit of 40, is checked.
            	String verifyContent = v2_et_family_name.getText().toString();
            	if (Utils.getWordCount(verifyContent)>40) {
            		JojoApplication.getInstance().showToast("验证信息长度过长，请重新输入");
                    return;
				}
            	applyJoinFamily(currentSelectRole, verifyContent);
            }
			break;
		// A click on a row and a click on its radio button are handled the same way, so either
		// keeps exactly one role checked.
		case R.id.v2_view_role_1:
		case R.id.v2_ckb_role_1:
			v2_ckb_role_1.setChecked(true);
	        v2_ckb_role_2.setChecked(false);
	        v2_ckb_role_3.setChecked(false);
	        v2_ckb_role_4.setChecked(false);
	        v2_ckb_role_5.setChecked(false);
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
			// Unlike rows 1 to 4, row 5 leaves the name field as it was. For example, after role 2
			// it still reads "妈妈" until the user edits it.
			v2_ckb_role_5.setChecked(true);
	        v2_ckb_role_1.setChecked(false);
	        v2_ckb_role_2.setChecked(false);
	        v2_ckb_role_3.setChecked(false);
	        v2_ckb_role_4.setChecked(false);
	       
	        // Only opening the dialog here; the avatar itself arrives later through
	        // onActivityResult or onResume.
	        joinDialog.show();
			break;
		}
	}
}
