/*
 * Shows an update prompt whose text and title come from the constructor, with two buttons: update
 * and hold. Each button closes the dialog and then calls its listener if one is set. When the
 * constructor's force flag is true, the hold button is hidden and update is the only visible
 * choice.
 */
package com.ralneza.jojo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brinovel.JoJoStory.R;

public class UpdateDialog extends Dialog implements View.OnClickListener{
    private Context mContext ;
    private String updateinfo;
    private String title;
    private TextView tv_update_info;
    private TextView dialog_title;
    private Button btn_update;
    private Button btn_hold;
    /**
     * Defaults to false, so the three-argument constructor always shows both buttons.
     */
    private boolean isForceUpdate = false;
    private View.OnClickListener updateClickListener;
    private View.OnClickListener holdClickListener;


	public UpdateDialog(Context context,String updateinfo,String title) {
		super(context,R.style.Theme_CustomDialog);
		this.mContext = context;
        this.updateinfo = updateinfo;
        this.title = title;
	}

    public UpdateDialog(Context context,String updateinfo, String title,boolean isforce) {
        super(context,R.style.Theme_CustomDialog);
        this.mContext = context;
        this.updateinfo = updateinfo;
        this.isForceUpdate = isforce;
        this.title = title;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_update);
        tv_update_info = (TextView) findViewById(R.id.tv_update_info);
        dialog_title = (TextView) findViewById(R.id.dialog_title);
        // A null text or title leaves the layout's own text in place; an empty string would blank
        // that field.
        if(updateinfo != null){
                tv_update_info.setText(updateinfo);
        }
        if(title != null){
            dialog_title.setText(title);
        }
        btn_update = (Button) findViewById(R.id.btn_update);
        btn_hold = (Button) findViewById(R.id.btn_hold);
        btn_update.setOnClickListener(this);
        btn_hold.setOnClickListener(this);
        if(isForceUpdate){
            // INVISIBLE rather than GONE, so the hold button keeps its space in the layout and the
            // update button does not shift.
            btn_hold.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Listeners are read only at click time, so they may be set before or after the dialog is
     * shown.
     */
    public void setUpdateClickListener(View.OnClickListener cancelListener) {
          this.updateClickListener = cancelListener;
    }

    public void setHoldClickListener(View.OnClickListener listener) {
        this.holdClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_update:
			// Dismiss runs first in both branches, so a listener that opens another screen starts
			// with this dialog already closed.
			dismiss();
			if(updateClickListener!=null){
                updateClickListener.onClick(v);
			}
			break;
            case R.id.btn_hold:
                dismiss();
                if(holdClickListener!=null){
                    holdClickListener.onClick(v);
                }
                break;
		default:
			break;
		}
	}
}
