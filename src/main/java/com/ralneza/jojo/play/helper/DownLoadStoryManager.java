/*
 * Downloads a story's single audio file into a fixed folder on external storage and later looks it
 * up there. startDownLoadMp3 queues the download on ImageDownLoadThreadPool under the MD5 of the
 * file URL, and the task removes that key once the download call returns. isStoryCacheExist
 * returns the cached path only when no task with that key is still registered and the file exists.
 * This means a file that is still being written is not handed out.
 */
package com.ralneza.jojo.play.helper;

import android.os.Environment;

import com.ralneza.jojo.app.util.FileSizeUtil;
import com.ralneza.jojo.app.util.ImageDownLoadThreadPool;
import com.ralneza.jojo.app.util.Log;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.resource.model.Story;

import java.io.File;

public class DownLoadStoryManager {
	private static String cacheDir = Environment.getExternalStorageDirectory().getPath() + "/jojostory/storycache";

	public static void startDownLoadMp3(final Story story) {
		Log.i("PLAY", "开始下载故事");
		if (story != null && story.getAudioFileSingle() != null && !Utils.isEmpty(story.getAudioFileSingle().getUrl())) {
			final String cachekey = getCacheUrl(story.getAudioFileSingle().getUrl());
			ImageDownLoadThreadPool.getInstance().addRunnable(cachekey, new Runnable() {

				@Override
				public void run() {
					// For story id 42 and source name "a.mp3", the file is cacheDir +
					// "/42&&a.mp3".
					String fileName = cacheDir+"/"+story.getId()+"&&"+story.getAudioFileSingle().getSouceName();
					FileSizeUtil.downLoadFile(story.getAudioFileSingle().getUrl(),fileName,null);
					Log.i("PLAY", "下载故事成功" + fileName);
					// Removing the key is what lets isStoryCacheExist report this file.
					ImageDownLoadThreadPool.getInstance().removeRunnable(cachekey);
				}
			});
		} else {
			Log.i("storycache", "story resource are no found");
		}
	}

	private static String getCacheUrl(String url) {
		return Utils.MD5(url);
	}

	/**
	 * Returns null when the story or its audio file is missing, when its download is still queued
	 * or running, or when no file exists yet.
	 */
	public static String isStoryCacheExist(Story story) {
		String path = null;
		if (story != null && story.getAudioFileSingle() != null
				&& !ImageDownLoadThreadPool.getInstance().isCaching(getCacheUrl(story.getAudioFileSingle().getUrl()))) {
			// Same name as the download writes, and as Story.startDown: id, "&&", source name.
			String target = cacheDir + "/" + story.getId() + "&&" + story.getAudioFileSingle().getSouceName();
			if (new File(target).exists()) {
				path = target;
			}
		}
		return path;
	}
}
