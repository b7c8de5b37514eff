/*
 * Tracks a device's player status by polling every two seconds, with the same history and listener
 * handling as ToyPlayStatusHttpHelper. Every request goes through getPlayStatus, which clears any
 * pending playStatusRunnable, asks mJojoDevice for its status only while isStopGetStatus is false,
 * and schedules itself again. Because of this, the device flag here also blocks the very first
 * request. devMsgListener saves a newly changed story from the static story host to history and
 * the local story table, stores the reply on the device and forwards it to every listener.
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

public class ToyPlayStatusHttpHelper_Mqtt extends IToyPlayStatusHttpHelper {

	public ToyPlayStatusHttpHelper_Mqtt(IDevice device) {
		super(device);
	}

	/**
	 * 开始检测播放状态
	 */
	@Override
	public void startCheckPlayStatus() {
		if (mJojoDevice != null) {
			mJojoDevice.addDeviceMessageListener(devMsgListener);
			getPlayStatus();
			Log.e("PlayStatus", "start get play status");
		}
	}

	/**
	 * 停止查询播放状态
	 */
	@Override
	public void stopCheckPlayStatus() {
		Log.e("PlayStatus", "stop get play status");
		mHandler.removeCallbacks(playStatusRunnable);
		// Cancelling the pending run ends polling, since only getPlayStatus schedules a new one.
		mJojoDevice.removeDeviceMessageListener(devMsgListener);
	}

	private Runnable playStatusRunnable = new Runnable() {

		@Override
		public void run() {
			getPlayStatus();
		}
	};

	private void getPlayStatus() {
		// Removing first means a direct call and a queued run never leave two copies scheduled.
		mHandler.removeCallbacks(playStatusRunnable);
		if (mJojoDevice != null && !mJojoDevice.isStopGetStatus) {
			Log.e("PlayStatus", "get play status 1111111");
			mJojoDevice.getPlayerStatus();
			mHandler.postDelayed(playStatusRunnable, 2000L);
		}
	}

	private DeviceMessageListenerImp devMsgListener = new DeviceMessageListenerImp() {

		@Override
		public void onPlayStatus(int errorCode, DevicePlayStatus playStatus) {
			super.onPlayStatus(errorCode, playStatus);

			if (errorCode == 200) {

				// 频道类型 4 不记录播放历史
				if (playStatus != null
						&& playStatus.getChannelType() != 4
						&& !Utils.isEmpty(playStatus.getStoryName())
						&& playStatus.getStoryUrl() != null) {
					Log.e("PlayStatus", "get playstatus success "
							+ playStatus.getStoryName());
					// Compares against the last accepted status, so a story is saved once per
					// change rather than once per poll.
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

					_playstatus = playStatus;
				}

				mJojoDevice.device_play_info = playStatus;

				// Unlike the other helper, listeners are called here even when playStatus is null.
				for (int i = 0; i < listener_list.size(); i++) {
					listener_list.get(i).onPlayStatus(playStatus);
				}

			} else {
				Log.e("PlayStatus", "get playstatus falied ");
				for (int i = 0; i < listener_list.size(); i++) {
					listener_list.get(i).onFailure(errorCode);
				}
			}
		}

	};

}
