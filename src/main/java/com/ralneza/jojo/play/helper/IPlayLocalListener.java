/*
 * Events a local story player reports to its listeners: preparation, start, pause and stop,
 * buffering and its progress, playback progress, switches from one story to another, and errors.
 */
package com.ralneza.jojo.play.helper;

import com.ralneza.jojo.resource.model.Story;

public  interface IPlayLocalListener {

	  void onStoryPrepared();

	  //播放开始回调
	  void onPlayStart();

	  //暂停播放回调
	  void onPlayPause();

	void onStoryPlayComplete();

	void onPlayProgress(int duration, int position);

	void onStorySwitch(Story olsStory, Story newStory);
	
	void onPlayStop();

	void onBufferingStart();
	
	void onBufferingStop();

	void onBufferProgress(int percent) ;

	boolean onError(Exception ex);

}
