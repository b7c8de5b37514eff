/*
 * Shows the course catalog for the currently selected device and lets the user push a tapped
 * course to a WiFi toy. getUserCourseList fetches the catalog, refills courseCatalogList in place
 * for the adapter, and after each completed request posts freshDataRunnable to poll again in 5
 * seconds; onCreate and pull-to-refresh also call it. A tap registers a one-shot device listener,
 * records it in pendingListeners, and sends notifySetChannel. When the device replies, the
 * listener marks the chosen course as current. onDestroy cancels the tagged request, drops the
 * scheduled poll and unregisters any listener still waiting.
 */
package com.ralneza.jojo.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.device.IDevice;
import com.ralneza.jojo.device.JojoDeviceManager;
import com.ralneza.jojo.device.WiFiJojoDevice;
import com.ralneza.jojo.device.helper.DeviceMessageListenerImp;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.resource.helper.V3FMHelper;
import com.ralneza.jojo.resource.model.Course;
import com.ralneza.jojo.resource.model.CourseCatalogDetail;
import com.ralneza.jojo.resource.model.CourseCatalogForDatial;
import com.ralneza.jojo.ui.adapter.CourseDetailUserListAdapter;
import com.ralneza.jojo.ui.customwidget.MyLanucherTitleViewWidget;
import com.ralneza.jojo.ui.dialog.FamilySettingDialog;
import com.ralneza.jojo.ui.dialog.LoadingDialog;
import com.brinovel.JoJoStory.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 课程播放列表
 *
 */
public class ToyCourseDetailListActivity extends BaseActivity {

    /**
     * The adapter keeps this same list, so it is always cleared and refilled in place rather than
     * replaced, and notifyDataSetChanged then shows the new rows.
     */
    protected List<Course> courseCatalogList = new ArrayList<Course>();
    protected ListView listview_course_detail;
    TextView tv_bound_user;
    SwipeRefreshLayout swipeview;
    CourseDetailUserListAdapter adapter;
    FamilySettingDialog dialog_success;
    /**
     * Stays false until the first push from this screen; its negation is sent to notifySetChannel,
     * so only the first tap passes true.
     */
    boolean isSetted = false;
    /**
     * Each listener still waiting for a device reply, mapped to the device it was added to, so
     * onDestroy can remove it from that device.
     */
    private final Map<DeviceMessageListenerImp, WiFiJojoDevice> pendingListeners = new HashMap<DeviceMessageListenerImp, WiFiJojoDevice>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_detail_user_list);
        swipeview = (SwipeRefreshLayout) findViewById(R.id.swipeview);
        swipeview.setEnabled(true);
        swipeview.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
        // A manual pull passes true so that failures show a toast; the timed poll passes false.
        swipeview.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getUserCourseList(true);
            }
        });
        listview_course_detail = (ListView) findViewById(R.id.listview_course_detail);
        // The header takes adapter position 0, so every course row sits one position below its
        // index in courseCatalogList.
        View header = LayoutInflater.from(this).inflate(R.layout.toy_course_list_header, null);
        tv_bound_user = (TextView) header.findViewById(R.id.tv_bound_user);
        listview_course_detail.addHeaderView(header);

        // Pull-to-refresh is allowed only when the list is at its very top: first visible position
        // 0 and that child's top at 0. If the header is scrolled to top -20, refresh is disabled
        // and a downward drag scrolls the list instead.
        listview_course_detail.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem == 0) {
                    View firstVisibleItemView = view.getChildAt(0);
                    if (firstVisibleItemView != null && firstVisibleItemView.getTop() == 0) {
                        swipeview.setEnabled(true);
                    } else {
                        swipeview.setEnabled(false);
                    }
                } else {
                    swipeview.setEnabled(false);
                }

            }
        });

        listview_course_detail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A header added with addHeaderView(View) carries null data, so a tap on it fails
                // the instanceof check and does nothing.
                Object temp = parent.getItemAtPosition(position);
                if (temp != null && temp instanceof Course) {
                    // Converts the adapter position to a list index; with one header, a tap at
                    // position 3 targets courseCatalogList index 2.
                    final int index = position - listview_course_detail.getHeaderViewsCount();
                    Course course = (Course) temp;
                    IDevice selectedDevice = JojoDeviceManager.getInstance().getCurrentSelectDevice();
                    WiFiJojoDevice jojoosDevice = selectedDevice instanceof WiFiJojoDevice ? (WiFiJojoDevice) selectedDevice : null;
                    if (jojoosDevice != null && jojoosDevice instanceof WiFiJojoDevice) {
                        final WiFiJojoDevice iJojoDevice = jojoosDevice;
                        // Either online flag is enough for the device to count as reachable.
                        if (jojoosDevice.isOnLine || jojoosDevice.isNetWorkOnline) {
                            if (iJojoDevice.isSupportSetCourse()) {
                                final LoadingDialog loadingDialog = LoadingDialog.createDialog(ToyCourseDetailListActivity.this);
                                loadingDialog.show();
                                // One-shot: on its first reply it unregisters itself from the
                                // device and from pendingListeners before touching the UI.
                                final DeviceMessageListenerImp listener = new DeviceMessageListenerImp() {

                                    @Override
                                    public void onNotifySetChannelNeedUpdate(int code) {
                                        iJojoDevice.removeDeviceMessageListener(this);
                                        pendingListeners.remove(this);
                                        loadingDialog.dismiss();
                                        // Only code 200 counts as success; every course is cleared
                                        // to NO and then the tapped index is set to YES. The size
                                        // check matters because a poll may have refilled the list
                                        // meanwhile; a tapped index 5 against a refilled list of 3
                                        // marks no course.
                                        if (code == 200) {
                                            for (Course course : courseCatalogList) {
                                                course.setCurrentFlag(Course.NO);
                                            }
                                            if (index < courseCatalogList.size() && courseCatalogList.get(index) != null) {
                                                courseCatalogList.get(index).setCurrentFlag(Course.YES);
                                            }
                                            adapter.notifyDataSetChanged();
                                            // The success dialog is built on the first success and
                                            // reused for later ones.
                                            if (dialog_success == null) {
                                                dialog_success = new FamilySettingDialog(ToyCourseDetailListActivity.this, "推送成功，即将开始播放", null);
                                                dialog_success.setOkBtn("知道了", Color.parseColor("#ffffffff"),
                                                        R.drawable.v2_diag_btn_yes, null);
                                            }

                                            dialog_success.show();
                                        } else {
                                            loadingDialog.dismiss();
                                            JojoApplication.getInstance().showToast("网络错误，推送失败");
                                        }

                                    }

                                };
                                // The listener is added before the request is sent, so a reply
                                // cannot arrive before anything is listening.
                                pendingListeners.put(listener, iJojoDevice);
                                iJojoDevice.addDeviceMessageListener(listener);

                                // The channel type, the first-push flag and the list index are
                                // sent; isSetted is set afterwards, so the next tap sends false.
                                iJojoDevice.notifySetChannel("course", !isSetted, index);
                                isSetted = true;
                            } else {
                                JojoApplication.getInstance().showToast("玩具当前版本过低，请先升级");
                            }

                        } else {
                            JojoApplication.getInstance().showToast("玩具不在线");

                        }
                    }
                }
            }
        });
        initTitleView();
        getUserCourseList(true);
    }

    private void initTitleView() {
        MyLanucherTitleViewWidget jojo_list_title = (MyLanucherTitleViewWidget) findViewById(R.id.title);
        jojo_list_title.setTitleBackGround(R.drawable.bg_titlebar);
        jojo_list_title.setTitleTextColor("#ff333333");
        jojo_list_title.SetTitleText("课程设置");
        jojo_list_title.SetLeftButton(R.drawable.btn_back_story, new MyLanucherTitleViewWidget.OnLeftButtonClickListener() {
            @Override
            public void onClick(View button) {
                finish();
            }
        });
    }

    /**
     * Holds the latest catalog; only the first one reaches the adapter, which is built once.
     */
    private CourseCatalogDetail catalogDetail;

    private void getUserCourseList(final boolean needToastErrorMsg) {
        // Drops any queued poll, so a manual refresh does not leave a second poll pending; this
        // request's completion posts the next one.
        handler.removeCallbacks(freshDataRunnable);
        if (JojoDeviceManager.getInstance().getCurrentSelectDevice() != null
                && JojoDeviceManager.getInstance().getCurrentSelectDevice().device_base_info != null) {
            IDevice device = JojoDeviceManager.getInstance().getCurrentSelectDevice();
            // Swipe is disabled while the request runs and re-enabled in both callbacks, so a
            // second pull cannot start in the meantime.
            swipeview.setEnabled(false);
            V3FMHelper.getInstance().getCourseCatalogInfo(device.device_base_info.getUuid(), new V3FMHelper.IBaseListener<CourseCatalogForDatial>() {

                @Override
                public void onSuccess(BaseResult<CourseCatalogForDatial> baseResult) {
                    swipeview.setEnabled(true);
                    swipeview.setRefreshing(false);
                    // Returning here skips the postDelayed below, so a response without catalog
                    // data schedules no further poll.
                    if (baseResult.getData() == null || baseResult.getData().getCourseCatalog() == null) {
                        return;
                    }
                    catalogDetail = baseResult.getData().getCourseCatalog();
                    // The adapter is created on the first usable response with that response's
                    // catalogDetail; later responses only refill the list.
                    if (listview_course_detail.getAdapter() == null){
                        adapter = new CourseDetailUserListAdapter(ToyCourseDetailListActivity.this, catalogDetail, courseCatalogList);
                        listview_course_detail.setAdapter(adapter);
                    }
                    if (baseResult.getData().getCourseCatalog().getCourseList() != null) {
                        courseCatalogList.clear();
                        courseCatalogList.addAll(baseResult.getData().getCourseCatalog().getCourseList());
                        adapter.notifyDataSetChanged();
                    }
                    // The bound-user label is set only when a user name is present; otherwise the
                    // header keeps its previous text.
                    if (!Utils.isEmpty(baseResult.getData().getCourseCatalog().getSetUser())) {
                        tv_bound_user.setText("该课程由用户" + baseResult.getData().getCourseCatalog().getSetUser() + "绑定");
                    }
                    // The next poll runs 5000 ms after this response and shows no error toast.
                    handler.postDelayed(freshDataRunnable, 5000);
                }

                @Override
                public void onFailure(int statusCode) {
                    if (needToastErrorMsg)
                        JojoApplication.getInstance().showToast("获取课程信息失败" + statusCode);
                    swipeview.setEnabled(true);
                    swipeview.setRefreshing(false);
                    handler.postDelayed(freshDataRunnable, 5000);
                }
            }, this);

        } else {
            // With no device or no base info, the spinner stops and a toast appears, and no poll
            // is scheduled.
            swipeview.setRefreshing(false);
            JojoApplication.getInstance().showToast("获取内容失败");

        }

    }

    private Runnable freshDataRunnable = new Runnable() {
        @Override
        public void run() {
            getUserCourseList(false);
        }
    };
    /**
     * Created while the activity is constructed on the main thread, so freshDataRunnable runs on
     * that thread's looper.
     */
    private Handler handler = new Handler();


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The request is cancelled before the callbacks are removed, because a response arriving
        // later would post a new poll.
        V3FMHelper.getInstance().cancelRequest(this);
        handler.removeCallbacks(freshDataRunnable);
        // Removes every listener still waiting, so no device keeps a reference to this finished
        // activity.
        for (Map.Entry<DeviceMessageListenerImp, WiFiJojoDevice> entry : pendingListeners.entrySet()) {
            entry.getValue().removeDeviceMessageListener(entry.getKey());
        }
        pendingListeners.clear();
    }
}
