package com.ralneza.jojo.ui.customwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Member grid of the family settings page. It measures to the full height of all its rows, so
 * the page scrolls as a whole and a touch below the last row falls on the page rather than on
 * an empty part of the grid.
 */
public class TouchOutSideGridView extends GridView {

	public TouchOutSideGridView(Context context) {
		super(context);
	}

	public TouchOutSideGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TouchOutSideGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
