/*
 * Two-button guide dialog. onCreate inflates the layout and sends both image buttons to onClick.
 * onClick closes the dialog and then calls the connect or enter listener registered through the
 * setters, when one is set. Listeners are read only at click time, so they may be set before or
 * after show. Unlike the bottom sheets, it keeps the default window gravity and width.
 */
package com.ralneza.jojo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.brinovel.JoJoStory.R;

/**
 * 引导dialog: 连接玩具 / 进入
 *
 */

public class GuidDialog extends Dialog implements View.OnClickListener{

	private View.OnClickListener connectClickListener;
	private View.OnClickListener enterClickListener;

	private Context mContext;
	private ImageButton btn_connect_toy;
	private ImageButton btn_enter;

	public GuidDialog(Context context) {
		super(context, R.style.Theme_CustomDialog);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_guid_first);
		btn_connect_toy = (ImageButton)findViewById(R.id.btn_connect_toy);
		btn_enter = (ImageButton)findViewById(R.id.btn_enter);
		btn_connect_toy.setOnClickListener(this);
		btn_enter.setOnClickListener(this);
	}
	
	/**
	 * 设置连接按钮的监听
	 * @param cancelListener 
	 * 
	 */
	public void setOnConnectClickListener(View.OnClickListener cancelListener){
		// The listener given here fires on the connect button.
		connectClickListener = cancelListener;
	}
	
	public void setEnterClickListener(View.OnClickListener listener){
		enterClickListener = listener;
	}
	
	/**
	 *  处理事件逻辑
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_connect_toy:
			dismiss();
			if(connectClickListener != null){
				connectClickListener.onClick(v);
			}
			break;
		case R.id.btn_enter:
			dismiss();
			if(enterClickListener != null){
				enterClickListener.onClick(v);
			}
			break;
			
		default:
			break;
		}
		
	}

}
