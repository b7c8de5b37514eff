// Stand-in for the Ximalaya open SDK's XmPlayerManager (com.ximalaya.ting.android.opensdk.player):
// plays a list of catalogue Tracks in-process through android.media.MediaPlayer (no player service)
// and reports to IXmPlayerStatusListener. Written from the app's callers only.
package com.ximalaya.ting.android.opensdk.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl.PlayMode;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Use from the main thread; listeners are called there. getPlayerStatus() answers one of the
 * codes below (the app reads 0, 4, 7 and 8 as idle, 5 as paused and the rest as playing).
 * A track plays from its first non-empty URL among 64 m4a, 64, 32 and 24 m4a.
 */
public final class XmPlayerManager {
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 2;
    private static final int STATE_STARTED = 3;
    private static final int STATE_STOPPED = 4;
    private static final int STATE_PAUSED = 5;
    private static final int STATE_END = 7;
    private static final int STATE_ERROR = 8;
    private static final int PROGRESS_INTERVAL_MS = 1000;

    private static XmPlayerManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<IXmPlayerStatusListener> listeners = new CopyOnWriteArrayList<>();
    private final List<Track> playList = new ArrayList<>();
    private final Random random = new Random();
    private int currentIndex = -1;
    private PlayMode playMode = PlayMode.PLAY_MODEL_LIST;
    private int status = STATE_IDLE;
    private MediaPlayer mediaPlayer;
    /** mediaPlayer holds the current track, prepared. */
    private boolean prepared;
    private boolean startWhenPrepared;
    private float pendingSeekPercent = -1f;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (status == STATE_STARTED && mediaPlayer != null) {
                int position = mediaPlayer.getCurrentPosition();
                int duration = mediaPlayer.getDuration();
                for (IXmPlayerStatusListener l : listeners) {
                    l.onPlayProgress(position, duration);
                }
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    private XmPlayerManager(Context context) {
        this.context = context == null || context.getApplicationContext() == null
                ? context : context.getApplicationContext();
    }

    public static synchronized XmPlayerManager getInstance(Context context) {
        if (instance == null) {
            instance = new XmPlayerManager(context);
        }
        return instance;
    }

    /** Makes the manager usable again after release(); the MediaPlayer is created on first play. */
    public void init() {
        if (status == STATE_END) {
            status = STATE_IDLE;
        }
    }

    /** Frees the MediaPlayer; the list, index, mode and listeners stay. */
    public void release() {
        handler.removeCallbacks(progress);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        startWhenPrepared = false;
        status = STATE_END;
    }

    public void addPlayerStatusListener(IXmPlayerStatusListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removePlayerStatusListener(IXmPlayerStatusListener listener) {
        listeners.remove(listener);
    }

    /** Replaces the list and plays startIndex (0 when out of range); an empty or null list stops. */
    public void playList(List<Track> list, int startIndex) {
        if (list == null || list.isEmpty()) {
            stop();
            playList.clear();
            currentIndex = -1;
            return;
        }
        Track last = currentIndex >= 0 && currentIndex < playList.size() ? playList.get(currentIndex) : null;
        playList.clear();
        playList.addAll(list);
        currentIndex = startIndex >= 0 && startIndex < list.size() ? startIndex : 0;
        switchFrom(last);
    }

    /** A copy of the list; empty before playList(). */
    public List<Track> getPlayList() {
        return new ArrayList<>(playList);
    }

    /** -1 before playList(). */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getPlayListSize() {
        return playList.size();
    }

    public void setPlayMode(PlayMode mode) {
        if (mode != null) {
            playMode = mode;
        }
    }

    public PlayMode getPlayMode() {
        return playMode;
    }

    public int getPlayerStatus() {
        return status;
    }

    public boolean isPlaying() {
        return status == STATE_STARTED;
    }

    /** Resumes a paused track, or starts the current track again from the beginning. */
    public void play() {
        if (currentIndex < 0 || status == STATE_STARTED) {
            return;
        }
        if (status == STATE_PAUSED && prepared) {
            start();
        } else if (status == STATE_PREPARING || status == STATE_PAUSED) {
            // paused while still preparing: start once prepared
            startWhenPrepared = true;
            status = STATE_PREPARING;
        } else {
            startTrack();
        }
    }

    /** Plays the track at index from its beginning; ignored when out of range. */
    public void play(int index) {
        if (index < 0 || index >= playList.size()) {
            return;
        }
        Track last = currentIndex >= 0 ? playList.get(currentIndex) : null;
        currentIndex = index;
        switchFrom(last);
    }

    public void pause() {
        if (status == STATE_STARTED) {
            mediaPlayer.pause();
        } else if (status != STATE_PREPARING) {
            return;
        }
        handler.removeCallbacks(progress);
        startWhenPrepared = false;
        status = STATE_PAUSED;
        for (IXmPlayerStatusListener l : listeners) {
            l.onPlayPause();
        }
    }

    public void stop() {
        if (status != STATE_PREPARING && status != STATE_STARTED && status != STATE_PAUSED) {
            return;
        }
        handler.removeCallbacks(progress);
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
        prepared = false;
        startWhenPrepared = false;
        status = STATE_STOPPED;
        for (IXmPlayerStatusListener l : listeners) {
            l.onPlayStop();
        }
    }

    /** Next track by play mode; in PLAY_MODEL_LIST and PLAY_MODEL_SINGLE nothing after the last. */
    public void playNext() {
        int next = nextIndex(1);
        if (next >= 0) {
            play(next);
        }
    }

    /** Previous track by play mode; in PLAY_MODEL_LIST and PLAY_MODEL_SINGLE nothing before the first. */
    public void playPre() {
        int previous = nextIndex(-1);
        if (previous >= 0) {
            play(previous);
        }
    }

    /** percent from 0 to 1 of the current track; kept until the track is prepared. */
    public void seekToByPercent(float percent) {
        float p = Math.max(0f, Math.min(1f, percent));
        if (prepared && mediaPlayer != null) {
            mediaPlayer.seekTo((int) (mediaPlayer.getDuration() * p));
        } else {
            pendingSeekPercent = p;
        }
    }

    private int nextIndex(int step) {
        int size = playList.size();
        if (currentIndex < 0 || size == 0) {
            return -1;
        }
        switch (playMode) {
            case PLAY_MODEL_RANDOM:
                if (size == 1) {
                    return 0;
                }
                int other = random.nextInt(size - 1);
                return other >= currentIndex ? other + 1 : other;
            case PLAY_MODEL_LIST_LOOP:
            case PLAY_MODEL_SINGLE_LOOP:
                return (currentIndex + step + size) % size;
            default:
                int n = currentIndex + step;
                return n >= 0 && n < size ? n : -1;
        }
    }

    private void switchFrom(Track last) {
        Track current = playList.get(currentIndex);
        for (IXmPlayerStatusListener l : listeners) {
            l.onSoundSwitch(last, current);
        }
        startTrack();
    }

    private void startTrack() {
        handler.removeCallbacks(progress);
        prepared = false;
        startWhenPrepared = true;
        pendingSeekPercent = -1f;
        Track track = playList.get(currentIndex);
        String url = firstNonEmpty(track.getPlayUrl64M4a(), track.getPlayUrl64(), track.getPlayUrl32(),
                track.getPlayUrl24M4a());
        if (url == null) {
            fail(new XmPlayerException("track " + track.getDataId() + " has no play URL"));
            return;
        }
        MediaPlayer player = player();
        try {
            player.reset();
            player.setDataSource(url);
            status = STATE_PREPARING;
            for (IXmPlayerStatusListener l : listeners) {
                l.onBufferingStart();
            }
            player.prepareAsync();
        } catch (Exception e) {
            player.reset();
            fail(new XmPlayerException("cannot play " + url, e));
        }
    }

    private void start() {
        mediaPlayer.start();
        status = STATE_STARTED;
        for (IXmPlayerStatusListener l : listeners) {
            l.onPlayStart();
        }
        handler.removeCallbacks(progress);
        handler.post(progress);
    }

    private void fail(XmPlayerException e) {
        handler.removeCallbacks(progress);
        prepared = false;
        startWhenPrepared = false;
        status = STATE_ERROR;
        for (IXmPlayerStatusListener l : listeners) {
            l.onError(e);
        }
    }

    private MediaPlayer player() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(mp -> {
                prepared = true;
                for (IXmPlayerStatusListener l : listeners) {
                    l.onBufferingStop();
                }
                for (IXmPlayerStatusListener l : listeners) {
                    l.onSoundPrepared();
                }
                if (pendingSeekPercent >= 0f) {
                    mp.seekTo((int) (mp.getDuration() * pendingSeekPercent));
                    pendingSeekPercent = -1f;
                }
                if (startWhenPrepared) {
                    start();
                } else {
                    status = STATE_PAUSED;
                }
            });
            mediaPlayer.setOnCompletionListener(mp -> {
                handler.removeCallbacks(progress);
                prepared = false;
                status = STATE_STOPPED;
                for (IXmPlayerStatusListener l : listeners) {
                    l.onSoundPlayComplete();
                }
                int next = playMode == PlayMode.PLAY_MODEL_SINGLE ? -1
                        : playMode == PlayMode.PLAY_MODEL_SINGLE_LOOP ? currentIndex : nextIndex(1);
                if (next == currentIndex) {
                    startTrack();
                } else if (next >= 0) {
                    play(next);
                }
            });
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                mp.reset();
                fail(new XmPlayerException("MediaPlayer error what=" + what + " extra=" + extra));
                return true;
            });
            mediaPlayer.setOnInfoListener((mp, what, extra) -> {
                for (IXmPlayerStatusListener l : listeners) {
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        l.onBufferingStart();
                    } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        l.onBufferingStop();
                    }
                }
                return false;
            });
            mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> {
                for (IXmPlayerStatusListener l : listeners) {
                    l.onBufferProgress(percent);
                }
            });
        }
        return mediaPlayer;
    }

    private static String firstNonEmpty(String... values) {
        for (String v : values) {
            if (v != null && !v.isEmpty()) {
                return v;
            }
        }
        return null;
    }
}
