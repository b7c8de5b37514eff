/*
 * Plays a book's pages as audio, one sound file per page, through a single MediaPlayer, and
 * reports each step to registered IBookPlayListener objects. playBook stores the base directory
 * string and the page list and rewinds to index 0; playPage picks a page, and play builds the file
 * path, resets the player and prepares it asynchronously. The prepared callback starts the page
 * only if audio focus is granted. The completion callback does not move to the next page: it tells
 * listeners which page finished, or that the book ended after the last page.
 */
package com.ralneza.jojo.play.helper;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.util.Log;
import com.ralneza.jojo.resource.model.ARTbook;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BookPlayManager extends Binder{
	private ARTbook.BookPageInfo currentPlayPage;
	private List<ARTbook.BookPageInfo> mBookPages;
	private String mBookinfo;
	private List<IBookPlayListener> mPlayListenerList = new ArrayList<IBookPlayListener>();
   //当前播放页的索引，不一定从0开始（指定页面播放时）
	private int currentIndex=0;
	public enum PLAYSTATUS {PLAYING, PAUSE, IDEL};
	/**
	 * Starts IDEL and is changed by the player callbacks, by pause, resume, stop and release, and
	 * from outside through setPlayStatus.
	 */
	private PLAYSTATUS playStatus = PLAYSTATUS.IDEL;
	
	private MediaPlayer mMediaPlayer = new MediaPlayer();
	private AudioManager audioMgr ;
	
	public BookPlayManager(){
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		audioMgr = (AudioManager) JojoApplication.currentApplication.getSystemService(Context.AUDIO_SERVICE);
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				Log.i("Play", "===>准备完毕");
				// Focus is requested on every prepared page; if it is refused, the page stays
				// prepared but unstarted, and neither playStatus nor the listeners change.
				int status = audioMgr.requestAudioFocus(mListener,
						AudioManager.STREAM_MUSIC,
						AudioManager.AUDIOFOCUS_GAIN);
				if (status == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
					mMediaPlayer.start();
					playStatus = PLAYSTATUS.PLAYING;
					for (IBookPlayListener listener : mPlayListenerList) {
						listener.onPlayStart();
					}
				}
			}
		});

		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				Log.i("Play", "播放完成，下一首");
				// Nothing here advances currentIndex, so the next page plays only when playPage is
				// called again.
				handlePlayCompletion();
			}

		});
		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener for it.
				reset();
				return true;
			}
		});
	}
	
	public void release(){
		try {
			playStatus = PLAYSTATUS.IDEL;
			audioMgr.abandonAudioFocus(mListener);
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			// After this the player is null and is never recreated, so this object cannot play
			// again.
			mMediaPlayer.release();
			mMediaPlayer = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only stops the player; play calls MediaPlayer.reset itself before it sets a new data source.
	 */
	private void reset(){
		try{
			if(mMediaPlayer!=null){
				mMediaPlayer.stop();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void stop(){
		try {
			playStatus = PLAYSTATUS.IDEL;
			audioMgr.abandonAudioFocus(mListener);
			reset();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// Listeners get onPlayStop from the finally block, even when abandoning focus or
			// stopping threw.
			for (IBookPlayListener listener : mPlayListenerList) {
				listener.onPlayStop();
			}
		}
	}
	
	private void handlePlayCompletion(){
		if(mBookPages!=null){
			// With 3 pages, finishing index 2 (size - 1 = 2) ends the book and sets IDEL;
			// finishing index 0 or 1 reports onPlayComplete with that index.
			if (currentIndex >= mBookPages.size()-1) {
				playStatus = PLAYSTATUS.IDEL;
				for (IBookPlayListener listener : mPlayListenerList) {
					listener.onBookPlayComplete();
				}
				return;
			}
			for (IBookPlayListener listener : mPlayListenerList) {
				listener.onPlayComplete(currentIndex,currentPlayPage);
			}
		}
	}
	
	public void playBook(String bookinfo,List<ARTbook.BookPageInfo> bookpages){
		this.mBookinfo = bookinfo;
		// A null list keeps the previous pages, while the index is rewound either way.
		if(bookpages!=null)
		{
			this.mBookPages = bookpages;
		}
		//当切换之后从头开始(从首页开始)
		currentIndex = 0;
	}
	
	public void  playPage(int index){
		if(mBookPages!=null){
			// The index is not range-checked here: play treats an index at or past the end as book
			// complete, and a negative one fails inside play's try block.
			this.currentIndex = index;
			play();
		}
	}
	
	
	private void play(){
		try {
			// Without a base directory from playBook, nothing is played and no listener is told.
			if(mBookinfo!=null){
				//当前播放页数据是否为播完
				if(currentIndex>=mBookPages.size()){
					//播放完毕回调
					for (IBookPlayListener listener : mPlayListenerList) {
						listener.onBookPlayComplete();
					}
					return;
				}
				//记住当前播放内容
				currentPlayPage = mBookPages.get(currentIndex);
				if (mMediaPlayer.isPlaying()) {
					reset();
				}
				// MediaPlayer.reset returns the player to its idle state, which setDataSource
				// requires, including after a finished or stopped page.
				mMediaPlayer.reset();
				// For a base of "/sdcard/book1" and a page sound "p1.mp3", the source is
				// "/sdcard/book1/p1.mp3".
				mMediaPlayer.setDataSource(mBookinfo+File.separator+currentPlayPage.getSound());
				// Returns at once; playback starts later, in onPrepared.
				mMediaPlayer.prepareAsync();
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void pause() {
		try {
			playStatus = PLAYSTATUS.PAUSE;
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
			}
			// Listeners are told even when nothing was playing, and the page passed is null if no
			// page has been played yet.
			for (IBookPlayListener listener : mPlayListenerList) {
				listener.onPlayPause(currentPlayPage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void resume() 
	{
		try {
			playStatus =PLAYSTATUS.PLAYING;
			if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
				mMediaPlayer.start();
			}
			// A resume is reported as onPlayStart; onPlayResume is never sent by this class.
			for (IBookPlayListener listener : mPlayListenerList) {
				listener.onPlayStart();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void addIBookPlayListener(IBookPlayListener listener) {
		if (listener != null) {
			mPlayListenerList.add(listener);
		}
	}

	public void removeBookPlayListener(IBookPlayListener listener) {
		if (listener != null) {
			mPlayListenerList.remove(listener);
		}
	}
	public PLAYSTATUS getPlayStatus() {
		return playStatus;
	}
	
	public void setPlayStatus(PLAYSTATUS playStatus) {
		this.playStatus = playStatus;
	}
	
	/**
	 * 监听声音焦点变化
	 */
	private AudioManager.OnAudioFocusChangeListener mListener = new AudioManager.OnAudioFocusChangeListener() {

		@Override
		public void onAudioFocusChange(int focusChange) {
			// A transient loss pauses and a full loss also gives up focus and pauses; regaining
			// focus does not resume playback, and other focus changes leave playback running.
			if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
				// 因为通知而获得短暂暂停
				pause();
			} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
				// 重新获得焦点时不做处理
			} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
				// 表示被其他的后台应用抢先占用了
				audioMgr.abandonAudioFocus(this);
				pause();
			}
		}
	};
}
