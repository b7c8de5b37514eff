/*
 * Serves as the shared base for a story-playing screen. It inflates the layout, binds its widgets
 * and sends each click to an abstract handler for a subclass to implement. Releasing the seek bar
 * calls handleSeek. It also spins the cover image while a story plays and switches between the
 * playing and not-playing panes. Two helpers add or remove a favorite story: each shows a loading
 * dialog, makes the remote call, and updates the in-memory list and the local database only when
 * the call succeeds.
 */
package com.ralneza.jojo.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.clouds.resource.bean.DB_Story;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.resource.helper.StoryListManager;
import com.ralneza.jojo.resource.helper.V3FMHelper;
import com.ralneza.jojo.resource.model.Story;
import com.ralneza.jojo.ui.customwidget.LyricView;
import com.ralneza.jojo.ui.dialog.LoadingDialog;
import com.brinovel.JoJoStory.R;

import java.util.Date;

public abstract class PlayStoryFragment extends BaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	protected NetworkImageView img_playing;
	protected TextView tv_album, v2_tv_story_current_time, v2_tv_story_last_time, tv_title, tv_play_status, tv_device_name;
 protected TextView tv_timer;
 /**
  * Built the first time showPlayingAnimation runs and then reused; stopPlayingAnimation cancels
  * this same instance.
  */
 RotateAnimation operatingAnim;
 protected ImageView view_more, view_volum, view_timer, view_playlist, view_mode, view_pre, view_pause_resume, view_next, chk_fav, img_battery, img_status;
 protected View view_playing,view_not_play,view_story_img;
 protected LyricView lyricView;
 protected Button btn_play_random;
 protected SeekBar v2_seekbar_play;
 @Override
 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
  View view = inflater.inflate(R.layout.playing_story, container, false);
  // Views are bound before onInitData runs, so a subclass's onInitData can use every protected
  // widget field.
  initView(view);
  onInitData();
  return view;
 }

 /**
  * Each view given this fragment as a listener here needs a matching case in onClick, or its
  * clicks fall through to the empty default. The time, device-name, status, battery and
  * status-image views get no listener.
  */
 private void initView(View v) {
  view_story_img= v.findViewById(R.id.view_story_img);
  lyricView =(LyricView) v.findViewById(R.id.lyricView);
  view_story_img.setOnClickListener(this);
  lyricView.setOnClickListener(this);
  btn_play_random=(Button) v.findViewById(R.id.btn_play_random);
  btn_play_random.setOnClickListener(this);
  view_playing=v.findViewById(R.id.view_playing);
  view_not_play=v.findViewById(R.id.view_not_play);
  img_playing = (NetworkImageView) v.findViewById(R.id.img_playing);
  tv_title = (TextView) v.findViewById(R.id.tv_title);
  tv_album = (TextView) v.findViewById(R.id.tv_album);
  v2_tv_story_current_time = (TextView) v.findViewById(R.id.v2_tv_story_current_time);
  v2_tv_story_last_time = (TextView) v.findViewById(R.id.v2_tv_story_last_time);
  tv_device_name = (TextView) v.findViewById(R.id.tv_device_name);
  tv_play_status = (TextView) v.findViewById(R.id.tv_play_status);
  img_status = (ImageView) v.findViewById(R.id.img_status);
  img_battery = (ImageView) v.findViewById(R.id.img_battery);
  view_mode = (ImageView) v.findViewById(R.id.view_mode);
  view_pre = (ImageView) v.findViewById(R.id.view_pre);
  view_pause_resume = (ImageView) v.findViewById(R.id.view_pause_resume);
  view_next = (ImageView) v.findViewById(R.id.view_next);
  view_playlist = (ImageView) v.findViewById(R.id.view_playlist);
  view_timer = (ImageView) v.findViewById(R.id.view_timer);
  tv_timer = (TextView) v.findViewById(R.id.tv_timer);
  view_volum = (ImageView) v.findViewById(R.id.view_volum);
  view_more = (ImageView) v.findViewById(R.id.view_more);
  chk_fav = (ImageView) v.findViewById(R.id.chk_fav);
  v2_seekbar_play = (SeekBar) v.findViewById(R.id.v2_seekbar_play);
  tv_album.setOnClickListener(this);
  view_mode.setOnClickListener(this);
  view_pre.setOnClickListener(this);
  view_pause_resume.setOnClickListener(this);
  view_next.setOnClickListener(this);
  view_playlist.setOnClickListener(this);
  view_timer.setOnClickListener(this);
  view_volum.setOnClickListener(this);
  tv_timer.setOnClickListener(this);
  view_more.setOnClickListener(this);
  chk_fav.setOnClickListener(this);
  v2_seekbar_play.setOnSeekBarChangeListener(this);
 }

 protected void showPlayingAnimation() {
  if (operatingAnim == null) {
   // Pivots on the image's own centre, one full turn per 15000 ms, repeating forever; the linear
   // interpolator keeps the turning speed constant.
   operatingAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
   operatingAnim.setDuration(15000);
   operatingAnim.setRepeatCount(RotateAnimation.INFINITE);
   operatingAnim.setFillAfter(true);
   operatingAnim.setInterpolator(new LinearInterpolator());
  }
  // A cancelled animation reports hasEnded, so it is reset before being started again.
  if (operatingAnim.hasEnded()) {
   operatingAnim.reset();
  }
  // Starts only when no animation is attached, so calling this again while playing does not
  // restart the turn from 0 degrees.
  if (img_playing.getAnimation()==null) {
   img_playing.startAnimation(operatingAnim);
  }
 }

 protected void stopPlayingAnimation() {
  if (operatingAnim != null) {
   operatingAnim.cancel();
  }
  // Detaching the animation makes getAnimation() return null, so the next showPlayingAnimation
  // starts it again.
  img_playing.clearAnimation();
 }
 
 
 /**
  * Empty hook, called once from onCreateView after all views are bound.
  */
 protected  void onInitData(){
  
 }
 protected void showBasePlayingView(){
  view_playing.setVisibility(View.VISIBLE);
  view_not_play.setVisibility(View.GONE);
 }
 /**
  * Besides swapping panes, this puts a fixed waiting text in the status view.
  */
 protected void showBaseNotPlayView(){
  view_playing.setVisibility(View.GONE);
  view_not_play.setVisibility(View.VISIBLE);
  tv_play_status.setText("等待播放");
 }

 @Override
 public void onClick(View view) {
  // tv_timer and view_timer share one handler; ids with no case are ignored.
  switch (view.getId()) {
  case R.id.tv_timer:
  case R.id.view_timer:
   handleTimerButtonClick();
   break;
  case R.id.view_volum:
   handleVolumButtonClick();
   break;
  case R.id.view_mode:
   handleModeButtonClick();
   break;
  case R.id.view_story_img:
   handlePlayStoryImage();
   break;
  case R.id.tv_album:
   handleAlbumButtonClick();
   break;
  case R.id.lyricView:
   handlePlayStoryLyric();
   break;
  case R.id.view_pre:
   handlePreButtonClick();
   break;
  case R.id.view_pause_resume:
   handlePauseAndResumeButtonClick();
   break;
  case R.id.view_next:
   handleNextButtonClick();
   break;
  case R.id.chk_fav:
   handleFavButtonClick();
   break;
  case R.id.view_playlist:
   handlePlayListButtonClick();
   break;
  case R.id.view_more:
   handleMoreButtonClick();
   break;
  case R.id.btn_play_random:
   handlePlayRandom();
   break;
  default:
   break;
  }
 
 }

 protected abstract void handleAlbumButtonClick();

 protected abstract void handlePlayStoryLyric();

 protected abstract void handlePlayStoryImage();

 protected abstract void handleVolumButtonClick();

 protected abstract void handleTimerButtonClick();

 protected abstract void handleModeButtonClick();

 protected abstract void handleFavButtonClick();

 protected abstract void handleMoreButtonClick();

 protected abstract void handlePlayListButtonClick();

 protected abstract void handleNextButtonClick();

 protected abstract void handlePreButtonClick();

 protected abstract void handlePauseAndResumeButtonClick();

 protected abstract void handlePlayRandom();


 /**
  * Progress changes, including those made while dragging, are ignored; only releasing the thumb
  * triggers handleSeek.
  */
 @Override
 public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
 }

 @Override
 public void onStartTrackingTouch(SeekBar seekBar) {
 }

 @Override
 public void onStopTrackingTouch(SeekBar seekBar) {
  handleSeek();
 }

 protected abstract void handleSeek();

 /**
  * Sends the story id as a decimal string. The dialog is dismissed on both success and failure.
  */
 protected void userKeepAddColl(final Story story) {
  final LoadingDialog dialog = LoadingDialog.createDialog(getActivity());
  dialog.show();
  V3FMHelper.getInstance().userKeepAddStory(story.getId() + "", new V3FMHelper.IBaseListener<Object>() {
   @Override
   public void onSuccess(BaseResult<Object> result) {
    // On success the story goes into the in-memory favorites, and its database row is written
    // flagged as favorited with the current time; insertOrReplace overwrites any existing row with
    // the same key.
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
    // On failure the favorite button's image is set back to the img_playing_story_fav drawable.
    chk_fav.setImageResource(R.drawable.img_playing_story_fav);
    dialog.dismiss();
   }
  }, PlayStoryFragment.this);
 }

 /**
  * Mirror of userKeepAddColl. On success it clears the favorited flag in the database row; on
  * failure it only shows a toast and leaves chk_fav's image as it is.
  */
 protected void userKeepRemoveStory(final Story story) {
  final LoadingDialog dialog = LoadingDialog.createDialog(getActivity());
  dialog.show();
  V3FMHelper.getInstance().userKeepRemoveStory(story.getId() + "", new V3FMHelper.IBaseListener<Object>() {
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
    dialog.dismiss();
   }
  }, PlayStoryFragment.this);
 }

}
