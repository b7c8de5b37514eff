/*
 * Adapts the Ximalaya SDK player (XmPlayerManager) to the app's IPlayLocalManager interface. It
 * turns SDK tracks into Story objects and passes SDK status callbacks on to the registered
 * IPlayLocalListener instances. Callers get the shared instance through getInstance, which also
 * refreshes the static SDK manager reference that every playback method uses. A sleep timer counts
 * down seconds on a Handler and stops playback when it reaches zero. savePlayList stores the album
 * id, index and track count in JojoConfig; getLastPlayList and PlayLastPlayList use them to
 * refetch page one of that album in ascending order.
 */
package com.ralneza.jojo.play.helper;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.JojoConfig;
import com.ralneza.jojo.app.util.Log;
import com.ralneza.jojo.resource.model.Coll;
import com.ralneza.jojo.resource.model.Course;
import com.ralneza.jojo.resource.model.Story;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl.PlayMode;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XMLYPlayer implements IPlayLocalManager<Track>, IXmPlayerStatusListener {
	/**
	 * Created on the first getInstance call and then reused.
	 */
	private static XMLYPlayer			intance;

	private PlayLocalManagerImp.IFixedTimeListener fixListener;

	/**
	 * Receives every SDK event this class forwards. Null is never added, but nothing stops the
	 * same listener being added twice, and it would then be called twice.
	 */
	private List<IPlayLocalListener>		mPlayListenerList		= new ArrayList<IPlayLocalListener>();
	/**
	 * Static, and reassigned from the application context on every getInstance call.
	 */
	private static XmPlayerManager			xmlymanager;								// 实例
	/**
	 * Attached to each converted Story. It is null for lists started by PlayLastPlayList.
	 */
	private Coll							mColl;

	/**
	 * Remaining sleep-timer seconds, counted down once per runFixedTime run.
	 */
	private int								fixTime					= 0;
	private Handler							mHandler				= new Handler();
	/**
	 * Tracks from the last album fetch, cached so PlayLastPlayList can restart them without
	 * another request.
	 */
	private List<Track>						tracklist;

	/**
	 * Decrements first, then reposts itself one second later before testing the count. Example:
	 * setFixedTime(1) gives 60, and the sixtieth run stops playback.
	 */
	private Runnable						runFixedTime			= new Runnable() {
																		@Override
																		public void run() {
																			fixTime--;
																			mHandler.postDelayed(runFixedTime, 1000);
																			// The repost above has already been queued, so
																			// removing it here is what ends the countdown.
																			if (fixTime <= 0) {
																				stop();
																				if (runFixedTime != null) {
																					mHandler.removeCallbacks(runFixedTime);
																				}
																				if (fixListener != null) {
																					fixListener.onStopFixTime();
																				}
																			} else {
																				if (fixListener != null) {
																					fixListener.onFixing(fixTime);
																				}
																			}
																		}
																	};

	public static XMLYPlayer getInstance() {
		if (intance == null) {
			intance = new XMLYPlayer();
		}
		xmlymanager = XmPlayerManager.getInstance(JojoApplication.currentApplication);
		return intance;
	}

	@Override
	public PLAYTYPE getPlayType() {
		return PLAYTYPE.STORYLIST;
	}

	@Override
	public void PlayCourseList(List<Course> list, int playIndex, boolean isAudition) {

	}

	@Override
	public Course getCurrentCourse() {
		return null;
	}

	@Override
	public void setPlayList(List<Track> list, Coll coll, int playIndex) {
		mColl = coll;
		// Removing before adding keeps repeated setPlayList calls from stacking this object as an
		// SDK listener.
		xmlymanager.removePlayerStatusListener(this);
		xmlymanager.addPlayerStatusListener(this);
		xmlymanager.playList(list, playIndex);
	}

	@Override
	public void setPlayList(List<Track> list, Coll coll) {
		setPlayList(list, coll, 0);
	}

	@Override
	public List<Story> getPlayList() {
		List<Story> list_story = null;
		// Null when the SDK holds no list. Null tracks are skipped, so positions in the result can
		// drift from SDK indices.
		if (xmlymanager.getPlayList() == null) {
			list_story = null;
		} else {
			list_story = new ArrayList<Story>();
			for (Track track : xmlymanager.getPlayList()) {
				if (track != null)
					list_story.add(Story.getFromXimalaya(track, mColl));
			}
		}
		return list_story;
	}

	@Override
	public Coll getStoryListColl() {
		return mColl;
	}

	@Override
	public Story getCurrentPlayStory() {
		Story story = null;
		try {
			if (xmlymanager.getPlayList() != null) {
				// Any failure, such as an index outside the list, is printed and gives null.
				story = Story.getFromXimalaya(xmlymanager.getPlayList().get(xmlymanager.getCurrentIndex()), mColl);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return story;
	}

	@Override
	public int getCurrentIndex() {
		return xmlymanager.getCurrentIndex();
	}

	@Override
	public Story getStoryAtIndex(int index) {
		Story story = null;
		try {
			// Same handling as getCurrentPlayStory: a bad index or a missing list gives null.
			story = Story.getFromXimalaya(xmlymanager.getPlayList().get(index), mColl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return story;
	}

	@Override
	public void setPlayMode(PLAYMODE playMode) {
		try {
			// LIST and LOOP_LIST both set list-loop. getPlayMode reads list-loop back as LIST, so
			// setting LOOP_LIST and then reading the mode returns LIST.
			switch (playMode) {
			case LOOP_LIST:
				xmlymanager.setPlayMode(PlayMode.PLAY_MODEL_LIST_LOOP);
				break;
			case LIST:
				xmlymanager.setPlayMode(PlayMode.PLAY_MODEL_LIST_LOOP);
				break;
			case LOOG_SINGLE:
				xmlymanager.setPlayMode(PlayMode.PLAY_MODEL_SINGLE_LOOP);
				break;
			case SHUFFLE:
				xmlymanager.setPlayMode(PlayMode.PLAY_MODEL_RANDOM);
				break;
			default:
				xmlymanager.setPlayMode(PlayMode.PLAY_MODEL_LIST_LOOP);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public PLAYMODE getPlayMode() {
		// LOOP_LIST is returned only when the SDK mode matches no case or the call throws.
		PLAYMODE playmode = PLAYMODE.LOOP_LIST;
		try {
			PlayMode mode = xmlymanager.getPlayMode();
			switch (mode) {
			case PLAY_MODEL_LIST:
				playmode = PLAYMODE.LIST;
				break;
			case PLAY_MODEL_LIST_LOOP:
				playmode = PLAYMODE.LIST;
				break;
			case PLAY_MODEL_RANDOM:
				playmode = PLAYMODE.SHUFFLE;
				break;
			case PLAY_MODEL_SINGLE:
				playmode = PLAYMODE.LOOG_SINGLE;
				break;
			case PLAY_MODEL_SINGLE_LOOP:
				playmode = PLAYMODE.LOOG_SINGLE;
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return playmode;
	}

	@Override
	public PLAYSTATUS getPlayStatus() {
		PLAYSTATUS playstatus = PLAYSTATUS.IDEL;
		try {
			int status = xmlymanager.getPlayerStatus();
			playstatus = PLAYSTATUS.IDEL;
			// isPlaying takes precedence over the numeric status. Any status not listed below,
			// like 3, is reported as PLAYING.
			if (xmlymanager.isPlaying()) {
				playstatus = PLAYSTATUS.PLAYING;
			} else {
				switch (status) {
				case 7:
				case 0:
				case 8:
				case 4:
					playstatus = PLAYSTATUS.IDEL;
					break;
				case 5:
					playstatus = PLAYSTATUS.PAUSE;
					break;
				case 3:
					playstatus = PLAYSTATUS.PLAYING;
					break;
				default:
					playstatus = PLAYSTATUS.PLAYING;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return playstatus;
	}

	@Override
	public boolean isPlaying() {
		boolean isplaying = false;
		try {
			isplaying = xmlymanager.isPlaying();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isplaying;
	}

	@Override
	public void play() {
		try {
			xmlymanager.play();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void jumpTo(int playIndex, int SeekToPosition) {
		try {
			xmlymanager.play(playIndex);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void delete(int deleteIndex) {
		
	}

	@Override
	public void pause() {
		try {
			xmlymanager.pause();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void resume() {
		try {
			// Resume calls the same no-argument play() as play().
			xmlymanager.play();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void stop() {
		try {
			xmlymanager.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void playNext() {
		try {
			xmlymanager.playNext();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void playPrevious() {
		try {
			xmlymanager.playPre();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void seekTo(int toPosition) {
		try {
			// toPosition is a percentage. Float division turns 50 into 0.5 and 33 into 0.33 of the
			// track length.
			xmlymanager.seekToByPercent(toPosition / 100f);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setVolum(int volum) {
		try {
			AudioManager audiomanager = (AudioManager) JojoApplication.currentApplication.getSystemService(Context.AUDIO_SERVICE);
			// volum is a stream index from 0 to getMaxVolum(). FLAG_PLAY_SOUND makes the system
			// play its volume-change sound.
			audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC, volum, AudioManager.FLAG_PLAY_SOUND);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCurVolum() {
		AudioManager audiomanager = (AudioManager) JojoApplication.currentApplication.getSystemService(Context.AUDIO_SERVICE);
		return audiomanager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	@Override
	public int getMaxVolum() {
		AudioManager audiomanager = (AudioManager) JojoApplication.currentApplication.getSystemService(Context.AUDIO_SERVICE);
		return audiomanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	@Override
	public void init() {

	}

	@Override
	public void release() {

	}

	@Override
	public void setFixedTime(int minute) {
		// Minutes become seconds, so 2 gives 120. Any pending countdown is removed first, so a new
		// call restarts the timer. A value of zero or less only cancels it and notifies
		// onStopFixTime.
		fixTime = minute * 60;
		if (runFixedTime != null) {
			mHandler.removeCallbacks(runFixedTime);
		}
		if (fixTime <= 0) {
			if (fixListener != null) {
				fixListener.onStopFixTime();
			}
		} else {
			mHandler.postDelayed(runFixedTime, 1000);
		}
	}

	@Override
	public void addPlayLocalListener(IPlayLocalListener listener) {
		if (listener != null) {
			mPlayListenerList.add(listener);
		}
	}

	@Override
	public void removePlayLocalListener(IPlayLocalListener listener) {
		if (listener != null) {
			mPlayListenerList.remove(listener);
		}
	}

	@Override
	public void setFixListener(PlayLocalManagerImp.IFixedTimeListener fixListener) {
		this.fixListener = fixListener;
	}

	@Override
	public PlayLocalManagerImp.IFixedTimeListener getFixListener() {
		return fixListener;
	}

	@Override
	public void onBufferProgress(int position) {

	}

	@Override
	public void onBufferingStart() {

	}

	@Override
	public void onBufferingStop() {

	}

	@Override
	public boolean onError(XmPlayerException exception) {
		// Forwards the SDK error to each listener, then returns true to the SDK.
		for (IPlayLocalListener listener : mPlayListenerList) {
			listener.onError(exception);
		}
		return true;
	}

	@Override
	public void onPlayPause() {
		for (IPlayLocalListener listener : mPlayListenerList) {
			listener.onPlayPause();
		}
	}

	@Override
	public void onPlayProgress(int currPos, int duration) {
		for (IPlayLocalListener listener : mPlayListenerList) {
			listener.onPlayProgress(currPos, duration);
		}
	}

	@Override
	public void onPlayStart() {
		for (IPlayLocalListener listener : mPlayListenerList) {
			listener.onPlayStart();
		}
	}

	@Override
	public void onPlayStop() {
		for (IPlayLocalListener listener : mPlayListenerList) {
			listener.onPlayStop();
		}
	}

	@Override
	public void onSoundPlayComplete() {
		for (IPlayLocalListener listener : mPlayListenerList) {
			// The SDK's per-track completion is reported as story completion.
			listener.onStoryPlayComplete();
		}
	}

	@Override
	public void onSoundPrepared() {
		for (IPlayLocalListener listener : mPlayListenerList) {
			listener.onStoryPrepared();
		}
	}

	@Override
	public void onSoundSwitch(PlayableModel lastModel, PlayableModel currentModel) {
		
	}

	@Override
	public List<IPlayLocalListener> getPlayLocalListener() {
		// Returns the live list, so changes made through it affect who receives events.
		return mPlayListenerList;
	}

	@Override
	public void savePlayList() {
		// Nothing is saved for an empty or missing list. The type is written as 1, which
		// clearLastPlayList resets to -1. The album, index and count are written only when mColl
		// is set, so lists restored with a null Coll update just the type.
		if (getPlayList() == null || getPlayList().size() <= 0) {
		} else {
			JojoConfig.getInstance().setLastPlayListType(1);
			if (mColl != null) {
				JojoConfig.getInstance().setLastPlayListXMAlbumID(mColl.getId());
				JojoConfig.getInstance().setLastPlayListXMIndex(xmlymanager.getCurrentIndex());
				JojoConfig.getInstance().setLastPlayListXMCount(xmlymanager.getPlayListSize());
			}
		}
	}

	@Override
	public void getLastPlayList(final PlayLocalManagerImp.IGetLastPlayListSucessListener listener) {
		// -1 and a count of 0 are the values clearLastPlayList writes, so a cleared save returns
		// at once without calling the listener.
		long album_id = JojoConfig.getInstance().getLastPlayListXMAlbumID();
		if (album_id == -1) {
			return;
		}
		int count = JojoConfig.getInstance().getLastPlayListXMCount();
		if (count == 0) {
			return;
		}
		// Page size equals the saved count and only page 1 is requested, so one response is meant
		// to hold the whole saved list.
		CommonRequest.getInstanse().setDefaultPagesize(count);
		Map<String, String> map = new HashMap<String, String>();
		map.put("album_id", "" + album_id);
		map.put("sort", "asc");
		map.put("page", "1");
		CommonRequest.getTracks(map, new IDataCallBack<TrackList>() {

			@Override
			public void onSuccess(TrackList tracklist) {
				try {
					XMLYPlayer.this.tracklist = tracklist.getTracks();
					List<Story> lstory = new ArrayList<Story>();
					// The listener receives only the Story at the saved index. If that track is
					// null or past the fetched size, the listener is never called.
					int index = JojoConfig.getInstance().getLastPlayListXMIndex();
					for (int i = 0; i < XMLYPlayer.this.tracklist.size(); i++) {
						if (XMLYPlayer.this.tracklist.get(i) != null) {
							Story s = Story.getFromXimalaya(XMLYPlayer.this.tracklist.get(i), null);
							lstory.add(s);
							if (i == index) {
								if (listener != null)
									listener.onSuccess(s);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(int code, String message) {
				// Fetch failures are only logged; the listener gets no callback.
				Log.e("XMLY", message);
			}
		});

	}

	@Override
	public void PlayLastPlayList() {
		long album_id = JojoConfig.getInstance().getLastPlayListXMAlbumID();
		if (album_id == -1) {
			return;
		}
		int count = JojoConfig.getInstance().getLastPlayListXMCount();
		if (count == 0) {
			return;
		}

		// The saved index is read before the request because the callback needs it as a final
		// local.
		final int index = JojoConfig.getInstance().getLastPlayListXMIndex();
		// Tracks cached by an earlier fetch are replayed directly. Otherwise the album is
		// requested the same way as in getLastPlayList. Either way the list starts with a null
		// Coll.
		if (tracklist != null && tracklist.size() > 0) {
			setPlayList(tracklist, null, index);
		} else {

			CommonRequest.getInstanse().setDefaultPagesize(count);
			Map<String, String> map = new HashMap<String, String>();
			map.put("album_id", "" + album_id);
			map.put("sort", "asc");
			map.put("page", "1");
			CommonRequest.getTracks(map, new IDataCallBack<TrackList>() {

				@Override
				public void onSuccess(TrackList tracklist) {
					try {
						XMLYPlayer.this.tracklist = tracklist.getTracks();
						setPlayList(XMLYPlayer.this.tracklist, null, index);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(int code, String message) {
					// On failure nothing plays and the error is only logged.
					Log.e("XMLY", message);
				}
			});
		}

	}

	@Override
	public void clearLastPlayList() {
		// Writes exactly the values that the early returns in getLastPlayList and PlayLastPlayList
		// check for.
		JojoConfig.getInstance().setLastPlayListType(-1);
		JojoConfig.getInstance().setLastPlayListXMAlbumID(-1L);
		JojoConfig.getInstance().setLastPlayListXMIndex(0);
		JojoConfig.getInstance().setLastPlayListXMCount(0);
	}

	@Override
	public void playPreCourse() {
		// not used
	}

	@Override
	public void playNextCourse() {
		// not used
	}

	@Override
	public List<Course> getPlayCourseList() {
		// not used
		return null;
	}

	@Override
	public PLAY_COURSE_MODE getPlayCourseMode() {
		// not used
		return null;
	}

	@Override
	public void setPlayCourseMode(PLAY_COURSE_MODE mode) {
		// not used
	}

	@Override
	public void jumpToCourse(int playIndex) {
		// not used
	}
}
