/*
 * Shows a bottom-anchored, full-width volume dialog with a seek bar whose maximum is fixed at
 * construction. The dialog registers itself as the seek bar's listener and forwards each progress,
 * start and stop event unchanged to the optional caller listener, so the caller sees user drags
 * and programmatic updates alike. setProgress may run before or after the view exists: the value
 * is stored and applied when onCreate builds the seek bar.
 */
package com.ralneza.jojo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brinovel.JoJoStory.R;

public class PlayingToyVolumeDialog extends Dialog implements android.view.View.OnClickListener ,SeekBar.OnSeekBarChangeListener{
	private SeekBar v2_seekbar_volum;
	private TextView tv_title;
	
	private Button btn_shutdown;
	private String title;
	private Context mContext;
	
	private SeekBar.OnSeekBarChangeListener seekChangeListener;
	private View.OnClickListener cancelClickListener;
	/**
	 * Last volume passed to setProgress; 0 until then, and applied to the seek bar in onCreate.
	 */
	private int volum ;
	private int maxVolum=100;
	public PlayingToyVolumeDialog(Context context,String title,int maxVolum) {
		super(context,R.style.Theme_CustomDialog);
		mContext=context;
		this.title=title; 
		this.maxVolum =maxVolum;
		getWindow().setGravity(Gravity.BOTTOM);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_playing_volume);
		View root=findViewById(R.id.root);
		int width = mContext.getResources().getDisplayMetrics().widthPixels;
		root.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
 
		tv_title=(TextView) findViewById(R.id.tv_title);
		v2_seekbar_volum=(SeekBar) findViewById(R.id.v2_seekbar_volum);
		v2_seekbar_volum.setMax(maxVolum);
		v2_seekbar_volum.setOnSeekBarChangeListener(this);
		btn_shutdown=(Button) findViewById(R.id.btn_shutdown);
		// Runs after setMax, so a stored volume above 100, such as 150 with a maximum of 200, is
		// not clamped to the default maximum; with the listener already attached, this can also
		// forward a progress event to the caller.
		v2_seekbar_volum.setProgress(volum);
		// The constructor title shows first, because setProgress writes its volume label only once
		// tv_title exists.
		if(title!=null)
			tv_title.setText(title);
		btn_shutdown.setOnClickListener(this);
	}
	
 
	public void setDialogTitle(String title) {
		this.title = title;
		if(tv_title!=null)
		tv_title.setText(title);
	}
	public void setOnCancelClickListener(  View.OnClickListener  cancelListener) {
		cancelClickListener = cancelListener;
	}
	public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener){
		seekChangeListener=listener;
	}
	/**
	 * Once the view exists, this also replaces the header with a fixed Chinese prefix followed by
	 * the number, overwriting the title.
	 */
	public void setProgress(int progress){	  
		volum =progress;
		if(v2_seekbar_volum!=null)
			v2_seekbar_volum.setProgress(progress);
		if(tv_title!=null)
			 tv_title.setText("当前音量："+progress);
			
	}
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.btn_shutdown:
		
			dismiss();
			if (cancelClickListener != null) {
				cancelClickListener.onClick(view);
			}
			break;
		default:
			break;		
		}
		
	} 

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {	
		if(seekChangeListener!=null){
			seekChangeListener.onProgressChanged(seekBar, progress, fromUser);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		if(seekChangeListener!=null){
			seekChangeListener.onStartTrackingTouch(seekBar);
		}
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
		if(seekChangeListener!=null){
			seekChangeListener.onStopTrackingTouch(seekBar);
		}
	}
	
}
