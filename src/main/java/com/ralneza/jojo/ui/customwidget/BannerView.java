/*
 * Builds an auto-rotating image banner from a list of banner entries. getBannerView inflates the
 * layout, lets addView create one network-loaded image and one indicator dot per entry, and hands
 * the images to a ViewPager adapter. The pager starts at page size×300, and onPageSelected maps
 * each page to an entry with a modulo, lights that entry's dot and queues the next advance 4
 * seconds later on the shared Handler. Attach and detach callbacks start and stop the rotation
 * runnable, and image clicks go to the listener set through setBannerClickListener.
 */
package com.ralneza.jojo.ui.customwidget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.ralneza.jojo.app.util.RequestImageManager;
import com.ralneza.jojo.resource.model.BookListBanner.bannerFileList;
import com.ralneza.jojo.ui.adapter.BannerAdapter;
import com.brinovel.JoJoStory.R;

import java.util.ArrayList;
import java.util.List;

public class BannerView {

	/**
	 * Callback for a tapped banner; it receives the entry behind the tapped image.
	 */
	public interface onBannerItemClickListener {
		public void onBannerItemClick(bannerFileList banner);
	}
	private View id_viewpager_root; //V2版本切换图片

	private ViewPager v2_main_fragment_playlist_ad_viewpager;
	// data
	private List<NetworkImageView> bannerimageview_list = new ArrayList<NetworkImageView>();
	public      List<bannerFileList> mBannerDataList; 
	public      ViewGroup mViewGroup;

	/**
	 * Created on the thread that constructs this object, so that thread needs a Looper; the
	 * rotation runnable runs there.
	 */
	Handler     handler = new Handler();
	private LinearLayout v2_viewpager_tips;
	private ImageView v2_img_tips;
	/**
	 * Indicator dots, one per entry, indexed the same way as mBannerDataList.
	 */
	private ImageView[] imageViews;

	private Context mContext;
	
	private onBannerItemClickListener bannerClickListener;

	public BannerView(Context context, ViewGroup viewgroup,
			List<bannerFileList> bannerFileList) {
		this.mBannerDataList  = bannerFileList;
		this.mContext         = context;
		this.mViewGroup       = viewgroup;
	}
	
	/**
	 * Returns null when the list is null or empty, so callers must check the result before adding
	 * it to a layout.
	 */
	public View getBannerView() {  
		if(mBannerDataList!=null&&mBannerDataList.size()>0)
		{
		View view      = LayoutInflater.from(mContext).inflate(R.layout.banner, mViewGroup,false);
		id_viewpager_root = view.findViewById(R.id.id_viewpager_root);
		v2_main_fragment_playlist_ad_viewpager           = (ViewPager) view.findViewById(R.id.v2_main_fragment_playlist_ad_viewpager);
		v2_main_fragment_playlist_ad_viewpager.addOnPageChangeListener(new OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// Maps the pager's page to an entry, e.g. page 901 with three images gives entry
				// 1.
				int ii=arg0%bannerimageview_list.size();
				for (int i = 0; i < bannerimageview_list.size(); i++) {
					// Every dot is first set to the selected drawable, then every dot except the
					// current one is switched back to the unselected drawable.
					imageViews[i]
							.setImageResource(R.drawable.v2_banner_pic_page_1);
					// 不是当前选中的page
					if (ii != i) {
						imageViews[i]
								.setImageResource(R.drawable.v2_banner_pic_page_0);
					}
				}
				// A swipe posts again without removing the earlier post; the runnable removes all
				// pending copies of itself when it runs.
				handler.postDelayed(changerViewpagerRunnable, 4000);
			}});

		// The banner height is set to width×260/640 before any images are added.
		ViewGroup.LayoutParams params = id_viewpager_root.getLayoutParams();
		params.height = getBannerHeight();
		id_viewpager_root.setLayoutParams(params);

		v2_viewpager_tips = (LinearLayout) view
				.findViewById(R.id.v2_viewpager_tips);
		v2_img_tips = (ImageView) view.findViewById(R.id.v2_img_tips);
		v2_img_tips.setVisibility(View.GONE);
			// Must come after v2_viewpager_tips and v2_img_tips are looked up, because each new
			// dot copies the template dot's layout params.
			addView(mBannerDataList);
		v2_main_fragment_playlist_ad_viewpager
				.setAdapter(new BannerAdapter(bannerimageview_list));
		v2_main_fragment_playlist_ad_viewpager
				.setCurrentItem((bannerimageview_list.size()) * 300);
		// Rotation runs only while the banner is attached; removing callbacks before posting keeps
		// a re-attach from leaving two posts pending.
		view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				handler.removeCallbacks(changerViewpagerRunnable);
				handler.postDelayed(changerViewpagerRunnable, 4000);
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				handler.removeCallbacks(changerViewpagerRunnable);
			}
		});
		return view;
		}else
		{
			return null;
		}
	}
	
	
	private void addView(List<bannerFileList> mBannerDataList) {
		if(mBannerDataList!=null&&mBannerDataList.size()>0){
		imageViews = new ImageView[mBannerDataList.size()];
		for(int h=0;h<mBannerDataList.size();h++){
			// Held in a final local so that each click listener reports its own entry.
			final bannerFileList banner=mBannerDataList.get(h);
			NetworkImageView  pager_imageView = (NetworkImageView) LayoutInflater.from(
					mContext).inflate(R.layout.v2_pagerviewt_item_banner, null);
				ImageLoader  imageLoader = RequestImageManager.getImageLoader();
			    
			    // The loading drawable shows while Volley fetches banner.getIcon(), and it stays
			    // if the fetch fails.
			    pager_imageView.setErrorImageResId(R.drawable.banner_loading);
			    pager_imageView.setDefaultImageResId(R.drawable.banner_loading);
			    pager_imageView.setImageUrl(banner.getIcon(), imageLoader);
			    
			    pager_imageView.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						if(bannerClickListener!=null)
						{
					    bannerClickListener.onBannerItemClick(banner);
						}
					}});
			
			bannerimageview_list.add(pager_imageView);
			ImageView imageView = new ImageView(mContext);
			// The hidden template dot supplies the size and margins of every visible dot.
			imageView.setLayoutParams(v2_img_tips.getLayoutParams());
			imageViews[h] = imageView;
			v2_viewpager_tips.addView(imageViews[h]);
		}
		}
	}
	


	/**
	 * 切换图片
	 */
	private Runnable changerViewpagerRunnable = new Runnable() {
		@Override
		public void run() {
			// Advances one page with smooth scrolling; that page change fires onPageSelected,
			// which posts the next run, so the runnable does not repost itself here.
			for (int i = 0; i < 1;) {
				handler.removeCallbacks(changerViewpagerRunnable);
				v2_main_fragment_playlist_ad_viewpager
						.setCurrentItem(
								v2_main_fragment_playlist_ad_viewpager
										.getCurrentItem() + 1, true);
				i++;
			}

		}
	};
	

	private int getBannerHeight() {
		// mContext must be an Activity or the cast throws ClassCastException. A 1080-pixel-wide
		// screen gives 1080*260/640 = 438 pixels after integer division.
		WindowManager manager = ((Activity)mContext).getWindowManager();
		int width = manager.getDefaultDisplay().getWidth();// 屏幕宽度
		int hight=width*260/640;
		return hight;
	}

	public onBannerItemClickListener getBannerClickListener() {
		return bannerClickListener;
	}

	/**
	 * The listener is read at click time, so one set after getBannerView still takes effect.
	 */
	public void setBannerClickListener(onBannerItemClickListener bannerClickListener) {
		this.bannerClickListener = bannerClickListener;
	}
}
