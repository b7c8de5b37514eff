/*
 * Bottom-anchored two-item menu dialog whose items close the menu and then run caller-supplied
 * callbacks. The constructor pins the window to the bottom edge, and onCreate wires both text
 * items to this dialog's onClick. The setters only store the callbacks, which are looked up at tap
 * time.
 */
package com.ralneza.jojo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.brinovel.JoJoStory.R;

public class FamilyInfoMenuDialog extends Dialog implements View.OnClickListener {
	private TextView tx_store;
	private TextView tx_share;
	private View.OnClickListener store;
	private View.OnClickListener share;
	private DisplayMetrics displayMetrics ;
	
    public FamilyInfoMenuDialog(Context context) {
        super(context, R.style.Theme_CustomDialog);
        displayMetrics = context.getResources().getDisplayMetrics();
        getWindow().setGravity(Gravity.BOTTOM);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_familyinfo_menu);
        tx_store = (TextView) findViewById(R.id.tx_store);
        tx_share = (TextView)findViewById(R.id.tx_share);
        tx_store.setOnClickListener(this);
        tx_share.setOnClickListener(this);
    }
    /**
     * Returning true reports every key press as handled here, so no key reaches the default dialog
     * key handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		return true;
	}
    public void setStoreListener(View.OnClickListener listener)
    {
    	store = listener;
    }
    public void setShareListener(View.OnClickListener listener)
    {
    	share = listener;
    }
	@Override
	public void onClick(View v) {
		// Both branches dismiss first and skip the callback if none was set.
		switch(v.getId())
		{
		case R.id.tx_store:
			dismiss();
			if(store != null){
				store.onClick(v);
			}
			break;
		case R.id.tx_share:
			dismiss();
			if(share != null){
				share.onClick(v);
			}
			break;
		}
	}
}
