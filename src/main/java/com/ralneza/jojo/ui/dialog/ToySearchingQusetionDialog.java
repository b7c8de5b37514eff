/*
 * Shows a bottom-anchored, full-width panel with four buttons and passes each button's click to a
 * listener the caller sets. The constructor sets the window gravity, and onCreate inflates the
 * layout and sends all four buttons to the one onClick. The setters only store listeners, so a
 * listener works for any click that happens after it is set. Only the shutdown button closes the
 * panel; the other three leave it open.
 */
package com.ralneza.jojo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brinovel.JoJoStory.R;

public class ToySearchingQusetionDialog extends Dialog implements View.OnClickListener {
	private Context mContext;
	private Button btn_connect_guid;
	private Button btn_connect_help;
	private Button btn_buy;
	private Button btn_shutdown;

	private View.OnClickListener shutdownClickLiatener;
	private View.OnClickListener guidClickListener;
	private View.OnClickListener helpClickListener;
	private View.OnClickListener buyClickListener;

	public ToySearchingQusetionDialog(Context context) {
		super(context, R.style.Theme_CustomDialog);
		this.mContext = context;
		// Gravity goes on the window before any content exists, so the panel sits at the bottom of
		// the screen when shown.
		getWindow().setGravity(Gravity.BOTTOM);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_searching_toy_question);
		View root = findViewById(R.id.root);
		int width = mContext.getResources().getDisplayMetrics().widthPixels;
		// Root gets the full display width in pixels and a height that wraps its content, so with
		// bottom gravity the panel spans the screen edge to edge.
		root.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));

		btn_connect_guid = (Button) findViewById(R.id.btn_connect_guid);
		btn_connect_help = (Button) findViewById(R.id.btn_connect_help);
		btn_buy = (Button) findViewById(R.id.btn_buy);
		btn_shutdown = (Button) findViewById(R.id.btn_shutdown);

		btn_connect_guid.setOnClickListener(this);
		btn_connect_help.setOnClickListener(this);
		btn_buy.setOnClickListener(this);
		btn_shutdown.setOnClickListener(this);
	}

	public void setShutDownClickListener(View.OnClickListener Listener) {
		this.shutdownClickLiatener = Listener;
	}

	public void setOnGuidClickListener(View.OnClickListener Listener) {
		this.guidClickListener = Listener;
	}

	public void setHelpClickListener(View.OnClickListener Listener) {
		this.helpClickListener = Listener;
	}

	public void setBuyClickListener(View.OnClickListener Listener) {
		this.buyClickListener = Listener;
	}

	@Override
	public void onClick(View v) {
		// A button whose listener is still null does nothing, except that shutdown still closes
		// the panel.
		switch (v.getId()) {
		case R.id.btn_shutdown:
			// Dismiss runs before the shutdown listener, so that listener sees the panel already
			// closed.
			dismiss();
			if (shutdownClickLiatener != null) {
				shutdownClickLiatener.onClick(v);
			}
			break;
		case R.id.btn_buy:
			if (buyClickListener != null) {
				buyClickListener.onClick(v);
			}
			break;
		case R.id.btn_connect_guid:
			if (guidClickListener != null) {
				guidClickListener.onClick(v);
			}
			break;
		case R.id.btn_connect_help:
			if (helpClickListener != null) {
				helpClickListener.onClick(v);
			}
			break;
		default:
			break;
		}
	}
}
