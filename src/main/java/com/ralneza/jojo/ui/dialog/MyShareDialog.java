/*
 * Share sheet anchored to the bottom edge with a title, three item views and a cancel button.
 * onCreate stretches the root to the display width, applies a title stored earlier and routes all
 * four views to onClick. Every click dismisses the dialog first and then forwards the clicked view
 * to the listener for that entry, if it was set. Listeners are read at click time, so the setters
 * may run before or after show.
 */
package com.ralneza.jojo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinovel.JoJoStory.R;

/**
 * 类似于action sheet;
 * 只需要设置好各个按钮监听
 * 
 */
public class MyShareDialog extends Dialog implements View.OnClickListener{

	private View.OnClickListener cancelClickListener;
	
	private View.OnClickListener item_1_ClickListener;
	
	private View.OnClickListener item_2_ClickListener;
	
	private View.OnClickListener item_3_ClickListener;
	
	private Context mContext;
	
	private Button v2_btn_cancel;

	private View v2_view_item_1;

	private View v2_view_item_2;

	private View v2_view_item_3;
	
	private TextView v2_tv_story_name;
	
	/**
	 * 标题
	 */
	private String title;
	
	
	public MyShareDialog(Context context) {
		super(context, R.style.Theme_CustomDialog);
		mContext = context;
		getWindow().setGravity(Gravity.BOTTOM);
	}
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_dialog_share);
		View root = findViewById(R.id.root);

		int width = mContext.getResources().getDisplayMetrics().widthPixels;
		// The root gets the full width and a wrap-content height, paired with the bottom gravity
		// set in the constructor.
		root.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));

		
		v2_tv_story_name = (TextView)findViewById(R.id.v2_tv_story_name);
		v2_view_item_1 = findViewById(R.id.v2_view_item_1);
		v2_view_item_2 = findViewById(R.id.v2_view_item_2);
		v2_view_item_3 = findViewById(R.id.v2_view_item_3);

		v2_view_item_1.setOnClickListener(this);
		v2_view_item_2.setOnClickListener(this);
		v2_view_item_3.setOnClickListener(this);
		
		v2_btn_cancel = (Button)findViewById(R.id.v2_btn_cancel); 
		
		// The null check keeps the layout's default title when setDialogTitle was never called
		// before creation.
		if (null != title) {
			v2_tv_story_name.setText(title);
		}
		v2_btn_cancel.setOnClickListener(this);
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
	
	
	public void setItem_3_ClickListener(View.OnClickListener listener){
		item_3_ClickListener = listener;
	}
	
	/**
	 * Stores the title for onCreate and, once the view exists, sets it right away. A null title
	 * here clears the text after creation, while before creation it leaves the default.
	 */
	public void setDialogTitle(String title) {
		this.title = title;
		if (v2_tv_story_name != null) {
			v2_tv_story_name.setText(title);
		}
	}
	/**
	 *  处理事件逻辑
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.v2_view_item_1:
			// Dismiss comes first, so a listener that shows this dialog again is not undone by the
			// dismiss.
			dismiss();
			if(item_1_ClickListener != null){
				item_1_ClickListener.onClick(v);
			}
			break;
		case R.id.v2_view_item_2:
			dismiss();
			if(item_2_ClickListener != null){
				item_2_ClickListener.onClick(v);
			}
			break;
		case R.id.v2_view_item_3:
			dismiss();
			if(item_3_ClickListener != null){
				item_3_ClickListener.onClick(v);
			}
			break;
		case R.id.v2_btn_cancel:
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
