/*
 * Hosts the course detail screen and a floating button that opens PlayActivity and animates while
 * anything is playing. onCreate picks the fragment from the serializable "CourseCatalog" extra: a
 * purchased-list fragment when isBuy() is true, a common list fragment otherwise, and passes the
 * catalog to it as its argument. The activity listens to the currently selected device and to the
 * app's local play manager. Every status callback it reacts to ends in handlePlayStatus, which
 * recomputes the button state. The listeners registered in onCreate are removed in onDestroy.
 */
package com.ralneza.jojo.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.device.JojoDeviceManager;
import com.ralneza.jojo.device.helper.onPlayStatusListener;
import com.ralneza.jojo.device.model.DevicePlayStatus;
import com.ralneza.jojo.play.helper.IPlayLocalListener;
import com.ralneza.jojo.play.helper.IPlayLocalManager;
import com.ralneza.jojo.resource.model.CourseCatalog;
import com.ralneza.jojo.resource.model.Story;
import com.brinovel.JoJoStory.R;

public class CourseBaseActivity extends BaseActivity implements onPlayStatusListener, IPlayLocalListener {
    /**
     * Last play status of the selected device, taken at creation and replaced by onPlayStatus. It
     * is null when no device was selected at creation and no status has arrived.
     */
    private DevicePlayStatus toyplayinfo;
    private View view_fab;
    private ImageButton v3_btn_fab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_story_activity_content_main);
        view_fab = findViewById(R.id.view_fab);
        v3_btn_fab = (ImageButton) findViewById(R.id.v3_btn_jojo_fab);
        v3_btn_fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(com.ralneza.jojo.ui.fragment.CourseBaseActivity.this,PlayActivity.class);
                startActivity(intent);
            }
        });

        CourseCatalog courseCatalog = (CourseCatalog) getIntent().getSerializableExtra("CourseCatalog");
        //表示已购买，进入已购买页面
        Fragment fragment;
        if(courseCatalog.isBuy()){
            fragment = new CourseDetailUserListFragment();
        }else{//进入未购买页面
            // Only the unpurchased path registers this activity with addTempActivitys, while
            // onDestroy calls removeTempActivityList in both cases.
            JojoApplication.getInstance().addTempActivitys(this);
            fragment = new CourseDetailCommonListFragment();
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view_fab.getLayoutParams();
            // On the unpurchased screen the button is raised 90dp above the bottom; dip2px
            // converts that value to pixels for this display.
            lp.bottomMargin = Utils.dip2px(this,90.0F);
            view_fab.setLayoutParams(lp);
        }
        Bundle bunlde = new Bundle();
        bunlde.putSerializable("CourseCatalog",courseCatalog);
        fragment.setArguments(bunlde);
        // On recreation the fragment manager restores the earlier fragment, so adding another here
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.v2_story_main_container, fragment, null).commit();
        }

        // Without a selected device no device listener is registered, and only local playback
        // drives the button.
        if(JojoDeviceManager.getInstance().getCurrentSelectDevice() != null){
            JojoDeviceManager.getInstance().getCurrentSelectDevice().addCheckPlayStatusListener(this);
            toyplayinfo = JojoDeviceManager.getInstance().getCurrentSelectDevice().device_play_info;
        }
        JojoApplication.getInstance().getPlayManager().addPlayLocalListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the button each time the activity returns, since the status may have changed
        // while another screen was in front.
        handlePlayStatus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(JojoDeviceManager.getInstance().getCurrentSelectDevice() != null){
            JojoDeviceManager.getInstance().getCurrentSelectDevice().removeCheckPlayStatusListener(this);
        }
        JojoApplication.getInstance().getPlayManager().removePlayLocalListener(this);
        JojoApplication.getInstance().removeTempActivityList();
    }

    private void handlePlayStatus(){
        // Playback counts as active if the local manager reports PLAYING or, failing that, the
        // device status is 0. Any other value counts as idle.
        boolean isplay = false;
        IPlayLocalManager manager = JojoApplication.getInstance().getPlayManager();
        IPlayLocalManager.PLAYSTATUS playstatus = manager.getPlayStatus();
        switch (playstatus){
            case PLAYING:
                isplay = true;
                break;
            default:
                break;
        }
        if(!isplay){
            if(toyplayinfo != null){
                int status = toyplayinfo.getPlayStatus();
                switch(status){
                    case 0:
                        isplay = true;
                        break;
                    default:
                        break;
                }
            }
        }

        if(isplay){
            Drawable drawable = v3_btn_fab.getBackground();
            // If the button is already animating, return without restarting, so repeated callbacks
            // do not reset the animation.
            if(drawable instanceof AnimationDrawable){
                return;
            }else{
                v3_btn_fab.setBackgroundResource(R.drawable.animation_playing_both);
                AnimationDrawable cartoon = (AnimationDrawable) v3_btn_fab.getBackground();
                cartoon.start();
            }
        }else{
            Drawable drawable = v3_btn_fab.getBackground();
            // Only an animated background is stopped and swapped for the standby image; a static
            // one is left alone.
            if (drawable instanceof AnimationDrawable){
                AnimationDrawable cartoon = (AnimationDrawable) drawable;
                cartoon.stop();
                v3_btn_fab.setBackgroundResource(R.drawable.ani_playing_standby);
            }
        }
    }

    @Override
    public void onPlayStatus(DevicePlayStatus item) {
        // The device status is stored before recomputing so handlePlayStatus sees the latest
        // value.
        toyplayinfo = item;
        handlePlayStatus();
    }

    @Override
    public void onStoryPrepared() {

    }

    @Override
    public void onPlayStart() {
        handlePlayStatus();
    }

    @Override
    public void onPlayStop() {
        handlePlayStatus();
    }

    @Override
    public void onFailure(int errorcode) {

    }

    @Override
    public void onStorySwitch(Story lastStory, Story curStory) {

    }

    @Override
    public void onStoryPlayComplete() {

    }

    @Override
    public void onPlayProgress(int currPosSec, int durationSec) {

    }

    @Override
    public void onPlayPause() {
        handlePlayStatus();
    }

    @Override
    public boolean onError(Exception exception) {
        return false;
    }

    @Override
    public void onBufferingStop() {

    }

    @Override
    public void onBufferingStart() {

    }

    @Override
    public void onBufferProgress(int percent) {

    }
}
