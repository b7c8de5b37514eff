/*
 * Presents a bottom-anchored wheel with fixed choices, "无" or 15, 30, 45, 60 or 120 minutes. The
 * selection is read back as a whole number of minutes. The wheel index is stored in currentIndext
 * only when scrolling stops, and getSeclectTime reads that index. The dialog ignores all keys and
 * closes only through its OK button, which then calls the caller's listener.
 */
package com.ralneza.jojo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralneza.jojo.ui.adapter.ArrayWheelAdapter;
import com.ralneza.jojo.ui.customwidget.OnWheelChangedListener;
import com.ralneza.jojo.ui.customwidget.OnWheelScrollListener;
import com.ralneza.jojo.ui.customwidget.WheelView;
import com.brinovel.JoJoStory.R;

public class CheckTimepickerDialog extends Dialog implements View.OnClickListener {

	private WheelView wheel_minute;
	private Button v2_btn_sleep_ok;
	private Context mContext;
	private View.OnClickListener listener_ok;
	/**
	 * Holds the text of the selected entry; a value other than "无" makes the label visible.
	 */
	private String lastTime = "无";
	private LinearLayout v2_sleep_timepicker_root;
	private TextView v2_tv_lable;
	/**
	 * Index into countries, 0 to 5; it may be set before onCreate and is applied to the wheel when
	 * initView builds it.
	 */
	private int currentIndext = 0;// 当前选中的索引地址

	/**
	 * 可选的时间（分钟）
	 */
	final String[] countries = new String[6];

	/**
	 * Entry 0 means no time; entries 1 to 5 must parse as integers for getSeclectTime.
	 */
	public CheckTimepickerDialog(Context context) {
		super(context, R.style.Theme_CustomDialog);
		countries[0] = "无";
		countries[1] = "15";
		countries[2] = "30";
		countries[3] = "45";
		countries[4] = "60";
		countries[5] = "120";
		mContext = context;
		// Anchors the dialog window to the bottom of the screen.
		getWindow().setGravity(Gravity.BOTTOM);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_dialog_timepicker_checktime);
		v2_sleep_timepicker_root = (LinearLayout) findViewById(R.id.v2_sleep_timepicker_root);
		int width = mContext.getResources().getDisplayMetrics().widthPixels;
		// Stretches the root to the full screen width.
		v2_sleep_timepicker_root.setLayoutParams(new LinearLayout.LayoutParams(width,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		initView();
	}

	private void initView() {

		wheel_minute = (WheelView) findViewById(R.id.minute);
		v2_tv_lable = (TextView) findViewById(R.id.v2_tv_lable);
		// Intentionally empty; the selection is captured only once scrolling finishes.
		OnWheelChangedListener changedListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

			}
		};
		wheel_minute.setAdapter(new ArrayWheelAdapter<String>(countries));

		wheel_minute.addChangingListener(changedListener);

		// wheel scrolled listener
		OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {

			}

			public void onScrollingFinished(WheelView wheel) {
				// Records both the entry text and its index, so the label and getSeclectTime
				// reflect where the wheel settled.
				setLastTime(countries[wheel_minute.getCurrentItem()]);
				currentIndext = wheel_minute.getCurrentItem();
			}
		};
		wheel_minute.addScrollingListener(scrolledListener);
		wheel_minute.setCurrentItem(currentIndext);
		v2_btn_sleep_ok = (Button) findViewById(R.id.v2_btn_sleep_ok);
		v2_btn_sleep_ok.setOnClickListener(this);

		// Re-applies the stored text now that the label exists; a setCurrentLastTime call made
		// before onCreate had no label to update.
		setLastTime(lastTime);
	}

	/**
	 * 设置当前选择的时间
	 */
	private void setLastTime(String time) {
		lastTime = time;
		if (v2_tv_lable != null) {
			if (!lastTime.equals("无")) {
				v2_tv_lable.setVisibility(View.VISIBLE);
			} else {
				v2_tv_lable.setVisibility(View.INVISIBLE);
			}
		}

	}

	/**
	 * 获取当前选择的时间
	 */
	public int getSeclectTime() {
		// Converts the stored index to minutes, e.g. index 3 gives "45" and returns 45, while
		// index 0 ("无") returns 0.
		return countries[currentIndext].equals("无") ? 0 : Integer
				.valueOf(countries[currentIndext]).intValue();
	}

	/**
	 * 设置默认选中的索引
	 */
	public void setCurrentLastTime(int index) {
		// index must be 0 to 5; anything else throws when countries is read.
		currentIndext = index;
		setLastTime(countries[index]);
		if (wheel_minute != null) {
			wheel_minute.setCurrentItem(index);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes every key, including Back, so the user cannot close the dialog except through
		// the OK button.
		return true;
	}

	public void setOkListener(View.OnClickListener listener) {
		listener_ok = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.v2_btn_sleep_ok:
			// Dismissed before the listener runs, so the listener can read getSeclectTime after
			// the dialog has closed.
			dismiss();
			if (listener_ok != null) {
				listener_ok.onClick(v);
			}
			break;
		default:
			break;
		}
	}
}
