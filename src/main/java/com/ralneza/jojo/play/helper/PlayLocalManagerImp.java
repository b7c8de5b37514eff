/*
 * Keeps one shared MediaPlayer and plays either a caller's story list or a play list built from
 * one course of a course list, fanning every state change out to the registered IPlayLocalListener
 * objects. play() resets the player, picks a cached file or the audio URL, logs history and
 * prepares asynchronously; the prepared callback then takes audio focus, starts playback and
 * begins once-a-second progress polling on mHandler. On completion, handlePlayCompletion chooses
 * the next index from PlayMode, or from the course rules in course mode, and calls play() again. A
 * second Handler runnable counts a sleep timer down in seconds, and savePlayList, getLastPlayList
 * and PlayLastPlayList store and restore the story list through the greenDAO story table.
 */
package com.ralneza.jojo.play.helper;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.JojoConfig;
import com.ralneza.jojo.app.util.Log;
import com.ralneza.jojo.app.util.NetWorkTypeUtil;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.clouds.resource.bean.DB_Story;
import com.ralneza.jojo.clouds.resource.dao.DB_StoryDao;
import com.ralneza.jojo.resource.helper.StoryListManager;
import com.ralneza.jojo.resource.model.Coll;
import com.ralneza.jojo.resource.model.Course;
import com.ralneza.jojo.resource.model.SimpleStory;
import com.ralneza.jojo.resource.model.Story;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * All playback state lives in the one instance that getInstance returns, so every caller shares
 * the same list, index, mode and player.
 */
public class PlayLocalManagerImp extends Binder implements IPlayLocalManager<Story> {

    /**
     * Sleep-timer callback. onFixing gets the remaining seconds on each one-second tick while the
     * count is above zero. onStopFixTime fires when the count reaches zero, or at once when
     * setFixedTime is given a non-positive value.
     */
    public interface IFixedTimeListener {
        void onFixing(int remainingSeconds);

        void onStopFixTime();
    }

    /**
     * Called synchronously by getLastPlayList with the restored story whose row was flagged as
     * playing.
     */
    public interface IGetLastPlayListSucessListener {
        void onSuccess(Story story);
    }

    /**
     * Created with the looper of the thread that first calls getInstance. Both the progress poller
     * and the sleep timer post to it, so their callbacks run on that thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Created lazily by the first getInstance call and never replaced afterward.
     */
    private static PlayLocalManagerImp intance;

    private Story mCurrentStory;
    private Coll mColl;
    /**
     * Index into mPlayList of mCurrentStory. Every navigation method moves this index first and
     * then reads the story at that position.
     */
    private int mCurrentIndex;
    /**
     * Course that owns the current play list. PlayCourse sets it, and setPlayList and release
     * clear it. It is also handed to each new StoryPlayDurationHelper.
     */
    private Course mCurrentCourse;
    private List<Course> mCurrentCourseList;
    /**
     * Position in mCurrentCourseList. It wraps at both ends in course navigation, and a value out
     * of range makes PlayCourse leave course mode.
     */
    private int courseListIndex;
    /**
     * When true, PlayCourse only builds a play list for courses whose isAudition() is true.
     */
    private boolean isAuditionCourse;

    /**
     * Controls completion handling: COURSE advances through the course and then to the next
     * course, while STORYLIST follows PlayMode.
     */
    private IPlayLocalManager.PLAYTYPE playType = IPlayLocalManager.PLAYTYPE.STORYLIST;
    /**
     * One-shot start offset in milliseconds, set by jumpTo. onPrepared applies it and sets it back
     * to 0, and 0 means play from the start.
     */
    private int seekToPosition = 0;

    /**
     * In story mode this is the caller's own list object, since setPlayList assigns it without
     * copying, so release and delete change the caller's list. In course mode PlayCourse builds a
     * fresh list.
     */
    private List<Story> mPlayList;

    /**
     * Listeners are called in the order they were added. They must not add or remove listeners
     * from inside a callback, because the for-each iteration over this ArrayList would then throw
     * ConcurrentModificationException.
     */
    private List<IPlayLocalListener> mPlayListenerList = new ArrayList<>();

    /**
     * Field initializers run before this body, so mMediaPlayer, mListener and the runnables
     * already exist when the listeners are attached here.
     */
    private PlayLocalManagerImp() {
        this.mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // 获取audio服务
        audioMgr = (AudioManager) JojoApplication.currentApplication.getSystemService(Context.AUDIO_SERVICE);
        // 设置对audio的监听
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // onStoryPrepared is sent before focus is requested, so listeners receive it even
                // when focus is then denied.
                for (IPlayLocalListener listener : mPlayListenerList) {
                    listener.onStoryPrepared();
                }
                // If focus is not granted, the player stays prepared but not started and no
                // progress polling begins, yet PlayStatus is still the PLAYING value that play()
                // set.
                int audioFocus = audioMgr.requestAudioFocus(mListener, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN);
                if (audioFocus == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {

                    mMediaPlayer.start();
                    Log.e("Play1", "play seek to : " + seekToPosition);
                    // The jumpTo offset can only be applied after prepare, so it is applied here
                    // once playback has started.
                    if (seekToPosition != 0) {
                        mMediaPlayer.seekTo(seekToPosition);
                        seekToPosition = 0;
                    }
                    startGetProgress();

                    // 添加统计时长监测
                    if (playDurtionHelper != null) {
                        playDurtionHelper.start();
                    }
                }
            }
        });

        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Reached when a story ends, and also after an error that onError reports as
                // unhandled.
                handlePlayCompletion();

            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e("PlayTest", "播放出错：" + what);
                // 重置计时器
                if (playDurtionHelper != null) {
                    playDurtionHelper.reset();
                }
                // Android calls the completion listener when onError returns false. With a network
                // present the failed story therefore moves on to the next one through
                // handlePlayCompletion, while without a network returning true stops that chain.
                return !NetWorkTypeUtil.isNetWorkAvailable();//无网络时返回true, 视为已处理
            }
        });
    }

    /**
     * 获取play管理单例
     *
     * @return PlayLocalManagerImp
     */
    public static PlayLocalManagerImp getInstance() {
        // Not synchronized; callers are expected to use it from a single thread.
        if (intance == null) {
            intance = new PlayLocalManagerImp();
        }
        return intance;
    }

    @Override
    public void init() {
        // BIND_AUTO_CREATE creates PlayService if needed. The connection callbacks are empty, so
        // the returned binder is not used here.
        Intent bindIntent = new Intent(JojoApplication.currentApplication, PlayService.class);
        JojoApplication.currentApplication.bindService(bindIntent, connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void release() {
        // Must follow a successful init, since unbindService throws IllegalArgumentException for a
        // connection that is not bound. Playback stops and focus is released before the lists are
        // cleared.
        stop();
        audioMgr.abandonAudioFocus(mListener);

        mCurrentCourse = null;
        playType = IPlayLocalManager.PLAYTYPE.STORYLIST;
        // Clearing also empties whatever list the caller passed to setPlayList, because that same
        // object is stored here.
        if (mPlayList != null) {
            mPlayList.clear();
        }
        if (lastPlayList != null) {
            lastPlayList.clear();
        }
        mColl = null;
        mCurrentStory = null;
        mCurrentIndex = 0;
        JojoApplication.currentApplication.unbindService(connection);
    }

    @Override
    public void setPlayList(List<Story> list, Coll coll, int startIndex) {
        // Entering story mode clears mCurrentCourse but leaves mCurrentCourseList and
        // courseListIndex as they were.
        playType = IPlayLocalManager.PLAYTYPE.STORYLIST;
        mPlayList = list;
        mColl = coll;
        mCurrentIndex = startIndex;
        mCurrentCourse = null;
        if (mPlayList != null) {
            try {
                // The fields are assigned before this lookup. For a 3-story list and startIndex 3,
                // listeners get "Index out of bound" while mPlayList, mColl and mCurrentIndex
                // already hold the new values and mCurrentStory keeps the old story.
                mCurrentStory = mPlayList.get(startIndex);
                play();
            } catch (IndexOutOfBoundsException e) {
                for (IPlayLocalListener listener : mPlayListenerList) {
                    listener.onError(new Exception("Index out of bound"));
                }
            }
        } else {
            for (IPlayLocalListener listener : mPlayListenerList) {
                listener.onError(new Exception("No play list"));
            }
        }

    }

    @Override
    public void setPlayList(List<Story> list, Coll coll) {
        setPlayList(list, coll, 0);
    }

    @Override
    public List<Story> getPlayList() {
        return mPlayList;
    }

    @Override
    public Coll getStoryListColl() {
        return mColl;
    }

    @Override
    public Story getCurrentPlayStory() {
        return mCurrentStory;
    }

    @Override
    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    @Override
    public Story getStoryAtIndex(int index) {
        // Returns null both when no list is set and when the index is out of range; no listener is
        // told.
        Story currentStroy = null;
        if (mPlayList != null) {
            try {
                currentStroy = mPlayList.get(index);
            } catch (IndexOutOfBoundsException e) {
            }
        }
        return currentStroy;
    }

    @Override
    public void setPlayMode(IPlayLocalManager.PLAYMODE mode) {
        // Read only in story mode; course-mode completion ignores it.
        PlayMode = mode;

    }

    @Override
    public IPlayLocalManager.PLAYMODE getPlayMode() {
        return PlayMode;
    }

    /**
     * Replaced by a new helper on each successful play() setup. onPrepared starts it, pause and
     * resume pass through to it, reset stops it, and every error path resets it.
     */
    StoryPlayDurationHelper playDurtionHelper;

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    public void play() {
        try {
            // If audio is still playing, reset() stops the player, the progress poll and the
            // duration helper. If it is paused, only the poll and the helper need stopping.
            if (mMediaPlayer.isPlaying()) {
                Log.e("PlayTest", "开始播放reset");
                reset();
            } else if (PlayStatus == IPlayLocalManager.PLAYSTATUS.PAUSE) {
                stopGetProgress();
                if (playDurtionHelper != null) {
                    playDurtionHelper.stop();
                }
            }
            // Brings the player back to Idle, the only state in which setDataSource is allowed.
            mMediaPlayer.reset();
            // The player has already been reset, so any earlier audio stops. PlayStatus is left
            // unchanged here.
            if(mCurrentStory == null || mCurrentStory.getAudioFileSingle() == null || Utils.isEmpty(mCurrentStory.getAudioFileSingle().getUrl())){
                for (IPlayLocalListener listener : mPlayListenerList) {
                    listener.onError(new Exception("No story resource found"));
                }
                return;
            }


            // Stays 0 when no collection is set, for example in course mode or for a list restored
            // by PlayLastPlayList.
            long collID = 0;
            if (mColl!=null){
                collID = mColl.getId();
            }

            playDurtionHelper = new StoryPlayDurationHelper(mCurrentCourse, mCurrentStory.getId(), collID);

            // A non-empty returned path means a cached local file is played instead of streaming.
            String playPath = mCurrentStory.isStoryCacheExist();
            if (!Utils.isEmpty(playPath)) {
                //播放本地
                Log.i("Play","播放本地故事");
                mMediaPlayer.setDataSource(playPath);
            } else {
                //检查网络状况
                if (!NetWorkTypeUtil.isCanAcceptNetWork()) {
                    return;
                }
                // 本地没有缓存，先播放做缓存 (如果空间足够)
                if(Utils.isEnoughStorageSize()) {
                    mCurrentStory.startDown(null);
                }
                Log.i("Play","播放网络故事");
                // 播放网络
                mMediaPlayer.setDataSource(mCurrentStory.getAudioFileSingle().getUrl());
            }

            // Set before preparation finishes, so listeners get onPlayStart before
            // onStoryPrepared.
            PlayStatus = IPlayLocalManager.PLAYSTATUS.PLAYING;
            for (IPlayLocalListener listener : mPlayListenerList) {
                listener.onPlayStart();
            }

            // 增加播放记录（只对网络故事）
            if (!Utils.isEmpty(mCurrentStory.getTitle()) && mCurrentStory.getAudioFileSingle().getUrl().contains("http://static.storyapp.example")) {
                // 添加至'历史收听 '
                StoryListManager.getInstance().putHistoryStory(mCurrentStory);
                // 保存播放记录
                DB_Story dbStory = mCurrentStory.toDBStory();
                dbStory.setIsHistory(true);
                dbStory.setDate_history(new Date());
                JojoApplication.mStoryDao.insertOrReplace(dbStory);
            }

            // Returns at once; playback begins later in the prepared callback.
            mMediaPlayer.prepareAsync();

        } catch (IllegalArgumentException e) {
            Log.i("Play","===> 播放出错");
            if (playDurtionHelper != null) {
                playDurtionHelper.reset();
            }
            for (IPlayLocalListener listener : mPlayListenerList) {
                listener.onError(e);
            }
            e.printStackTrace();

        } catch (SecurityException | IllegalStateException e) {
            Log.i("Play","===> 播放出错");
            if (playDurtionHelper != null) {
                playDurtionHelper.reset();
            }
            for (IPlayLocalListener listener : mPlayListenerList) {
                listener.onError(e);
            }
            e.printStackTrace();
        } catch (IOException e) {
            Log.i("Play","===> 播放出错");
            if (playDurtionHelper != null) {
                playDurtionHelper.reset();
            }
            for (IPlayLocalListener listener : mPlayListenerList) {
                listener.onError(e);
            }
            e.printStackTrace();
        }
    }

    @Override
    public void pause() {
        try {
            // The status is set and listeners are notified even when nothing was playing.
            PlayStatus = IPlayLocalManager.PLAYSTATUS.PAUSE;
            if (playDurtionHelper != null) {
                playDurtionHelper.pause();
            }

            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();

            }
            for (IPlayLocalListener listener : mPlayListenerList) {
                listener.onPlayPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void resume() {
        try {
            // Listeners get onPlayStart whenever the player was not playing, but PlayStatus only
            // becomes PLAYING and the helper only resumes if focus is granted. If start is not
            // allowed in the player's current state, the exception is caught and printed.
            if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {

                int audioFocus = audioMgr.requestAudioFocus(mListener, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN);
                if (audioFocus == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {

                    mMediaPlayer.start();
                    PlayStatus = IPlayLocalManager.PLAYSTATUS.PLAYING;
                    if (playDurtionHelper != null) {
                        playDurtionHelper.resume();
                    }
                }

                for (IPlayLocalListener listener : mPlayListenerList) {
                    listener.onPlayStart();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves the player Stopped rather than Idle; play() calls MediaPlayer.reset afterward before
     * setting a new source. stopGetProgress also sends a final onPlayProgress(0, 0).
     */
    private void reset() {

        try {
            Log.i("Timer", "重置=====");
            stopGetProgress();
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // In finally so that the duration helper stops even when MediaPlayer.stop throws.
            if (playDurtionHelper != null) {
                playDurtionHelper.stop();
            }


        }

    }

    @Override
    public void stop() {
        try {
            // onPlayStop is in finally, so listeners hear it even if reset fails.
            PlayStatus = IPlayLocalManager.PLAYSTATUS.IDEL;
            Log.e("PlayTest", "停止播放");
            reset();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            for (IPlayLocalListener listener : mPlayListenerList) {
                listener.onPlayStop();
            }
        }

    }

    /**
     * One player instance is reused for every story; play() resets it before each new data source.
     */
    private MediaPlayer mMediaPlayer = new MediaPlayer();
    private AudioManager.OnAudioFocusChangeListener mListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            // Regaining focus does not resume playback by itself, and the duck case leaves the
            // volume unchanged.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    // 你已经得到了音频焦点。

                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    // 失去了音频焦点很长一段时间。你必须停止所有的音频播放。
                    audioMgr.abandonAudioFocus(mListener);
                    pause();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // 失去焦点一个很小的时间。你必须停止所有的音频播放，
                    // 这很快就会恢复。
                    pause();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    // 暂时失去焦点。这是允许保持播放，但媒体应该“ducked”。
                    break;

            }
        }
    };
    private AudioManager audioMgr;
    /**
     * Remaining sleep-timer seconds; setFixedTime sets it and runFixedTime decrements it.
     */
    private int fixTime = 0; //秒
    private IFixedTimeListener fixListener;
    /**
     * Each tick decrements the count and reposts itself before checking it. At zero it stops
     * playback, removes the callback it just posted so the chain ends, and tells fixListener. For
     * example, setFixedTime(1) gives 60, and the 60th tick, about a minute later, stops playback.
     */
    private Runnable runFixedTime = new Runnable() {
        @Override
        public void run() {
            fixTime--;
            mHandler.postDelayed(runFixedTime, 1000);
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



    @Override
    public void playNext() {
        // A manual "next" advances in every mode except SHUFFLE, including single loop. SHUFFLE
        // can pick the current index again. With an empty list the index becomes 0, get throws,
        // the exception is caught and nothing plays. In course mode this moves only within the
        // current course's list.
        if (mPlayList != null) {
            switch (PlayMode) {
                case LOOP_LIST:
                    // 列表循环
                    mCurrentIndex++;
                    break;
                case SHUFFLE:
                    // 随机播放
                    Random r = new Random();
                    mCurrentIndex = mPlayList.isEmpty() ? 0 : r.nextInt(mPlayList.size());
                    break;

                case LOOG_SINGLE:
                    // 单曲循环
                    mCurrentIndex++;
                    break;
                case LIST:
                    // 列表播放
                    mCurrentIndex++;
                    break;

                default:
                    mCurrentIndex++;
                    break;
            }

            try {
                // Wraps past the end: for 3 stories, index 2 becomes 3 and then 0.
                if (mCurrentIndex >= mPlayList.size()) {
                    mCurrentIndex = 0;
                }
                mCurrentStory = mPlayList.get(mCurrentIndex);
                play();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void playPrevious() {
        if (mPlayList != null) {
            switch (PlayMode) {
                case LOOP_LIST:
                    // 列表循环
                    mCurrentIndex--;
                    break;
                case SHUFFLE:
                    // 随机播放
                    Random r = new Random();
                    mCurrentIndex = mPlayList.isEmpty() ? 0 : r.nextInt(mPlayList.size());
                    break;

                case LOOG_SINGLE:
                    // 单曲循环
                    mCurrentIndex--;
                    break;
                case LIST:
                    // 列表播放
                    mCurrentIndex--;
                    break;

                default:
                    mCurrentIndex--;
                    break;
            }
            // Wraps before the start: index 0 becomes -1 and then size - 1. With an empty list the
            // index becomes -1, and the get below throws and is caught.
            if (mCurrentIndex < 0) {
                mCurrentIndex = mPlayList.size() - 1;
            }

            try {
                mCurrentStory = mPlayList.get(mCurrentIndex);
                play();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setVolum(int volum) {
        try {
            // The volume uses the stream's index scale from 0 to getMaxVolum(). FLAG_PLAY_SOUND
            // asks the system to play a feedback sound.
            audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, volum, AudioManager.FLAG_PLAY_SOUND);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCurVolum() {

        return audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public int getMaxVolum() {
        return audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void addPlayLocalListener(IPlayLocalListener listener) {
        // Null is ignored and duplicates are not checked, so a listener added twice receives every
        // event twice. remove drops only its first occurrence.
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

    /**
     * reset() runs first so the finished story's polling and duration tracking end before the next
     * play().
     */
    private void handlePlayCompletion() {

        Log.e("PlayTest", "播放完成");
        reset();

        if (mPlayList == null) {
            Log.i("Play","playlist is null");
            return;
        }

        // Course mode ignores PlayMode. Once the index passes the last entry, which is the ending
        // clip if there is one, it moves on to the next course.
        if (playType == IPlayLocalManager.PLAYTYPE.COURSE) {
            //课程播放
            mCurrentIndex++;

            try {
                if (mCurrentIndex < mPlayList.size()) {//正常
                    mCurrentStory = mPlayList.get(mCurrentIndex);
                    play();
                } else {//系列完成
                    playNextCourse();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // 普通播放
            switch (PlayMode) {
                case LOOP_LIST:
                    // 列表循环
                    mCurrentIndex++;
                    break;
                case SHUFFLE:
                    // 随机播放
                    Random r = new Random();
                    mCurrentIndex = mPlayList.isEmpty() ? 0 : r.nextInt(mPlayList.size());
                    break;

                // The index is kept, so play() restarts the same story.
                case LOOG_SINGLE:
                    // 单曲循环
                    break;
                case LIST:
                    // 列表播放
                    mCurrentIndex++;
                    break;

                default:
                    mCurrentIndex++;
                    break;
            }


            try {
                // Both LIST and LOOP_LIST wrap here, so a finished list starts again at 0. For 3
                // stories, index 2 becomes 3 and then 0.
                mCurrentIndex = mCurrentIndex >= mPlayList.size() ? 0 : mCurrentIndex;
                mCurrentStory = mPlayList.get(mCurrentIndex);
                play();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public void setFixedTime(int minute) {
        // Minutes become seconds, so 30 gives 1800. Any pending tick is removed first, so a new
        // call replaces the running timer.
        fixTime = minute * 60;
        if (runFixedTime != null) {
            mHandler.removeCallbacks(runFixedTime);
        }
        // A non-positive value only cancels the timer and reports the stop; playback itself is not
        // stopped.
        if (fixTime <= 0) {
            if (fixListener != null) {
                fixListener.onStopFixTime();
            }

        } else {
            mHandler.postDelayed(runFixedTime, 1000);
        }

    }



    /**
     * Sends position and duration in milliseconds. It reposts only after a successful pass, so an
     * exception from the player ends polling until startGetProgress is called again.
     */
    private Runnable runGetCurrentProgress = new Runnable() {
        @Override
        public void run() {
            try {
                for (IPlayLocalListener listener : mPlayListenerList) {
                    listener.onPlayProgress(mMediaPlayer.getCurrentPosition(), mMediaPlayer.getDuration());
                }
                mHandler.postDelayed(runGetCurrentProgress, 1000);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    private void startGetProgress() {

        mHandler.postDelayed(runGetCurrentProgress, 1000);

    }

    /**
     * The (0, 0) report lets listeners clear their progress display before the poll is removed.
     */
    private void stopGetProgress() {
        for (IPlayLocalListener listener : mPlayListenerList) {
            listener.onPlayProgress(0, 0);
        }
        mHandler.removeCallbacks(runGetCurrentProgress);
    }

    @Override
    public boolean isPlaying() {
        boolean isPlaying = false;
        try {
            // MediaPlayer.isPlaying can throw in some player states; that case is reported as
            // false.
            isPlaying = mMediaPlayer.isPlaying();

        } catch (Exception e) {
        }
        return isPlaying;
    }

    @Override
    public void seekTo(int process) {

        try {

            // process is a percentage of the duration in milliseconds; for example, 25 with a
            // 200000 ms story seeks to 50000 ms.
            mMediaPlayer.seekTo(mMediaPlayer.getDuration() * process / 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void jumpTo(int index, int SeekToPosition) {
        // mCurrentIndex is assigned before the lookup, so an invalid index leaves it changed while
        // mCurrentStory and seekToPosition keep their old values. The offset is in milliseconds
        // and is applied once the story is prepared.
        try {
            //在当前列表进行跳播
            mCurrentIndex = index;
            mCurrentStory = mPlayList.get(mCurrentIndex);
            seekToPosition = SeekToPosition;
            play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Defaults: story lists play in LIST mode, courses advance in LIST mode, and the status starts
     * idle.
     */
    private com.ralneza.jojo.play.helper.IPlayLocalManager.PLAYMODE PlayMode = com.ralneza.jojo.play.helper.IPlayLocalManager.PLAYMODE.LIST;
    private com.ralneza.jojo.play.helper.IPlayLocalManager.PLAY_COURSE_MODE playCourseMode = com.ralneza.jojo.play.helper.IPlayLocalManager.PLAY_COURSE_MODE.LIST;
    private IPlayLocalManager.PLAYSTATUS PlayStatus = IPlayLocalManager.PLAYSTATUS.IDEL;

    @Override
    public com.ralneza.jojo.play.helper.IPlayLocalManager.PLAYSTATUS getPlayStatus() {
        return PlayStatus;
    }

    @Override
    public void PlayCourseList(List<Course> courseList, int index, boolean isAudition) {
        try {
            if (courseList == null || courseList.size() == 0) {
                return;
            }
            playType = IPlayLocalManager.PLAYTYPE.COURSE;
            courseListIndex = index;

            mCurrentCourseList = courseList;
            isAuditionCourse = isAudition;
            PlayCourse();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * For a playable course, rebuilds mPlayList as an optional intro clip (id -100), the course's
     * stories, then an optional ending clip (id -101), and plays from index 0. For example, an
     * intro with 3 stories and no ending gives 4 entries, starting with the intro.
     */
    private void PlayCourse() {
        try {
            // Valid indexes run from 0 to size - 1, so 5 for a list of 5 leaves course mode and
            // tells listeners onPlayStop.
            if (courseListIndex < 0 || courseListIndex > mCurrentCourseList.size() - 1) {
                PlayStatus = IPlayLocalManager.PLAYSTATUS.IDEL;
                mCurrentCourse = null;
                mCurrentCourseList = null;
                courseListIndex = 0;
                playType = IPlayLocalManager.PLAYTYPE.STORYLIST;
                for (IPlayLocalListener listener : mPlayListenerList) {
                    listener.onPlayStop();
                }

                return;

            }
            mCurrentCourse = mCurrentCourseList.get(courseListIndex);
            // Equivalent to "not audition-only, or this course is an audition course".
            if (mCurrentCourse != null && (!isAuditionCourse || (isAuditionCourse && mCurrentCourse.isAudition()))) {
                // Exactly one course in the list ends up marked current.
                for (Course course : mCurrentCourseList) {
                    course.setCurrentFlag(Course.NO);
                }
                mCurrentCourse.setCurrentFlag(Course.YES);
                mPlayList = new ArrayList<Story>();

                List<SimpleStory> list_simpleList = mCurrentCourse.getStorySimples();
                String firstMp3 = mCurrentCourse.getFirstMp3();
                String endMp3 = mCurrentCourse.getEndMp3();

                //添加引导语
                if (!Utils.isEmpty(firstMp3) && firstMp3.contains(".mp3")) {
                    Story firststory = new Story();
                    firststory.setId(-100L);
                    firststory.setTitle("引导语");
                    List<Story.AudioFile> listAudioFile = new ArrayList<Story.AudioFile>();
                    Story.AudioFile file = new Story.AudioFile();
                    file.setUrl(firstMp3);
                    file.setDuration(mCurrentCourse.getFirstMp3Duration());
                    firststory.setAudioFileSingle(file);
                    listAudioFile.add(file);
                    firststory.setAudioFile(listAudioFile);

                    mPlayList.add(firststory);
                }

                for (SimpleStory simpleStory : list_simpleList) {
                    Story story = simpleStory.toStory();
                    mPlayList.add(story);
                }

                //添加结束语
                if (!Utils.isEmpty(endMp3) && endMp3.contains(".mp3")) {
                    Story endstory = new Story();
                    endstory.setId(-101L);
                    endstory.setTitle("结束语");
                    List<Story.AudioFile> listAudioFile = new ArrayList<Story.AudioFile>();
                    Story.AudioFile file = new Story.AudioFile();
                    file.setUrl(endMp3);
                    file.setDuration(mCurrentCourse.getEndMp3Duration());
                    endstory.setAudioFileSingle(file);
                    listAudioFile.add(file);
                    endstory.setAudioFile(listAudioFile);
                    mPlayList.add(endstory);
                }

                Log.i("Course", "playsize==>" + mPlayList.size());

                mCurrentIndex = 0;
                mCurrentStory = mPlayList.get(mCurrentIndex);
                play();
            } else {

                // hasPlayable makes sure some course passes the rule, so the recursion through
                // playNextCourse, which wraps to 0, reaches a playable course instead of cycling
                // forever.
                boolean hasPlayable = false;
                for (Course course : mCurrentCourseList) {
                    if (course != null && (!isAuditionCourse || course.isAudition())) {
                        hasPlayable = true;
                    }
                }
                // Only LIST and LOOP_LIST move the index in playNextCourse. In the other modes, or
                // when no course in the list can be played, a course skipped by the audition rule
                // is left alone and nothing plays.
                if ((playCourseMode == IPlayLocalManager.PLAY_COURSE_MODE.LIST
                        || playCourseMode == IPlayLocalManager.PLAY_COURSE_MODE.LOOP_LIST) && hasPlayable) {
                    playNextCourse();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IPlayLocalManager.PLAYTYPE getPlayType() {
        return playType;
    }

    @Override
    public Course getCurrentCourse() {
        return mCurrentCourse;
    }

    @Override
    public void delete(int position) {
        // Example: list [A,B,C] with B (index 1) current and position 1 deleted. playNext moves to
        // index 2 and plays C, the removal gives [A,C], and the index drops to 1, still C.
        // Deleting C at index 2 instead wraps playNext to A, and the index stays 0.
        if (position == mCurrentIndex) {
            // 当要删除的歌是当前播放的歌时要先播放下一曲
            playNext();
        }

        mPlayList.remove(position);
        // The index follows the playing story down when a story before it is removed.
        if (position <= mCurrentIndex && !mPlayList.isEmpty()) {
            mCurrentIndex--;
        }
    }

    @Override
    public IFixedTimeListener getFixListener() {
        return fixListener;
    }

    @Override
    public void setFixListener(IFixedTimeListener fixListener) {
        this.fixListener = fixListener;
    }

    @Override
    public List<IPlayLocalListener> getPlayLocalListener() {
        // Returns the live listener list, not a copy.
        return mPlayListenerList;
    }

    @Override
    public void savePlayList() {
        //0:表示普通故事列表
        JojoConfig.getInstance().setLastPlayListType(0);
        //先清理历史记录
        ContentValues values = new ContentValues();
        values.put(DB_StoryDao.Properties.IsLastPlay.columnName, false);
        values.putNull(DB_StoryDao.Properties.Date_lastplay.columnName);
        values.putNull(DB_StoryDao.Properties.IsPlaying.columnName);
        JojoApplication.mStoryDao.getSession().getDatabase().update(JojoApplication.mStoryDao.getTablename(), values, null, null);

        //保存播放列表（课程不保存）
        if (playType != IPlayLocalManager.PLAYTYPE.COURSE) {
            // Refers to this same singleton, so this reads mPlayList and mCurrentIndex.
            List<Story> playStoryList = PlayLocalManagerImp.getInstance().getPlayList();

            if (playStoryList != null && playStoryList.size() > 0) {
                for (int i = 0; i < playStoryList.size(); i++) {
                    Story story = playStoryList.get(i);
                    DB_Story db_syory = story.toDBStory();
                    db_syory.setIsLastPlay(true);
                    // getLastPlayList restores the order by sorting on this date, ascending, so
                    // each row is stamped one millisecond after the one before.
                    db_syory.setDate_lastplay(new Date(new Date().getTime() + i));

                    // Only the row at the current index is flagged as playing, and getLastPlayList
                    // uses that flag to restore the position.
                    if (PlayLocalManagerImp.getInstance().getCurrentIndex() == i) {

                        db_syory.setIsPlaying(true);

                    } else {
                        db_syory.setIsPlaying(false);
                    }
                    JojoApplication.mStoryDao.insertOrReplace(db_syory);
                }

            }
        }
    }

    private List<Story> lastPlayList;
    private int lastPlayIndex;

    @Override
    public void getLastPlayList(IGetLastPlayListSucessListener listener) {
        //读取历史
        QueryBuilder<DB_Story> qb_story = JojoApplication.mStoryDao.queryBuilder();
        qb_story.where(DB_StoryDao.Properties.IsLastPlay.eq(true)).orderAsc(DB_StoryDao.Properties.Date_lastplay);
        List<DB_Story> list_story_db = qb_story.list();
        if (list_story_db != null && list_story_db.size() > 0) {
            List<Story> listStory = new ArrayList<Story>();
            for (int i = 0; i < list_story_db.size(); i++) {
                DB_Story story_db = list_story_db.get(i);
                Story story = Story.getFromStoryDB(story_db);
                listStory.add(story);
                if (story_db.getIsPlaying() != null && story_db.getIsPlaying()) {
                    lastPlayIndex = i;

                    if (listener != null) {
                        listener.onSuccess(story);
                    }
                }
            }
            lastPlayList = listStory;
        }
    }

    @Override
    public void PlayLastPlayList() {
        if (lastPlayList != null && lastPlayList.size() > 0) {

            if (lastPlayList.size() > 0) {

                PlayLocalManagerImp.getInstance().setPlayList(lastPlayList, null, lastPlayIndex);
            }

        }
    }

    @Override
    public void clearLastPlayList() {
        // Setting -1 and clearing the same columns as savePlayList leave nothing for
        // getLastPlayList to find.
        JojoConfig.getInstance().setLastPlayListType(-1);
        //先清理历史记录
        ContentValues values = new ContentValues();
        values.put(DB_StoryDao.Properties.IsLastPlay.columnName, false);
        values.putNull(DB_StoryDao.Properties.Date_lastplay.columnName);
        values.putNull(DB_StoryDao.Properties.IsPlaying.columnName);
        JojoApplication.mStoryDao.getSession().getDatabase().update(JojoApplication.mStoryDao.getTablename(), values, null, null);

    }

    @Override
    public void playPreCourse() {
        if (playType == IPlayLocalManager.PLAYTYPE.COURSE) {

            // 单课循环时不切换课程
            if (playCourseMode == IPlayLocalManager.PLAY_COURSE_MODE.LIST
                    || playCourseMode == IPlayLocalManager.PLAY_COURSE_MODE.LOOP_LIST) {
                courseListIndex--;
                if (courseListIndex < 0) {
                    courseListIndex = mCurrentCourseList.size() - 1;
                }
            }

            PlayCourse();
        }
    }

    @Override
    public void playNextCourse() {
        if (playType == IPlayLocalManager.PLAYTYPE.COURSE) {


            // 单课循环时不切换课程
            if (playCourseMode == IPlayLocalManager.PLAY_COURSE_MODE.LIST
                    || playCourseMode == IPlayLocalManager.PLAY_COURSE_MODE.LOOP_LIST) {
                courseListIndex++;
                if (courseListIndex >= mCurrentCourseList.size()) {
                    courseListIndex = 0;
                }
            }
            PlayCourse();


        }

    }

    @Override
    public List<Course> getPlayCourseList() {
        return mCurrentCourseList;
    }

    @Override
    public IPlayLocalManager.PLAY_COURSE_MODE getPlayCourseMode() {
        return playCourseMode;
    }

    @Override
    public void setPlayCourseMode(IPlayLocalManager.PLAY_COURSE_MODE mode) {
        playCourseMode = mode;
    }

    @Override
    public void jumpToCourse(int index) {
        // Neither the play type nor the list is checked here. An out-of-range index makes
        // PlayCourse leave course mode, and a missing course list makes it throw inside its own
        // try, where the exception is caught.
        courseListIndex = index;
        PlayCourse();
    }
}
