/*
 * Shows and controls course playback on the currently selected toy device. On init the fragment
 * registers itself with the device manager and the device. If there is no usable device it swaps
 * in a searching screen; otherwise it fills the title, the play view and the course catalog.
 * Play-status messages from the device replace `playStatus` and re-render the view on the UI
 * thread, and `showPlayView` hands over to a story fragment whenever the channel type is not 4.
 * Button handlers send commands to `mDevice`. `onDestroy` and `onCurrentDeviceChangeListener`
 * detach the listeners from devices that are no longer watched.
 */
package com.ralneza.jojo.ui.fragment;

import android.view.View;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.util.Log;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.device.IDevice;
import com.ralneza.jojo.device.JojoDeviceManager;
import com.ralneza.jojo.device.WiFiJojoDevice;
import com.ralneza.jojo.device.helper.DeviceMessageListenerImp;
import com.ralneza.jojo.device.helper.IDeviceMessageListener;
import com.ralneza.jojo.device.helper.IDeviceStatsuListener;
import com.ralneza.jojo.device.helper.ISleepTimeCounterListener;
import com.ralneza.jojo.device.model.DeviceBaseInfo;
import com.ralneza.jojo.device.model.DevicePlayStatus;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.resource.helper.V3FMHelper;
import com.ralneza.jojo.resource.model.Course;
import com.ralneza.jojo.resource.model.CourseCatalogForDatial;
import com.ralneza.jojo.ui.dialog.PlayingCourseListDialog;
import com.ralneza.jojo.ui.dialog.SleepTimepickerDialog;
import com.brinovel.JoJoStory.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements both listener interfaces so that passing `this` to the manager and to the device
 * routes change and connection callbacks into this fragment.
 */
public class PlayCourseFragment_Toy_new extends PlayCourseFragment_new implements JojoDeviceManager.onJojoDeviceChangedListener, IDeviceStatsuListener {

    SleepTimepickerDialog sleepTimePickerDialog;
    /**
     * Created on first play-list click and then reused; `getUserCourseList` pushes each newly
     * fetched list into it if it already exists.
     */
    PlayingCourseListDialog dialog;
    /**
     * Latest play status of the device, taken from `device_play_info` on init or device change and
     * replaced by each successful `onPlayStatus` message; it can be null.
     */
    private DevicePlayStatus playStatus;
    private DeviceBaseInfo deviceBaseInfo;
    private IDevice mDevice;
    /**
     * Replaced as a whole on each successful catalog fetch, so a dialog built from an earlier list
     * only sees the new one through `setPlayList`.
     */
    List<Course> courseList = new ArrayList<>();
    /**
     * Starts at -1 so that the first course status seen by `showPlayView` normally differs from
     * it, which triggers the first course info and list load.
     */
    private int CourseID = -1;

    @Override
    protected void onInitData() {
        super.onInitData();
        // Registered before the device check, so the fragment still hears about device changes
        // after swapping in the searching screen; `onDestroy` removes it.
        JojoDeviceManager.getInstance().addDeviceChangeListener(this);
        mDevice = JojoDeviceManager.getInstance().getCurrentSelectDevice();
        // The early return skips all later setup, so `playStatus`, `deviceBaseInfo` and the sleep
        // dialog stay unset in this case.
        if (mDevice == null || mDevice.getToystatus() == 2) {
            getFragmentManager().beginTransaction().replace(R.id.container, new PlaySearchingToyFragment()).commit();
            return;
        }
        playStatus = mDevice.device_play_info;
        JojoDeviceManager.getInstance().getCurrentSelectDevice().addIDeviceStatsuListener(this);
        JojoDeviceManager.getInstance().getCurrentSelectDevice().addDeviceMessageListener(devMsg);
        // Timer callbacks are moved onto the UI thread before touching views, and are skipped
        // while the fragment has no activity.
        JojoDeviceManager.getInstance().getCurrentSelectDevice().setSleepTimeListener(new ISleepTimeCounterListener() {
            @Override
            public void sleepTimeComleted() {
                try {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Once the countdown ends, the fragment asks the device for its
                                // remaining work time.
                                JojoDeviceManager.getInstance().getCurrentSelectDevice().getWorkLeftTime();
                            }
                        });
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void sleepTimeChange(final int lastcount) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // `lastcount` is in seconds; 0 shows the timer icon instead of the
                            // countdown, and for example 90 is shown as `formatTime(90000)` in
                            // milliseconds.
                            if (lastcount == 0) {
                                tv_timer.setVisibility(View.GONE);
                                view_timer.setVisibility(View.VISIBLE);
                            } else {
                                tv_timer.setVisibility(View.VISIBLE);
                                view_timer.setVisibility(View.GONE);
                                tv_timer.setText(Utils.formatTime(lastcount * 1000));
                            }
                        }
                    });
                }
            }
        });
        // Must be set before `showTitle`, which reads it to pick the name, status and battery
        // icon.
        deviceBaseInfo = mDevice.device_base_info;
        initSleepTimePickerDialog();
        showTitle();
        showPlayView();
        getUserCourseList();
    }

    /**
     * The OK listener reads the picker's last chosen time and sends it to whichever device is
     * selected at the moment of the click.
     */
    private void initSleepTimePickerDialog() {
        sleepTimePickerDialog = new SleepTimepickerDialog(getActivity());
        sleepTimePickerDialog.setOkListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                JojoDeviceManager.getInstance().getCurrentSelectDevice().setWorkTime(sleepTimePickerDialog.getLastTime());
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        JojoDeviceManager.getInstance().removeDeviceChangeListener(this);
        // Guarded because the manager may have no selected device by the time the fragment is
        // destroyed.
        if (JojoDeviceManager.getInstance().getCurrentSelectDevice() != null) {
            JojoDeviceManager.getInstance().getCurrentSelectDevice().removeIDeviceStatsuListener(this);
            JojoDeviceManager.getInstance().getCurrentSelectDevice().removeDeviceMessageListener(devMsg);
            JojoDeviceManager.getInstance().getCurrentSelectDevice().setSleepTimeListener(null);
        }
    }

    /**
     * The name falls back from nickname to SSID to `friendName`. The status checks toy status 1
     * first, then an internet flag of "1" or either online flag. Any exception, such as a
     * non-numeric battery string, is printed and ends the update early.
     */
    private void showTitle() {
        try {
            tv_device_name.setVisibility(View.VISIBLE);
            img_battery.setVisibility(View.VISIBLE);
            if (deviceBaseInfo != null) {
                if (!Utils.isEmpty(deviceBaseInfo.getNickname())) {
                    tv_device_name.setText(deviceBaseInfo.getNickname());
                } else if (!Utils.isEmpty(deviceBaseInfo.getSsid())) {
                    tv_device_name.setText(deviceBaseInfo.getSsid());
                } else if (!Utils.isEmpty(mDevice.friendName)) {
                    tv_device_name.setText(mDevice.friendName);
                }
                if (mDevice.getToystatus() == 1) {
                    img_status.setImageResource(R.drawable.ico_warning);
                    tv_play_status.setText("连接中断");
                    tv_play_status.setTextColor(getActivity().getResources().getColor(R.color.common_content_hint_significant_color));
                } else if (deviceBaseInfo.getInternet().equals("1") || mDevice.isOnLine || mDevice.isNetWorkOnline) {
                    img_status.setImageResource(R.drawable.ico_online);
                    tv_play_status.setText("正在播放课程");
                    tv_play_status.setTextColor(getActivity().getResources().getColor(R.color.common_content_secondary_color));
                } else {
                    img_status.setImageResource(R.drawable.ico_warning);
                    tv_play_status.setText("无网络");
                    tv_play_status.setTextColor(getActivity().getResources().getColor(R.color.common_content_hint_significant_color));
                }
                if (deviceBaseInfo.getBattery() != null) {
                    // For example, a battery value of "45" falls in the 40–60 branch and shows
                    // `ico_battery_3`. Values above 100 leave the previous icon unchanged.
                    int battery = Integer.valueOf(deviceBaseInfo.getBattery());
                    if (battery <= 0) {
                        img_battery.setImageResource(R.drawable.ico_battery_0);
                    }
                    if (battery > 0 && battery <= 20) {
                        img_battery.setImageResource(R.drawable.ico_battery_1);
                    } else if (battery > 20 && battery <= 40) {
                        img_battery.setImageResource(R.drawable.ico_battery_2);
                    } else if (battery > 40 && battery <= 60) {
                        img_battery.setImageResource(R.drawable.ico_battery_3);
                    } else if (battery > 60 && battery <= 80) {
                        img_battery.setImageResource(R.drawable.ico_battery_4);
                    } else if (battery > 80 && battery <= 100) {
                        img_battery.setImageResource(R.drawable.ico_battery_5);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showPlayView() {
        try {
            // Any other channel type, or a null status, leads to the story fragment in the else
            // branch.
            if (playStatus != null && playStatus.getChannelType() == 4) {
                // Only a change of collection id reloads the course info and catalog and resets
                // the seek bar to 00:00; repeated statuses for the same course only refresh
                // progress and controls.
                if (CourseID != playStatus.getCollID()) {
                    CourseID = playStatus.getCollID();
                    getCourseInfo(CourseID);
                    getUserCourseList();
                    v2_seekbar_play.setProgress(0);
                    v2_tv_story_duration.setText("00:00");
                }
                int currentTime = playStatus.getStoryPosition();
                int lastTime = playStatus.getStoryTime();
                showProgress(currentTime, lastTime, 0);
                tv_play_status.setTextColor(0xff9a9a9a);
                // Course mode 1 shows the repeat icon; every other value shows the normal icon.
                switch (playStatus.getCourseMode()) {
                    case 1:
                        view_mode.setImageResource(R.drawable.btn_playing_playmode_repeat);
                        break;
                    default:
                        view_mode.setImageResource(R.drawable.btn_playing_playmode_normal);
                        break;
                }
                // Status 0 shows the pause button and animation, and 1 shows the play button. Any
                // other value only stops the animation and leaves the text and button as they
                // were.
                switch (playStatus.getPlayStatus()) {
                    case 0:
                        tv_play_status.setText("正在学习课程");
                        btn_resum_pause.setImageResource(R.drawable.btn_playing_pause);
                        showPlayingAnimation();
                        break;
                    case 1:
                        tv_play_status.setText("已暂停");
                        btn_resum_pause.setImageResource(R.drawable.btn_playing_play);
                        stopPlayingAnimation();
                        break;
                    default:
                        stopPlayingAnimation();
                        break;
                }
            } else {
                getFragmentManager().beginTransaction().replace(R.id.container, new PlayStoryFragment_Toy()).commit();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Treats the whole story list as one timeline: the maximum is the sum of all durations, and
     * the progress is the durations before the item whose id matches `playStatus` plus
     * `currentTime`. For example, with durations 60, 120 and 90 and the second item at 30, the
     * maximum is 270 and the progress is 90. If no id matches, the progress becomes the total plus
     * `currentTime`.
     */
    private void showProgress(int currentTime, int lastTime, int progress) {
        if (storyList != null) {
            int current_progress = 0, totle_tips_progress = 0;
            for (int i = 0; i < storyList.size(); i++) {
                totle_tips_progress += storyList.get(i).getAudioFileSingle().getDuration();
            }
            for (int i = 0; i < storyList.size(); i++) {
                if (playStatus.getId() == storyList.get(i).getId()) {
                    break;
                } else {
                    current_progress += storyList.get(i).getAudioFileSingle().getDuration();
                }
            }
            current_progress += currentTime;
            Log.e("Course", "current:" + current_progress);
            v2_seekbar_play.setMax(totle_tips_progress);
            v2_seekbar_play.setProgress(current_progress);
            v2_tv_story_duration.setText(Utils.formatTimeBySecond_(current_progress));
            v2_tv_story_last_time.setText(Utils.formatTimeBySecond_(totle_tips_progress));
        }
    }

    @Override
    protected void handlePauseAndResumeButtonClick() {
        // Status 0 is treated as playing, so the click pauses; any other status resumes.
        if (playStatus.getPlayStatus() == 0) {
            mDevice.pause();
        } else {
            mDevice.resume();
        }
    }

    @Override
    public void onCurrentDeviceChangeListener(IDevice lastDevice, IDevice currentDevice) {
        mDevice = JojoDeviceManager.getInstance().getCurrentSelectDevice();
        if (lastDevice != null && lastDevice != mDevice) {
            lastDevice.removeIDeviceStatsuListener(this);
            lastDevice.removeDeviceMessageListener(devMsg);
            lastDevice.setSleepTimeListener(null);
        }
        if (mDevice == null || mDevice.getToystatus() == 2) {
            getFragmentManager().beginTransaction().replace(R.id.container, new PlaySearchingToyFragment()).commit();
            return;
        }
        // Only the message listener is added to the new device here, before the cached info and
        // status are refreshed from it and the views are redrawn.
        JojoDeviceManager.getInstance().getCurrentSelectDevice().addDeviceMessageListener(devMsg);
        deviceBaseInfo = JojoDeviceManager.getInstance().getCurrentSelectDevice().device_base_info;
        playStatus = JojoDeviceManager.getInstance().getCurrentSelectDevice().device_play_info;
        showTitle();
        showPlayView();

    }

    @Override
    public void onJojoDeviceAdded(IDevice deviceItem) {

    }

    @Override
    public void onJojoDeviceRemoved(IDevice deviceItem) {

    }

    @Override
    public void onJojoDeviceCleared() {

    }

    @Override
    protected void handleVolumButtonClick() {
        // The volume dialog always has a range of 100 and starts at 0 when no status is known yet.
        if (playStatus != null) {
            showVolumDialog(playStatus.getVolume(), 100);
        } else {
            showVolumDialog(0, 100);
        }
    }

    @Override
    protected void handleVolumSeekBarStopClick(final int volum) {
        // Values below 30 are refused with a toast, and nothing is sent to the device.
        if (volum < 30) {
            JojoApplication.getInstance().showToast("玩具音量不能低于30");
            return;
        }
        if (mDevice != null) {
            // The listener is added before the command is sent so the reply is not missed. It
            // removes itself on the first volume reply, and on code 200 stores the new value so
            // the next dialog opens at it.
            mDevice.addDeviceMessageListener(new DeviceMessageListenerImp() {
                @Override
                public void onVolumeValue(int errCode) {
                    super.onVolumeValue(errCode);
                    mDevice.removeDeviceMessageListener(this);
                    if (errCode == 200) {
                        playStatus.setVolume(volum);
                    }
                }
            });
            mDevice.volumeValue(volum);
        }

    }

    @Override
    public void onUserDeviceChanged() {
    }

    @Override
    public void onBroken() {
        // Only marks the connection as broken; unlike `onDie`, it keeps this screen.
        img_status.setImageResource(R.drawable.ico_warning);
        tv_play_status.setText("连接中断");
        tv_play_status.setTextColor(getActivity().getResources().getColor(R.color.common_content_hint_significant_color));
    }

    @Override
    public void onDie() {
        try {
            // Shows the lost-connection state and then swaps in the searching screen; an
            // exception, for example with no activity attached, is printed and ignored.
            img_status.setImageResource(R.drawable.ico_warning);
            tv_play_status.setText("失去连接");
            tv_play_status.setTextColor(getActivity().getResources().getColor(R.color.common_content_hint_significant_color));
            getFragmentManager().beginTransaction().replace(R.id.container, new PlaySearchingToyFragment()).commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onReConnnected() {
        // Redraws from the cached `playStatus`; newer state arrives through `devMsg`.
        showPlayView();
    }

    @Override
    public void onConnected() {
    }

    @Override
    protected void handlePlaySeekTo(int position) {
        getStoryIndexByPosition(position);
    }

    /**
     * Maps a timeline position back to an item index and an offset within that item. With
     * durations 60, 120 and 90, position 100 passes the first total of 60, stops at the second
     * total of 180, and gives index 1 with offset 120 − (180 − 100) = 40. An empty list sends
     * index 0 with offset 0.
     */
    protected void getStoryIndexByPosition(int position) {
        if (storyList != null) {
            int totle_tips_progress = 0;
            int index = 0;
            int current_position = 0;
            Log.e("Play1", "seekTo position : " + position);
            for (int i = 0; i < storyList.size(); i++) {
                totle_tips_progress += storyList.get(i).getAudioFileSingle().getDuration();
                Log.e("Play1", "totle_tips_progress position : " + totle_tips_progress);
                // A position exactly on a boundary belongs to the next item, so the loop moves on
                // while it is at or past the running total, except at the last item.
                if (position >= totle_tips_progress && i < storyList.size() - 1) {
                    continue;
                } else {
                    index = i;
                    // At the last item the loop always stops, so a position past the end, such as
                    // 300 with a total of 270, gives offset 90 − (270 − 300) = 120.
                    current_position = storyList.get(i).getAudioFileSingle().getDuration() - (totle_tips_progress - position);
                    Log.e("Play1", "jump to index  : " + index);
                    Log.e("Play1", "seek to position : " + current_position);
                    break;
                }

            }

            // Only `WiFiJojoDevice` instances receive the seek; for any other device type the
            // computed index is dropped.
            if (mDevice instanceof WiFiJojoDevice) {
                ((WiFiJojoDevice) mDevice).setChannelSeekTo(index, current_position);
            }
        }
    }

    @Override
    protected void handlePreClick() {
        mDevice.previous();
    }

    @Override
    protected void handleNextClick() {
        mDevice.next();
    }

    @Override
    protected void handleModeClick() {
        // Sends the mode held in the cached status, and only to a `WiFiJojoDevice`; success is
        // reported by `onSetCoursePlayMode`.
        if (playStatus != null && mDevice instanceof WiFiJojoDevice) {
            ((WiFiJojoDevice) mDevice).setCoursePlayMode(playStatus.getPlayCourseMode());
        }
    }

    @Override
    protected void handlePlayListClick() {
        if (dialog == null) {
            dialog = new PlayingCourseListDialog(getActivity(), courseList);

        }
        // The item listener is set again on every click. A chosen index is sent as a "course"
        // channel change to the current `mDevice`, cast to `WiFiJojoDevice`.
        dialog.setListener(new PlayingCourseListDialog.onItemClickListener() {
            @Override
            public void onItemClick(int index) {
                ((WiFiJojoDevice) mDevice).notifySetChannel("course", false, index);
            }
        });
        dialog.show();
    }

    @Override
    protected void handleTimerClick() {
        sleepTimePickerDialog.show();
    }

    /**
     * Needs the device's base info for its UUID. On first load it runs twice: once inside
     * `showPlayView` when `CourseID` changes, and again at the end of `onInitData`.
     */
    private void getUserCourseList() {
        if (mDevice == null || mDevice.device_base_info == null) {
            JojoApplication.getInstance().showToast("获取内容失败");
            return;
        }
        V3FMHelper.getInstance().getCourseCatalogInfo(mDevice.device_base_info.getUuid(), new V3FMHelper.IBaseListener<CourseCatalogForDatial>() {

            @Override
            public void onSuccess(BaseResult<CourseCatalogForDatial> result) {
                // A missing data, catalog or list level ends the call with a toast, leaving
                // `courseList` as it was.
                if (result.getData() == null || result.getData().getCourseCatalog() == null || result.getData().getCourseCatalog().getCourseList() == null) {
                    JojoApplication.getInstance().showToast("没有找到课程列表");
                    return;
                }
                courseList = result.getData().getCourseCatalog().getCourseList();
                // Marks only the course whose id equals `CourseID` as current, so the flags follow
                // the last collection id seen by `showPlayView`.
                for (Course course : courseList) {
                    if (CourseID == course.getId()) {
                        course.setCurrentFlag(Course.YES);
                    } else {
                        course.setCurrentFlag(Course.NO);
                    }
                }


                if (dialog != null) {
                    dialog.setPlayList(courseList);
                }


            }

            @Override
            public void onFailure(int errorcode) {
                JojoApplication.getInstance().showToast("获取课程信息失败");
            }
        }, this);

    }

    /**
     * Status messages are ignored unless the code is 200. The stored status is then drawn on the
     * UI thread, and only while an activity is attached.
     */
    private IDeviceMessageListener devMsg = new DeviceMessageListenerImp() {
        @Override
        public void onPlayStatus(int errCode, DevicePlayStatus playStatusItem) {
            if (errCode == 200) {
                PlayCourseFragment_Toy_new.this.playStatus = playStatusItem;
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showPlayView();
                        }
                    });
                }
            }
        }

        @Override
        public void onSetCoursePlayMode(int Errcode) {
            // Only a successful reply produces feedback; failures are silent.
            if (Errcode == 200 && getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JojoApplication.getInstance().showToast("设置成功");
                    }
                });
            }
        }
    };
}
