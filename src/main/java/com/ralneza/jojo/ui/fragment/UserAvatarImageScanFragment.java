/*
 * Previews the avatar file named by the "path" argument and, on save, uploads it to one of three
 * targets. A non-empty FamilyMemberManagerFagment.currentToyID selects the toy avatar upload;
 * otherwise either isBabyHeader flag selects the baby header upload; otherwise the user's own
 * header is set in two steps, uploading the file and then applying the returned URL. Each upload
 * shows the shared loading dialog first and dismisses it in its callback, finishing the activity
 * on success and passing the error code to FamilyResponseStatusHelper on failure. The retry button
 * starts UserAvatarActivity again and finishes the current activity.
 */
package com.ralneza.jojo.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.ralneza.jojo.app.util.BitmapUtil;
import com.ralneza.jojo.family.helper.FamilyHelper;
import com.ralneza.jojo.family.helper.FamilyResponseStatusHelper;
import com.ralneza.jojo.family.helper.FamilyTag;
import com.ralneza.jojo.family.helper.UserLoginHelper;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.family.model.UpLoadFileResult;
import com.ralneza.jojo.family.model.baby_info_result;
import com.ralneza.jojo.ui.customwidget.MyLanucherTitleViewWidget;
import com.ralneza.jojo.ui.dialog.LoadingDialog;
import com.brinovel.JoJoStory.R;

import java.io.File;

public class UserAvatarImageScanFragment extends Fragment implements
		View.OnClickListener
{

	private MyLanucherTitleViewWidget titleView;
	private ImageView img_scan;
	private String filepath;
	private Button btn_save_avatar;
	private Button btn_again;
	private LoadingDialog dialog;
	/**
	 * Created with the fragment, so the callbacks that post through it run their dialog and
	 * activity work on the thread that built the fragment.
	 */
	private Handler handler=new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.control_avatar_scan, container,
				false);
		initTitleView(view);
		img_scan = (ImageView) view.findViewById(R.id.img_scan);
		if (this.getArguments() != null
				&& this.getArguments().getString("path") != null)
		{
			// The path is the test.png file written by UserAvatarCropperImageFragment, and every
			// upload path below sends this same file.
			filepath = this.getArguments().getString("path");
		}
		// The file is decoded with 300 by 300 as the size arguments, matching the size the cropper
		// saved.
		Bitmap bitmap = BitmapUtil.getBitmapFromFile(new File(filepath), 300,
				300);
		img_scan.setImageBitmap(bitmap);

		btn_save_avatar = (Button) view.findViewById(R.id.btn_save_avatar);
		btn_again = (Button) view.findViewById(R.id.btn_again);
		btn_save_avatar.setOnClickListener(this);
		btn_again.setOnClickListener(this);
		// One dialog is created per view and reused by all three upload paths.
		dialog = LoadingDialog.createDialog(getActivity());
		return view;
	}

	private void initTitleView(View view)
	{
		titleView = (MyLanucherTitleViewWidget) view
				.findViewById(R.id.control_setting_tite);
		titleView.setTitleBackGround(R.drawable.bg_titlebar);
		titleView.setTitleTextColor("#ff333333");
		titleView.SetTitleText("修改头像");

		titleView
				.SetLeftButton(
						R.drawable.btn_back_story,
						new MyLanucherTitleViewWidget.OnLeftButtonClickListener()
						{

							@Override
							public void onClick(View button)
							{
								// Leaving the first screen on the back stack closes the activity
								// instead of popping.
								if (getActivity()
										.getSupportFragmentManager()
										.getBackStackEntryCount() == 0)
								{
									getActivity().finish();
								}
								else
								{
									getActivity().getSupportFragmentManager()
											.popBackStack();
								}
							}
						});

	}

	private void updateAvatar()
	{
		dialog.show();
		// Step one uploads the file; its result carries the URL that step two stores as the user's
		// header.
		FamilyHelper.getInstance().imgFileUpLoad(filepath,
				new FamilyHelper.IBaseCallBack<UpLoadFileResult>()
				{

					@Override
					public void onSuccess(BaseResult<UpLoadFileResult> result)
					{
						// Step two sends the uploaded file's URL, so it only runs after a
						// successful upload.
						FamilyHelper.getInstance().updateUserHeader(
								result.getData().getUrl(),
								new FamilyHelper.IBaseCallBack<Object>()
								{

									@Override
									public void onSuccess(
											BaseResult<Object> result)
									{
										dialog.dismiss();
										getActivity().finish();

									}

									@Override
									public void onFailure(int errorcode)
									{
										dialog.dismiss();
										// Tagged updateUserHeader, so a failure here is reported
										// apart from an upload failure in step one.
										new FamilyResponseStatusHelper(
												getActivity())
												.handleInfoByCode(
														FamilyTag.updateUserHeader,
														errorcode);
									}
								}, UserAvatarImageScanFragment.this);
					}

					@Override
					public void onFailure(int errorcode)
					{
						// Upload failures are reported under the doUpload tag.
						handler.post(new Runnable()
						{
							
							@Override
							public void run()
							{
								dialog.dismiss();
								new FamilyResponseStatusHelper(getActivity())
										.handleInfoByCode(FamilyTag.doUpload,
												errorcode);		
							}
						});
						
					}
				}, UserAvatarImageScanFragment.this);
	}
	
	/**
	 * The filepath parameter hides the field of the same name; the only caller passes the field.
	 */
	private void updateToyAvatar(String jojotoyId, String filepath)
	{
		dialog.show();
		FamilyHelper.getInstance().updateToyAvatar(jojotoyId,filepath,
				new FamilyHelper.IBaseCallBack<Object>()
				{

					@Override
					public void onSuccess(
							BaseResult<Object> result)
					{
						handler.post(new Runnable()
						{
							
							@Override
							public void run()
							{
								dialog.dismiss();
								getActivity().finish();		
							}
						});
					}

					@Override
					public void onFailure(int errorcode)
					{
						handler.post(new Runnable()
						{
							
							@Override
							public void run()
							{
								dialog.dismiss();
								new FamilyResponseStatusHelper(getActivity())
								.handleInfoByCode(FamilyTag.doUpload,
										errorcode);		
							}
						});
						
					}
				}, UserAvatarImageScanFragment.this);
	}
	
	/**
	 * Sends the field filepath, so the file previewed on this screen is what gets uploaded.
	 */
	private void uploadBabyHeader()
	{
		dialog.show();
		UserLoginHelper.getInstance().updateBabyHeader(filepath, new UserLoginHelper.IBaseCallBack<baby_info_result>()
		{
			
			@Override
			public void onSuccess(BaseResult<baby_info_result> result)
			{
				handler.post(new Runnable()
				{
					
					@Override
					public void run()
					{
						dialog.dismiss();
						getActivity().finish();		
					}
				});
				
			}
			
			@Override
			public void onFailure(int errorCode)
			{
				handler.post(new Runnable()
				{
					
					@Override
					public void run()
					{
						dialog.dismiss();
						new FamilyResponseStatusHelper(getActivity())
								.handleInfoByCode(FamilyTag.doUpload,
										errorCode);		
					}
				});
			}
		}, UserAvatarImageScanFragment.this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_save_avatar:
		    // The toy check comes first, so a set toy ID wins over the baby flags; null and an
		    // empty string both count as no toy.
		    if (FamilyMemberManagerFagment.currentToyID!=null&&!FamilyMemberManagerFagment.currentToyID.equals(""))
		    {
		    	  updateToyAvatar(FamilyMemberManagerFagment.currentToyID, filepath);
			}
		    else if(MainStoryOmnibusListFragment.isBabyHeader||BabyInfo_Activity.isBabyHeader)
		    {
		    	uploadBabyHeader();
			}
		    else
		    {
		    	updateAvatar();
			}
		
			break;

		case R.id.btn_again:

			// Starts the avatar picking screen again and closes this one, discarding the current
			// crop.
			Intent intent = new Intent(getActivity(),
					UserAvatarActivity.class);
			startActivity(intent);

			getActivity().finish();
			break;

		default:
			break;
		}

	}
}
