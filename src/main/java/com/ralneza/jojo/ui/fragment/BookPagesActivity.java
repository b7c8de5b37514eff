/*
 * Plays a picture book stored on disk as a landscape slideshow that keeps the screen on, with
 * narration driven by BookPlayManager. onCreate pauses the app-wide player and reads Tbook.conf
 * from the directory passed as the "bookinfo" extra into tbook and bookPages. It then turns each
 * non-null page into an ImageView in viewList, and only after that wires the controls, sets
 * pagerAdapter, which serves viewList, and starts playback at page 0. Every page change, whether
 * from a swipe, the prev/next buttons or onPlayComplete advancing the pager, passes through
 * onPageSelected, which plays the new page unless the user has paused. isPauseByUser and
 * mCurrentPlayPage are shared by that listener, the lifecycle methods and the pause checkbox. The
 * control overlay hides five seconds after playback starts or a page is tapped.
 */
package com.ralneza.jojo.ui.fragment;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.util.FileSizeUtil;
import com.ralneza.jojo.app.util.Log;
import com.ralneza.jojo.play.helper.BookPlayManager;
import com.ralneza.jojo.play.helper.IBookPlayListener;
import com.ralneza.jojo.resource.model.ARTbook;
import com.brinovel.JoJoStory.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BookPagesActivity extends BaseActivity implements IBookPlayListener, View.OnClickListener{

    private ViewPager view_pager;
    List<ARTbook.BookPageInfo> bookPages = new ArrayList<ARTbook.BookPageInfo>();
    /**
     * Serves the prebuilt ImageViews in viewList by position. A view is added to the container
     * when it is instantiated and removed when destroyed; nothing is created here, so viewList
     * must be filled before setAdapter.
     */
    PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(viewList.get(position));
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = viewList.get(position);
            container.addView(imageView);
            return imageView;
        }
    };
    /**
     * Holds one view per non-null entry in bookPages, so it can be shorter than bookPages.
     */
    List<ImageView> viewList = new ArrayList<ImageView>();
    private BookPlayManager bookPlayMannger;
    private ProgressBar progress;
    private TextView tv_progress,tv_title;
    private ARTbook tbook;
    private ImageButton btn_close,btn_page_next,btn_page_prev;
    private CheckBox chk_pause_resume;
    private View view_control;
    private String bookinfo;
    private Handler handler = new Handler ();
    /**
     * Set when the user unchecks the pause box and cleared when they check it. While it is true,
     * page changes start no narration and onResume does not resume.
     */
    private boolean isPauseByUser = false;
    /**
     * The page last passed to playPage. When the user resumes, it is compared with the pager's
     * page to choose between resume and playPage.
     */
    private int mCurrentPlayPage = 0;

    /**
     * Despite its name, this runnable hides the control overlay; it is always posted with a five
     * second delay.
     */
    private Runnable showControlViewRunnable = new Runnable(){
        @Override
        public void run() {
            view_control.setVisibility(View.INVISIBLE);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_pages_fragment);
        // The app-wide player is paused so it does not sound alongside the book narration.
        if(JojoApplication.getInstance().getPlayManager().isPlaying()){
            JojoApplication.getInstance().getPlayManager().pause();
        }
        bookPlayMannger = new BookPlayManager();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        bookinfo = getIntent().getStringExtra("bookinfo");
        // Must run before genViewList, which builds its views from bookPages.
        genTestBookInfo();
        genViewList();

        view_control = (View)findViewById(R.id.view_control);
        btn_close = (ImageButton)findViewById(R.id.btn_close);
        btn_close.setOnClickListener(this);
        btn_page_prev = (ImageButton)findViewById(R.id.btn_page_prev);
        btn_page_prev.setOnClickListener(this);
        btn_page_next = (ImageButton)findViewById(R.id.btn_page_next);
        btn_page_next.setOnClickListener(this);
        chk_pause_resume = (CheckBox)findViewById(R.id.chk_pause_resume);
        chk_pause_resume.setOnClickListener(this);
        tv_title = (TextView)findViewById(R.id.tv_title);
        tv_progress = (TextView)findViewById(R.id.tv_progress);
        progress = (ProgressBar)findViewById(R.id.progress);
        view_pager = (ViewPager)findViewById(R.id.view_pager);

        // Keeps up to two pages on each side of the current one attached, so their ImageViews are
        // not removed and re-added on short moves.
        view_pager.setOffscreenPageLimit(2);
        view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                 // While the user has paused, a swipe only updates the progress display.
                 // mCurrentPlayPage keeps the last played page so the checkbox can later notice
                 // the change.
                 if(!isPauseByUser){
                     mCurrentPlayPage = position;
                     bookPlayMannger.playPage(position);
                 }

                // The progress maximum is size - 1, so the zero-based position maps straight onto
                // the bar. The text is one-based: position 2 of 10 pages shows "3/10".
                progress.setProgress(position);
                tv_progress.setText((position + 1) + "/" + bookPages.size());

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        view_pager.setAdapter(pagerAdapter);
        // The nested lookups are guarded because genTestBookInfo leaves tbook null when reading or
        // parsing fails.
        if(tbook != null && tbook.getTbook() != null && tbook.getTbook().getBookInfo() != null){
            tv_title.setText(tbook.getTbook().getBookInfo().getBookName());
        }

        // With 10 pages the bar runs from 0 to 9, matching the pager positions.
        progress.setMax(bookPages.size() - 1);
        progress.setProgress(0);
        tv_progress.setText("1/" + bookPages.size());
        bookPlayMannger.addIBookPlayListener(this);
        // The book directory and page list are handed to the manager before playPage(0) starts the
        // first page.
        bookPlayMannger.playBook(bookinfo, bookPages);
        bookPlayMannger.playPage(0);
        //播放5秒后隐藏控制View
        handler.postDelayed(showControlViewRunnable, 5000);

    }



    @Override
    protected void onPause(){
        super.onPause();
        // Only active playback is paused, which leaves the PAUSE status for onResume to check
        // together with isPauseByUser.
        if(bookPlayMannger.getPlayStatus() == BookPlayManager.PLAYSTATUS.PLAYING){
            bookPlayMannger.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes only a pause the user did not ask for, so a pause the user chose survives
        // leaving and returning to the activity.
        if(bookPlayMannger.getPlayStatus() == BookPlayManager.PLAYSTATUS.PAUSE  && !isPauseByUser){
            bookPlayMannger.resume();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exception during cleanup, for example from a drawable that is null or is not a
        // BitmapDrawable, is caught and printed instead of leaving onDestroy.
        try{
            bookPlayMannger.release();
            bookPlayMannger.removeBookPlayListener(this);
            for(ImageView img:viewList){
                BitmapDrawable bg = (BitmapDrawable) img.getDrawable();
                Bitmap bmp = bg.getBitmap();
                // Each page bitmap is recycled if it is still live; the lists are then emptied and
                // dropped.
                if(bmp != null && !bmp.isRecycled()){
                    bmp.recycle();
                }
            }
            viewList.clear();
            bookPages.clear();
            viewList = null;
            bookPages = null;
            System.gc();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    private void genViewList(){
        try{
            for(ARTbook.BookPageInfo page : bookPages){
                if(page != null){
                    ImageView imageView = new ImageView(this);
                    imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
                    // The page's image name is resolved relative to the book directory held in
                    // bookinfo.
                    imageView.setImageBitmap(FileSizeUtil.getBitmapFromSD(bookinfo + File.separator + page.getImage()));
                    imageView.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            // Tapping a page shows the controls and restarts the five second hide
                            // timer. The pending runnable is removed first so an earlier post
                            // cannot hide the controls too soon.
                            view_control.setVisibility(View.VISIBLE);
                            handler.removeCallbacks(showControlViewRunnable);
                            handler.postDelayed(showControlViewRunnable,5000);
                        }
                    });
                    viewList.add(imageView);
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    private void genTestBookInfo(){
        try{
            Log.i("Book","文件位置===》" + bookinfo);
            // The book directory must contain Tbook.conf, which is parsed as JSON into ARTbook
            // below.
            InputStream inputStream = new FileInputStream(bookinfo + File.separator + "Tbook.conf");
            // The buffer is sized from available() and filled by a single read call.
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            String txt = new String(buffer);
            Log.i("Book",txt);
            // Only fields marked with Gson's Expose annotation are read into ARTbook.
            Gson mGson = new GsonBuilder().serializeNulls().excludeFieldsWithoutExposeAnnotation().create();
            tbook = mGson.fromJson(txt, new TypeToken<ARTbook>(){}.getType());
            bookPages.addAll(tbook.getTbook().getPages());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onPlayStart() {
        // The checked state means playing, and here it is set from the manager's callback rather
        // than by a tap.
        chk_pause_resume.setChecked(true);
        //播放5秒后隐藏控制View
        handler.postDelayed(showControlViewRunnable, 5000);
    }

    @Override
    public void onPlayComplete(int index, ARTbook.BookPageInfo page) {
        // Moving the pager fires onPageSelected, which plays the next page, so the narration runs
        // through the book. On the last page the target is past the end, ViewPager clamps it to
        // the current page, and no new page starts.
        view_pager.setCurrentItem(index + 1,true);
    }

    @Override
    public void onPlayStop() {

    }

    @Override
    public void onBookPlayComplete() {
        // When the whole book finishes, the box is unchecked and the controls stay visible.
        chk_pause_resume.setChecked(false);
	    view_control.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPlayError(Exception ex) {

    }

    @Override
    public void onPlayPause(ARTbook.BookPageInfo page) {
        chk_pause_resume.setChecked(false);
	    view_control.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPlayResume(ARTbook.BookPageInfo page) {
        chk_pause_resume.setChecked(true);
	    // Resuming hides the controls with GONE, whereas the timer uses INVISIBLE.
	    view_control.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_close:
                finish();
                break;
            case R.id.btn_page_prev:
                // ViewPager clamps the index, so prev on the first page and next on the last do
                // nothing.
                view_pager.setCurrentItem(view_pager.getCurrentItem() - 1,true);
                break;
            case R.id.btn_page_next:
                view_pager.setCurrentItem(view_pager.getCurrentItem() + 1,true);
                break;
            case R.id.chk_pause_resume:
                // The CheckBox has already toggled when the click arrives, so isChecked gives the
                // new state: checked means the user wants playback.
                if(chk_pause_resume.isChecked()){
                    isPauseByUser = false;
                    //如果记录的现在播放的页和选择的当前页相等，说明播放的暂停造成的
                    if(mCurrentPlayPage == view_pager.getCurrentItem()){
                        bookPlayMannger.resume();
                    }
                    //否则如果记录的和选择的的页码不一样，说明是用户选择页面造成的
                    else{
                        // Example: the user paused on page 2 and then swiped to page 4.
                        // mCurrentPlayPage is still 2, so page 4 is recorded and played from its
                        // start.
                        mCurrentPlayPage = view_pager.getCurrentItem();
                        bookPlayMannger.playPage(mCurrentPlayPage);
                    }
                }else{
                    isPauseByUser = true;
                    bookPlayMannger.pause();
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
