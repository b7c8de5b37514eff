/*
 * Full-screen dialog that lets the user pick one of two device options, then closes and forwards
 * the tap to whichever callback the caller set. onCreate inflates the layout, stretches the root
 * to the screen's pixel size and routes both option views to this dialog's onClick. The setters
 * only store callbacks, which are read at tap time, so they may be set before or after show().
 */
package com.ralneza.jojo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.brinovel.JoJoStory.R;

/**
 * 询问用户要连接什么设备
 */
public class EasyLinkSelectDeviceDialog extends Dialog implements android.view.View.OnClickListener {
	private Context mContext;
	private View view_smartjojo;
	private View.OnClickListener smartjojo_ClickListener;
	private View view_jojoos;
	private View.OnClickListener jojoos_ClickListener;
    public EasyLinkSelectDeviceDialog(Context context) {
        super(context, R.style.Theme_CustomDialog);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_easylink_select_jojo);
        View root = (View)findViewById(R.id.root);
        // Sizes the root view to the raw display width and height in pixels so the layout covers
        // the whole screen.
        int width = mContext.getResources().getDisplayMetrics().widthPixels;
        int hight = mContext.getResources().getDisplayMetrics().heightPixels;
        root.setLayoutParams(new LinearLayout.LayoutParams(width, hight));
        
        view_smartjojo = (View)findViewById(R.id.view_smartjojo);
        view_jojoos = (View)findViewById(R.id.view_jojoos);
        view_jojoos.setOnClickListener(this);
        view_smartjojo.setOnClickListener(this);
    }
    public void setOnSmatrJOJOClickListener(View.OnClickListener smartjojoListener){
    	smartjojo_ClickListener = smartjojoListener;
    }
    public void setOnJOJOosClickListener(View.OnClickListener jojoosListener){
    	jojoos_ClickListener = jojoosListener;
    }
    
	@Override
	public void onClick(View v) {
		// Each branch dismisses before calling the callback, and a callback that was never set is
		// skipped.
		switch(v.getId()){
			case R.id.view_smartjojo:
				dismiss();
				if(smartjojo_ClickListener != null){
					smartjojo_ClickListener.onClick(v);
				}
				break;
			case R.id.view_jojoos:
				dismiss();
				if(jojoos_ClickListener != null){
					jojoos_ClickListener.onClick(v);
				}
				break;
		}
		
	}
	
}
