/*
 * Shows a notice with a looping frame animation and an OK button. onCreate starts the animation.
 * OK stops it, dismisses the dialog and then runs the optional listener set through setOkListener.
 */
package com.ralneza.jojo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.brinovel.JoJoStory.R;

public class ToyReceiveDialog extends Dialog implements View.OnClickListener {
	
	private ImageView img_animation;
	private Context mContext;
	private View.OnClickListener ok;
	private Button btn_ok;

	public ToyReceiveDialog(Context mContext) {
		super(mContext, R.style.Theme_CustomDialog);
		this.mContext = mContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_family_msg_frist_send);
		btn_ok = (Button)findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		img_animation = (ImageView) findViewById(R.id.img_animation);
		// The image is set from code so getDrawable returns the AnimationDrawable that the next
		// line casts and starts.
		img_animation.setImageResource(R.drawable.animation_toy_recive_msg);
		AnimationDrawable ani = (AnimationDrawable) img_animation.getDrawable();
		ani.start();
	}
	
	public void setOkListener(View.OnClickListener paramOnClickListener) {
		this.ok = paramOnClickListener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// Stops the animation started in onCreate before the dialog closes.
			AnimationDrawable ani = (AnimationDrawable) img_animation.getDrawable();
			ani.stop();
			dismiss();
			// The listener is optional and runs only after dismiss.
			if (ok !=null) {
				ok.onClick(v);
			}
			break;

		default:
			break;
		}
	}

}
