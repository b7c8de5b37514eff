/*
 * Centred loading spinner whose layout holds an image with a frame animation as its background.
 * createDialog builds it with the progress style, sets the content view and centres the window.
 * show starts that animation and dismiss stops it. Both post the change through a Handler bound to
 * the constructing thread's looper, so it runs after the window change instead of inside it.
 */
package com.ralneza.jojo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.ImageView;

import com.brinovel.JoJoStory.R;

/**
 * Function:loading dialog
 */
public class LoadingDialog extends Dialog {
	private Context context = null; //上下文对象
	/**
	 * The Handler is created with the field, so the dialog must be constructed on a thread that
	 * has a Looper.
	 */
	private Handler handler = new Handler();
	private ImageView img_loading;

	public LoadingDialog(Context context){
		super(context);
		this.context = context;
	}

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Use this rather than the constructors, because it sets the content view and gravity.
	 */
	public static LoadingDialog createDialog(Context context){
		LoadingDialog dialog = new LoadingDialog(context,R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.dialog_loading);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;

		return dialog;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		img_loading = (ImageView)findViewById(R.id.img_loading);
	}
 
 
	@Override
	public void show() {
		super.show();
			handler.post(new Runnable() {
				@Override
				public void run() {
					ImageView imageView = (ImageView) LoadingDialog.this.findViewById(R.id.img_loading);
					// The cast requires the background to be an AnimationDrawable; any other
					// drawable throws ClassCastException here.
					AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
					animationDrawable.start();
				}
			});
	}



	@Override
	public void dismiss() {
		super.dismiss();
		handler.post(new Runnable() {
			@Override
			public void run() {
				ImageView imageView = (ImageView) LoadingDialog.this.findViewById(R.id.img_loading);
				AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
				animationDrawable.stop();
			}
		});
	}

}
