/*
 * Hosts one story-list fragment, chosen by the intent's "flag" extra, plus a floating button that
 * opens PlayActivity. The button's background animates while the phone's local player is PLAYING
 * or the selected device last reported status 0, and returns to the standby drawable otherwise.
 * handlePlayStatus makes that decision; onResume calls it, and so does each device play-status
 * callback after being posted to the main-thread Handler. In onCreate the activity registers as
 * status listener on whichever device is selected at that moment, and in onDestroy it unregisters
 * from whichever device is selected then.
 */
package com.ralneza.jojo.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.device.IDevice;
import com.ralneza.jojo.device.JojoDeviceManager;
import com.ralneza.jojo.device.helper.IDeviceRequestListener;
import com.ralneza.jojo.device.helper.onPlayStatusListener;
import com.ralneza.jojo.device.model.DevicePlayStatus;
import com.ralneza.jojo.play.helper.IPlayLocalManager;
import com.ralneza.jojo.resource.model.Coll;
import com.brinovel.JoJoStory.R;

public class StoryBaseActivity extends BaseActivity  implements View.OnClickListener, onPlayStatusListener, IDeviceRequestListener<IDevice>, JojoDeviceManager.onJojoDeviceChangedListener {

    /**
     * Last play status from the selected device: seeded from device_play_info in onCreate and
     * replaced by each onPlayStatus. It stays null when no device was selected, and then only the
     * phone player decides the button state.
     */
    DevicePlayStatus toyPlayStatus;
    private ImageButton v3_btn_fab;
    private View view_fab;

    /**
     * Launch mode read from the intent; most start methods forward it as the "flag" argument so
     * one fragment class can serve several variants.
     */
    private String flag;
    /**
     * Created during field initialisation on the thread constructing the activity (the main
     * thread), so posted runnables may touch views.
     */
    private Handler mHandler = new Handler();
    private int mShowstatus = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_story_activity_content_main);
        initView();
        // On recreation the FragmentManager restores the fragment that was already added, so
        // adding again here would stack a second fragment in the same container.
        if (savedInstanceState == null)
            initFragment(getIntent());
        // With no selected device, no listeners are registered and toyPlayStatus stays null.
        if (JojoDeviceManager.getInstance().getCurrentSelectDevice() != null) {
            JojoDeviceManager.getInstance().getCurrentSelectDevice().addCheckDeviceStatusListener(this);
            JojoDeviceManager.getInstance().getCurrentSelectDevice().addCheckPlayStatusListener(this);
            toyPlayStatus = JojoDeviceManager.getInstance().getCurrentSelectDevice().device_play_info;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-evaluated on every resume because the phone player may have started or stopped while
        // another activity was in front.
        handlePlayStatus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the device from keeping a reference to this destroyed activity and
        // calling back into it.
        if (JojoDeviceManager.getInstance().getCurrentSelectDevice() != null) {
            JojoDeviceManager.getInstance().getCurrentSelectDevice().removeCheckDeviceStatusListener(this);
            JojoDeviceManager.getInstance().getCurrentSelectDevice().removeCheckPlayStatusListener(this);
        }
    }

    /**
     * GONE rather than INVISIBLE, so the wrapper takes no layout space; does nothing if called
     * before initView has found view_fab.
     */
    public void showFabutton(boolean isshow) {
        if (view_fab != null) {
            if (isshow)
                view_fab.setVisibility(View.VISIBLE);
            else
                view_fab.setVisibility(View.GONE);
        }
    }

    private void initFragment(Intent intent) {
        //通过此界面启动哪个Fragment
        if (intent == null || intent.getStringExtra("flag") == null) return;
        flag = intent.getStringExtra("flag");
        // flag is non-null here because of the guard above, so switching on the String cannot
        // throw.
        switch (flag) {

            case "more"://进入更多列表
                startMoreFragment(intent);
                break;
            case "normal"://进入专辑列表
                startAlbumFragment(intent);
                break;
            case "search"://进入搜索
                startSearchFragment(intent);
                break;
            case "search_normal":
                startSearchResultFragment(intent);
                break;
            case "alarm":
                break;
            case "search_alarm":
                startSearchResultFragment(intent);
                break;
            case "omnibus":
                break;
            case "search_omnibus":
                startSearchResultFragment(intent);
                break;
            case "omnibus_albumlist":
                startOmnibusListFragment(intent);
                break;
            case "omnibus_story_list":
            case "omnibus_omibus":
                startOnmibusStoryListFragment(intent);
                break;
            case "omnibus_playing":
                startOmnibusListFragment(intent);
                break;
            case "search_channel":
                startSearchResultFragment(intent);
                break;
            case "omnibus_local":
                startOmnibusListFragment(intent);
                break;
            case "downloaded":
            case "downloaded_alarm":
            case "downloaded_omnibus":
                // The three download variants share one fragment and are told apart only by the
                // forwarded flag; base_omnibus_omnibus is copied only when present, so an absent
                // extra leaves the key absent.
                Fragment fragment_download = new StoryDownLoadFragment();
                Bundle bundle_down = new Bundle();
                bundle_down.putString("flag", flag);
                if (intent.getSerializableExtra("base_omnibus_omnibus") != null)
                    bundle_down.putSerializable("base_omnibus_omnibus", intent.getSerializableExtra("base_omnibus_omnibus"));

                fragment_download.setArguments(bundle_down);
                // add and replace act the same on first creation, because the container is still
                // empty.
                getSupportFragmentManager().beginTransaction().add(R.id.v2_story_main_container, fragment_download, null).commit();
                break;
            case "favorite":
            case "favorite_alarm":
            // Favorites also forward OMNIBUS_INFO when present, in addition to what the download
            // branch copies.
            case "favorite_omnibus": {
                Fragment fragment_favorite = new StoryFavoriteFragment();
                Bundle bundle_fav = new Bundle();
                bundle_fav.putString("flag", flag);
                if (intent.getSerializableExtra("base_omnibus_omnibus") != null)
                    bundle_fav.putSerializable("base_omnibus_omnibus", intent.getSerializableExtra("base_omnibus_omnibus"));

                if (intent.getSerializableExtra(StartMode.OMNIBUS_INFO) != null)
                    bundle_fav.putSerializable(StartMode.OMNIBUS_INFO, intent.getSerializableExtra(StartMode.OMNIBUS_INFO));
                fragment_favorite.setArguments(bundle_fav);
                getSupportFragmentManager().beginTransaction().add(R.id.v2_story_main_container, fragment_favorite, null).commit();
            }
            break;
            case "history"://历史播放列表
                Fragment fragment_history = new StoryHistoryPlayFragment();
                getSupportFragmentManager().beginTransaction().add(R.id.v2_story_main_container, fragment_history, null).commit();
                break;
            case "hot":
                Bundle bundle = new Bundle();
                Fragment fragment = new StoryHotListFragment();
                // The literal equals flag in this branch, so the fragment sees the same value as
                // elsewhere.
                bundle.putString("flag", "hot");
                fragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().add(R.id.v2_story_main_container, fragment, null).commit();

                break;
            case "omnibus_alarm":
            case "omnibus_channel":
                startOnmibusStoryListFragment(intent);
                break;
            case "album":
                startAlbumFragment(intent);
                break;

        }
    }

    public void showNoToyTips() {

    }


    /**
     * ALBUM_ID falls back to -1 when the extra is missing. The tracks fragment is used only when
     * ALBUM_INFO is a Coll whose class name equals "ximalaya_coll"; a missing ALBUM_INFO or any
     * other class name gives StoryAlbumFragment.
     */
    private void startAlbumFragment(Intent intent) {
        Bundle bundle = new Bundle();
        bundle.putString("flag", flag);
        bundle.putLong(StartMode.ALBUM_ID, intent.getLongExtra(StartMode.ALBUM_ID, -1));
        bundle.putSerializable(StartMode.ALBUM_INFO, intent.getSerializableExtra(StartMode.ALBUM_INFO));
        Fragment fragment;
        if (intent.getSerializableExtra(StartMode.ALBUM_INFO) != null && ((Coll) intent.getSerializableExtra(StartMode.ALBUM_INFO)).get_className().equals("ximalaya_coll")) {
            fragment = new StoryXMLYTracksFragment();
        } else fragment = new StoryAlbumFragment();
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.v2_story_main_container, fragment, null).commit();
    }

    /**
     * Shared by omnibus_albumlist, omnibus_playing and omnibus_local. STORYID and "albumtitle" are
     * copied as they are, so they are null when the intent lacks them.
     */
    private void startOmnibusListFragment(Intent intent) {
        Bundle bundle = new Bundle();
        bundle.putString(StartMode.STORYID, intent.getStringExtra(StartMode.STORYID));
        bundle.putString("albumtitle", intent.getStringExtra("albumtitle"));

        bundle.putString("flag", flag);
        Fragment fragment;
        fragment = new MainStoryOmnibusListFragment();
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.v2_story_main_container, fragment).commit();
    }

    private void startMoreFragment(Intent intent) {
        Bundle bundle = new Bundle();
        bundle.putString("flag", flag);
        bundle.putString("type", intent.getStringExtra("type"));
        Fragment fragment = new StoryMoreListFragment();
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.v2_story_main_container, fragment, null).commit();
    }

    private void startSearchFragment(Intent intent) {
        Bundle bundle = new Bundle();
        bundle.putString("flag", flag);
        if (intent.getSerializableExtra(StartMode.OMNIBUS_INFO) != null)
            bundle.putSerializable(StartMode.OMNIBUS_INFO, intent.getSerializableExtra(StartMode.OMNIBUS_INFO));
        Fragment fragment = new StorySearchFragment();
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.v2_story_main_container, fragment, null).commit();
    }

    /**
     * Shared by every search_* flag; channelID falls back to -1 when the extra is absent.
     */
    private void startSearchResultFragment(Intent intent) {
        Bundle bundle = new Bundle();
        bundle.putString("flag", flag);
        bundle.putString("queryStr", intent.getStringExtra("queryStr"));
        bundle.putInt("channelID", intent.getIntExtra("channelID", -1));
        bundle.putString("deviceUUID", intent.getStringExtra("deviceUUID"));
        if (intent.getSerializableExtra("base_omnibus_omnibus") != null)
            bundle.putSerializable("base_omnibus_omnibus", intent.getSerializableExtra("base_omnibus_omnibus"));
        Fragment fragment = new StorySearchResultFragment();
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.v2_story_main_container, fragment, null).commit();
    }

    /**
     * Unlike the other builders, both serializables are put unconditionally, so the fragment
     * receives the keys with null values when the intent lacks them.
     */
    private void startOnmibusStoryListFragment(Intent intent) {
        Bundle bundle = new Bundle();
        bundle.putString("flag", flag);
        bundle.putInt("channelID", intent.getIntExtra("channelID", -1));
        bundle.putString("deviceUUID", intent.getStringExtra("deviceUUID"));
        bundle.putSerializable(StartMode.OMNIBUS_INFO, intent.getSerializableExtra(StartMode.OMNIBUS_INFO));
        bundle.putSerializable("base_omnibus_omnibus", intent.getSerializableExtra("base_omnibus_omnibus"));
        Fragment album_fragment = new StoryOmnibusListFragment();
        album_fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.v2_story_main_container, album_fragment, null).commit();
    }

    /**
     * Must run before handlePlayStatus, which reads v3_btn_fab; onCreate calls this before
     * onResume can run.
     */
    private void initView() {
        v3_btn_fab = (ImageButton) findViewById(R.id.v3_btn_jojo_fab);
        v3_btn_fab.setOnClickListener(this);
        view_fab = (View) findViewById(R.id.view_fab);
    }

    private Animation getPlayingAnimation() {
        // Forcing a LinearInterpolator makes the loaded animation advance at a constant rate with
        // no easing at its ends.
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.amination_fab_img);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        return operatingAnim;
    }

    private AnimationSet getSearchingAnimation() {
        // Passing true makes the children share the set's interpolator.
        AnimationSet set = new AnimationSet(true);

        // Alpha 1 to 0.5 and scale 1 to 0.8 about the view's centre, each lasting 1500 ms and
        // repeating in reverse forever, give a pulse whose full dim-and-return cycle takes 3000
        // ms.
        Animation mAlphaAnimation = new AlphaAnimation(1, 0.5f);
        mAlphaAnimation.setDuration(1500);
        mAlphaAnimation.setRepeatCount(Animation.INFINITE);
        mAlphaAnimation.setRepeatMode(Animation.REVERSE);
        set.addAnimation(mAlphaAnimation);

        Animation mScaleAnimation = new ScaleAnimation(1, 0.8f, 1, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mScaleAnimation.setDuration(1500);
        mScaleAnimation.setRepeatCount(Animation.INFINITE);
        mScaleAnimation.setRepeatMode(Animation.REVERSE);
        set.addAnimation(mScaleAnimation);

        return set;
    }

    @Override
    public void onClick(View v) {
        // Only the floating button's id is handled; clicks from any other view fall through.
        switch (v.getId()) {
            case R.id.v3_btn_jojo_fab:
                Intent intent = new Intent(this, PlayActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * The phone player is checked first, and the device status is consulted only when the phone is
     * not playing. For example, phone PAUSED with device status 0 animates, phone PLAYING animates
     * whatever the device reports, and phone PAUSED with a null toyPlayStatus shows standby.
     */
    private void handlePlayStatus() {
        boolean isPlaying = false;
        IPlayLocalManager playManager = ((JojoApplication) (JojoApplication
                .getInstance())).getPlayManager();
        IPlayLocalManager.PLAYSTATUS phonePlaystatus = playManager.getPlayStatus();
        switch (phonePlaystatus) {
            case PLAYING:
                isPlaying = true;
                break;
            default:
                break;
        }
        if (!isPlaying && toyPlayStatus != null) {
            int status = toyPlayStatus.getPlayStatus();
            switch (status) {
                case 0: // toy is playing
                    isPlaying = true;
                    break;
                default:
                    break;
            }
        }

        if (isPlaying) {
            Drawable drawable = v3_btn_fab.getBackground();
            // The type check keeps an animation that is already running from being restarted at
            // frame 0 on every call.
            if (!(drawable instanceof AnimationDrawable)) {
                v3_btn_fab.setBackgroundResource(R.drawable.animation_playing_both);
                // The cast holds only while animation_playing_both inflates to an
                // AnimationDrawable; any other drawable type there would throw ClassCastException.
                AnimationDrawable mAnimation = (AnimationDrawable) v3_btn_fab.getBackground();
                mAnimation.start();
            }

        } else {
            Drawable drawable = v3_btn_fab.getBackground();
            // The background is swapped only when it is still animating, so repeated idle calls
            // leave the standby drawable untouched.
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).stop();
                v3_btn_fab.setBackgroundResource(R.drawable.ani_playing_standby);
            }
        }
    }

    @Override
    public void onPlayStatus(final DevicePlayStatus item) {
        // Posting to mHandler puts the field write and the view update on the main thread, where
        // they are ordered with onResume's own call to handlePlayStatus.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                toyPlayStatus = item;
                handlePlayStatus();
            }
        });
    }

    @Override
    public void onFailure(int errorcode) {

    }

    @Override
    public void onSuccess(IDevice data) {

    }

    @Override
    public void onCurrentDeviceChangeListener(IDevice lastDevice, IDevice currentDevice) {

    }

    @Override
    public void onJojoDeviceAdded(IDevice deviceItem) {

    }

    @Override
    public void onJojoDeviceRemoved(IDevice deviceItem) {

    }

    @Override
    public void onJojoDeviceCleared() {

    }

    @Override
    public void onUserDeviceChanged() {

    }
}
