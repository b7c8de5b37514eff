/*
 * Shows a three-page swipeable intro of splash images, then opens MainToyControlActivity and
 * finishes itself. There are two ways out: tapping the third image, or swiping left by more than
 * 100 pixels while the third page is selected. The page listener records the selected index in
 * mposition, and the touch listener compares it with the last index of imageList.
 */
package com.ralneza.jojo.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.brinovel.JoJoStory.R;

import java.util.ArrayList;
import java.util.List;

public class GuidActivity extends BaseActivity {

	private ViewPager viewPager;
	private int firstX = 0;
	private int endX = 0;
	/**
	 * Stays -1 until a page change is reported, so a swipe on the first page before any change
	 * never matches the last index.
	 */
	int mposition = -1;
	List<ImageView> imageList = new ArrayList<ImageView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_page);
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ImageView imageViews_1 = (ImageView) mInflater.inflate(
				R.layout.viewpager_item_guid, null, false);
		imageViews_1.setImageResource(R.drawable.splash_1);
		ImageView imageViews_2 = (ImageView) mInflater.inflate(
				R.layout.viewpager_item_guid, null, false);
		imageViews_2.setImageResource(R.drawable.splash_2);
		ImageView imageViews_3 = (ImageView) mInflater.inflate(
				R.layout.viewpager_item_guid, null, false);
		imageViews_3.setImageResource(R.drawable.splash_3);
		imageViews_3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						MainToyControlActivity.class);
				startActivity(intent);
				finish();
			}
		});
		imageList.add(imageViews_1);
		imageList.add(imageViews_2);
		imageList.add(imageViews_3);
		
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mposition = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					firstX = (int) event.getX();
					endX = (int) event.getX();
					break;
				case MotionEvent.ACTION_MOVE:
					endX = (int) event.getX();
					break;
				case MotionEvent.ACTION_UP:
					// firstX minus endX is the leftward travel. A press at x 500 released at x 350
					// gives 150, which passes; released at x 420 it gives 80 and does nothing.
					if (firstX - endX > 100) {
						if (mposition == imageList.size() - 1) {
							Intent intent = new Intent();
							intent.setClass(getApplicationContext(),
									MainToyControlActivity.class);
							startActivity(intent);
							finish();
						}
					}
					break;
				}
				// Returning false lets the ViewPager still handle the touch, so paging keeps
				// working.
				return false;
			}
		});
		// A limit of 2 for three pages keeps every page attached once it has been created.
		viewPager.setOffscreenPageLimit(imageList.size() - 1);
		viewPager.setAdapter(new MyAdapter());
	}

	public class MyAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(imageList.get(position));
			return imageList.get(position);
		}
	}

}
