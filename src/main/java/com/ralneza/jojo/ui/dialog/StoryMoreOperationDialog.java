/*
 * Shows a bottom-anchored, full-width menu of up to three optional items and a cancel button, for
 * actions on a story. The caller sets the title, each item's name and image, the enabled flags and
 * the click listeners through setters before showing the dialog, because onCreate reads them only
 * once. Each click dismisses the dialog and then calls the listener for the view that was clicked.
 */
package com.ralneza.jojo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinovel.JoJoStory.R;

public class StoryMoreOperationDialog extends Dialog implements View.OnClickListener{

	private TextView	v2_tv_story_name;

	private View		v2_view_item_1,v2_view_item_2,v2_view_item_3;

	private View		v2_view_item_1_btn,v2_view_item_2_btn,v2_view_item_3_btn;

	private ImageView	v2_view_item_1_img,v2_view_item_2_img,v2_view_item_3_img;

	private TextView	v2_view_item_1_tv,v2_view_item_2_tv,v2_view_item_3_tv;

	private Button		v2_btn_cancel;

	private View.OnClickListener cancelClickListener;
	private View.OnClickListener item_1_ClickListener;
	private View.OnClickListener item_2_ClickListener;
	private View.OnClickListener item_3_ClickListener;
	private String title;
	private String str_item_1, str_item_2, str_item_3;
	/**
	 * These default to true, so items are clickable unless a setter disables them.
	 */
	private boolean is_item_1_enable=true, is_item_2_enable=true,is_item_3_enable=true;
	/**
	 * These are drawable resource ids, set together with each item's name.
	 */
	private int img_item_1, img_item_2, img_item_3;
	private Context mContext;

	public StoryMoreOperationDialog(Context context) {
		super(context, R.style.Theme_CustomDialog);
		mContext = context;
		getWindow().setGravity(Gravity.BOTTOM);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_story_dialog_more_operation);

		View mLayout = (View) findViewById(R.id.root);
		// Forces the root to the full screen width in pixels, with its height wrapping its
		// content.
		int width = mContext.getResources().getDisplayMetrics().widthPixels;// 取得屏幕的宽
		mLayout.setLayoutParams(new LinearLayout.LayoutParams(width,
				LayoutParams.WRAP_CONTENT));// 设置宽度为屏幕的宽

		v2_tv_story_name = (TextView) findViewById(R.id.v2_tv_story_name);
		v2_view_item_1 = (View) findViewById(R.id.v2_view_item_1);
		v2_view_item_2 = (View) findViewById(R.id.v2_view_item_2);
		v2_view_item_3 = (View) findViewById(R.id.v2_view_item_3);
		v2_view_item_1_btn = (View) findViewById(R.id.v2_view_item_1_btn);
		v2_view_item_2_btn = (View) findViewById(R.id.v2_view_item_2_btn);
		v2_view_item_3_btn = (View) findViewById(R.id.v2_view_item_3_btn);
		v2_view_item_1_img = (ImageView) findViewById(R.id.v2_view_item_1_img);
		v2_view_item_2_img = (ImageView) findViewById(R.id.v2_view_item_2_img);
		v2_view_item_3_img = (ImageView) findViewById(R.id.v2_view_item_3_img);
		v2_view_item_1_tv = (TextView) findViewById(R.id.v2_view_item_1_tv);
		v2_view_item_2_tv = (TextView) findViewById(R.id.v2_view_item_2_tv);
		v2_view_item_3_tv = (TextView) findViewById(R.id.v2_view_item_3_tv);
		v2_btn_cancel = (Button) findViewById(R.id.v2_btn_cancel);

		// Without a title, the layout's own text for the story name is left as it is.
		if (title != null)
			v2_tv_story_name.setText(title);

		// An item is shown only when its name is non-null and non-empty. Only then does its button
		// get this class as its click listener. A hidden item is INVISIBLE, so it still takes up
		// layout space.
		if (str_item_1 != null && !str_item_1.equals("")) {
			v2_view_item_1.setVisibility(View.VISIBLE);
			v2_view_item_1_tv.setText(str_item_1);
			v2_view_item_1_img.setImageResource(img_item_1);
			v2_view_item_1_btn.setOnClickListener(this);
		} else {
			v2_view_item_1.setVisibility(View.INVISIBLE);
		}

		if (str_item_2 != null && !str_item_2.equals("")) {
			v2_view_item_2.setVisibility(View.VISIBLE);
			v2_view_item_2_tv.setText(str_item_2);
			v2_view_item_2_img.setImageResource(img_item_2);
			v2_view_item_2_btn.setOnClickListener(this);
		} else {
			v2_view_item_2.setVisibility(View.INVISIBLE);
		}
		
		if (str_item_3 != null && !str_item_3.equals("")) {
			v2_view_item_3.setVisibility(View.VISIBLE);
			v2_view_item_3_tv.setText(str_item_3);
			v2_view_item_3_img.setImageResource(img_item_3);
			v2_view_item_3_btn.setOnClickListener(this);
		} else {
			v2_view_item_3.setVisibility(View.INVISIBLE);
		}
		
		
		// The enabled flags are applied to all three buttons, whether or not their items are
		// shown.
		v2_view_item_1_btn.setEnabled(is_item_1_enable);
		v2_view_item_2_btn.setEnabled(is_item_2_enable);
		v2_view_item_3_btn.setEnabled(is_item_3_enable);
		v2_btn_cancel.setOnClickListener(this);
		
	}

	/*
	 * 设置Item是否可以点击
	 */
	public void setItem_1_enable(boolean isenable){
		is_item_1_enable = isenable;
	}
	public void setItem_2_enable(boolean isenable){
		is_item_2_enable = isenable;
	}
	public void setItem_3_enable(boolean isenable){
		is_item_3_enable = isenable;
	}

	public void setDialogTitle(String title) {
		this.title = title;
	}
	
	/**
	 * The name decides whether the item is shown at all. A null or empty name hides the item.
	 */
	public void setItem_1(String name,int img){
		img_item_1 = img;
		str_item_1 = name;
	}
	public void setItem_2(String name,int img){
		img_item_2 = img;
		str_item_2 = name;
	}
	public void setItem_3(String name,int img){
		img_item_3 = img;
		str_item_3 = name;
	}

	public void setOnCancelClickListener(View.OnClickListener cancelListener) {
		this.cancelClickListener = cancelListener;
	}
	public void setItem_1_ClickListener(View.OnClickListener listener) {
		this.item_1_ClickListener = listener;
	}
	public void setItem_2_ClickListener(View.OnClickListener listener) {
		this.item_2_ClickListener = listener;
	}
	public void setItem_3_ClickListener(View.OnClickListener listener) {
		this.item_3_ClickListener = listener;
	}

	@Override
	public void onClick(View v) {
		// Every branch dismisses the dialog before it calls the listener, so the dialog closes
		// even when no listener is set.
		switch (v.getId()) {
		case R.id.v2_view_item_1_btn:{
			this.dismiss();
			if (item_1_ClickListener != null) {
				item_1_ClickListener.onClick(v);
			}
			break;
		}
		case R.id.v2_view_item_2_btn:{
			this.dismiss();
			if (item_2_ClickListener != null) {
				item_2_ClickListener.onClick(v);
			}
			break;
		}
		case R.id.v2_view_item_3_btn:{
			this.dismiss();
			if (item_3_ClickListener != null) {
				item_3_ClickListener.onClick(v);
			}
			break;
		}

		case R.id.v2_btn_cancel:{
			this.dismiss();
			if (cancelClickListener != null) {
				cancelClickListener.onClick(v);
			}
			break;
		}

		default:
			break;
		}
	}

}
