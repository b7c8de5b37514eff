/*
 * Drives the phone-side player screen by reading state from the app-wide play manager and sending
 * user actions back to it. onInitData loads the current story and its lyrics, registers this
 * fragment as a play listener and a sleep-timer listener, then draws the title, playback state and
 * play mode; onDestroy unregisters both. Manager callbacks such as onPlayStart, onPlayPause,
 * onPlayStop and onPlayProgress redraw the views, while the base-class button hooks call the
 * manager or open dialogs. The story field is shared state: it is refreshed on init and on every
 * showPlayingView call, and read by the album, favourite and more-menu handlers.
 */
package com.ralneza.jojo.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.util.RequestImageManager;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.clouds.resource.bean.DB_Story;
import com.ralneza.jojo.device.IDevice;
import com.ralneza.jojo.family.helper.UserLoginHelper;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.play.helper.IPlayLocalListener;
import com.ralneza.jojo.play.helper.IPlayLocalManager;
import com.ralneza.jojo.play.helper.PlayLocalManagerImp;
import com.ralneza.jojo.resource.helper.StoryListManager;
import com.ralneza.jojo.resource.helper.V3FMHelper;
import com.ralneza.jojo.resource.model.Story;
import com.ralneza.jojo.ui.adapter.DialogItem;
import com.ralneza.jojo.ui.adapter.V2MusicPlayListAdapter;
import com.ralneza.jojo.ui.customwidget.LyricUtils;
import com.ralneza.jojo.ui.dialog.DialogHelper;
import com.ralneza.jojo.ui.dialog.LoadingDialog;
import com.ralneza.jojo.ui.dialog.PlayingListDialog;
import com.ralneza.jojo.ui.dialog.PlayingToyVolumeDialog;
import com.ralneza.jojo.ui.dialog.SleepTimepickerDialog;
import com.ralneza.jojo.ui.dialog.StoryMoreOperationDialog_2;
import com.ralneza.jojo.ui.dialog.StoryMoreToyListDialog;
import com.brinovel.JoJoStory.R;

import java.util.Date;
import java.util.List;

/**
 * Implements IPlayLocalListener so the play manager can push playback events here. The view fields
 * used throughout (lyricView, tv_timer, chk_fav and so on) are inherited from PlayStoryFragment.
 */
public class PlayStoryFragment_Phone extends PlayStoryFragment implements IPlayLocalListener {

    /**
     * Kept as a field so onPlayStart can move the highlighted row while the list is open. It stays
     * null until the playlist button is first pressed.
     */
    private PlayingListDialog dialog;
    /**
     * Built by initSleepTimePickerDialog during onInitData, so handleTimerButtonClick depends on
     * onInitData having run first.
     */
    SleepTimepickerDialog sleepTimePickerDialog;
    /**
     * Snapshot of the manager's current story. It may be null, and each handler that reads it
     * checks for null before use.
     */
    private Story story;

    @Override
    protected void onInitData() {
        super.onInitData();
        story = JojoApplication.getInstance().getPlayManager().getCurrentPlayStory();
        // Lyrics are parsed only when the story has a single audio file with non-empty tracks.
        // Otherwise the lyric is set to null so no previous story's lyric stays on screen.
        if(story != null && story.getAudioFileSingle() != null && !Utils.isEmpty(story.getAudioFileSingle().getTracks())){
            lyricView.setLyric(LyricUtils.parseLyric(story.getAudioFileSingle().getTracks(), "UTF-8"));
            lyricView.setLyricIndex(0);
            lyricView.play();
        }else{
            lyricView.setLyric(null);
        }
        // Registration must be paired with the removal in onDestroy. Without that pairing, the
        // app-wide manager would keep calling into this fragment's views after it is gone.
        JojoApplication.getInstance().getPlayManager().addPlayLocalListener(this);
        // The countdown label and the timer icon are mutually exclusive. onFixing shows the label,
        // converting seconds to milliseconds for formatTime, so 90 becomes 90000. onStopFixTime
        // hides the label and brings the icon back.
        JojoApplication.getInstance().getPlayManager().setFixListener(new PlayLocalManagerImp.IFixedTimeListener() {
            @Override
            public void onStopFixTime() {
                view_timer.setVisibility(View.VISIBLE);
                tv_timer.setVisibility(View.GONE);
            }
            
            @Override
            public void onFixing(int second) {
                view_timer.setVisibility(View.GONE);
                tv_timer.setVisibility(View.VISIBLE);
                tv_timer.setText(Utils.formatTime(second*1000));
            }
        });
        // Runs after both listeners are registered, so the first draw reflects the manager's
        // current state.
        showTitle();
        showPlayingView();
        showPlayMode();
        initSleepTimePickerDialog();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is removed and the fixed-time listener is cleared so the manager holds no
        // reference to this fragment after it is destroyed.
        JojoApplication.getInstance().getPlayManager().removePlayLocalListener(this);
        JojoApplication.getInstance().getPlayManager().setFixListener(null);
    }

    /**
     * The OK button passes the picker's last chosen time to the manager's setFixedTime. Countdown
     * display then comes only through the fixed-time listener set in onInitData.
     */
    private void initSleepTimePickerDialog() {
        sleepTimePickerDialog = new SleepTimepickerDialog(getActivity());
        sleepTimePickerDialog.setOkListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                JojoApplication.getInstance().getPlayManager().setFixedTime(sleepTimePickerDialog.getLastTime());
            }
        });
    }
    

    /**
     * Phone playback has no device name or battery to show, so both are hidden. The status image
     * switches to the playing animation drawable.
     */
    private void showTitle() {
        tv_device_name.setVisibility(View.GONE);
        img_battery.setVisibility(View.GONE);
        img_status.setImageResource(R.drawable.ani_playing);
    }

    /**
     * Maps each mode to its button icon. LOOP_LIST and any other value fall through to default,
     * which leaves the current icon as it is.
     */
    private void showPlayMode() {
        IPlayLocalManager.PLAYMODE playmode = JojoApplication.getInstance().getPlayManager().getPlayMode();
        switch (playmode) {
        case LIST:
            view_mode.setImageResource(R.drawable.btn_playing_playmode_normal);
            break;
        case LOOG_SINGLE:
            view_mode.setImageResource(R.drawable.btn_playing_playmode_repeat);
            break;
        case SHUFFLE:
            view_mode.setImageResource(R.drawable.btn_playing_playmode_shuffle);
            break;
        default:
            break;

        }
    }

    /**
     * Re-reads the current story so later handlers act on what is actually playing. PLAYING and
     * PAUSE set the status text and the pause/play icon. Any other status shows the not-playing
     * view and returns before the story details are drawn.
     */
    private void showPlayingView() {
        story = JojoApplication.getInstance().getPlayManager().getCurrentPlayStory();
        switch (JojoApplication.getInstance().getPlayManager().getPlayStatus()) {
        case PLAYING:
            showBasePlayingView();
            showPlayingAnimation();
            tv_play_status.setText("正在播放");
            view_pause_resume.setImageResource(R.drawable.btn_playing_pause);
            break;
        case PAUSE:
            stopPlayingAnimation();
            showBasePlayingView();
            tv_play_status.setText("已暂停");
            view_pause_resume.setImageResource(R.drawable.btn_playing_play);
            break;
        default:
            stopPlayingAnimation();
            showBaseNotPlayView();
            return;
        }
        if (story != null) {
            tv_title.setText(story.getTitle());
            // The album label is hidden only when the story has neither a collection object nor a
            // collection id. With only an id, the label is shown but its text is left unchanged.
            if(story.getColl() == null && story.getColl_ID() == 0){
                tv_album.setVisibility(View.INVISIBLE);
            }else{
                tv_album.setVisibility(View.VISIBLE);
                if(story.getColl() != null){
                    tv_album.setText(story.getColl().getTitle());
                }
            }
            // The default and error images are set before the URL. As a result, a story with no
            // icon, or one whose icon fails to load, shows the placeholder cover.
            img_playing.setDefaultImageResId(R.drawable.default_coverimg);
            img_playing.setErrorImageResId(R.drawable.default_coverimg);
            if(story.getIcon_single() != null){
                img_playing.setImageUrl(story.getIcon_single().getUrl(), RequestImageManager.getImageLoader());
            }
            if (story.isFavorite()) {
                chk_fav.setImageResource(R.drawable.img_playing_story_faved);
            } else {
                chk_fav.setImageResource(R.drawable.img_playing_story_fav);
            }
        }
    }

    /**
     * The progress argument is the 0–100 percentage computed in onPlayProgress. The lyric line is
     * chosen from currentTime, so the lyrics follow the same clock as the time labels.
     */
    private void showProgress(int currentTime, int lastTime, int progress) {
        v2_seekbar_play.setProgress(progress);
        v2_tv_story_current_time.setText(Utils.formatTime(currentTime));
        v2_tv_story_last_time.setText(Utils.formatTime(lastTime));
        
        lyricView.updateIndex(currentTime);
    }

    /**
     * The collection object is preferred over the bare collection id, and either one opens
     * StoryBaseActivity with flag "normal". When the story has neither, the click does nothing.
     */
    @Override
    protected void handleAlbumButtonClick() {
        if(story == null){
            JojoApplication.getInstance().showToast("没有找到故事");
        }else if(story.getColl() != null){
            Intent intent = new Intent(getActivity(), StoryBaseActivity.class);
            intent.putExtra("flag", "normal");
            intent.putExtra(StartMode.ALBUM_INFO, story.getColl());
            startActivity(intent);
        }else if(story.getColl_ID() != 0){
            Intent intent = new Intent(getActivity(), StoryBaseActivity.class);
            intent.putExtra("flag", "normal");
            intent.putExtra(StartMode.ALBUM_ID, story.getColl_ID());
            startActivity(intent);
        }
    }

    /**
     * Cycles the mode LIST → LOOG_SINGLE → SHUFFLE → LIST, with LOOP_LIST entering the cycle at
     * LIST. Any other value is written back unchanged. The icon is redrawn afterwards from the
     * manager, not from the local variable.
     */
    @Override
    protected void handleModeButtonClick() {
        IPlayLocalManager.PLAYMODE mode = JojoApplication.getInstance().getPlayManager().getPlayMode();
        switch (mode) {
        case LOOP_LIST:
            mode = IPlayLocalManager.PLAYMODE.LIST;
            JojoApplication.getInstance().showToast("已切换为顺序播放");
            break;
        case LIST:
            mode = IPlayLocalManager.PLAYMODE.LOOG_SINGLE;
            JojoApplication.getInstance().showToast("已切换为单曲循环序播放");
            break;
        case LOOG_SINGLE:
            mode = IPlayLocalManager.PLAYMODE.SHUFFLE;
            JojoApplication.getInstance().showToast("已切换为随机播放");
            break;
        case SHUFFLE:
            mode = IPlayLocalManager.PLAYMODE.LIST;
            JojoApplication.getInstance().showToast("已切换为顺序播放");
            break;
        default:
            break;

        }
        JojoApplication.getInstance().getPlayManager().setPlayMode(mode);
        showPlayMode();
    }

    @Override
    protected void handlePreButtonClick() {
        JojoApplication.getInstance().getPlayManager().playPrevious();
    }

    /**
     * The icon is set immediately for feedback. The following showPlayingView then re-reads the
     * manager's status and may overwrite it, so the final icon always matches the manager's state.
     */
    @Override
    protected void handlePauseAndResumeButtonClick() {
        switch (JojoApplication.getInstance().getPlayManager().getPlayStatus()) {
        case PLAYING:
            JojoApplication.getInstance().getPlayManager().pause();
            view_pause_resume.setImageResource(R.drawable.btn_playing_play);
            break;
        case PAUSE:
            JojoApplication.getInstance().getPlayManager().resume();
            view_pause_resume.setImageResource(R.drawable.btn_playing_pause);
            break;
        default:
            view_pause_resume.setImageResource(R.drawable.btn_playing_play);
            break;
        }
        showPlayingView();
    }

    @Override
    protected void handleNextButtonClick() {
        JojoApplication.getInstance().getPlayManager().playNext();
    }

    /**
     * A fresh dialog is built on every press from the manager's current list. When there is no
     * list, a toast is shown instead.
     */
    @Override
    protected void handlePlayListButtonClick() {
        if(JojoApplication.getInstance().getPlayManager().getPlayList() != null){
            dialog = new PlayingListDialog(getActivity(), JojoApplication.getInstance().getPlayManager().getPlayList());
            dialog.setListener(new PlayingListDialog.onItemClickListener() {
                
                @Override
                public void onItemClick(int index) {
                    JojoApplication.getInstance().getPlayManager().jumpTo(index, 0);
                }
            });
            // Highlights the current track when the dialog opens; onPlayStart keeps the highlight
            // up to date afterwards.
            dialog.notifyPlaying(JojoApplication.getInstance().getPlayManager().getCurrentIndex());
            dialog.getAdapter().setDelectClickListener(new V2MusicPlayListAdapter.onDeleteStoryClickListener() {
                
                @Override
                public void onDelete(int which, Story item) {
                    // The story is deleted from the manager first, then the dialog is handed the
                    // manager's updated list so its rows match the new indices.
                    JojoApplication.getInstance().getPlayManager().delete(which);
                    dialog.setPlayList(JojoApplication.getInstance().getPlayManager().getPlayList());
                }
            });
            dialog.show();
        }else{
            JojoApplication.getInstance().showToast("当前没有播放列表");
        }
    }

    @Override
    protected void handleTimerButtonClick() {
        sleepTimePickerDialog.show();
    }

    /**
     * The dialog gets a placeholder Object and the Playing_Phone type. Its volume slider is
     * bounded by the manager's maximum volume. Volume is applied only when the user releases the
     * slider, not on each change while dragging.
     */
    @Override
    protected void handleMoreButtonClick() {
        StoryMoreOperationDialog_2<Object> dialog = new StoryMoreOperationDialog_2<Object>(
                getActivity(), new Object(), StoryMoreOperationDialog_2.DialogType.Playing_Phone);
        dialog.setListener(new StoryMoreOperationDialog_2.onItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are DialogItem entries, which are passed on to handleClickListener for
                // dispatch by type.
                DialogItem dialogItem = (DialogItem) parent.getItemAtPosition(position);
                handleClickListener(dialogItem);
            }
        });
        dialog.setMaxProgress(JojoApplication.getInstance().getPlayManager().getMaxVolum());
        dialog.setProgress(JojoApplication.getInstance().getPlayManager().getCurVolum());
        dialog.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                JojoApplication
                .getInstance()
                .getPlayManager()
                .setVolum(seekBar.getProgress());
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
        dialog.show();
    }
    
    /**
     * Every case except SEND_TO_TOY needs a current story. Without one, a toast is shown
     * instead.
     */
    public void handleClickListener(DialogItem item) {
        // A null item is ignored. The story check comes before the switch because every branch
        // other than SEND_TO_TOY dereferences story.
        if (item != null) {
            DialogItem.DialogItemType type = item.getType();
            if (story == null && type != DialogItem.DialogItemType.SEND_TO_TOY) {
                JojoApplication.getInstance().showToast("没有找到故事");
                return;
            }
            switch (type) {
            case DOWNLOAD_PHONE:
                // Stories whose class name contains "ximalaya_story" are blocked here, as they are
                // for album add and sharing. Storage space is checked before anything is queued.
                if(story.get_className().contains("ximalaya_story")){
                    JojoApplication.getInstance().showToast("暂不支持下载第三方资源");
                    return;
                }
                if(!Utils.isEnoughStorageSize()){
                    JojoApplication.getInstance().showToast("手机存储空间不足");
                    return;
                }
                // Only the success callback does work: it records the story in the downloaded list
                // and persists a DB row flagged as downloaded with the current date. Progress and
                // failure are ignored. The toast below appears as soon as the download is queued,
                // not when it finishes.
                story.startDown(new Story.onFileDownLoadProgressListener() {
                    
                    @Override
                    public void onDownloadProgress(int progress) {
                        
                    }
                    
                    @Override
                    public void onDownLoadSuccess(String path) {
                        StoryListManager.getInstance().putDownloadedStory(story);
                        DB_Story dbstory = story.toDBStory();
                        dbstory.setIsDownloaded(true);
                        dbstory.setDate_download(new Date());
                        JojoApplication.mStoryDao.insertOrReplace(dbstory);
                    }
                    
                    @Override
                    public void onDownLoadFailed(String msg) {
                        
                    }
                });
                JojoApplication.getInstance().showToast("已加入到下载队列");
                break;
            case ADD_OMNIBUS:
                if(story.get_className().contains("ximalaya_story")){
                    JojoApplication.getInstance().showToast("暂不支持添加第三方故事到宝宝专辑");
                    return;
                }
                // A guest is sent to the login screen and the story is not added. The user has to
                // choose the action again after logging in.
                if (!UserLoginHelper.getInstance().isLogined()) {
                    Intent intent_login = new Intent(getActivity(), UserLoginActivity.class);
                    startActivity(intent_login);
                    return;
                }
                Intent intent_omnibus = new Intent(getActivity(), StoryBaseActivity.class);
                intent_omnibus.putExtra("flag", "omnibus_playing");
                // The story id is passed as a String through concatenation, for example 42 becomes
                // "42".
                intent_omnibus.putExtra(StartMode.STORYID, story.getId()+"");
                startActivity(intent_omnibus);
                break;
            case SHARE:
                if(story.get_className().contains("ximalaya_story")){
                    JojoApplication.getInstance().showToast("暂不支持添加第三方故事到宝宝专辑");
                    return;
                }
                // Third-party stories are stopped above; every other story opens the share dialog
                // with the story itself.
                DialogHelper helper = new DialogHelper();
                helper.createDialog(getActivity(), story,
                        DialogHelper.DialogType.ShareStory).show();
                break;
            // Same selection as handleAlbumButtonClick, collection object first and then id, but
            // with flag "album". When the story has neither, nothing happens.
            case VIEW_ALBUM:
                if(story.getColl() != null){
                    Intent intent = new Intent(getActivity(), StoryBaseActivity.class);
                    intent.putExtra("flag", "album");
                    intent.putExtra(StartMode.ALBUM_INFO, story.getColl());
                    startActivity(intent);
                }else if(story.getColl_ID() != 0){
                    Intent intent = new Intent(getActivity(), StoryBaseActivity.class);
                    intent.putExtra("flag", "album");
                    intent.putExtra(StartMode.ALBUM_ID, story.getColl_ID());
                    startActivity(intent);
                }
                break;
            case SEND_TO_TOY:
                // story may be null here, since this case skips the null check above.
                showToyListDialog(item, story);
                break;
            default:
                break;
            }
        }
    }
    

    /**
     * storyitem is only used to build the dialog. On selection, the device receives the manager's
     * whole playlist and current index, not just this one story.
     */
    private void showToyListDialog(DialogItem item, Story storyitem) {
        StoryMoreToyListDialog dialog_device = new StoryMoreToyListDialog(getActivity(), storyitem, "选择玩具", false, false);
        dialog_device.setListener(new StoryMoreToyListDialog.onItemClickListener() {
            
            @Override
            public void onItemClick(IDevice device) {
                device.setPlayList(JojoApplication.getInstance().getPlayManager().getPlayList(),
                        JojoApplication.getInstance().getPlayManager().getCurrentIndex());
            }
        });
        dialog_device.show();

    }

    /**
     * For official stories, the story's flag and icon are changed before the server replies.
     * userKeepAddColl and userKeepRemoveStory undo both on failure. The third-party check here
     * matches the class name exactly, unlike the contains check in the more menu.
     */
    @Override
    protected void handleFavButtonClick() {
        if(story == null){
            JojoApplication.getInstance().showToast("没有找到故事");
            chk_fav.setImageResource(R.drawable.img_playing_story_fav);
        }else if(story.get_className().equals("ximalaya_story")){
            JojoApplication.getInstance().showToast("暂不支持收藏非官方故事资源");
            chk_fav.setImageResource(R.drawable.img_playing_story_fav);
        }else if(!story.isFavorite()){
            userKeepAddColl(story);
            story.setFavorite(true);
            chk_fav.setImageResource(R.drawable.img_playing_story_faved);
        }else{
            userKeepRemoveStory(story);
            story.setFavorite(false);
            chk_fav.setImageResource(R.drawable.img_playing_story_fav);
        }
    }

    /**
     * Passes the raw seek bar value to the manager. showProgress fills that bar with a 0–100
     * percentage of the track.
     */
    @Override
    protected void handleSeek() {
        JojoApplication.getInstance().getPlayManager().seekTo(v2_seekbar_play.getProgress());
    }

    @Override
    public void onStoryPrepared() {

    }

    /**
     * showPlayingView refreshes story first, so the lyric that follows is reset and reloaded for
     * the newly started track. An open playlist dialog has its highlight moved to the new index.
     */
    @Override
    public void onPlayStart() {
        showPlayingView();
        lyricView.reset();
        if(story != null && story.getAudioFileSingle() != null && !Utils.isEmpty(story.getAudioFileSingle().getTracks())){
            lyricView.setLyric(LyricUtils.parseLyric(story.getAudioFileSingle().getTracks(), "UTF-8"));
            lyricView.setLyricIndex(0);
            lyricView.play();
        }else{
            lyricView.setLyric(null);
        }
        if(dialog != null && dialog.isShowing()){
            dialog.notifyPlaying(JojoApplication.getInstance().getPlayManager().getCurrentIndex());
        }
    }

    @Override
    public void onPlayStop() {
        // Only the not-playing layout is drawn; story is not refreshed here.
        showBaseNotPlayView();
    }

    @Override
    public void onStorySwitch(Story lastStory, Story curStory) {
    }

    @Override
    public void onStoryPlayComplete() {
        
    }

    @Override
    public void onPlayProgress(int currPos, int duration) {
        // A zero duration would divide by zero, so the bar is pinned at 0. For example, currPos
        // 30000 with duration 120000 gives 30000*100/120000 = 25.
        if(duration == 0){
            showProgress(currPos, duration, 0);
        }else{
            showProgress(currPos, duration, currPos * 100 / duration);
        }
    }

    @Override
    public void onPlayPause() {
        showPlayingView();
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
    
    @Override
    protected void handlePlayRandom() {
        getRandomStory();
    }
    /**
     * Shows a loading dialog and requests 10 stories, and the dialog is dismissed on both success
     * and failure. On success, the app's current play manager is switched to the
     * PlayLocalManagerImp singleton before the list is set, so the stories go to local phone
     * playback.
     */
    private void getRandomStory() {
        final LoadingDialog dialog = LoadingDialog.createDialog(getActivity());
        dialog.show();
        V3FMHelper.getInstance().getStoryList(10, new V3FMHelper.IBaseListener<List<Story>>() {

            @Override
            public void onSuccess(BaseResult<List<Story>> result) {
                dialog.dismiss();
                JojoApplication.getInstance().setCurrentPlayManager(PlayLocalManagerImp.getInstance());
                JojoApplication.getInstance().getPlayManager().setPlayList(result.getData(), null);
            }

            @Override
            public void onFailure(int errorcode) {
                dialog.dismiss();
                JojoApplication.getInstance().showToast("获取随机播放列表失败");
            }
        }, this);
    }
    /**
     * On success, the story is recorded in the favourites list and a DB row is written with the
     * favourite flag and the current date. On failure, the flag and icon that handleFavButtonClick
     * set in advance are reverted. The loading dialog is dismissed on both paths.
     */
    @Override
    protected void userKeepAddColl(final Story story) {
        final LoadingDialog dialog = LoadingDialog.createDialog(getActivity());
        dialog.show();

        V3FMHelper.getInstance().userKeepAddStory(story.getId() + "",
                new V3FMHelper.IBaseListener<Object>() {
                    @Override
                    public void onSuccess(BaseResult<Object> result) {
                        StoryListManager.getInstance().putFavStory(story);
                        DB_Story dbstory = story.toDBStory();
                        dbstory.setIsFavorited(true);
                        dbstory.setDate_favorite(new Date());
                        JojoApplication.mStoryDao.insertOrReplace(dbstory);
                        dialog.dismiss();
                    }

                    @Override
                    public void onFailure(int errorcode) {
                        JojoApplication.getInstance().showToast("收藏失败");
                        story.setFavorite(false);
                        chk_fav.setImageResource(R.drawable.img_playing_story_fav);
                        dialog.dismiss();
                    }
                }, this);
    }

    /**
     * Mirrors userKeepAddColl. Success removes the favourite from the list and persists the flag
     * as false, leaving the favourite date as it is. Failure restores the flag and the filled
     * icon.
     */
    @Override
    protected void userKeepRemoveStory(final Story story) {
        final LoadingDialog dialog = LoadingDialog.createDialog(getActivity());
        dialog.show();

        V3FMHelper.getInstance().userKeepRemoveStory(story.getId() + "",
                new V3FMHelper.IBaseListener<Object>() {
                    @Override
                    public void onSuccess(BaseResult<Object> result) {
                        StoryListManager.getInstance().deleteFavStory(story);
                        DB_Story dbstory = story.toDBStory();
                        dbstory.setIsFavorited(false);
                        JojoApplication.mStoryDao.insertOrReplace(dbstory);
                        dialog.dismiss();
                    }

                    @Override
                    public void onFailure(int errorcode) {
                        JojoApplication.getInstance().showToast("取消收藏失败");
                        story.setFavorite(true);
                        chk_fav.setImageResource(R.drawable.img_playing_story_faved);
                        dialog.dismiss();
                    }
                }, this);
    }
    
    /**
     * This handler and handlePlayStoryLyric are mirror images: each shows one of the lyric view
     * and the cover image and hides the other.
     */
    @Override
    protected void handlePlayStoryImage() {
        lyricView.setVisibility(View.VISIBLE);
        view_story_img.setVisibility(View.GONE);
    }
    
    @Override
    protected void handlePlayStoryLyric() {
        lyricView.setVisibility(View.GONE);
        view_story_img.setVisibility(View.VISIBLE);
    }
    
    /**
     * The dialog title starts with the current volume and is updated only when the slider is
     * released. The manager's volume changes at that same moment, not while dragging.
     */
    @Override
    protected void handleVolumButtonClick() {
        final PlayingToyVolumeDialog dialog = new PlayingToyVolumeDialog(getActivity(), "当前音量："+JojoApplication.getInstance().getPlayManager().getCurVolum(), JojoApplication.getInstance().getPlayManager().getMaxVolum());
        dialog.setProgress(JojoApplication.getInstance().getPlayManager().getCurVolum());
        dialog.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                dialog.setDialogTitle("当前音量："+progress);
                JojoApplication.getInstance().getPlayManager().setVolum(seekBar.getProgress());
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                
            }
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
        dialog.show();
    }
    
}
