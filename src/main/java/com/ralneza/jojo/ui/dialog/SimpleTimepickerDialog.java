package com.ralneza.jojo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralneza.jojo.ui.adapter.NumericWheelAdapter;
import com.ralneza.jojo.ui.customwidget.OnWheelChangedListener;
import com.ralneza.jojo.ui.customwidget.OnWheelScrollListener;
import com.ralneza.jojo.ui.customwidget.WheelView;
import com.brinovel.JoJoStory.R;

import java.util.Calendar;

/**
 * 时间选择,简单版
 * 
 */
public class SimpleTimepickerDialog extends Dialog {

	private Button v2_btn_ok;

	/**
	 * Set to the current time with the wheels, then follow each wheel move.
	 */
	private int currentHour;
	private int currentMinute;

	private View.OnClickListener okListener;

	private boolean timeScrolled = false;
	private LinearLayout v2_timepicker_root;
	private Context mContext;

	public SimpleTimepickerDialog(Context context) {
		super(context, R.style.Theme_CustomDialog);
		mContext = context;
		getWindow().setGravity(Gravity.BOTTOM);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_dialog_simple_time_pick);

		v2_timepicker_root = (LinearLayout) findViewById(R.id.v2_timepicker_root);
		int width = mContext.getResources().getDisplayMetrics().widthPixels;// 取得屏幕的宽
		v2_timepicker_root.setLayoutParams(new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT));// 设置宽度为屏幕的宽


		initView();

	}

	private void initView() {
		v2_btn_ok = (Button) findViewById(R.id.v2_btn_ok);
		// The OK button does not dismiss the dialog; the listener has to close it.
		v2_btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (okListener != null) {
					okListener.onClick(v);
				}

			}
		});

		// Hours
		final WheelView hours = (WheelView) findViewById(R.id.hour);

		// The range starts at 0, so the item index equals the hour, for example index 14 is 14时.
		hours.setAdapter(new NumericWheelAdapter(0, 23));
		hours.setLabel("时");// 单位

		// Minutes
		final WheelView mins = (WheelView) findViewById(R.id.mins);

		// "%02d" pads single digits, so 5 shows as "05". Cyclic scrolling lets 59 wrap round to
		// 00.
		mins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		mins.setLabel("分");
		mins.setCyclic(true);

		// set current time
		Calendar c = Calendar.getInstance();
		int curHours = c.get(Calendar.HOUR_OF_DAY);
		int curMinutes = c.get(Calendar.MINUTE);

		hours.setCurrentItem(curHours);
		mins.setCurrentItem(curMinutes);
		currentHour = curHours;
		currentMinute = curMinutes;

		addChangingListener(mins, "分");
		addChangingListener(hours, "时");

		// wheel changed listener
		OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// While a drag is in progress, changes are ignored. The values are read once when
				// scrolling finishes.
				if (!timeScrolled) {
					currentHour = hours.getCurrentItem();
					currentMinute = mins.getCurrentItem();

				}
			}
		};
		hours.addChangingListener(wheelListener);
		mins.addChangingListener(wheelListener);

		// wheel scrolled listener
		OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				timeScrolled = true;
			}

			public void onScrollingFinished(WheelView wheel) {
				timeScrolled = false;
				currentHour = hours.getCurrentItem();
				currentMinute = mins.getCurrentItem();

			}
		};
		hours.addScrollingListener(scrollListener);
		mins.addScrollingListener(scrollListener);

	}

	/**
	 * Re-applies the unit label after every change of the wheel's value.
	 */
	private void addChangingListener(final WheelView wheel, final String label) {
		wheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				wheel.setLabel(label);

			}
		});
	}

	public int getHour() {
		return currentHour;
	}

	public int getMinute() {
		return currentMinute;
	}

	public View.OnClickListener getOkListener() {
		return okListener;
	}

	public void setOkListener(View.OnClickListener okListener) {
		this.okListener = okListener;
	}

}
