/*
 * Hosts the avatar-change flow in a single container and picks the first fragment from the intent.
 * A "flag" of "takephoto" opens the cropper on the given photo path, and anything else opens the
 * local image list. Both fragments receive "isupload", which defaults to true.
 */
package com.ralneza.jojo.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brinovel.JoJoStory.R;

/**
 * ClassName:UserAvatarActivity Function: 修改头像（裁剪拍摄的照片或选择本地图片）

 */
public class UserAvatarActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.v2_normal_activity);
		// On recreation the fragment manager restores the earlier fragment, so adding another here
		// would stack a duplicate.
		if (arg0 != null) {
			return;
		}
		if(getIntent().getStringExtra("flag")!=null&&getIntent().getStringExtra("flag").equals("takephoto")){
			
			String path=getIntent().getStringExtra("path");
			Fragment fragment = new UserAvatarCropperImageFragment();
			Bundle bundel = new Bundle();
			bundel.putString("path",path);
			bundel.putBoolean("isupload", getIntent().getBooleanExtra("isupload", true));
			fragment.setArguments(bundel);
			getSupportFragmentManager().beginTransaction().add(R.id.v2_main_container, fragment).commit();
		}else{
			Fragment fragment = new UserAvatarLocalImageListFragment();
			Bundle bundel = new Bundle();
			bundel.putBoolean("isupload", getIntent().getBooleanExtra("isupload", true));
			fragment.setArguments(bundel);
			getSupportFragmentManager().beginTransaction().add(R.id.v2_main_container, fragment).commit();
		}
	}

}
