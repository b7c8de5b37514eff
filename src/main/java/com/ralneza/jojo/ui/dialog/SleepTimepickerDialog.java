/*
 * Shows a bottom-anchored, full-width dialog with a single wheel of 61 entries for choosing a
 * sleep duration in minutes. A caller may preset the index with setCurrentLastTime, which is
 * applied when the wheel is built. Finishing a scroll commits the wheel position as the index that
 * getLastTime returns, and shows the unit label for any entry other than the "无" one. All keys are
 * consumed, so the OK button is the only way to close the dialog from the UI.
 */
package com.ralneza.jojo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralneza.jojo.ui.adapter.ArrayWheelAdapter;
import com.ralneza.jojo.ui.customwidget.OnWheelChangedListener;
import com.ralneza.jojo.ui.customwidget.OnWheelScrollListener;
import com.ralneza.jojo.ui.customwidget.WheelView;
import com.brinovel.JoJoStory.R;

/**
 * 时间选择
 * 
 */
public class SleepTimepickerDialog extends Dialog implements View.OnClickListener {

	// 时间选择
	private WheelView wheel_minute;
	/**
	 * Entry 0 is "无" and entry i is the text of i, so an index equals its number of minutes. For
	 * example, index 15 is "15".
	 */
	final String countries[] = new String[61];
	private TextView v2_tv_sleep_lasttime;
	private TextView v2_tv_lable;

	private String lastTime = "无";
	private Button v2_btn_sleep_ok;

	/**
	 * The committed selection, 0 to 60. It changes only when a scroll finishes or
	 * setCurrentLastTime is called, not on every wheel step.
	 */
	private int currentIndext = 0;

	private boolean timeScrolled = false;
	private View.OnClickListener listener_ok;
	private LinearLayout v2_sleep_timepicker_root;
	private Context mContext;

	public SleepTimepickerDialog(Context context) {
		super(context, R.style.Theme_CustomDialog);
		mContext = context;
		getWindow().setGravity(Gravity.BOTTOM);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_dialog_timepicker_progress);

		v2_sleep_timepicker_root = (LinearLayout) findViewById(R.id.v2_sleep_timepicker_root);
		int width = mContext.getResources().getDisplayMetrics().widthPixels;// 取得屏幕的宽
		v2_sleep_timepicker_root.setLayoutParams(new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT));// 设置宽度为屏幕的宽

		initView();

	}

	private void initView() {
		v2_tv_sleep_lasttime = (TextView) findViewById(R.id.v2_tv_sleep_lasttime);

		wheel_minute = (WheelView) findViewById(R.id.minute);

		v2_tv_lable = (TextView) findViewById(R.id.v2_tv_lable);

		countries[0] = "无";
		for (int i = 1; i < 61; i++) {
			countries[i] = String.valueOf(i);
		}

		wheel_minute.setAdapter(new ArrayWheelAdapter<String>(countries));

		wheel_minute.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			}
		});

		// wheel scrolled listener
		wheel_minute.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				timeScrolled = true;
			}

			public void onScrollingFinished(WheelView wheel) {
				timeScrolled = false;
				setLastTime(countries[wheel_minute.getCurrentItem()]);
				currentIndext = wheel_minute.getCurrentItem();
			}
		});
		// Applies any index stored by setCurrentLastTime before the dialog was created.
		wheel_minute.setCurrentItem(currentIndext);

		v2_btn_sleep_ok = (Button) findViewById(R.id.v2_btn_sleep_ok);
		v2_btn_sleep_ok.setOnClickListener(this);

		// Syncs the label's visibility with the starting entry.
		setLastTime(countries[wheel_minute.getCurrentItem()]);
	}

	private void setLastTime(String time) {
		this.lastTime = time;

		// This guard skips the label update while the views do not exist yet.
		if (v2_tv_sleep_lasttime != null) {
			// The label is hidden with INVISIBLE, so its layout space is kept and the row does not
			// shift.
			if (!this.lastTime.equals("无")) {
				v2_tv_lable.setVisibility(View.VISIBLE);
			} else {
				v2_tv_lable.setVisibility(View.INVISIBLE);
			}
		}

	}

	/*
	 * 获取选中的时间,单位是（分钟）,0 表示无
	 */
	public int getLastTime() {
		return currentIndext;
	}

	public void setCurrentLastTime(int index) {
		// Before onCreate, the index is only stored. It should lie within 0 to 60 to match the
		// wheel's entries.
		currentIndext = index;
		if (wheel_minute != null) {
			wheel_minute.setCurrentItem(index);
			setLastTime(countries[wheel_minute.getCurrentItem()]);
		}

	}

	

	/* 
	 * 屏蔽按键（包括 back 键）
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes every key, including back, so the dialog closes only through the
		// OK button or code that calls dismiss.
		return true;
	}
	

	public void setOkListener(View.OnClickListener paramOnClickListener) {
		this.listener_ok = paramOnClickListener;
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.v2_btn_sleep_ok: {
			// The dialog is dismissed first, and then the listener runs. The listener can then
			// call getLastTime.
			this.dismiss();
			if (listener_ok != null) {
				listener_ok.onClick(v);
			}
			break;
		}

		

		default:
			break;
		}
	}

}
