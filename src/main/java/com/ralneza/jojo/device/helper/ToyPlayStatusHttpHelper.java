/*
 * Polls a device for its player status every two seconds and turns replies into history records
 * and listener callbacks. startCheckPlayStatus registers devMsgListener on mJojoDevice, sends one
 * request and schedules playStatusRunnable on mHandler. Each run sends another request and
 * reschedules itself until the device's isStopGetStatus flag is set, or until stopCheckPlayStatus
 * cancels it and unregisters the listener. devMsgListener compares each reply with the last
 * accepted status in _playstatus, saves a changed story to history, stores the reply on the device
 * and forwards it to listener_list.
 */
package com.ralneza.jojo.device.helper;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.util.Log;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.clouds.resource.bean.DB_Story;
import com.ralneza.jojo.device.IDevice;
import com.ralneza.jojo.device.model.DevicePlayStatus;
import com.ralneza.jojo.resource.helper.StoryListManager;

import java.util.Date;

public class ToyPlayStatusHttpHelper extends IToyPlayStatusHttpHelper {

	public ToyPlayStatusHttpHelper(IDevice device) {
		super(device);
	}

	/**
	 * Milliseconds passed to postDelayed, used for both the first delay and every later one.
	 */
	private int delayTime = 2000;// 每2秒查询一次

	/**
	 * 开始检测播放状态
	 */
	@Override
	public void startCheckPlayStatus() {
		if (mJojoDevice != null) {
			Log.e("PlayStatus", "start get play status");
			// The listener is added before the first request so that request's reply has somewhere
			// to go.
			mJojoDevice.addDeviceMessageListener(devMsgListener);
			mJojoDevice.getPlayerStatus();
			mHandler.postDelayed(playStatusRunnable, delayTime);
		}
	}

	/**
	 * 停止查询播放状态
	 */
	@Override
	public void stopCheckPlayStatus() {
		Log.e("PlayStatus", "stop get play status");
		mHandler.removeCallbacks(playStatusRunnable);
		mJojoDevice.removeDeviceMessageListener(devMsgListener);
	}

	private Runnable playStatusRunnable = new Runnable() {

		@Override
		public void run() {
			// Clearing first keeps at most one pending copy of this runnable on the handler.
			mHandler.removeCallbacks(playStatusRunnable);
			Log.e("PlayStatus", "continue get play status");

			// Once isStopGetStatus is true the chain ends and stays ended until
			// startCheckPlayStatus is called again.
			if (mJojoDevice != null && !mJojoDevice.isStopGetStatus) {
				mJojoDevice.getPlayerStatus();
				mHandler.postDelayed(playStatusRunnable, delayTime);
			}
		}
	};

	private DeviceMessageListenerImp devMsgListener = new DeviceMessageListenerImp() {

		@Override
		public void onPlayStatus(int errorCode, DevicePlayStatus playStatus) {
			super.onPlayStatus(errorCode, playStatus);
			Log.e("PlayStatus", " get play status " + errorCode);

			if (errorCode == 200) {
				// 频道类型 4 不记录播放历史
				if (playStatus != null
						&& playStatus.getChannelType() != 4
						&& !Utils.isEmpty(playStatus.getStoryName())
						&& playStatus.getStoryUrl() != null) {
					// History is recorded only when the name changes. With _playstatus holding
					// story A, repeated replies for A add nothing, and the first reply for B adds
					// one entry.
					if (_playstatus == null
							|| Utils.isEmpty(_playstatus.getStoryName())
							|| !_playstatus.getStoryName().equals(
									playStatus.getStoryName())) {
						if (playStatus.getStoryUrl().contains(
								"http://static.storyapp.example")) {
							// 保存该歌曲为最近播放歌曲
							StoryListManager.getInstance().putHistoryStory(
									playStatus.toStory());
							// 同步该歌曲到本地数据库
							DB_Story dbStory = playStatus.toStory()
									.toDBStory();
							dbStory.setIsHistory(true);
							dbStory.setDate_history(new Date());
							JojoApplication.mStoryDao.insertOrReplace(dbStory);
						}
					}
					// Replies that fail the filter above leave _playstatus alone, so they don't
					// reset the comparison.
					_playstatus = playStatus;
				}

				mJojoDevice.device_play_info = playStatus;

				// Listeners never receive a null status here, even though device_play_info above
				// may have been set to null.
				if (playStatus != null) {
					for (int i = 0; i < listener_list.size(); i++) {
						listener_list.get(i).onPlayStatus(playStatus);
					}
				}
			} else {
				for (int i = 0; i < listener_list.size(); i++) {
					listener_list.get(i).onFailure(errorCode);
				}
			}
		}

	};

}
