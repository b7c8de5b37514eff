/*
 * Shows a three-column grid of picture books with a banner header, loaded by two network requests
 * made one after the other. onCreateView sets up the title bar and the grid layout, then calls
 * getBanner. Both the success and the failure path of the banner request call genTestBookList, so
 * banner_list is already filled, or left empty, when the book list arrives. On a successful book
 * list the data is padded to full rows, and a new adapter is built with the banner and a static
 * header above the grid and a footer below. Only then is that adapter attached to the
 * RecyclerView. onPause and onResume toggle the open selection dialog's cancel flag.
 */
package com.ralneza.jojo.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.resource.helper.V3FMHelper;
import com.ralneza.jojo.resource.model.Book;
import com.ralneza.jojo.resource.model.BookList;
import com.ralneza.jojo.resource.model.BookListBanner;
import com.ralneza.jojo.ui.adapter.BookGridViewItemAdapter;
import com.ralneza.jojo.ui.customwidget.BannerView;
import com.ralneza.jojo.ui.customwidget.MyLanucherTitleViewWidget;
import com.ralneza.jojo.ui.dialog.BookSelectDialog;
import com.ralneza.jojo.ui.dialog.LoadingDialog;
import com.brinovel.JoJoStory.R;

import java.util.ArrayList;
import java.util.List;

public class BookListFragment extends BaseFragment{

    private RecyclerView recyclerview;
    private BookGridViewItemAdapter adapter;
    /**
     * Backing list for the adapter. It is cleared and refilled on each successful book list load,
     * and it may hold null entries that act as blank padding cells.
     */
    private List<Book> booklist = new ArrayList<Book>();
    private GridLayoutManager gridLayoutManager;
    private BookSelectDialog selectdialog;
    /**
     * Filled by getBanner before genTestBookList runs, then handed to the BannerView built there.
     */
    private List<BookListBanner.bannerFileList> banner_list = new ArrayList<>();
    LoadingDialog loadingdialog;
    private Handler handler = new Handler();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.book_list_fragment, container, false);

        initTitleView(view);

        getBanner();
        recyclerview = (RecyclerView) view.findViewById(R.id.id_recyclerview);
        // This adapter is never attached to the RecyclerView. It only serves the span lookup until
        // genTestBookList swaps in a new one, so the grid stays empty until the book list loads.
        adapter = new BookGridViewItemAdapter(getActivity(),booklist);
        gridLayoutManager = new GridLayoutManager(getActivity(),3);
        recyclerview.setLayoutManager(gridLayoutManager);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Reads the adapter field at call time, so it follows the adapter swapped in
                // later. Header and footer rows take all three spans; book cells take one.
                return(adapter.isHeaderView(position) || adapter.isBottomView(position))?gridLayoutManager.getSpanCount():1;
            }
        });

        return view;
    }


    private void initTitleView(View view) {
        MyLanucherTitleViewWidget jojo_list_title = (MyLanucherTitleViewWidget) view.findViewById(R.id.title);
        jojo_list_title.setTitleBackGround(R.drawable.bg_titlebar);
        jojo_list_title.setTitleTextColor("#ff333333");
        jojo_list_title.SetTitleText("绘本伴读");
        jojo_list_title.SetLeftButton(R.drawable.btn_back_story,
                new MyLanucherTitleViewWidget.OnLeftButtonClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With no back stack entries there is no earlier fragment to return to, so
                        // the hosting activity is finished instead.
                        if(getFragmentManager().getBackStackEntryCount() ==  0){
                            getActivity().finish();
                        }else{
                            getFragmentManager().popBackStack();
                        }
                    }
                });
    }

    @Override
    public void onPause() {
        // Only a dialog that is currently showing is touched: setCancel(true) while paused, then
        // false again in onResume.
        if(selectdialog != null && selectdialog.isShowing()){
            selectdialog.setCancel(true);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(selectdialog != null && selectdialog.isShowing()){
            selectdialog.setCancel(false);
        }

    }

    private void genTestBookList(){
        V3FMHelper.getInstance().getBookList(new V3FMHelper.IBaseListener<BookList>() {
            @Override
            public void onSuccess(BaseResult<BookList> baseresult) {
                List<Book> listBook = baseresult.getData().getBookList();
                // A null or empty result leaves the current grid and adapter untouched.
                if(listBook != null && listBook.size() > 0){
                    booklist.clear();
                    booklist.addAll(listBook);
                    // pad the list with empty cells to fill the last row of three
                    if(booklist.size() % 3 == 1){
                        // For example, 7 books leave remainder 1, so two nulls give 9 cells; 8
                        // books get one null, which also makes 9.
                        booklist.add(null);
                        booklist.add(null);
                    }else if(booklist.size() % 3 == 2){
                        booklist.add(null);
                    }
                    // A new adapter is built on each success, and the headers and footer below are
                    // added to this instance before it is attached.
                    adapter = new BookGridViewItemAdapter(getActivity(),booklist);
                    //给adapter设置按钮监听器
                    adapter.setOnItemClickListener(new BookGridViewItemAdapter.onItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                                Book book = booklist.get(position);
                                selectdialog = new BookSelectDialog(getActivity(),book);
                                selectdialog.show();
                        }
                    });
                    BannerView bannerview = new BannerView(getActivity(),null,banner_list);
                    bannerview.setBannerClickListener(new BannerView.onBannerItemClickListener() {
                        @Override
                        public void onBannerItemClick(BookListBanner.bannerFileList bannerItem) {
                            // Banners without a link do nothing. A linked banner opens
                            // JojoHelpActivity with the link as "helpuri" and a fixed title.
                            if(!Utils.isEmpty(bannerItem.getHrefUrl())){
                                Intent intent = new Intent(getActivity(), JojoHelpActivity.class);
                                intent.putExtra("helpuri", bannerItem.getHrefUrl());
                                intent.putExtra("title", "什么是伴读？");
                                startActivity(intent);
                            }
                        }
                    });
                    // The banner view is added as the first header and the inflated
                    // book_list_header as the second.
                    adapter.addHeaderView(bannerview.getBannerView());
                    adapter.addHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.book_list_header, recyclerview, false));
                    addFooter();
                    recyclerview.setAdapter(adapter);
                }

            }

            @Override
            public void onFailure(int errorcode) {
                // On failure only a toast is shown, and the grid keeps whatever it displayed
                // before.
                JojoApplication.getInstance().showToast("获取绘本列表失败");

            }
        },this);
    }

    private void addFooter(){
        View footer = LayoutInflater.from(getActivity()).inflate(R.layout.book_list_footer,recyclerview,false);
        adapter.addFootView(footer);
    }

    private void getBanner(){
        // Both callbacks go on to genTestBookList, so a banner failure only means the grid is
        // shown without banners.
        V3FMHelper.getInstance().getBannerList(142,new V3FMHelper.IBaseListener<BookListBanner>() {
            @Override
            public void onSuccess(BaseResult<BookListBanner> baseresult) {
                // Banners are appended, not replaced, so each successful call adds to banner_list.
                if(baseresult.getData() != null && baseresult.getData().getBannerFileList().size() != 0){
                    banner_list.addAll(baseresult.getData().getBannerFileList());
                }
                genTestBookList();
            }
            @Override
            public void onFailure(int errorcode) {
                genTestBookList();
            }
        },this);
    }



}
