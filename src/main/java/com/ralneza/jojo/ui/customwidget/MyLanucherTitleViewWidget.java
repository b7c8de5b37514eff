/*
 * Configures a title bar with a left button, a right button and a title text. The constructor
 * inflates a layout into this frame, looks up those views, and registers the widget itself as the
 * click handler for both buttons. Setters change backgrounds, colors, text and button images, and
 * store caller listeners in fields. onClick routes each tap by view id to whichever listener is
 * stored at that moment, so a listener set later still takes effect.
 */
package com.ralneza.jojo.ui.customwidget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinovel.JoJoStory.R;

public class MyLanucherTitleViewWidget extends FrameLayout implements
		View.OnClickListener {

	public interface OnLeftButtonClickListener {
		public void onClick(View v);
	}

	public interface OnRightButtonClickListener {

		public void onClick(View v);
	}

	private RelativeLayout rootView;
	private Button leftbutton;
	private Button rightbutton;
	private TextView title;
	private OnLeftButtonClickListener mOnLeftButtonClickListener;
	private OnRightButtonClickListener mOnRightButtonClickListener;

	public MyLanucherTitleViewWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as parent attaches the inflated views as children, so the findViewById
		// calls below only work after this line.
		mLayoutInflater.inflate(R.layout.mycustomtitlewidget_lanucher, this);
		rootView = (RelativeLayout) findViewById(R.id.root);
		leftbutton = (Button) findViewById(R.id.left_button);
		rightbutton = (Button) findViewById(R.id.right_button);
		title = (TextView) findViewById(R.id.title_text);
		leftbutton.setOnClickListener(this);
		rightbutton.setOnClickListener(this);
	}

	public void setTitleBackGround(int id) {
		rootView.setBackgroundResource(id);
	}

	public void setTitleBackGroundColor(String color) {
		// Color.parseColor accepts strings such as "#RRGGBB" or "#AARRGGBB" and throws
		// IllegalArgumentException on strings it cannot parse.
		rootView.setBackgroundColor(Color.parseColor(color));
	}

	public void setTitleTextColor(String color) {
		title.setTextColor(Color.parseColor(color));
	}

	public void SetRightButton(int resId,
			OnRightButtonClickListener rightButtonClickListener) {
		// -1 hides the right button
		if (resId == -1) {
			// Hiding the button leaves any right listener stored earlier in place.
			rightbutton.setVisibility(View.GONE);
		} else {
			rightbutton.setBackgroundResource(resId);
			rightbutton.setVisibility(View.VISIBLE);
			mOnRightButtonClickListener = rightButtonClickListener;
		}
	}

	public void SetRightButton(String str,
			OnRightButtonClickListener rightButtonClickListener) {
		rightbutton.setText(str);
		rightbutton.setVisibility(View.VISIBLE);
		mOnRightButtonClickListener = rightButtonClickListener;
	}

	/**
	 * Only changes the text; whatever right listener was set before stays in use.
	 */
	public void SetRightButton(String str) {
		rightbutton.setText(str);
		rightbutton.setVisibility(View.VISIBLE);
	}

	public void SetLeftButton(int resId,
			OnLeftButtonClickListener mleftButtonClickListener) {
		leftbutton.setBackgroundResource(resId);
		leftbutton.setVisibility(View.VISIBLE);
		mOnLeftButtonClickListener = mleftButtonClickListener;
	}

	public void SetTitleText(String titleStr) {
		title.setText(titleStr);
		invalidate();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			// A tap with no listener set does nothing.
			if (mOnLeftButtonClickListener != null)
				mOnLeftButtonClickListener.onClick(v);
			break;
		case R.id.right_button:
			if (mOnRightButtonClickListener != null) {
				mOnRightButtonClickListener.onClick(v);
			}
			break;
		}
	}

}
