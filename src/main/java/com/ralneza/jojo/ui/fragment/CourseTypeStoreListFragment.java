/*
 * Shows a pull-to-refresh list of course catalogs from V3FMHelper, topped by a banner header when
 * banners exist and a fixed second header whose tap leads to login or the exchange-code screen.
 * Each onResume calls getCourseCatalog; its success callback refills the shared courseCatalogList,
 * flags unseen new courses, then calls getBanner, which rebuilds both headers. Tapping a course
 * opens CourseBaseActivity and appends its id to the comma-separated seen list in JojoConfig, so
 * the course is no longer flagged new. Stay time runs from onResume to onPause, and requests
 * tagged with this fragment are cancelled in onDestroy.
 */
package com.ralneza.jojo.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.JojoConfig;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.family.helper.UserLoginHelper;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.resource.helper.V3FMHelper;
import com.ralneza.jojo.resource.model.BookListBanner;
import com.ralneza.jojo.resource.model.CommonCourseCatalog;
import com.ralneza.jojo.resource.model.CommonCourseCatalogList;
import com.ralneza.jojo.resource.model.CourseCatalog;
import com.ralneza.jojo.ui.adapter.CourseCatalogCommonListAdapter;
import com.ralneza.jojo.ui.customwidget.BannerView;
import com.brinovel.JoJoStory.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CourseTypeStoreListFragment extends BaseFragment {
    private CourseCatalogCommonListAdapter adapter;
    /**
     * The adapter gets this exact instance at creation, so the list is cleared and refilled in
     * place; assigning a new list here would leave the adapter showing stale rows.
     */
    private List<CommonCourseCatalog> courseCatalogList = new ArrayList<>();
    SwipeRefreshLayout swipeview;
    private ListView listview_course_type;

    /**
     * header is the banner view and stays null until a banner response has items; header_2 is the
     * fixed header. The click listener compares tapped views to both by identity to tell them
     * apart from course rows.
     */
    View header;
    View header_2;

    /**
     * startTime is set in onResume and endTime in onPause; their difference gives the reported
     * stay in seconds.
     */
    private long startTime, endTime;

    List<BookListBanner.bannerFileList> banner_list = new ArrayList<>();

    @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.course_type_list, container, false);
        swipeview = (SwipeRefreshLayout) view.findViewById(R.id.swipeview);
        swipeview.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
        swipeview.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getCourseCatalog();
            }
        });
        listview_course_type = (ListView) view.findViewById(R.id.listview_course_type);
        listview_course_type.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is allowed only at the very top of the list: position 0 is first
                // and its view's top edge is at 0. Scrolled 10px into the first header, getTop()
                // is -10, so the swipe is disabled and the gesture scrolls the list.
                if (firstVisibleItem == 0 && (view.getChildAt(0) != null && view.getChildAt(0).getTop() == 0)) {
                    swipeview.setEnabled(true);
                } else {
                    swipeview.setEnabled(false);
                }
            }
        });

        listview_course_type = (ListView) view.findViewById(R.id.listview_course_type);
        listview_course_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Taps on the banner header do nothing here; banner items have their own
                        // click listener set in getBanner.
                        if (view == header) {
                        } else
                        if (view == header_2) {
                            if (!UserLoginHelper.getInstance().isLogined()) {
                                Intent intent = new Intent(getActivity(), UserLoginActivity.class);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(getActivity(), CourseExchangeCodeActivity.class);
                                startActivity(intent);
                            }

                        } else {
                            // position counts header rows, so the header count is subtracted to
                            // index the course list. With the banner and header_2 both present,
                            // position 2 maps to courseCatalogList.get(0).
                            CourseCatalog item = courseCatalogList.get(position - listview_course_type.getHeaderViewsCount());
                            if (item != null) {
                                Intent intent = new Intent(getActivity(), CourseBaseActivity.class);
                                intent.putExtra("CourseCatalog", item);
                                getActivity().startActivity(intent);
                                // remember the course as seen so it is no longer marked new
                                if (item.isNew()) {
                                    item.setNew(false);
                                    String str = JojoConfig.getInstance().getNewCourseList();
                                    // Arrays.asList gives a fixed-size list, so its entries are
                                    // copied into an ArrayList before the id is appended. The loop
                                    // joins with commas and no trailing one: stored "3,7" plus id
                                    // 9 becomes "3,7,9".
                                    String[] strarrays = str.split(",");
                                    List<String> list = Arrays.asList(strarrays);
                                    List<String> list_ = new ArrayList<String>();
                                    list_.addAll(list);
                                    list_.add(String.valueOf(item.getId()));
                                    StringBuffer sb = new StringBuffer();
                                    for (int i = 0; i < list_.size(); i++) {
                                        sb.append(list_.get(i));
                                        if (i < list_.size() - 1) {
                                            sb.append(",");
                                        }
                                    }
                                    JojoConfig.getInstance().setNewCourseList(sb.toString());
                                    // The id is also dropped from the shared static
                                    // list_new_course, then the adapter is told to redraw so the
                                    // row loses its new flag.
                                    MainToyControlActivity.list_new_course.remove(String.valueOf(item.getId()));
                                    CourseTypeStoreListFragment.this.adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
        });
        // Any header_2 from an earlier pass is removed before a fresh one is inflated, so the list
        // carries a single copy.
        if (header_2 != null)
            listview_course_type.removeHeaderView(header_2);
        header_2 = LayoutInflater.from(getActivity()).inflate(R.layout.course_catalog_common_list_header, null, false);
        listview_course_type.addHeaderView(header_2);
        adapter = new CourseCatalogCommonListAdapter(getActivity(), courseCatalogList);
        listview_course_type.setAdapter(adapter);
        return view;
    }

    @Override public void onResume() {
        super.onResume();
        // The catalog is fetched on every resume, not only when the view is created.
        getCourseCatalog();

        startTime = System.currentTimeMillis();
        MobclickAgent.onEventBegin(getActivity(), "Store_Staytime");
    }

    @Override public void onPause() {
        super.onPause();
        endTime = System.currentTimeMillis();
        // Elapsed milliseconds are truncated to whole seconds: 65,400 ms gives 65.
        int lastTime = (int) ((endTime - (long) startTime) / (long) 1000);
        V3FMHelper.getInstance().addAccessLogJsonp("课程首页", null, lastTime, null);
        MobclickAgent.onEventEnd(getActivity(), "Store_Staytime");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding and showing the fragment end and restart the stay-time event, so time spent
        // hidden behind other fragments is not counted.
        if (hidden) {
            MobclickAgent.onEventEnd(getActivity(), "Store_Staytime");
        } else {
            MobclickAgent.onEventBegin(getActivity(), "Store_Staytime");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the requests that were passed this fragment as their last argument.
        V3FMHelper.getInstance().cancelRequest(this);
    }

    private void getCourseCatalog() {
        // Swipe is disabled while the request is in flight so a second refresh cannot start; both
        // callbacks enable it again.
        swipeview.setEnabled(false);
        V3FMHelper.getInstance().getCourseCatalogList(new V3FMHelper.IBaseListener<CommonCourseCatalogList>() {
            @Override
            public void onSuccess(BaseResult<CommonCourseCatalogList> taskCourses) {
                courseCatalogList.clear();
                courseCatalogList.addAll(taskCourses.getData().getCourseCatalogList());
                swipeview.setEnabled(true);
                swipeview.setRefreshing(false);
                // Banners are requested only after the catalog succeeds, so headers are rebuilt on
                // each successful refresh and left as they are on failure.
                getBanner();
                // mark courses that are new and not yet seen
                String str = JojoConfig.getInstance().getNewCourseList();
                String[] strarrays = str.split(",");
                List<String> list = Arrays.asList(strarrays);
                for (CourseCatalog item : courseCatalogList) {
                    // A course is new only if its id is in list_new_course and not in the seen
                    // list. With seen "3,7" and new ids 7 and 9: course 9 is new, while 7 (seen)
                    // and 3 (not new) are not.
                    if (! (list.contains(String.valueOf(item.getId()))) &&
                            MainToyControlActivity.list_new_course.contains(String.valueOf(item.getId()))) {
                        item.setNew(true);
                    } else {
                        item.setNew(false);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int errorcode) {
                JojoApplication.getInstance().showToast("获取课程列表失败" + errorcode);
                swipeview.setEnabled(true);
                swipeview.setRefreshing(false);
            }
        }, CourseTypeStoreListFragment.this);
    }


    private void getBanner() {
        // The banner request passes 144 as the width.
        final int width = 144;
        V3FMHelper.getInstance().getBannerList(width, new V3FMHelper.IBaseListener<BookListBanner>() {
            @Override
            public void onSuccess(BaseResult<BookListBanner> response) {
                // Missing or empty banner data returns early, leaving the current headers
                // unchanged.
                if (response.getData() == null || response.getData().getBannerFileList().size() == 0) {
                    return;
                }
                banner_list.clear();
                banner_list.addAll(response.getData().getBannerFileList());
                BannerView bannerview = new BannerView(getActivity(), null, banner_list);
                bannerview.setBannerClickListener(new BannerView.onBannerItemClickListener() {
                    @Override
                    public void onBannerItemClick(BookListBanner.bannerFileList bannerItem) {
                        // Banners without a link do nothing when tapped.
                        if ( ! Utils.isEmpty(bannerItem.getHrefUrl())) {
                            Intent intent = new Intent(getActivity(), JojoHelpActivity.class);
                            intent.putExtra("helpuri", bannerItem.getHrefUrl());
                            intent.putExtra("title", "魔法课程故事");
                            startActivity(intent);
                        }
                    }
                });
                // Both headers are removed and re-added in order, because a ListView shows headers
                // in the order they were added; this keeps the banner above header_2.
                if (header != null)
                    listview_course_type.removeHeaderView(header);
                if (header_2 != null)
                    listview_course_type.removeHeaderView(header_2);
                header = bannerview.getBannerView();
                listview_course_type.addHeaderView(header);
                header_2 = LayoutInflater.from(getActivity()).inflate(R.layout.course_catalog_common_list_header, null, false);
                listview_course_type.addHeaderView(header_2);
            }
            @Override
            public void onFailure(int errorcode) {
                // On failure only header_2 is rebuilt, and any banner header from an earlier
                // success stays above it.
                if (header_2 != null)
                    listview_course_type.removeHeaderView(header_2);
                header_2 = LayoutInflater.from(getActivity()).inflate(R.layout.course_catalog_common_list_header, null, false);
                listview_course_type.addHeaderView(header_2);
            }
        }, CourseTypeStoreListFragment.this);
    }

}
