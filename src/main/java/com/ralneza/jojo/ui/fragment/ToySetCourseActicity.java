/*
 * Lets a logged-in user pick one of their course catalogs and bind it to the currently selected
 * WiFi toy. showUserInfo runs on create and on every pull-to-refresh. When logged out it shows a
 * login prompt. Otherwise getCourseCatalog fetches the list into courseCatalogList and calls
 * showDataView, which attaches either the list (showHasDataView) or an empty-state view
 * (showNoDataView). All content views are children of root_, and each branch removes the other
 * views first so they replace one another. Tapping a row sends the binding request and closes the
 * screen on success.
 */
package com.ralneza.jojo.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.toolbox.NetworkImageView;
import com.ralneza.jojo.app.ITurnToMyCourseListener;
import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.device.IDevice;
import com.ralneza.jojo.device.JojoDeviceManager;
import com.ralneza.jojo.device.WiFiJojoDevice;
import com.ralneza.jojo.family.helper.UserLoginHelper;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.resource.helper.V3FMHelper;
import com.ralneza.jojo.resource.model.CourseCatalog;
import com.ralneza.jojo.resource.model.UserCourseCatalog;
import com.ralneza.jojo.resource.model.UserCourseCatalogList;
import com.ralneza.jojo.ui.adapter.CourseCatalogUserListAdapter;
import com.ralneza.jojo.ui.customwidget.MyLanucherTitleViewWidget;
import com.ralneza.jojo.ui.dialog.LoadingDialog;
import com.brinovel.JoJoStory.R;

import java.util.ArrayList;
import java.util.List;

//绑定魔法故事
public class ToySetCourseActicity extends BaseActivity {

    /**
     * Pull-to-refresh container; its enabled flag is switched off while a fetch is running and,
     * once the list exists, follows the list's scroll position.
     */
    SwipeRefreshLayout swipeview;
    private ListView listview_course_type;

    /**
     * Parent that every content view below is added to and removed from.
     */
    private ViewGroup root_;
    /**
     * Each of these is null while its view is not attached to root_; the show methods test that to
     * decide whether to remove an old view or inflate a new one.
     */
    private View view_not_login;
    private View view_no_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.toy_set_course_listview_user);

        initTitleView();
        root_ = (ViewGroup) this.findViewById(R.id.root_);
        swipeview = (SwipeRefreshLayout) findViewById(R.id.swipeview);
        swipeview.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        swipeview.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                showUserInfo();
            }
        });

        // The first load takes the same path as a manual refresh.
        showUserInfo();
    }

    private void initTitleView() {
        MyLanucherTitleViewWidget jojo_list_title = (MyLanucherTitleViewWidget) findViewById(R.id.title);
        jojo_list_title.setTitleBackGround(R.drawable.bg_titlebar);
        jojo_list_title.setTitleTextColor("#ff333333");
        jojo_list_title.SetTitleText("绑定课程");
        jojo_list_title.SetLeftButton(R.drawable.btn_back_story, new MyLanucherTitleViewWidget.OnLeftButtonClickListener() {
            @Override
            public void onClick(View button) {
                finish();
            }
        });
    }

    private void showUserInfo() {

        // Logged in: drop the login prompt, then load courses; the list or empty view is chosen
        // only after the request answers.
        if (UserLoginHelper.getInstance().isLogined()) {

            if (view_not_login != null) {
                root_.removeView(view_not_login);
                view_not_login = null;
            }

            getCourseCatalog();
        } else {

            if (listview_course_type != null) {
                root_.removeView(listview_course_type);
                listview_course_type = null;
            }

            if (view_no_data != null) {
                root_.removeView(view_no_data);
                view_no_data = null;
            }

            // No request is started in this branch, so the spinner has to be stopped here.
            swipeview.setRefreshing(false);

            // The prompt is inflated only once; later refreshes while still logged out leave the
            // existing one in place.
            if (view_not_login == null) {
                view_not_login = LayoutInflater.from(this).inflate(R.layout.course_catalog_user_not_login, null);
                view_not_login.findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent_login = new Intent(ToySetCourseActicity.this, UserLoginActivity.class);
                        startActivity(intent_login);
                    }
                });
                final NetworkImageView image_not_login = (NetworkImageView) view_not_login.findViewById(R.id.image_not_login);
                image_not_login.setDefaultImageResId(R.drawable.pic_default_avatar);
                root_.addView(view_not_login);
            }
        }

    }

    /**
     * Rebuilds the list view, header and adapter from scratch on every successful fetch, replacing
     * any earlier list.
     */
    private void showHasDataView() {
        if (listview_course_type != null) {
            root_.removeView(listview_course_type);
        }
        listview_course_type = (ListView) LayoutInflater.from(this).inflate(R.layout.listview, null);

        listview_course_type.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Pull-to-refresh is enabled only when the first row is visible and flush with the
                // top, so a downward drag in the middle of the list scrolls it instead of
                // refreshing.
                if (firstVisibleItem == 0
                        && (view.getChildAt(0) != null && view.getChildAt(0).getTop() == 0))
                    swipeview.setEnabled(true);
                else
                    swipeview.setEnabled(false);
            }
        });

        listview_course_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object object = parent.getItemAtPosition(position);
                if (object instanceof CourseCatalog) {
                    //绑定课程
                    final CourseCatalog item = (CourseCatalog) courseCatalogList.get(position - listview_course_type.getHeaderViewsCount());
                    if (item == null) {
                        return;
                    }
                    final IDevice device = JojoDeviceManager.getInstance().getCurrentSelectDevice();
                    // Binding needs the selected device to be a WiFi toy, since its uuid is sent
                    // and it is notified afterwards; anything else shows a toast and stops.
                    if (device == null || !(device instanceof WiFiJojoDevice)) {
                        JojoApplication.getInstance().showToast("获取信息失败");
                        return;
                    }

                    // The dialog stays up until one of the two callbacks dismisses it.
                    final LoadingDialog loadingdialog = LoadingDialog.createDialog(ToySetCourseActicity.this);
                    loadingdialog.show();
                    // The request tag here is the activity, so onDestroy cancels it.
                    V3FMHelper.getInstance().setCurrentCourse(item.getId(), device.device_base_info.getUuid(), new V3FMHelper.IBaseListener<Object>() {
                        @Override
                        public void onSuccess(BaseResult<Object> result) {
                            // On success the toy is told to switch to its course channel only if
                            // it reports support for that, and then the screen closes; on failure
                            // the user stays on the list.
                            loadingdialog.dismiss();
                            JojoApplication.getInstance().showToast("绑定成功");
                            //通知JOJO更新
                            if (((WiFiJojoDevice) device).isSupportSetCourse()) {
                                ((WiFiJojoDevice) device).notifySetChannel("course");
                            }
                            ToySetCourseActicity.this.finish();
                        }

                        @Override
                        public void onFailure(int errorcode) {
                            loadingdialog.dismiss();
                            JojoApplication.getInstance().showToast("绑定魔法故事课程失败");
                        }
                    }, ToySetCourseActicity.this);
                }
            }
        });

        View header = LayoutInflater.from(this).inflate(R.layout.view_list_tips_header, null);
        listview_course_type.addHeaderView(header);

        // The adapter is given the same list instance that getCourseCatalog fills in place.
        adapter = new CourseCatalogUserListAdapter(this, courseCatalogList);

        listview_course_type.setAdapter(adapter);

        root_.addView(listview_course_type);
    }

    private void showDataView() {
        // A null or empty list leads to the empty-state view instead of the list.
        if (courseCatalogList != null && courseCatalogList.size() > 0) {
            if (view_no_data != null) {
                root_.removeView(view_no_data);
                view_no_data = null;
            }

            showHasDataView();
        } else {
            if (listview_course_type != null) {
                root_.removeView(listview_course_type);
                listview_course_type = null;
            }

            showNoDataView();
        }
    }

    private void showNoDataView() {
        if (view_no_data != null) {
            root_.removeView(view_no_data);
        }
        // A fresh empty-state view is inflated on each call, replacing any earlier one.
        view_no_data = LayoutInflater.from(this).inflate(R.layout.course_catalog_user_no_data, null);
        //　逛一逛
        view_no_data.findViewById(R.id.btn_to_store).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the global flag and then notifies every registered listener to switch to
                // the course section.
                JojoApplication.isNeedSwitchToMyCourse = false;
                List<ITurnToMyCourseListener> OnTurnToMyCourseListenerList = JojoApplication.getInstance().getTurnToMyCourseListenerList();
                for (ITurnToMyCourseListener listener : OnTurnToMyCourseListenerList) {
                    listener.onTurnToMyCourse();
                }
            }
        });
        //　去兑换
        view_no_data.findViewById(R.id.btn_to_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ToySetCourseActicity.this, CourseExchangeCodeActivity.class);
                startActivity(intent);
            }
        });
        // The user section of this shared layout is hidden on this screen.
        view_no_data.findViewById(R.id.view_user).setVisibility(View.GONE);

        root_.addView(view_no_data);
    }

    /**
     * Filled by getCourseCatalog and read by the adapter and the row click handler.
     */
    private List<UserCourseCatalog> courseCatalogList = new ArrayList<UserCourseCatalog>();
    private CourseCatalogUserListAdapter adapter;

    private void getCourseCatalog() {
        // Swiping is disabled while the request is in flight; both callbacks turn it back on and
        // stop the spinner.
        swipeview.setEnabled(false);
        V3FMHelper.getInstance().getUserCourseCatalogList(new V3FMHelper.IBaseListener<UserCourseCatalogList>() {
            @Override
            public void onSuccess(BaseResult<UserCourseCatalogList> result) {
                // clear and addAll replace the contents but keep the same list object the adapter
                // holds.
                courseCatalogList.clear();
                courseCatalogList.addAll(result.getData().getCourseCatalogList());

                swipeview.setEnabled(true);
                swipeview.setRefreshing(false);
                showDataView();
            }

            @Override
            public void onFailure(int errorcode) {
                // On failure the views attached to root_ and the list contents are left as they
                // were; the toast appends the numeric error code.
                JojoApplication.getInstance().showToast("获取课程列表失败" + errorcode);
                swipeview.setEnabled(true);
                swipeview.setRefreshing(false);
            }
        }, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending helper requests tagged with this activity, which includes the course
        // list fetch started in getCourseCatalog.
        V3FMHelper.getInstance().cancelRequest(this);
    }
}
