/*
 * Shows and controls the settings screen for a WiFi toy: three channel slots, the bound course
 * catalog, per-channel caching progress, the night light, and removing the toy from the account.
 * showData starts the work: it loads the channels from the server, shows the course catalog the
 * device already holds, and starts a five-second course polling loop through the handler and
 * freshDataRunnable. It also asks the toy for its light state and, when the toy is reachable,
 * starts cache-status reporting. Results come back through callbacks. Light replies go to
 * devMsgListener, device status goes to onSuccess/onFailure, and onDie/onReConnnected rerun
 * showData. onResume registers these listeners on the manager's selected device, and onPause stops
 * both loops and unregisters them from mDevice. The light label text doubles as the light state,
 * and channelList_1..3 hold the channels that clicks act on.
 */
package com.ralneza.jojo.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.util.Log;
import com.ralneza.jojo.app.util.RequestImageManager;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.device.IDevice;
import com.ralneza.jojo.device.JojoDeviceManager;
import com.ralneza.jojo.device.WiFiJojoDevice;
import com.ralneza.jojo.device.helper.DeviceMessageListenerImp;
import com.ralneza.jojo.device.helper.IDeviceRequestListener;
import com.ralneza.jojo.device.helper.IDeviceStatsuListener;
import com.ralneza.jojo.device.model.wifidevice.Channel;
import com.ralneza.jojo.device.model.wifidevice.JojoOSCachestatus;
import com.ralneza.jojo.device.model.wifidevice.JojoOSChannelCachestatus;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.resource.helper.V3FMHelper;
import com.ralneza.jojo.resource.model.Course;
import com.ralneza.jojo.resource.model.CourseCatalogForDatial;
import com.ralneza.jojo.resource.model.UserOmnibus;
import com.ralneza.jojo.ui.dialog.FamilySettingDialog;
import com.ralneza.jojo.ui.dialog.LoadingDialog;
import com.brinovel.JoJoStory.R;

import java.util.List;

/**
 * 描述: 玩具设置界面
 */
public class ToySettingFragment_WiFi extends ToySettingFragment implements View.OnClickListener, IDeviceRequestListener<IDevice>, IDeviceStatsuListener {

    public static final String TURN_TO_COURSE_ACTION = "com.tinamn.boundcourse";
    private View view_chance_download;
    private TextView tv_download_count;
    private View view_header_controller, view_controller;
    private TextView tv_setting_tips;
    private View view_light, view_delete, view_channel_cache, view_course;
    private ImageView img_light;
    private TextView tv_light;
    private View view_channel_1, view_channel_2, view_channel_3;
    private NetworkImageView imageview_channel_1, imageview_channel_2, imageview_channel_3, imageview_course;
    private TextView tv_coll_name_channel_1, tv_coll_name_channel_2, tv_coll_name_channel_3, tv_coursecatalog_name, tv_course_name;
    private TextView tv_channel_count_1, tv_channel_count_2, tv_channel_count_3;
    private View view_channel_chance_1, view_channel_chance_2, view_channel_chance_3;
    /**
     * Filled by showChannel according to the channel number. Each stays null until getChannels
     * succeeds for that slot, and a null slot makes its click open the resource picker instead of
     * the album screen.
     */
    private Channel channelList_1, channelList_2, channelList_3;

    /**
     * Set to true in onPause and back to false in showData. getCourseCatalog checks it, so a reply
     * that arrives after pause cannot keep the polling loop alive.
     */
    private boolean isStopGetCourseInfo = false;
    @Override
    protected int getLayoutID() {
        return R.layout.jojotoy_setting_wifi;
    }
    private Handler handler = new Handler();
    /**
     * Removes any pending copy of itself, then calls getCourseCatalog, whose success and failure
     * callbacks both post this runnable again. The loop ends only when getCourseCatalog sees
     * isStopGetCourseInfo or finds mDevice is not a WiFiJojoDevice.
     */
    private Runnable freshDataRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(freshDataRunnable);
            getCourseCatalog();
        }
    };

    @Override
    public void onResume() {
        // Registration targets the device the manager currently has selected and is skipped when
        // none is selected. devMsgListener is what receives the light replies requested by
        // getLight and setLight.
        super.onResume();
        if (JojoDeviceManager.getInstance().getCurrentSelectDevice() != null) {
            JojoDeviceManager.getInstance().getCurrentSelectDevice().addIDeviceStatsuListener(this);
            JojoDeviceManager.getInstance().getCurrentSelectDevice().addCheckDeviceStatusListener(this);
            JojoDeviceManager.getInstance().getCurrentSelectDevice().addDeviceMessageListener(devMsgListener);
        }
    }

    @Override
    protected void showData() {
        // Order matters here. The catalog cached on the device is drawn first, so the course row
        // has content before the first network reply, and then polling starts. The light request's
        // answer arrives later in devMsgListener.onGetLight. Cache-status reporting is started
        // only in the reachable branch.
        super.showData();
        if (mDevice != null) {
            // Cleared so that polling can restart after a pause or after onDie/onReConnnected call
            // back into this method.
            isStopGetCourseInfo= false;
            // 通过接口获取
            getChannels();
            if (mDevice != null && mDevice instanceof WiFiJojoDevice) {
                WiFiJojoDevice device = (WiFiJojoDevice) mDevice;
                CourseCatalogForDatial courseCataLog = device.getCourseCatalog();
                showCourseData(courseCataLog);
            }
            getCourseCatalog();
            getLight();
            // The toy counts as unreachable only when both isOnLine and isNetWorkOnline are false.
            // Any one of them being true shows the full controls.
            if (!mDevice.isOnLine && !mDevice.isNetWorkOnline) {
                view_header_controller.setVisibility(View.GONE);
                view_download.setVisibility(View.GONE);
                view_controller.setVisibility(View.GONE);
                tv_setting_tips.setText("更多玩具设置需要玩具与手机在同一局域网时才可用。");
            } else {
                view_header_controller.setVisibility(View.VISIBLE);
                view_download.setVisibility(View.VISIBLE);
                view_controller.setVisibility(View.VISIBLE);
                tv_setting_tips.setText("玩具设置");
                getChannelCacheCount();
            }
        }
    }

    @Override
    public void onPause() {
        // The flag is set first, so a course request still in flight will, when its callback posts
        // the runnable, find the flag set and stop. Any exception, such as a ClassCastException
        // when mDevice is not a WiFiJojoDevice, is printed, and the statements after the failing
        // one in the block are not run.
        super.onPause();
        try {
            isStopGetCourseInfo =true;
            ((WiFiJojoDevice) mDevice).stopGetChannelCacheStatus();
            handler.removeCallbacks(freshDataRunnable);
            mDevice.removeCheckDeviceStatusListener(this);
            mDevice.removeIDeviceStatsuListener(this);
            mDevice.removeDeviceMessageListener(devMsgListener);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void initView(View view) {
        // Binds the views and click handlers. The four caching overlays start hidden, and only
        // cache-status reports from getChannelCacheCount make them visible.
        super.initView(view);
        view_header_controller = view.findViewById(R.id.view_header_controller);
        view_controller = view.findViewById(R.id.view_controller);
        tv_setting_tips = (TextView)view.findViewById(R.id.tv_setting_tips);

        view_light = view.findViewById(R.id.view_light);
        img_light = (ImageView)view.findViewById(R.id.img_light);
        view_light.setOnClickListener(this);
        tv_light = (TextView) view.findViewById(R.id.tv_light);

        view_delete = view.findViewById(R.id.view_delete);
        view_delete.setOnClickListener(this);

        view_channel_cache = view.findViewById(R.id.view_channel_cache);
        view_channel_cache.setOnClickListener(this);

        imageview_channel_1 = (NetworkImageView) view.findViewById(R.id.imageview_channel_1);
        view_channel_1 = view.findViewById(R.id.view_channel_1);
        tv_coll_name_channel_1 = (TextView) view.findViewById(R.id.tv_coll_name_channel_1);
        view_channel_1.setOnClickListener(this);

        imageview_channel_2 = (NetworkImageView) view.findViewById(R.id.imageview_channel_2);
        view_channel_2 = view.findViewById(R.id.view_channel_2);
        tv_coll_name_channel_2 = (TextView) view.findViewById(R.id.tv_coll_name_channel_2);
        view_channel_2.setOnClickListener(this);

        imageview_channel_3 = (NetworkImageView) view.findViewById(R.id.imageview_channel_3);
        view_channel_3 = view.findViewById(R.id.view_channel_3);
        tv_coll_name_channel_3 = (TextView) view.findViewById(R.id.tv_coll_name_channel_3);
        view_channel_3.setOnClickListener(this);

        view_channel_chance_1 = view.findViewById(R.id.view_channel_chance_1);
        view_channel_chance_2 = view.findViewById(R.id.view_channel_chance_2);
        view_channel_chance_3 = view.findViewById(R.id.view_channel_chance_3);
        view_chance_download =   view.findViewById(R.id.view_chance_download);
        view_channel_chance_1.setVisibility(View.GONE);
        view_channel_chance_2.setVisibility(View.GONE);
        view_channel_chance_3.setVisibility(View.GONE);
        view_chance_download.setVisibility(View.GONE);
        tv_channel_count_1 = (TextView)view.findViewById(R.id.tv_channel_count_1);
        tv_channel_count_2 = (TextView)view.findViewById(R.id.tv_channel_count_2);
        tv_channel_count_3 = (TextView)view.findViewById(R.id.tv_channel_count_3);
        tv_download_count = (TextView)view.findViewById(R.id.tv_download_count);

        imageview_course = (NetworkImageView)view.findViewById(R.id.imageview_course);
        tv_coursecatalog_name = (TextView)view.findViewById(R.id.tv_coursecatalog_name);
        tv_course_name = (TextView)view.findViewById(R.id.tv_course_name);
        view_course = view.findViewById(R.id.view_course);
        view_course.setOnClickListener(this);

    }
    //获取绑定 情况
    private void getCourseCatalog(){
        // When stopped, any queued runnable is dropped and no request is made, so nothing is
        // posted again.
        if (isStopGetCourseInfo) {
            handler.removeCallbacks(freshDataRunnable);
            return;
        }

        if (mDevice != null && mDevice instanceof WiFiJojoDevice) {
            WiFiJojoDevice device = (WiFiJojoDevice) mDevice;
            // Both outcomes reschedule after 5*1000 = 5000 ms, so a failed request is retried at
            // the same interval as a successful one. The reply is drawn through showCourseData.
            device.getCurrentCourseCatalog(new V3FMHelper.IBaseListener<CourseCatalogForDatial>() {
                @Override
                public void onSuccess(BaseResult<CourseCatalogForDatial> result) {

                    showCourseData(result.getData());
                    handler.postDelayed(freshDataRunnable,5*1000);
                }

                @Override
                public void onFailure(int errorcode) {
                    handler.postDelayed(freshDataRunnable,5*1000);
                }
            });
        }

    }

    private void  showCourseData(CourseCatalogForDatial courseCataLog){
        // Returns when the fragment is not attached, because the body calls getResources, which
        // throws on a detached fragment. A null catalog, or one without an inner catalog, leaves
        // the course row as it was.
        if (!isAdded()){
            return;
        }
        if (courseCataLog != null && courseCataLog.getCourseCatalog() != null ) {
            tv_coursecatalog_name.setText(courseCataLog.getCourseCatalog().getTitle());
            tv_coursecatalog_name.setTypeface(Typeface.DEFAULT);
            imageview_course.setImageUrl(courseCataLog.getCourseCatalog().getBanner(), RequestImageManager.getImageLoader());
            // Cleared first so that a course shown by an earlier reply does not stay visible when
            // no course in the new list is marked as currently playing.
            tv_course_name.setText("");
            List<Course> courseList = courseCataLog.getCourseCatalog().getCourseList();
            if ( courseList != null && courseList.size() > 0 ){
                // Only the first course with isCurrentPlay is shown, numbered from 1. For example,
                // a match at index 2 titled "Rain" shows as "3.Rain". Null entries are skipped.
                for(int i=0 ;i <courseList.size();i++){
                    if (courseList.get(i) != null) {
                        Log.i("CourseInfo", courseList.get(i).getCurrentFlag()+"--"+ courseList.get(i).isCurrentPlay()+":"+courseList.get(i).getTitle());
                    }
                    if ( courseList.get(i) != null && courseList.get(i).isCurrentPlay()){
                        tv_course_name.setText(String.valueOf(i+1)+"."+courseList.get(i).getTitle());
                        tv_course_name.setTextColor(getResources().getColor(R.color.common_content_secondary_color));
                        break;
                    }
                }

            }
        }

    }

    private void getChannelCacheCount(){
        // The listener is set before startGetChannelCacheStatus, so it is in place when reports
        // arrive. onPause calls stopGetChannelCacheStatus to end the reporting.
        if (mDevice != null && mDevice instanceof WiFiJojoDevice) {
            WiFiJojoDevice device = (WiFiJojoDevice) mDevice;

            device.setGetChannelCacheStatusListener(new IDeviceRequestListener<JojoOSCachestatus>() {
                @Override
                public void onSuccess(JojoOSCachestatus data) {
                    if (!isAdded() || data == null){
                        return;
                    }
                    // Each entry describes one channel by name. Names other than the four handled
                    // below are ignored.
                    List<JojoOSChannelCachestatus> channelChannel = data.getDownloadStatus();
                    if ( channelChannel == null){
                        return ;
                    }

                    for (int i = 0;i<channelChannel.size();i++){
                        JojoOSChannelCachestatus channelstatus = channelChannel.get(i);
                        // The smaller of offline_max and total. For example, offline_max 50 with
                        // total 30 gives 30, and offline_max 20 with total 30 gives 20. Only the
                        // custom channels use it, while "favorite" compares against total.
                        int   max = ( channelstatus.getOffline_max() > channelstatus.getTotal())?channelstatus.getTotal():channelstatus.getOffline_max();
                        switch (channelstatus.getChannelName()){
                            case "favorite":
                                // For example, 12 downloaded of 40 total shows the overlay with
                                // the progress line "12/40". When downloaded reaches 40, the
                                // overlay is hidden.
                                if ( channelstatus.getDownloaded() < channelstatus.getTotal()){
                                    view_chance_download.setVisibility(View.VISIBLE);
                                    tv_download_count.setText(  "正在缓存...\n"+channelstatus.getDownloaded()+"/"+ channelstatus.getTotal());
                                }else{
                                    view_chance_download.setVisibility(View.GONE);
                                }
                                break;
                            case "custom1":
                                // For example, downloaded 20 with max 20 hides the overlay, while
                                // downloaded 5 with max 20 shows "5/20".
                                if ( channelstatus.getDownloaded() < max){
                                    view_channel_chance_1.setVisibility(View.VISIBLE);
                                    tv_channel_count_1.setText( "正在缓存...\n"+channelstatus.getDownloaded()+"/"+max);
                                }else{
                                    view_channel_chance_1.setVisibility(View.GONE);
                                }
                                break;
                            case "custom2":
                                if ( channelstatus.getDownloaded() <  max ){
                                    view_channel_chance_2.setVisibility(View.VISIBLE);
                                    tv_channel_count_2.setText( "正在缓存...\n"+channelstatus.getDownloaded()+"/"+ max);
                                }else{
                                    view_channel_chance_2.setVisibility(View.GONE);
                                }
                                break;
                            case "custom3":
                                if ( channelstatus.getDownloaded() <  max){
                                    view_channel_chance_3.setVisibility(View.VISIBLE);
                                    tv_channel_count_3.setText( "正在缓存...\n"+channelstatus.getDownloaded()+"/"+ max);
                                }else{
                                    view_channel_chance_3.setVisibility(View.GONE);
                                }
                                break;
                        }
                    }
                }

                @Override
                public void onFailure(int errorCode) {

                }
            });
            device.startGetChannelCacheStatus();
        }

    }


    private void getLight(){
        // Sends the request only. The result is not returned here; it arrives in
        // devMsgListener.onGetLight, which updates the label and icon.
        if (mDevice != null && mDevice instanceof WiFiJojoDevice) {
            WiFiJojoDevice device = (WiFiJojoDevice) mDevice;
            device.getLight();
        }
    }
    private void setLight(){
        // The requested mode is derived from the current label. When the label reads "关", 1 is
        // sent; any other label sends 0. The label itself is changed only later, when onSetLight
        // receives a 200 reply.
        int mode =0;
        if ( tv_light.getText().toString().equals("关")){
            mode = 1;
        }
        // This uses the manager's selected device rather than mDevice, and casts it to
        // WiFiJojoDevice. A device that reports no batch support gets a toast and no request.
        WiFiJojoDevice device = (WiFiJojoDevice) JojoDeviceManager.getInstance().getCurrentSelectDevice();
        if (device != null) {
            if (!device.isSupportBatch()){
                JojoApplication.getInstance().showToast("后续支持此功能");
                return;
            }
            device.setLight(mode);
        }

    }
    @Override
    public void onClick(View v) {
        // Clicks on the three channel slots pass the stored channel and its slot number, so a slot
        // without a channel falls back to the picker. Ids not handled here go to the base class.
        switch (v.getId()) {
            case R.id.view_channel_1:
                toAlbumInfoActivity(channelList_1,1);
                break;
            case R.id.view_channel_2:
                toAlbumInfoActivity(channelList_2,2);
                break;
            case R.id.view_channel_3:
                toAlbumInfoActivity(channelList_3,3);
                break;
            case R.id.view_delete:
                // The label in the prompt is the nickname if it is non-empty, else the ssid if it
                // is non-empty, else friendName if it is non-null, else the empty string. For
                // example, nickname "" with ssid "Toy_A" gives "Toy_A".
                String name = "";
                if (mDevice.device_base_info.getNickname() != null && !mDevice.device_base_info.getNickname().equals("")) {
                    name = mDevice.device_base_info.getNickname();
                } else if (mDevice.device_base_info.getSsid() != null && !mDevice.device_base_info.getSsid().equals("")) {
                    name = mDevice.device_base_info.getSsid();
                } else if (mDevice.friendName != null) {
                    name = mDevice.friendName;
                }
                FamilySettingDialog dialog = new FamilySettingDialog(getActivity(), "您确定要从您的账户中删除" + name + "吗？",null);
                dialog.setCancelBtn("取消", Color.parseColor("#ff999999"), R.drawable.v2_diag_btn_cancel, null);
                // Only the confirm button starts removal. The cancel button is given a null
                // listener.
                dialog.setOkBtn("确认", Color.parseColor("#ffffffff"), R.drawable.v2_diag_btn_yes, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeUserDevice();

                    }
                });
                dialog.show();
                break;
            case R.id.view_light:
                setLight();
                break;
            case R.id.view_course:
                if (mDevice != null && mDevice instanceof WiFiJojoDevice) {
                    // The target screen depends on the catalog cached on the device. A catalog
                    // with an inner catalog opens the course list screen; otherwise the course
                    // selection screen opens.
                    WiFiJojoDevice device = (WiFiJojoDevice)mDevice;
                    if ( device.getCourseCatalog() != null && device.getCourseCatalog().getCourseCatalog() != null){
                        Intent intent = new Intent(getActivity(), ToyCourseDetailListActivity.class);
                        startActivity(intent);
                    }else {
                        Intent intent = new Intent(getActivity(), ToySetCourseActicity.class);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.view_channel_cache:
                Intent intent_cache = new Intent(getActivity(), ToyChannelCacheActivity.class);
                startActivity(intent_cache);
                break;
            default:
                super.onClick(v);
                break;
        }
    }
    private void removeUserDevice()
    {
        LoadingDialog dialog = LoadingDialog.createDialog(getActivity());
        dialog.show();
        V3FMHelper.getInstance().clearUserBind(mDevice.device_base_info.getUuid(), new V3FMHelper.IBaseListener<Object>() {
            @Override
            public void onSuccess(BaseResult<Object> result) {
                dialog.dismiss();
                showDeleteResult();
                // A null listener means the outcome of this second call does not affect the
                // screen.
                V3FMHelper.getInstance().clearUserRelDevice(mDevice.device_base_info.getUuid(), null, ToySettingFragment_WiFi.this);
            }

            @Override
            public void onFailure(int errorcode) {
                V3FMHelper.getInstance().clearUserRelDevice(mDevice.device_base_info.getUuid(), new V3FMHelper.IBaseListener<Object>() {
                    @Override
                    public void onSuccess(BaseResult<Object> result) {
                        dialog.dismiss();
                        showDeleteResult();
                    }

                    @Override
                    public void onFailure(int errorcode) {
                        dialog.dismiss();
                        JojoApplication.getInstance().showToast("删除玩具失败，请稍后再试");
                    }
                }, ToySettingFragment_WiFi.this);

            }
        },this);
    }
    private void showDeleteResult() {
        // Removes the device from the manager before choosing what to show next. Inside
        // ToySettingActivity the activity just closes. Elsewhere the manager picks another device;
        // when none is left, the toy list replaces main_toy_container, and otherwise the picked
        // device becomes the current selection.
        JojoDeviceManager.getInstance().removeUserDevice(mDevice);
        if (getActivity()instanceof ToySettingActivity) {
            getActivity().finish();
        } else {

            IDevice device = JojoDeviceManager.getInstance().setCurrentSelectDevice_();
            if (device == null) {
                ToyListFragment toyListFragment = new ToyListFragment();
                getFragmentManager().beginTransaction().replace(R.id.main_toy_container, toyListFragment,null).commit();
            }else {
                JojoDeviceManager.getInstance().setCurrentSelectDevice(device);
            }
        }
        // Only a device that is not online is also passed to removeDeviceItem.
        if (!mDevice.isOnLine) {
            Log.e("Device","移除设备 "+ mDevice.device_base_info.getNickname());
            JojoDeviceManager.getInstance().removeDeviceItem(mDevice);
        }
    }


    /**
     * Handles the toy's replies to light requests. Only error code 200 on an attached fragment
     * updates the views.
     */
    DeviceMessageListenerImp devMsgListener = new DeviceMessageListenerImp() {

        @Override
        public void onSetLight(int errorCode) {
            // The reply carries no state, so the label is flipped. "开" becomes "关", "关" becomes
            // "开", and any other text becomes "开". This relies on the label not changing between
            // setLight sending its mode and this reply.
            if ( errorCode == 200 && isAdded()){

                switch (tv_light.getText().toString()){
                    case "开":
                        tv_light.setText("关");
                        tv_light.setTextColor(getResources().getColor(R.color.common_content_secondary_color));
                        img_light.setImageResource(R.drawable.ico_toy_light_off);
                        break;
                    case "关":
                        tv_light.setText("开");
                        tv_light.setTextColor(getResources().getColor(R.color.green));
                        img_light.setImageResource(R.drawable.ico_toy_light_on);
                        break;
                    default:
                        tv_light.setText("开");
                        tv_light.setTextColor(getResources().getColor(R.color.green));
                        img_light.setImageResource(R.drawable.ico_toy_light_on);
                        break;

                }

            }
        }

        @Override
        public void onGetLight(int errorCode, String value) {
            if ( errorCode == 200 && isAdded()){

                // "1" shows the light as on and "0" as off. Any other value is drawn as on.
                switch (value){
                    case "1":
                        tv_light.setText("开");
                        tv_light.setTextColor(getResources().getColor(R.color.green));
                        img_light.setImageResource(R.drawable.ico_toy_light_on);
                        break;
                    case "0":
                        tv_light.setText("关");
                        tv_light.setTextColor(getResources().getColor(R.color.common_content_secondary_color));
                        img_light.setImageResource(R.drawable.ico_toy_light_off);
                        break;
                    default:
                        tv_light.setText("开");
                        tv_light.setTextColor(getResources().getColor(R.color.green));
                        img_light.setImageResource(R.drawable.ico_toy_light_on);
                        break;
                }

            }
        }
    };
    private void getChannels()
    {
        // Needs a non-empty device uuid; otherwise no request is made. On success each returned
        // channel goes to showChannel, and a failure leaves the slots as they were.
        if (mDevice != null && mDevice.device_base_info != null && !Utils.isEmpty(mDevice.device_base_info.getUuid())) {
            V3FMHelper.getInstance().getChannels(mDevice.device_base_info.getUuid(), new V3FMHelper.IBaseListener<List<Channel>>() {
                @Override
                public void onSuccess(BaseResult<List<Channel>> result) {
                    for (int i = 0; i < result.getData().size(); i++) {
                        Channel channel = result.getData().get(i);
                        showChannel(channel);
                    }
                }

                @Override
                public void onFailure(int errorcode) {

                }
            },this);
        }
    }
    private  void   showChannel(Channel channel){
        ImageLoader imageLoader = RequestImageManager.getImageLoader();
        // Channel numbers 1 to 3 fill the matching slot and store the channel for click handling.
        // Any other number is ignored.
        switch (channel.getChannelNo()){
            case 1:
                channelList_1 = channel;
                imageview_channel_1.setImageUrl(channel.getIconUrl(), imageLoader);
                tv_coll_name_channel_1.setText(channel.getTitle());
                break;
            case 2:
                channelList_2 = channel;
                imageview_channel_2.setImageUrl(channel.getIconUrl(), imageLoader);
                tv_coll_name_channel_2.setText(channel.getTitle());
                break;
            case 3:
                channelList_3 = channel;
                imageview_channel_3.setImageUrl(channel.getIconUrl(), imageLoader);
                tv_coll_name_channel_3.setText(channel.getTitle());
                break;
        }
    }
    private void   startBoundAlbum(int index ){
        // Opens the resource picker with flag "channel", the slot number as channelID, and the
        // device uuid. Nothing happens when the uuid is missing or empty.
        if ( mDevice != null && mDevice.device_base_info != null && !Utils.isEmpty(mDevice.device_base_info.getUuid()) ) {
            final String deviceUUID=mDevice.device_base_info.getUuid();
            final Intent intent = new Intent(getActivity(), StorySelectResourseActivity.class);
            intent.putExtra("flag", "channel");
            intent.putExtra("channelID", index);
            intent.putExtra("deviceUUID", deviceUUID);
            startActivity(intent);
        }
    }
    private void toAlbumInfoActivity(Channel channel,int channelNo)
    {
        // With a channel, a flag of 1 opens the album screen with the collection id as the album
        // id. Any other flag wraps the collection id and title in a UserFolder passed as omnibus
        // info. A null channel sends the slot number to startBoundAlbum instead.
        if (channel != null) {
            String deviceUUID=mDevice.device_base_info.getUuid();
            Intent intent = new Intent(getActivity(), ToyChannelAlbumActivity.class);
            intent.putExtra("channel", channel);
            intent.putExtra("deviceUUID", deviceUUID);
            if (channel.getFlag() == 1) {
                intent.putExtra("flag", "normal");
                intent.putExtra(StartMode.ALBUM_ID, channel.getCollId());
            } else {
                intent.putExtra("flag", "omnibus_story_list");
                UserOmnibus.UserFolder omnibus = new UserOmnibus.UserFolder();
                omnibus.setId(channel.getCollId());
                omnibus.setFolderName(channel.getTitle());
                intent.putExtra(StartMode.OMNIBUS_INFO, omnibus);
            }
            startActivity(intent);
        }else{
            startBoundAlbum(channelNo);
        }
    }
    @Override
    protected String getLockedTips() {
        return "在玩具上长按夜灯键五秒可以手动解锁";
    }

    @Override
    public void onSuccess(IDevice data) {
        try{
            if (isAdded()) {
                getToyInfo();
                view_header_controller.setVisibility(View.VISIBLE);
                view_download.setVisibility(View.VISIBLE);
                view_controller.setVisibility(View.VISIBLE);
                tv_setting_tips.setText("玩具设置");
                // The two checks use different tests. The light shows off only for ledStatus 0, so
                // any other value means on, while the lock shows on only for lockStatus exactly 1.
                if (data.device_base_info.getLedStatus() == 0) {
                    tv_light.setText("关");
                    tv_light.setTextColor(getResources().getColor(R.color.common_content_secondary_color));
                    img_light.setImageResource(R.drawable.ico_toy_light_off);
                }else{
                    tv_light.setText("开");
                    tv_light.setTextColor(getResources().getColor(R.color.green));
                    img_light.setImageResource(R.drawable.ico_toy_light_on);
                }
                if (data.device_base_info.getLockStatus() == 1) {
                    tv_lock.setText("开");
                    tv_lock.setTextColor(getResources().getColor(R.color.green));
                    img_lock.setImageResource(R.drawable.ico_toy_lock);
                }else{
                    tv_lock.setText("关");
                    tv_lock.setTextColor(getResources().getColor(R.color.common_content_secondary_color));
                    img_lock.setImageResource(R.drawable.ico_toy_unlock);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onFailure(int errorCode) {
        // The controls are hidden only when both online flags are false. Otherwise their
        // visibility is left as it is.
        try{
            if (isAdded()) {
                getToyInfo();
                if (!mDevice.isOnLine && !mDevice.isNetWorkOnline) {
                    view_header_controller.setVisibility(View.GONE);
                    view_download.setVisibility(View.GONE);
                    view_controller.setVisibility(View.GONE);
                    tv_setting_tips.setText("更多玩具设置需要玩具与手机在同一局域网时才可用。");
                    return;
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * No action on these events. Of the connection callbacks, only onDie and onReConnnected
     * refresh the screen.
     */
    @Override
    public void onUserDeviceChanged() {

    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onBroken() {

    }

    @Override
    public void onDie() {
        Log.e("test","device Die");
        showData();
    }

    @Override
    public void onReConnnected() {
        Log.e("test","device reconnected");
        showData();
    }

}
