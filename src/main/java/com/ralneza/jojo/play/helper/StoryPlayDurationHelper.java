/*
 * Measures how long a story was really played, leaving out paused spans, and reports whole seconds
 * through V3FMHelper. Calls are expected in the order start, any pause/resume pairs, then stop.
 * stop computes the time and sends it as a course log when a Course was given, otherwise as a
 * story log, and then clears all timing fields. A failed course log is retried until three
 * failures, and the failure count is reset by both start and stop.
 */
package com.ralneza.jojo.play.helper;

import com.ralneza.jojo.app.util.Log;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.resource.helper.V3FMHelper;
import com.ralneza.jojo.resource.model.Course;

public class StoryPlayDurationHelper  {

	private boolean isStart = false;
	private long start_time;
	private long end_time;
	private long pause_time;
	private long resumeTime;
	private long total_pause;
	private long story_id;
	private long collID;
	private Course mCourse;
	private boolean ispause;
	private int faliedCount = 0;
	
	
	public StoryPlayDurationHelper(long storyID,long Collid) {
		this.story_id = storyID;
		this.collID = Collid;
		this.mCourse=null;
	}
	//课程播放 统计
	public StoryPlayDurationHelper(Course course,long storyID,long Collid) {
		this.story_id = storyID;
		this.collID = Collid;
		this.mCourse=course;
	}
	
	public void start() {
		Log.e("Timer", "开始计时===========>>"  );
		this.isStart = true;
		start_time = System.currentTimeMillis();
		faliedCount = 0;
	}

	public void stop() {
		Log.e("Timer", "stop=====" );
		// A stop without a start only clears the fields and sends nothing.
		if(!this.isStart){
			Log.e("Timer", "stop222=====" );
			reset();
		    return ;
		}
		this.isStart = false;
		faliedCount = 0;
		if (start_time == 0) {
			start_time = System.currentTimeMillis();
		}
		end_time = System.currentTimeMillis();
		// Stopping while paused counts the still-open pause up to end_time as paused time.
		if(ispause){
			total_pause	= total_pause + (end_time - pause_time);
		}
		// Start at 0 ms, pause at 10 000, resume at 25 000 and stop at 40 000 give total_pause 15
		// 000 and (40 000 - 15 000) / 1000 = 25 seconds.
		int play_second = (int)((end_time - start_time - total_pause) / 1000);
		  Log.e("Timer", "计时结束===========>>"+play_second );
		//统计结束 去上报日志
		if (mCourse!=null) {
			log(mCourse,story_id, play_second);
		}else {
			log(story_id,collID,play_second);
		}
		reset();
	}

	public void pause() {
		Log.e("Timer", "暂停计时===========>>"  );
		// A second pause before resume keeps the first pause_time, so the whole paused span is
		// subtracted.
		if (!this.ispause) {
			pause_time = System.currentTimeMillis();
		}
		this.ispause = true;
	}

	public void resume() {
		Log.e("Timer", "重新开始计时===========>>" );
		this.ispause = false;
		resumeTime = System.currentTimeMillis();
		Log.e("Timer", "当次暂停时间=======>>>>>====>>" + (resumeTime - pause_time)/1000);
		// Each resume adds the span since the last recorded pause_time; clearing ispause lets the
		// next pause record a fresh one.
		total_pause = total_pause + (resumeTime - pause_time);
		 Log.e("Timer", "总共暂停时间=======>>>>>====>>" +total_pause/1000);
	}

	public void reset() {
		start_time = 0;
		end_time = 0;
		pause_time = 0;
		resumeTime = 0;
		total_pause = 0;
		this.ispause = false;
		this.isStart = false;
	}



	
	//上送播放时长的log
	private void log(long story_id,long collID,int play_second) {
		// Ids of zero or below send nothing.
		if (story_id > 0) {
			V3FMHelper.getInstance().logAddStoryPlayer(story_id, collID, play_second,null,this);
		}
	}
	//上送播放时长的log
	private void log(final Course course,final long story_id,final int play_second) {
		Log.e("Timer", "course===" + course);
		Log.e("Timer", "story_id===" + story_id);
		
		//试听课程不做学习上报
		if (course!=null&&!course.isAudition()&&story_id > 0) {
			V3FMHelper.getInstance().setCoursePlayLog(course.getId(), story_id, play_second, new V3FMHelper.IBaseListener<Object>() {

				@Override
				public void onSuccess(BaseResult<Object> result) {

				}

				@Override
				public void onFailure(int errorcode) {
					faliedCount ++;
					// The first send plus two retries: failures one and two trigger a resend, and
					// the third failure makes the count 3 and stops.
					if (faliedCount < 3) {
						log(course, story_id, play_second);
					}
				}
			}, this);
		}

	}
}
