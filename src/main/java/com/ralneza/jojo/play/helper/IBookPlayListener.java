/*
 * Callbacks BookPlayManager sends as page audio starts, pauses, stops and finishes; onPlayResume
 * and onPlayError are never called by that class.
 */
package com.ralneza.jojo.play.helper;

import com.ralneza.jojo.resource.model.ARTbook.BookPageInfo;

public interface  IBookPlayListener {
	  //开始播放回调
	void  onPlayStart();

	  //暂停播放回调
	void  onPlayPause(BookPageInfo currPageInfo);

	 //恢复播放回调
	void  onPlayResume(BookPageInfo currPageInfo);

	 //播放停止回调
	void  onPlayStop();

	 //单页播放完毕
	void onPlayComplete(int index ,BookPageInfo currPageInfo);
	 //整本播放完毕的回调
	void  onBookPlayComplete();

	 //播放错误的回调
	void  onPlayError(Exception e);
	
}
