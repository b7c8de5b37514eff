/*
 * Shows a medal award popup with the medal name, the title of what was completed and the medal
 * image, loaded from its URL through RequestImageManager's image loader. The close image dismisses
 * it, and no other click handling is set.
 */
package com.ralneza.jojo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ralneza.jojo.app.util.RequestImageManager;
import com.ralneza.jojo.family.model.medal_info;
import com.brinovel.JoJoStory.R;

public class UserMedalGetDialog extends Dialog implements View.OnClickListener{
    private Context mContext ;
    private ImageView btn_shutdown;
    medal_info mMedalInfo;
    private NetworkImageView img_medal;
    private TextView tv_medal_name;
    private TextView tv_medal_other_name;

    public UserMedalGetDialog(Context context, medal_info medal_info) {
        super(context,R.style.Theme_CustomDialog);
        this.mContext = context;
        this.mMedalInfo = medal_info;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_user_medal_get);
        btn_shutdown = (ImageView) findViewById(R.id.btn_shutdown);
        img_medal = (NetworkImageView) findViewById(R.id.img_medal);
        tv_medal_name = (TextView) findViewById(R.id.tv_medal_name);
        tv_medal_other_name = (TextView) findViewById(R.id.tv_medal_other_name);
        btn_shutdown.setOnClickListener(this);
        // The same placeholder is used while loading and on error, so a slow or failing icon URL
        // still shows a medal picture.
        img_medal.setDefaultImageResId(R.drawable.pic_medal_course_2);
        img_medal.setErrorImageResId(R.drawable.pic_medal_course_2);
        // With no medal info, both texts keep their layout values and no image request is made.
        if(mMedalInfo != null){
            // The medal name is placed on its own line beneath the fixed prefix.
            tv_medal_name.setText("恭喜获得\n"+mMedalInfo.getMedal_name());
            tv_medal_other_name.setText("已学完《"+mMedalInfo.getOther_name()+"》");
            img_medal.setImageUrl(mMedalInfo.getMedal_icon(),RequestImageManager.getImageLoader());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_shutdown:
                dismiss();
                break;
            default:
                break;
        }
    }
}
