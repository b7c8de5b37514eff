package com.ralneza.jojo.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

/**
 * Endless pager over the banner images. The count is huge and page n shows image n % size, so
 * BannerView can start in the middle (size * 300) and swipe either way. Each image view is
 * reused for every page that maps onto it.
 */
public class BannerAdapter extends PagerAdapter {

	private final List<NetworkImageView> mImageViews;

	public BannerAdapter(List<NetworkImageView> imageViews) {
		this.mImageViews = imageViews;
	}

	@Override
	public int getCount() {
		return mImageViews == null || mImageViews.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * A view can sit in one parent only, so it is detached before being added for this page.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mImageViews.get(position % mImageViews.size());
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		container.addView(view);
		return view;
	}

	/**
	 * Nothing is removed here. With few images the same view may already have been added again
	 * for a newer page, and removing it would blank that page; instantiateItem moves it instead.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}
}
