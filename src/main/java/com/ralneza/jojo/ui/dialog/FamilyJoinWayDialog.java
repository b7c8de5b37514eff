/*
 * Bottom sheet with two choices and a cancel entry. The constructor pins the window to the bottom
 * of the screen. onCreate inflates the layout, stretches the root to the full display width and
 * routes the clicks of all three views to onClick. Callers register one listener per entry through
 * the setters; onClick reads these fields only at click time, so the setters may run before or
 * after show. Every click closes the dialog first and then forwards the clicked view to the
 * matching listener, if one is set.
 */
package com.ralneza.jojo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.brinovel.JoJoStory.R;

/**
 * 类似于action sheet;
 * 只需要设置好各个按钮监听
 *
 */
public class FamilyJoinWayDialog extends Dialog implements View.OnClickListener{

	private View.OnClickListener cancelClickListener;

	private View.OnClickListener item_1_ClickListener;

	private View.OnClickListener item_2_ClickListener;


	private Context mContext;

	private View v2_tv_id;

	private View v2_tv_qr;

	private View v2_tv_cancel;


	public FamilyJoinWayDialog(Context context) {
		super(context, R.style.Theme_CustomDialog);

		mContext = context;
		getWindow().setGravity(Gravity.BOTTOM);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_family_dialog_join);
		View root = findViewById(R.id.root);

		int width = mContext.getResources().getDisplayMetrics().widthPixels;
		// The root takes the screen width in pixels and a wrap-content height, so with the bottom
		// gravity the sheet spans the whole bottom edge.
		root.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));

		v2_tv_id = findViewById(R.id.v2_tv_id);
		v2_tv_qr = findViewById(R.id.v2_tv_qr);
		v2_tv_cancel = findViewById(R.id.v2_tv_cancel);

		v2_tv_qr.setOnClickListener(this);
		v2_tv_id.setOnClickListener(this);
		v2_tv_cancel.setOnClickListener(this);
	}


	/**
	 * 设置dialog取消时候的监听
	 * @param cancelListener
	 *
	 */
	public void setOnCancelClickListener(View.OnClickListener cancelListener){
		cancelClickListener = cancelListener;
	}


	/**
	 * 设置item点击事件
	 * @param listener
	 *
	 */
	public void setItem_1_ClickListener(View.OnClickListener listener){
		item_1_ClickListener = listener;
	}

	public void setItem_2_ClickListener(View.OnClickListener listener){
		item_2_ClickListener = listener;
	}

	/**
	 *  处理事件逻辑
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.v2_tv_id:
			dismiss();
			if(item_1_ClickListener != null){
				item_1_ClickListener.onClick(v);
			}
			break;
		case R.id.v2_tv_qr:
			dismiss();
			if(item_2_ClickListener != null){
				item_2_ClickListener.onClick(v);
			}
			break;
		case R.id.v2_tv_cancel:
			dismiss();
			if(cancelClickListener != null){
				cancelClickListener.onClick(v);
			}
			break;


		default:
			break;
		}

	}

}
