/*
 * Shows a full-width, bottom-anchored confirmation whose close button dismisses it and then calls
 * an optional listener. Whenever window focus changes, the root height is capped at half the
 * screen.
 */
package com.ralneza.jojo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brinovel.JoJoStory.R;

public class CourseBoundSuccessDialog extends Dialog implements
		View.OnClickListener {
	private Button btn_shutdown;
	private View.OnClickListener cancelClickListener;
	View root;
	private Context mContext;

	public CourseBoundSuccessDialog(Context context) {
		super(context, R.style.Theme_CustomDialog);
		mContext = context;
		getWindow().setGravity(Gravity.BOTTOM);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// 高度最多为屏幕的一半
		int hight = mContext.getResources().getDisplayMetrics().heightPixels;
		// Caps the root height at half the screen, e.g. screen 1920 px high with root 1100 px:
		// 1100 ≥ 960, so height becomes 960; a 600 px root gets WRAP_CONTENT. Width is always the
		// screen width.
		if (root.getHeight() >= hight / 2) {

			int px = hight / 2;
			int width = mContext.getResources().getDisplayMetrics().widthPixels;
			root.setLayoutParams(new LinearLayout.LayoutParams(width, px));
		} else {
			int width = mContext.getResources().getDisplayMetrics().widthPixels;
			root.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_bound_course_success);
		root = (View) findViewById(R.id.root);
		btn_shutdown = (Button) findViewById(R.id.btn_shutdown);
		// The close button is the only wired control; it dismisses the dialog before calling
		// cancelClickListener.
		btn_shutdown.setOnClickListener(this);
	}

	public void setOnCancelClickListener(View.OnClickListener cancelListener) {
		this.cancelClickListener = cancelListener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 关闭
		case R.id.btn_shutdown:
			dismiss();
			if (cancelClickListener != null) {
				cancelClickListener.onClick(v);
			}
			break;

		default:
			break;
		}
	}

}
