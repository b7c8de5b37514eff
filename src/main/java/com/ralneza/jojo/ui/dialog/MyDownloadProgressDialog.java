/*
 * Bottom sheet showing download progress with a title, a tip line, a bar, a percentage and a
 * cancel button. Title, tip and progress are kept in fields so they can be set before the views
 * exist; onCreate applies them once it has found the views. After that, setDialogTitle and
 * setProgress also update the views directly. setStr_tips only stores its value, so a tip takes
 * effect only when set before onCreate. The cancel button does not close the dialog; the cancel
 * listener decides what happens.
 */
package com.ralneza.jojo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinovel.JoJoStory.R;

/**
 * 类似于action sheet;
 * 只需要设置好各个按钮监听
 * 
 */
public class MyDownloadProgressDialog extends Dialog implements View.OnClickListener{

	private View.OnClickListener cancelShareClickListener;
	
	private Context mContext;
	
	private Button v2_btn_cancel;

	private TextView v2_tv_story_name;

	private ProgressBar progreddbar_share;

	private TextView tv_progress;

	private TextView tv_tips;
	/**
	 * 标题 
	 */
	private String title;

	private int progress;

	private String str_tips; 
	
	
	public MyDownloadProgressDialog(Context context) {
		super(context, R.style.Theme_CustomDialog);
		mContext = context;
		getWindow().setGravity(Gravity.BOTTOM);
	}
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_dialog_share_progress);
		LinearLayout layout = (LinearLayout)findViewById(R.id.root);

		int width = mContext.getResources().getDisplayMetrics().widthPixels;
		layout.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		v2_btn_cancel = (Button)findViewById(R.id.v2_btn_cancel); 
		progreddbar_share = (ProgressBar)findViewById(R.id.progreddbar_share);
		tv_progress = (TextView)findViewById(R.id.tv_progress);
		tv_tips = (TextView)findViewById(R.id.tv_tips);
		v2_tv_story_name = (TextView)findViewById(R.id.v2_tv_story_name);

		if (str_tips != null && !str_tips.isEmpty()) {
			tv_tips.setText(str_tips);
		}
		
		if (null != title) {
			v2_tv_story_name.setText(title);
		}
		progreddbar_share.setProgress(progress);
		// The percentage text is the raw int plus a percent sign, e.g. 45 shows as "45%". Nothing
		// clamps the value to the bar's range.
		tv_progress.setText(progress+"%");
		
		v2_btn_cancel.setOnClickListener(this);
	}
	
	 
	public void setDialogTitle(String title) {
		this.title = title;
		if (v2_tv_story_name != null) {
			v2_tv_story_name.setText(title);
		}
	}
	
	/**
	 * 设置dialog取消时候的监听
	 * @param cancelListener 
	 * 
	 */
	public void setOnCancelClickListener(View.OnClickListener cancelListener){
		cancelShareClickListener = cancelListener;
	} 
	 
	public void setProgress(int progress){
		this.progress = progress;
		// The views are null until onCreate, which then applies the stored progress.
		if(progreddbar_share != null){
			progreddbar_share.setProgress(progress);
		}
		if(tv_progress != null){
			tv_progress.setText(progress+"%");
		}

	}

	
	/**
	 *  处理事件逻辑
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.v2_btn_cancel:
			// There is no dismiss here, so without a listener the button does nothing.
			if(cancelShareClickListener != null){
				cancelShareClickListener.onClick(v);
			}
			break;
		default:
			break;
		}
		
	} 


	public String getStr_tips() {
		return str_tips;
	}


	public void setStr_tips(String str_tips) {
		this.str_tips = str_tips;
	}
	

}
