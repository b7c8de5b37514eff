/*
 * Contract for a player of story lists and course lists, generic in the item type T given to
 * setPlayList. It exposes playback status, mode, list position, volume, a timed stop, saving and
 * restoring the last list, and listener registration. Its PLAYSTATUS is a separate enum from
 * BookPlayManager's PLAYSTATUS, so their values cannot be compared with each other.
 */
package com.ralneza.jojo.play.helper;

import com.ralneza.jojo.resource.model.Coll;
import com.ralneza.jojo.resource.model.Course;
import com.ralneza.jojo.resource.model.Story;

import java.util.List;

public interface IPlayLocalManager<T> {
	
	public static enum PLAYSTATUS {PLAYING, PAUSE, IDEL};
	/**
	 * PLAYMODE and PLAY_COURSE_MODE have the same constants but are distinct types, set through
	 * setPlayMode and setPlayCourseMode respectively.
	 */
	public static enum PLAYMODE { LOOP_LIST ,LIST, LOOG_SINGLE, SHUFFLE };
    //课程播放模式
	public static enum PLAY_COURSE_MODE{ LOOP_LIST ,LIST, LOOG_SINGLE, SHUFFLE};
	public static enum PLAYTYPE{ STORYLIST ,COURSE};
	PLAYSTATUS getPlayStatus();
	
    int getCurrentIndex();
	
	List<Story> getPlayList();
	
	PLAYMODE getPlayMode();
	
	PLAYTYPE getPlayType();
	
	Course getCurrentCourse();
	
	Coll getStoryListColl();
	
	/**
	 * The timer and last-list callback types are nested in PlayLocalManagerImp, so this interface
	 * depends on that class.
	 */
	PlayLocalManagerImp.IFixedTimeListener getFixListener();
	
	void setFixListener(PlayLocalManagerImp.IFixedTimeListener fixListener);
	
	void setPlayList(List<T> playList, Coll collection);
	
	/**
	 * The overload without an index leaves the starting position to the implementation.
	 */
	void setPlayList(List<T> playList, Coll collection, int index);
	
	void jumpTo(int playlistIndex, int position);
	
	Story getCurrentPlayStory();
	
	Story getStoryAtIndex(int index);
	
	int getMaxVolum();
	
	int getCurVolum();
	
	void pause();
	
	void resume();
	
	void play();
	
	void delete(int index);
	
	void playPrevious();
	
	void playNext();
	
	void playPreCourse();
	
	void playNextCourse();
	
	void seekTo(int position);
	
	void setPlayCourseMode(PLAY_COURSE_MODE mode);
	
	void setVolum(int volume);
	
	void release();
	
	void stop();
	
	void savePlayList();
	
	void PlayLastPlayList();
	
	void clearLastPlayList();
	
	void setFixedTime(int minu);
	
	void setPlayMode(PLAYMODE playmode);
	
	void PlayCourseList(List<Course> courses, int index, boolean force);
	
	void getLastPlayList(PlayLocalManagerImp.IGetLastPlayListSucessListener listener);
	
	void jumpToCourse(int index);
	
	void addPlayLocalListener(IPlayLocalListener playListener);
	
	void removePlayLocalListener(IPlayLocalListener playListener);
	
	List<IPlayLocalListener> getPlayLocalListener();
	
	PLAY_COURSE_MODE getPlayCourseMode();
	
	List<Course> getPlayCourseList();
	
	boolean isPlaying();
	
	void init();
	
}
