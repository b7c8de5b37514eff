/*
 * Shows a bottom-anchored, full-width dialog with a title, a wheel date picker and an OK button,
 * for choosing a birth date. The caller sets the title and OK listener, shows the dialog, and
 * reads the chosen date with getBirthDay. onCreate builds the wheel, seeding it from the current
 * date.
 */
package com.ralneza.jojo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.ui.customwidget.BirthTimeWheelMain;
import com.brinovel.JoJoStory.R;

import java.util.Calendar;

public class SelectBirthDayDialog extends Dialog implements View.OnClickListener {

	private TextView tv_title, tv_ok;
	private BirthTimeWheelMain wheelMain;
	private View.OnClickListener okListener;
	private String title;
	private Context mContext;

	private boolean idNeedDay = false;

	/**
	 * The gravity is set here, before any content exists. needDay is only stored, and it reaches
	 * the wheel when onCreate builds it.
	 */
	public SelectBirthDayDialog(String title, Context context, boolean needDay) {
		super(context, R.style.Theme_CustomDialog);
		mContext = context;
		this.title = title;
		this.idNeedDay = needDay;
		getWindow().setGravity(Gravity.BOTTOM);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_selsetbirth);
		View mLayout = (View) findViewById(R.id.root);
		// The root view is forced to the full screen width in pixels, with its height wrapping its
		// content.
		int width = mContext.getResources().getDisplayMetrics().widthPixels;// 取得屏幕的宽
		mLayout.setLayoutParams(new LinearLayout.LayoutParams(width,
				LayoutParams.WRAP_CONTENT));// 设置宽度为屏幕的宽

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_ok = (TextView) findViewById(R.id.tv_ok);
		// The title is applied only here, so setDialogTitle changes the shown text only if it is
		// called before the dialog is first shown.
		if (title != null)
			tv_title.setText(title);
		tv_ok.setOnClickListener(this);
		
		wheelMain = new BirthTimeWheelMain(findViewById(R.id.timePicker1), idNeedDay); 

		Calendar calendar = Calendar.getInstance();  
		int maxYear = calendar.get(Calendar.YEAR);  
		int minYear = calendar.get(Calendar.YEAR);  
		// Calendar.MONTH is zero-based, so January gives 0.
		int startMonth = calendar.get(Calendar.MONTH);  
		int startDay = calendar.get(Calendar.DAY_OF_MONTH);  
 
		// The first argument is three years before the current year, and the last argument is ten
		// years before it.
		wheelMain.initDateTimePicker2(maxYear-3, startMonth, startDay, maxYear, Utils.dip2px(mContext, 17), maxYear-10);
	}

	public void setDialogTitle(String title) {
		this.title = title;
	}

	public void setOkClickListener(View.OnClickListener Listener) {
		this.okListener = Listener;
	}

	/**
	 * Returns "" until onCreate has created the wheel.
	 */
	public String getBirthDay() {
		if (wheelMain != null)
			return wheelMain.getTime();
		return "";
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_ok:
			// The dialog is dismissed before the listener runs, but the wheel is kept, so the
			// listener can still call getBirthDay.
			this.dismiss();
			if (okListener != null)
				okListener.onClick(v);
			break;
		default:
			break;
		}
	}

}
