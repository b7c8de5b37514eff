/*
 * Abstract fragment that lists the courses of one course catalog in a pull-to-refresh ListView.
 * The subclass supplies the layout, the adapter and an optional header and footer. onCreateView
 * reads the "CourseCatalog" argument, wires the refresh gesture, scroll and item-click listeners,
 * then starts getUserCourseList. Each successful load refills the shared courseCatalogList in
 * place, builds a fresh adapter through getAdapter and sizes the header banner. Every request is
 * tagged with this fragment so that onDestroy can cancel whatever is still pending.
 */
package com.ralneza.jojo.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.toolbox.NetworkImageView;
import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.util.RequestImageManager;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.resource.helper.V3FMHelper;
import com.ralneza.jojo.resource.model.Course;
import com.ralneza.jojo.resource.model.CourseCatalog;
import com.ralneza.jojo.resource.model.CourseCatalogDetail;
import com.ralneza.jojo.resource.model.CourseCatalogForDatial;
import com.ralneza.jojo.ui.customwidget.MyLanucherTitleViewWidget;
import com.brinovel.JoJoStory.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程详情列表
 */
public abstract class CourseDetailBaseListFragment extends BaseFragment {

    protected CourseCatalog mCourseCatalog;
    /**
     * Detail from the latest successful load; it is set even when the response holds no catalog,
     * so it may be null.
     */
    protected CourseCatalogDetail catalogDetail;
    /**
     * Backing list for the subclass adapter and the item-click lookup; it is cleared and refilled
     * in place rather than replaced.
     */
    protected List<Course> courseCatalogList = new ArrayList<>();
    protected BaseAdapter adapter;
    protected ListView listview_course_detail;
    SwipeRefreshLayout swipeview;
    protected NetworkImageView img_coursecatalog_banner;
    View header;
    View footer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutUI(), container, false);
        // onIntiView runs before mCourseCatalog is read from the arguments, so subclass setup here
        // cannot use it.
        onIntiView(view);
        mCourseCatalog = (CourseCatalog) getArguments().getSerializable("CourseCatalog");
        swipeview = (SwipeRefreshLayout) view.findViewById(R.id.swipeview);
        swipeview.setEnabled(true);
        swipeview.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        // A pull reloads the same catalog id that was passed in the arguments.
        swipeview.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                getUserCourseList(mCourseCatalog.getId());

            }
        });
        listview_course_detail = (ListView) view.findViewById(R.id.listview_course_detail);
        header = getHeaderView();
        // The banner view is looked up only when a header exists, so img_coursecatalog_banner
        // stays null without one and showHeader skips it.
        if (header != null) {
            img_coursecatalog_banner = (NetworkImageView) header.findViewById(R.id.img_coursecatalog_banner);
            onIntiHeaderView(header);
            listview_course_detail.addHeaderView(header);
        }
        footer = getFooterView();
        if (footer != null) {
            listview_course_detail.addFooterView(footer);
        }
        listview_course_detail.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //说明下：
                //firstVisibleItem==0说明顶部第一个条目是headerView
                //view.getChildAt(0).getTop() == 0 说明headerView完全显示了出来
                //这两个条件说明是headerView出现在顶部的时候
                if (firstVisibleItem == 0 && view.getChildAt(0) != null && view.getChildAt(0).getTop() == 0) {
                    //只有listview滚到到顶部的时候才启用下拉刷新
                    swipeview.setEnabled(true);
                } else {
                    //否则不能下拉刷新
                    swipeview.setEnabled(false);
                }
            }
        });
        listview_course_detail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header and footer rows added with addHeaderView or addFooterView carry null
                // data, so only real course rows pass the instanceof check.
                Object obj = parent.getItemAtPosition(position);
                if (obj instanceof Course) {
                    // ListView positions count header rows first; with one header, tapping the
                    // first course gives position 1, which becomes index 0.
                    position = position - listview_course_detail.getHeaderViewsCount();
                    Course course = courseCatalogList.get(position);
                    onCourseItemClick(course, position);
                }
            }
        });
        initTitleView(view);
        // The first load must come after swipeview is assigned, because getUserCourseList disables
        // it straight away.
        getUserCourseList(mCourseCatalog.getId());
        return view;
    }

    private void initTitleView(View view) {
        MyLanucherTitleViewWidget jojo_list_title = (MyLanucherTitleViewWidget) view.findViewById(R.id.title);
        jojo_list_title.setTitleBackGround(R.drawable.bg_titlebar);
        jojo_list_title.setTitleTextColor("#ff333333");
        if (mCourseCatalog != null && !Utils.isEmpty(mCourseCatalog.getTitle())) {
            jojo_list_title.SetTitleText(mCourseCatalog.getTitle());
        } else {
            jojo_list_title.SetTitleText("课程");
        }
        jojo_list_title.SetLeftButton(R.drawable.btn_back_story, new MyLanucherTitleViewWidget.OnLeftButtonClickListener() {
            @Override
            public void onClick(View btn) {
                // With nothing on the back stack this fragment is the root screen, so back closes
                // the activity instead of popping.
                if (getFragmentManager().getBackStackEntryCount() == 0) {
                    getActivity().finish();
                } else {
                    getFragmentManager().popBackStack();
                }
            }
        });
    }

    protected abstract void onCourseItemClick(Course course, int position);

    protected abstract int getLayoutUI();

    protected abstract void onIntiView(View view);

    protected abstract View getHeaderView();

    protected abstract void onIntiHeaderView(View header);

    protected abstract BaseAdapter getAdapter();

    protected abstract View getFooterView();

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
        // Drops pending requests tagged with this fragment so that no callback touches views after
        // destruction.
        V3FMHelper.getInstance().cancelRequest(this);
    }

    protected void showHeader(CourseCatalogDetail courseCatalogDetail) {
        if (courseCatalogDetail != null && header != null && img_coursecatalog_banner != null) {

            img_coursecatalog_banner.setImageUrl(courseCatalogDetail.getIcon(), RequestImageManager.getImageLoader());
            // The cast requires the banner's parent in the header layout to be a LinearLayout.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) img_coursecatalog_banner.getLayoutParams();
            lp.height = getBannerHeight();
            img_coursecatalog_banner.setLayoutParams(lp);
        }
    }

    protected void getUserCourseList(int courseCatalogID) {
        // Disabling the gesture during a load stops a second pull from starting a parallel
        // request; both callbacks re-enable it.
        swipeview.setEnabled(false);
        V3FMHelper.getInstance().getCourseCatalogInfo(courseCatalogID, new V3FMHelper.IBaseListener<CourseCatalogForDatial>() {
            @Override
            public void onSuccess(BaseResult<CourseCatalogForDatial> baseResult) {
                catalogDetail = baseResult.getData().getCourseCatalog();
                // The list is cleared before the null check, so a response without a catalog
                // leaves the list empty.
                courseCatalogList.clear();
                if (baseResult.getData().getCourseCatalog() != null) {
                    courseCatalogList.addAll(baseResult.getData().getCourseCatalog().getCourseList());
                    // A new adapter is built and attached on every success, so getAdapter should
                    // bind to courseCatalogList.
                    adapter = getAdapter();
                    listview_course_detail.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    showHeader(baseResult.getData().getCourseCatalog());
                }
                swipeview.setEnabled(true);
                swipeview.setRefreshing(false);
            }

            @Override
            public void onFailure(int errorcode) {
                JojoApplication.getInstance().showToast("获取课程信息失败" + errorcode);
                swipeview.setEnabled(true);
                swipeview.setRefreshing(false);
            }
        }, this);
    }

    private int getBannerHeight() {
        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        // Keeps the banner at 48% of screen width using integer math; a 1080-pixel-wide screen
        // gives 1080 * 480 / 1000 = 518.
        int hight = width * 480 / 1000;
        return hight;
    }
}
