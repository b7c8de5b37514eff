/*
 * Shown after a successful redemption, this screen reads the "code" extra and loads the course
 * catalogs tied to that code into a list. The list has a header, and pull-to-refresh reloads it.
 * The header button sets a static flag, notifies every registered listener to switch to the user's
 * courses, and then closes the screen. Tapping a list row opens CourseBaseActivity for that
 * catalog. The back key is swallowed, so leaving depends on the header button. Pending requests
 * tagged with this activity are cancelled in onDestroy.
 */
package com.ralneza.jojo.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralneza.jojo.app.ITurnToMyCourseListener;
import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.resource.helper.V3FMHelper;
import com.ralneza.jojo.resource.model.CommonCourseCatalog;
import com.ralneza.jojo.resource.model.CommonCourseCatalogList;
import com.ralneza.jojo.resource.model.CourseCatalog;
import com.ralneza.jojo.ui.adapter.CourseCodeSuccessListAdapter;
import com.ralneza.jojo.ui.customwidget.MyLanucherTitleViewWidget;
import com.brinovel.JoJoStory.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 兑换成功界面
 */

public class CourseExchangeCodeSuccessActivity extends BaseActivity {

    private ListView listview_course_catalog;
    /**
     * The adapter holds this same list instance, so getCourseCatalog changes it in place and then
     * notifies; assigning a new list here would disconnect the adapter.
     */
    private List<CommonCourseCatalog> courseCatalogList = new ArrayList<CommonCourseCatalog>();
    private CourseCodeSuccessListAdapter adapter;
    View header;
    SwipeRefreshLayout swipeview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_exchangecode_success_list);
        initTitleView();
        swipeview = (SwipeRefreshLayout)findViewById(R.id.swipeview);
        swipeview.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        swipeview.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                getCourseCatalog();

            }
        });
        listview_course_catalog = (ListView)findViewById(R.id.listview_course_catalog);
        header = LayoutInflater.from(this).inflate(R.layout.course_exchangecode_success_header, null);

        listview_course_catalog.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Refresh is enabled only when the list is scrolled fully to the top, meaning the
                // first child is visible and its top edge is at 0. A downward drag in the middle
                // of the list therefore scrolls the list instead of starting a refresh. Child 0 is
                // the header view once it has been added.
                if (firstVisibleItem == 0 && view.getChildAt(0) != null && view.getChildAt(0).getTop() == 0) {
                    swipeview.setEnabled(true);
                } else {
                    swipeview.setEnabled(false);
                }
            }
        });

        header.findViewById(R.id.btn_course).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static flag is set before the listeners run, so screens that read the flag
                // later also see the request, not only the listeners registered right now.
                JojoApplication.isNeedSwitchToMyCourse = true;
                for (ITurnToMyCourseListener listener : JojoApplication.getInstance().getTurnToMyCourseListenerList()) {
                    listener.onTurnToMyCourse();
                }
                finish();
            }
        });

        // The header is added before setAdapter, which older ListView versions require for header
        // views.
        listview_course_catalog.addHeaderView(header);
        adapter = new CourseCodeSuccessListAdapter(this, courseCatalogList);
        listview_course_catalog.setAdapter(adapter);

        listview_course_catalog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on the header itself are ignored; they do not map to any catalog item.
                if (view == header) {
                    return;
                }

                // Positions include the header, so the header count is subtracted; with one
                // header, position 1 maps to adapter item 0.
                CourseCatalog catalog = (CourseCatalog) adapter.getItem(position - listview_course_catalog.getHeaderViewsCount());
                Intent intent = new Intent();
                intent.setClass(CourseExchangeCodeSuccessActivity.this, CourseBaseActivity.class);
                intent.putExtra("CourseCatalog",catalog);
                startActivity(intent);
            }
        });
        // First load runs without the refresh spinner being shown; later loads come from the pull
        // gesture.
        getCourseCatalog();
    }
    private void initTitleView() {
        MyLanucherTitleViewWidget jojo_list_title = (MyLanucherTitleViewWidget) findViewById(R.id.title);
        jojo_list_title.setTitleBackGround(R.drawable.bg_titlebar);
        jojo_list_title.setTitleTextColor("#ff333333");
        jojo_list_title.SetTitleText("兑换课程");
    }

    /**
     * Left empty so the hardware back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
        //屏蔽后退按键
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels requests tagged with this activity so that their callbacks do not update views
        // after the screen is destroyed.
        V3FMHelper.getInstance().cancelRequest(this);
    }

    private void getCourseCatalog() {
        // Swipe is disabled while a request is in flight, and both callbacks re-enable it and stop
        // the spinner. If the code extra is empty, no request is made and the scroll listener is
        // what later re-enables the swipe.
        swipeview.setEnabled(false);
        String code = getIntent().getStringExtra("code");
        if (!Utils.isEmpty(code)) {
            V3FMHelper.getInstance().getCodeCourseCatalog(code, new V3FMHelper.IBaseListener<CommonCourseCatalogList>() {
                @Override
                public void onSuccess(BaseResult<CommonCourseCatalogList> result) {
                    // Clearing before adding replaces the contents, so repeated refreshes do not
                    // duplicate rows.
                    courseCatalogList.clear();
                    courseCatalogList.addAll(result.getData().getCourseCatalogList());
                    adapter.notifyDataSetChanged();

                    swipeview.setEnabled(true);
                    swipeview.setRefreshing(false);
                }

                @Override
                public void onFailure(int errorcode) {
                    JojoApplication.getInstance().showToast("获取课程列表失败");

                    swipeview.setEnabled(true);
                    swipeview.setRefreshing(false);
                }
            }, this);
        }
    }
}
