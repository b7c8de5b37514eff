/*
 * Presents a bottom-anchored, full-width action sheet with a title and four buttons: close, add,
 * rename and delete. The caller supplies one optional View.OnClickListener per action through the
 * setters. onClick routes by view id and dismisses the dialog before forwarding the click, so each
 * of the four actions closes the sheet even when no listener is registered. The title is passed to
 * the constructor and written to the header during onCreate.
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

public class OmnibusEditDialog  extends Dialog implements android.view.View.OnClickListener {

	private TextView tv_title;
	
	private Button btn_shutdown;
	private Button btn_add;
	private Button btn_rename;
	private Button btn_delete;
	private String title;
	private Context mContext;
	

	private View.OnClickListener  addClickListener;
	private View.OnClickListener  renameClickListener;
	private View.OnClickListener  deleteClickListener;
	private View.OnClickListener cancelClickListener;

	public OmnibusEditDialog(String title,Context context) {
		super(context,R.style.Theme_CustomDialog);
		mContext=context;
		this.title=title;
		getWindow().setGravity(Gravity.BOTTOM);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_omnibus_edit);
		
		View root=findViewById(R.id.root);
		int width = mContext.getResources().getDisplayMetrics().widthPixels;
		root.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));

		tv_title=(TextView) findViewById(R.id.tv_title);
		btn_add=(Button) findViewById(R.id.btn_add);
		btn_rename=(Button) findViewById(R.id.btn_rename);
		btn_delete=(Button) findViewById(R.id.btn_delete);
	 
		btn_shutdown=(Button) findViewById(R.id.btn_shutdown);
		// A null constructor title leaves whatever text the layout defines.
		if(title!=null)
			tv_title.setText(title);
		btn_shutdown.setOnClickListener(this);
		btn_add.setOnClickListener(this);
		btn_rename.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
	}
	/**
	 * Writes straight to the header view, so it expects onCreate to have run and found tv_title.
	 */
	public void setDialogTitle(String title) {
		this.title = title;
		tv_title.setText(this.title);
	}
	/**
	 * Listener for the close button; each setter below replaces the previous listener, and passing
	 * null turns that action into a plain dismiss.
	 */
	public void setShutDownClickListener(  View.OnClickListener  cancelListener) {
		cancelClickListener = cancelListener;
	}
	public void setOnAddClickListener(  View.OnClickListener  cancelListener) {
		addClickListener = cancelListener;
	}
	public void setRenameClickListener(  View.OnClickListener  cancelListener) {
		renameClickListener = cancelListener;
	}
	public void setDeleteClickListener(  View.OnClickListener  cancelListener) {
		deleteClickListener = cancelListener;
	}
 
	@Override
	public void onClick(View view) {
		// The default branch ignores clicks from any other view, since only these four buttons
		// register this dialog as their click listener.
		switch(view.getId()){
		case R.id.btn_shutdown:
		
			dismiss();
			if (cancelClickListener != null) {
				cancelClickListener.onClick(view);
			}
			break;
		case R.id.btn_add:
			dismiss();
			if (addClickListener != null) {
				addClickListener.onClick(view);
			}
			break;
		case R.id.btn_rename:
			dismiss();
			if (renameClickListener != null) {
				renameClickListener.onClick(view);
			}
			break;
		case R.id.btn_delete:
			dismiss(); 
			if (deleteClickListener != null) {
				deleteClickListener.onClick(view);
			}
			break;
		default:
			break;		
		}
		
	}
	

	
}
