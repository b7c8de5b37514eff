/*
 * Shows a bottom-anchored, full-width action sheet for a channel with three buttons: close, view
 * album and edit. Each button dismisses the dialog first and then runs its optional listener. The
 * listeners are read at tap time, so they can be set any time before the user taps. The title is
 * applied only in onCreate.
 */
package com.ralneza.jojo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralneza.jojo.device.IDevice;
import com.ralneza.jojo.device.model.wifidevice.Channel;
import com.brinovel.JoJoStory.R;

public class ToyChannelDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
	private onItemClickListener listener;
	private TextView tv_title;
	private Button btn_shutdown;
	private Button btn_view_album;
	private Button btn_edit;
	private Context mContext;
	private Channel channel;
	private String title;
	private View.OnClickListener cancelClickListener;
	private View.OnClickListener viewAlbumClickListener;
	private View.OnClickListener editClickListener;

	/**
	 * The context comes last here, unlike the other dialogs in this package.
	 */
	public ToyChannelDialog(Channel channel , String title,Context context) {
		super(context, R.style.Theme_CustomDialog);
		this.mContext = context;
		this.channel = channel;
		this.title = title;
		getWindow().setGravity(Gravity.BOTTOM);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_toy_channel);
		// Forces the root to the screen width with wrapped height.
		View root = (View) findViewById(R.id.root);
		int width = mContext.getResources().getDisplayMetrics().widthPixels;
		LinearLayout.LayoutParams ps = new LinearLayout.LayoutParams(width,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		root.setLayoutParams(ps);

		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_view_album = (Button)findViewById(R.id.btn_view_album);
		btn_edit = (Button)findViewById(R.id.btn_edit);
		btn_shutdown = (Button) findViewById(R.id.btn_shutdown);
		// With no title, the text view keeps whatever the layout defines.
		if (title != null) {
			tv_title.setText(title);
		}
		btn_shutdown.setOnClickListener(this);
		btn_view_album.setOnClickListener(this);
		btn_edit.setOnClickListener(this);
	}

	/**
	 * Only stores the value, so it takes effect only when set before onCreate.
	 */
	public void setDialogTitle(String title) {
		this.title = title;
	}
	
	/**
	 * Runs after the close button has dismissed the dialog.
	 */
	public void setShutDownClickListener(View.OnClickListener Listener) {
		this.cancelClickListener = Listener;
	}
	
	public void setOnViewAlbumClickListener(View.OnClickListener Listener){
		this.viewAlbumClickListener = Listener;
	}
	
	public void setEditClickListener(View.OnClickListener Listener){
		this.editClickListener = Listener;
	}

	/**
	 * All three buttons dismiss before running their listener, so a listener never sees this
	 * dialog still showing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_shutdown:
			dismiss();
			if (cancelClickListener != null) {
				cancelClickListener.onClick(v);
			}
			break;
		case R.id.btn_view_album:
			dismiss();
			if (viewAlbumClickListener !=null) {
				viewAlbumClickListener.onClick(v);
			}
			break;
		case R.id.btn_edit:
			dismiss();
			if (editClickListener !=null) {
				editClickListener.onClick(v);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Dismisses, then passes the clicked item cast to IDevice; the adapter's items must be IDevice
	 * for this cast.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		dismiss();
		if (listener != null) {
			listener.onItemClick((IDevice) arg0.getItemAtPosition(arg2));
		}
	}

	public onItemClickListener getListener() {
		return listener;
	}

	public void setListener(onItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Receives the clicked row's item as an IDevice.
	 */
	public interface onItemClickListener {
		void onItemClick(IDevice device);
	}

}
