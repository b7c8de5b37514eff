/*
 * Drives the phone-side course playback screen using views from the base fragment. It registers
 * with the application-wide play manager for play events and a sleep-timer callback, mirrors
 * status, progress and play mode onto the views, and turns taps into play manager calls. Progress
 * spans the whole course: item durations in seconds are summed as milliseconds, and a seek
 * position is mapped back to an item index and offset. When playback stops, the fragment replaces
 * itself with the phone story fragment. Registrations made in onInitData are undone in onDestroy.
 */
package com.ralneza.jojo.ui.fragment;

import android.view.View;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.util.Log;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.play.helper.IPlayLocalListener;
import com.ralneza.jojo.play.helper.IPlayLocalManager;
import com.ralneza.jojo.play.helper.PlayLocalManagerImp;
import com.ralneza.jojo.resource.model.Story;
import com.ralneza.jojo.ui.dialog.PlayingCourseListDialog;
import com.ralneza.jojo.ui.dialog.SleepTimepickerDialog;
import com.brinovel.JoJoStory.R;

/**
 * 
 * @类说明 手机端课程播放Fragment
 */
public class PlayCourseFragment_Phone_new extends PlayCourseFragment_new implements IPlayLocalListener {

	/**
	 * The shared application play manager. It is assigned in onInitData, so every handler relies
	 * on onInitData having run first.
	 */
	IPlayLocalManager<Story> playManager;

	private Story story;
	/**
	 * Created on the first play-list tap and reused afterwards, so it keeps the course list it was
	 * given at creation. It stays null until then.
	 */
	PlayingCourseListDialog dialog;
	SleepTimepickerDialog sleepTimePickerDialog;// 定时器

	@Override
	protected void onInitData() {
		super.onInitData();
		playManager = JojoApplication.getInstance().getPlayManager();
		playManager.addPlayLocalListener(this);
		initSleepTimePickerDialog();
		showInitView();
		// onFixing receives the seconds left and shows them as formatted time (seconds * 1000 ms)
		// in place of the timer button. onStopFixTime swaps the button back.
		playManager.setFixListener(new PlayLocalManagerImp.IFixedTimeListener() {

			@Override
			public void onStopFixTime() {
				view_timer.setVisibility(View.VISIBLE);
				tv_timer.setVisibility(View.GONE);
			}

			@Override
			public void onFixing(int second) {
				view_timer.setVisibility(View.GONE);
				tv_timer.setVisibility(View.VISIBLE);
				tv_timer.setText(Utils.formatTime(second * 1000));
			}
		});
		// 设置播放模式
		showPlayMode();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The play manager belongs to the application and outlives this fragment, so both
		// listeners are cleared here.
		playManager.removePlayLocalListener(this);
		playManager.setFixListener(null);
	}

	private void showInitView() {
		// Any exception, such as a missing current course, is printed and skips the remaining view
		// updates. Status text and button are set only when a current story exists.
		try {
			img_battery.setVisibility(View.GONE);
			img_status.setImageResource(R.drawable.ani_playing);
			// 设置正在播放课程
			getCourseInfo(playManager.getCurrentCourse().getId());
			story = playManager.getCurrentPlayStory();
			if (story != null) {
				switch (playManager.getPlayStatus()) {
				case PLAYING:

					tv_play_status.setText("正在学习课程");
					btn_resum_pause.setImageResource(R.drawable.btn_playing_pause);
					showPlayingAnimation();
					break;
				case PAUSE:

					tv_play_status.setText("已暂停");
					btn_resum_pause.setImageResource(R.drawable.btn_playing_play);
					stopPlayingAnimation();
					break;
				default:
					stopPlayingAnimation();
					break;
				}
			}

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	private void initSleepTimePickerDialog() {

		sleepTimePickerDialog = new SleepTimepickerDialog(getActivity());
		sleepTimePickerDialog.setOkListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The chosen time is read from the dialog when OK is pressed and handed to the
				// play manager as the sleep time.
				JojoApplication.getInstance().getPlayManager().setFixedTime(sleepTimePickerDialog.getLastTime());
			}
		});

	}

	@Override
	protected void handlePauseAndResumeButtonClick() {
		// Acts on the manager's current status: PLAYING pauses and PAUSE resumes, each updating
		// the icon and label. Any other status only resets the icon to play and clears the label,
		// without calling the manager.
		switch (playManager.getPlayStatus()) {
		case PLAYING:
			playManager.pause();
			btn_resum_pause.setImageResource(R.drawable.btn_playing_play);
			tv_play_status.setText("已暂停");
			break;
		case PAUSE:
			playManager.resume();
			btn_resum_pause.setImageResource(R.drawable.btn_playing_pause);
			tv_play_status.setText("正在试听课程");
			break;
		default:
			btn_resum_pause.setImageResource(R.drawable.btn_playing_play);
			tv_play_status.setText("");
			break;
		}
	}

	@Override
	public void onStoryPrepared() {

	}

	@Override
	public void onPlayStart() {
		showInitView();
		if (dialog != null) {
			dialog.notifyDataChanged();
		}
	}

	@Override
	public void onPlayStop() {
		stopPlayingAnimation();
		// The container id belongs to the hosting activity's layout, so this swaps out the whole
		// course view.
		getFragmentManager().beginTransaction().replace(R.id.container, new PlayStoryFragment_Phone()).commit();
	}

	@Override
	public void onStorySwitch(Story lastStory, Story curStory) {
	}

	@Override
	public void onStoryPlayComplete() {

	}

	@Override
	public void onPlayProgress(int currPos, int duration) {
		// Updates are skipped until a positive duration is known. currPos is used as the offset
		// within the current item.
		if (duration > 0) {
			try {

				showProgress(currPos, duration, currPos);
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds whole-course progress in milliseconds. The max is the sum of every item's duration *
	 * 1000, and the position is the total duration of items before the current index plus
	 * currentTime. For example, with items of 10 s and 20 s, index 1 and currentTime 5000, the
	 * seek bar gets max 30000 and progress 15000.
	 */
	private void showProgress(int currentTime, int lastTime, int progress) {
		int current_progress = 0;// 当前进度
		int totle_tips_progress = 0;// 总时长
		for (int i = 0; i < playManager.getPlayList().size(); i++) {
			totle_tips_progress = totle_tips_progress + playManager.getPlayList().get(i).getAudioFileSingle().getDuration() * 1000;
		}
		Log.e("Course", "totle:" + totle_tips_progress);
		Log.e("Course", "CurrentIndex:" + playManager.getCurrentIndex());
		for (int i = 0; i < playManager.getCurrentIndex(); i++) {
			current_progress = current_progress + playManager.getPlayList().get(i).getAudioFileSingle().getDuration() * 1000;
		}
		current_progress = current_progress + currentTime;
		Log.e("Course", "current:" + current_progress);
		v2_seekbar_play.setMax(totle_tips_progress);
		v2_seekbar_play.setProgress(current_progress);
		v2_tv_story_duration.setText(Utils.formatTime(current_progress));
		v2_tv_story_last_time.setText(Utils.formatTime(totle_tips_progress));
	}

	@Override
	public void onPlayPause() {
		showInitView();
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
	protected void handleVolumButtonClick() {
		showVolumDialog(playManager.getCurVolum(), playManager.getMaxVolum());
	}

	@Override
	protected void handleVolumSeekBarStopClick(int value) {
		playManager.setVolum(value);
	}

	@Override
	protected void handlePlaySeekTo(int position) {
		getStoryIndexByPosition(position);
	}

	/**
	 * 根据获取后进度得到当前的Story在playList中的index 以及正式播放所需要seek到的position，并跳转播放。
	 * 
	 * @param position
	 */
	protected void getStoryIndexByPosition(int position) {
		int totle_tips_progress = 0;// 总时长
		int current_position = 0;
		int index = 0;
		Log.e("Play1", "seekTo position : " + position);
		// Adds up item lengths until the position falls inside one; the last item is chosen even
		// when the position lies past the total. For lengths 10000, 20000 and 30000 ms with
		// position 25000, the total first exceeds it at index 1 (30000), so the offset is 20000 -
		// (30000 - 25000) = 15000. An empty list leaves both index and offset at 0.
		for (int i = 0; i < playManager.getPlayList().size(); i++) {
			totle_tips_progress = totle_tips_progress + playManager.getPlayList().get(i).getAudioFileSingle().getDuration() * 1000;
			Log.e("Play1", "totle_tips_progress position : " + totle_tips_progress);

			if (position < totle_tips_progress || i == playManager.getPlayList().size() - 1) {
				index = i;
				current_position = playManager.getPlayList().get(i).getAudioFileSingle().getDuration() * 1000
						- (totle_tips_progress - position);
				Log.e("Play1", "jump to index  : " + index);
				Log.e("Play1", "seek to position : " + current_position);
				break;
			}
		}
		playManager.jumpTo(index, current_position);
	}

	@Override
	protected void handlePreClick() {
		// Stepping to another course first forces LIST mode and refreshes the mode icon, so
		// playback after the step runs in list order.
		playManager.setPlayCourseMode(IPlayLocalManager.PLAY_COURSE_MODE.LIST);
		showPlayMode();// 设置播放模式
		playManager.playPreCourse();
	}

	@Override
	protected void handleNextClick() {
		playManager.setPlayCourseMode(IPlayLocalManager.PLAY_COURSE_MODE.LIST);
		showPlayMode();// 设置播放模式
		playManager.playNextCourse();
	}

	@Override
	protected void handleModeClick() {
		IPlayLocalManager.PLAY_COURSE_MODE mode = playManager.getPlayCourseMode();
		// Toggles between LIST and LOOG_SINGLE, and LOOP_LIST also moves to LOOG_SINGLE. Any other
		// mode, such as SHUFFLE, is written back unchanged with no toast.
		switch (mode) {
		case LIST:
			mode = IPlayLocalManager.PLAY_COURSE_MODE.LOOG_SINGLE;
			JojoApplication.getInstance().showToast("已切换为单课循环序播放");
			break;
		case LOOG_SINGLE:
			mode = IPlayLocalManager.PLAY_COURSE_MODE.LIST;
			JojoApplication.getInstance().showToast("已切换为顺序播放");
			break;
		case LOOP_LIST:
			mode = IPlayLocalManager.PLAY_COURSE_MODE.LOOG_SINGLE;
			JojoApplication.getInstance().showToast("已切换为单课循环序播放");
			break;
		default:
			break;
		}
		playManager.setPlayCourseMode(mode);
		showPlayMode();// 设置播放模式
	}

	private void showPlayMode() {
		IPlayLocalManager.PLAY_COURSE_MODE playmode = playManager.getPlayCourseMode();
		// LIST and LOOP_LIST share the normal icon, so only single-course loop and shuffle look
		// different.
		switch (playmode) {
		case LOOP_LIST:
			view_mode.setImageResource(R.drawable.btn_playing_playmode_normal);
			break;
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

	@Override
	protected void handlePlayListClick() {

		// Requires a course list from the manager. The item listener is set again on every tap,
		// and it jumps the manager to the chosen course index.
		if (JojoApplication.getInstance().getPlayManager().getPlayCourseList() != null) {
			if (dialog == null) {
				dialog = new PlayingCourseListDialog(getActivity(),JojoApplication.getInstance().getPlayManager().getPlayCourseList());
			}
			dialog.setListener(new PlayingCourseListDialog.onItemClickListener() {
				
				@Override
				public void onItemClick(int index) {
					JojoApplication.getInstance().getPlayManager().jumpToCourse(index);
				}
			});
			dialog.show();
		} else {
			JojoApplication.getInstance().showToast("当前没有播放列表");
		}
	}

	@Override
	protected void handleTimerClick() {

		sleepTimePickerDialog.show();
	};

}
