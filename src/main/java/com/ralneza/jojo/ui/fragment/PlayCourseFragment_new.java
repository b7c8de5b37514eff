/*
 * Base screen for playing a course: it inflates a shared player layout, binds its controls, and
 * sends each button click and finished seek drag to an abstract handler that a subclass supplies.
 * A course reaches the screen through getCourseInfo, which either reuses the course cached in
 * V3FMHelper or fetches it, and then showCourseView fills the header and rebuilds storyList. The
 * list holds an optional leading audio entry, the course's stories, and an optional closing audio
 * entry. The class also provides the spinning cover animation, the volume dialog and the share
 * dialog for subclasses.
 */
package com.ralneza.jojo.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.util.RequestImageManager;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.resource.helper.V3FMHelper;
import com.ralneza.jojo.resource.model.Course;
import com.ralneza.jojo.resource.model.SimpleStory;
import com.ralneza.jojo.resource.model.Story;
import com.ralneza.jojo.ui.dialog.MyShareDialog;
import com.ralneza.jojo.ui.dialog.PlayingToyVolumeDialog;
import com.brinovel.JoJoStory.R;

import java.util.ArrayList;
import java.util.List;

public abstract  class PlayCourseFragment_new extends BaseFragment implements View.OnClickListener {
	protected NetworkImageView img_playing;
	protected TextView tv_course_name;
	protected TextView tv_course_story_name;
	protected ImageView btn_resum_pause;
	protected TextView v2_tv_story_last_time;
	protected TextView v2_tv_story_duration;
	protected SeekBar v2_seekbar_play;
	protected TextView tv_device_name;
	protected TextView tv_play_status;
	protected ImageView img_status;
	protected ImageView img_battery;
	protected ImageView btn_volume;
	protected ImageView btn_share;
	protected ImageView btn_pre;
	protected ImageView btn_next;
	protected ImageView view_mode;
	protected ImageView view_play_course_list;
	protected ImageView view_timer;
	protected TextView tv_timer;
	/**
	 * Set only by showCourseView when it is given a non-null course; the share button does nothing
	 * while it is still null.
	 */
	protected Course mCurrentCourse;
	/**
	 * Replaced with a new list on each non-null showCourseView call, so a subclass that holds an
	 * older reference will not see the new course.
	 */
	protected List<Story> storyList;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.playing_course_new, container,false);
		// Views are bound before onInitData runs, so a subclass's onInitData can already use every
		// field above.
		initView(view);
		onInitData();
		return view;
	}
	private void initView(View v)
	{
		img_playing = (NetworkImageView)v.findViewById(R.id.img_playing);
		tv_course_name = (TextView)v.findViewById(R.id.tv_course_name);
		tv_course_story_name = (TextView)v.findViewById(R.id.tv_course_story_name);
		btn_resum_pause = (ImageView)v.findViewById(R.id.btn_resum_pause);
		v2_seekbar_play = (SeekBar)v.findViewById(R.id.v2_seekbar_play);
		// Only the end of a drag is forwarded, so handlePlaySeekTo gets one call with the final
		// position rather than one call per progress step.
		v2_seekbar_play.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				handlePlaySeekTo(seekBar.getProgress());
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
			}
		});
		
		v2_tv_story_duration = (TextView)v.findViewById(R.id.v2_tv_story_duration);
		v2_tv_story_last_time = (TextView)v.findViewById(R.id.v2_tv_story_last_time);
		tv_device_name = (TextView)v.findViewById(R.id.tv_device_name);
		tv_play_status = (TextView)v.findViewById(R.id.tv_play_status);
		img_status = (ImageView)v.findViewById(R.id.img_status);
		img_battery = (ImageView)v.findViewById(R.id.img_battery);
		btn_volume = (ImageView)v.findViewById(R.id.btn_volume);
		btn_share = (ImageView)v.findViewById(R.id.btn_share);
		btn_resum_pause.setOnClickListener(this);
		btn_volume.setOnClickListener(this);
		btn_share.setOnClickListener(this);
		btn_pre = (ImageView)v.findViewById(R.id.btn_pre);
		btn_next = (ImageView)v.findViewById(R.id.btn_next);
		view_mode = (ImageView)v.findViewById(R.id.view_mode);
		view_play_course_list = (ImageView)v.findViewById(R.id.view_play_course_list);
		view_timer = (ImageView)v.findViewById(R.id.view_timer);
		tv_timer = (TextView)v.findViewById(R.id.tv_timer);
		btn_pre.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		view_mode.setOnClickListener(this);
		view_play_course_list.setOnClickListener(this);
		view_timer.setOnClickListener(this);
		tv_timer.setOnClickListener(this);

	}
	protected void onInitData()
	{
		
	}

	protected void showVolumDialog(final int volum,final int max)
	{
		// The title starts at the value passed in, and setProgress places the dialog's bar at that
		// same value.
		final PlayingToyVolumeDialog dialog = new PlayingToyVolumeDialog(getActivity(), "当前音量："+volum,max);
		dialog.setProgress(volum);
		dialog.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int progess = seekBar.getProgress();
				// The title and the handler are both updated only when the user lets go of the
				// bar, not while dragging.
				dialog.setDialogTitle("当前音量："+progess);
				handleVolumSeekBarStopClick(seekBar.getProgress());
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
	
	protected void showCourseView(Course course)
	{
		if(course!=null)
		{
			mCurrentCourse = course;
			tv_course_story_name.setText(course.getTitle());
			// Two lines: the catalog name, then a lesson label built from getShowOrder().
			tv_course_name.setText(course.getCourseCatalogName()+"\n"+"第"+course.getShowOrder()+"课");
			img_playing.setDefaultImageResId(R.drawable.pic_default_avatar);
			img_playing.setErrorImageResId(R.drawable.pic_default_avatar);
			// The default drawable shows while the URL loads, and the error drawable shows if the
			// load fails.
			img_playing.setImageUrl(course.getIconImg(), RequestImageManager.getImageLoader());
			List<SimpleStory> simplestoryList = mCurrentCourse.getStorySimples();
			// Playback order is the first audio entry if present, then each converted SimpleStory
			// in order, then the end audio entry if present. For example, firstMp3 "a.mp3", three
			// simple stories and an empty endMp3 give a list of four.
			storyList = new ArrayList<Story>();
			String firstMp3 = mCurrentCourse.getFirstMp3();
			String endMp3 = mCurrentCourse.getEndMp3();
			// The URL must be non-empty and contain ".mp3"; any other value adds no leading entry.
			if(!Utils.isEmpty(firstMp3)&&firstMp3.contains(".mp3"))
			{
				Story firststory = new Story();
				// The leading entry gets the fixed id -100, and the closing entry gets -101.
				firststory.setId(-100L);
				List<Story.AudioFile> listAudioFile =  new ArrayList<Story.AudioFile>();
				Story.AudioFile file =  new Story.AudioFile();
				file.setUrl(firstMp3);
				file.setDuration(course.getFirstMp3Duration());
				// The same AudioFile is stored both as the single file and as the only item of the
				// file list.
				firststory.setAudioFileSingle(file);
				listAudioFile.add(file);
				firststory.setAudioFile(listAudioFile);
				storyList.add(firststory);
			}
			for(SimpleStory simpleStory : simplestoryList)
			{
				Story story = simpleStory.toStory();
				storyList.add(story);
			}
			if(!Utils.isEmpty(endMp3)&&endMp3.contains(".mp3"))
			{
				Story endstory = new Story();
				endstory.setId(-101L);
				List<Story.AudioFile> listAudioFile =  new ArrayList<Story.AudioFile>();
				Story.AudioFile file =  new Story.AudioFile();
				file.setUrl(endMp3);
				file.setDuration(course.getEndMp3Duration());
				endstory.setAudioFileSingle(file);
				listAudioFile.add(file);
				endstory.setAudioFile(listAudioFile);
				storyList.add(endstory);
			}
		}
	}
	/**
	 * Built on first use and then reused, so repeated show calls do not allocate new animations.
	 */
	RotateAnimation operatingAnim; // 旋转动画
	protected void showPlayingAnimation()
	{
		if (operatingAnim == null) {
			// Rotates a full 360 degrees about the view's centre in 15000 ms, which is 24 degrees
			// per second at constant speed, and repeats without end.
			operatingAnim = new RotateAnimation(0f, 360f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			operatingAnim.setDuration(15000);// 设置动画持续时间
			operatingAnim.setRepeatCount(Animation.INFINITE);// 设为循环动画
			operatingAnim.setFillAfter(true);
			operatingAnim.setInterpolator(new LinearInterpolator());
		}
		// Resetting an ended animation lets it run again from zero degrees the next time it is
		// started.
		if (operatingAnim.hasEnded()) {
			operatingAnim.reset();
		}
		// Starting only when no animation is attached keeps repeated calls from restarting the
		// spin from zero.
		if (img_playing.getAnimation() == null) {
			img_playing.startAnimation(operatingAnim);
		}
	}
	protected void stopPlayingAnimation()
	{
		if (operatingAnim != null) {
			// Cancelling the animation and then clearing it from the view leaves getAnimation()
			// null, so the next showPlayingAnimation starts it again.
			operatingAnim.cancel();
		}
		img_playing.clearAnimation();
	}
	
	protected void shareCourse(final Course course)
	{
		MyShareDialog shareDialog = new MyShareDialog(getActivity());
		shareDialog.setDialogTitle("将《"+course.getTitle()+"》分享到...");
		// Each of the three share items logs the same access entry with the course title before
		// sharing.
		shareDialog.setItem_1_ClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				V3FMHelper.getInstance().addAccessLogJsonp("分享课程", course.getTitle(), -1, null);
				((BaseActivity)getActivity()).weiboHelper.shareCourseToWeibo(course);
			}
		});
		shareDialog.setItem_2_ClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				V3FMHelper.getInstance().addAccessLogJsonp("分享课程", course.getTitle(), -1, null);
				((BaseActivity)getActivity()).weixinHelper.shareCourseToWeixin(false, course);
			}
		});
		shareDialog.setItem_3_ClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				V3FMHelper.getInstance().addAccessLogJsonp("分享课程", course.getTitle(), -1, null);
				((BaseActivity)getActivity()).weixinHelper.shareCourseToWeixin(true, course);
			}
		});
		shareDialog.show();

	}
	
	protected abstract void handlePlaySeekTo(int progress);
	protected abstract void handleTimerClick();
	protected abstract void handleModeClick();
	protected abstract void handlePreClick();
	protected abstract void handlePauseAndResumeButtonClick();
	protected abstract void handleNextClick();
	protected abstract void handlePlayListClick();
	protected abstract void handleVolumButtonClick();
	protected abstract void handleVolumSeekBarStopClick(int progress);
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.btn_pre:
			handlePreClick();
			break;
		case R.id.btn_resum_pause:
			handlePauseAndResumeButtonClick();
			break;
		case R.id.btn_next:
			handleNextClick();
			break;
		// Sharing is skipped until a course has been shown.
		case R.id.btn_share:
			if(mCurrentCourse!=null)
				shareCourse(mCurrentCourse);
			break;
		// Both the timer icon and its text trigger the same handler.
		case R.id.view_timer:
		case R.id.tv_timer:
			handleTimerClick();
			break;
		case R.id.view_mode:
			handleModeClick();
			break;
		case R.id.view_play_course_list:
			handlePlayListClick();
			break;
		case R.id.btn_volume:
			handleVolumButtonClick();
			break;
		}
	
	}
	/**
	 * Picks one of three paths. An id of -1 only shows a toast. An id that matches the course
	 * cached in V3FMHelper is shown at once with no request. Any other id is fetched, and the view
	 * is filled when the result arrives.
	 */
	protected void getCourseInfo(int id) {
		if(id==-1)
		{
			JojoApplication.getInstance().showToast("没有找到课程信息");
		}else if(V3FMHelper.getInstance().getmCurrentCourse()!=null&&V3FMHelper.getInstance().getmCurrentCourse().getId()==id)
		{
			
			showCourseView(V3FMHelper.getInstance().getmCurrentCourse());
		}
		else{
			V3FMHelper.getInstance().getCourse(id, new V3FMHelper.IBaseListener<Course>() {
				
				@Override
				public void onSuccess(BaseResult<Course> Result) {
					// If the result carries no data, showCourseView ignores the null and the
					// screen keeps its current content.
					showCourseView(Result.getData() );
				}
				
				@Override
				public void onFailure(int errorcode) {
					JojoApplication.getInstance().showToast("获取信息失败");
				}
			}, this);
		}
		
	}
	
	
	
}
