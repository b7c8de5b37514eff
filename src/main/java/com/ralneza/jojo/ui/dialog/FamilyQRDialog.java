/*
 * Shows a QR code for a family ID in a bottom sheet and lets the user save it. The name and ID
 * come in through the constructor. onCreate sizes the root to the screen width, wires the save and
 * cancel buttons, and waits for the first global layout pass to draw the code, when the image view
 * has measured dimensions. Saving renders a separate bitmap from name and ID through Utils and
 * writes it out, then closes the dialog and calls the optional save listener.
 */
package com.ralneza.jojo.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.util.Utils;
import com.brinovel.JoJoStory.R;

/**
 * 二维码dialog
 *
 */
public class FamilyQRDialog extends Dialog implements View.OnClickListener{

	//设置保存事件监听
	private View.OnClickListener save_ClickListener,cancel_ClickListener;

	private Context mContext;

	private ImageView img_qr;

	private String familyName;

	private String familyID;
	public FamilyQRDialog(Context context,String str_name,String str_id) {
		super(context, R.style.Theme_CustomDialog);
		mContext = context;
		familyName = str_name;
		familyID = str_id;
		getWindow().setGravity(Gravity.BOTTOM);
	}
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.v2_dialog_family_qr);
		View root = findViewById(R.id.root);

		int width = mContext.getResources().getDisplayMetrics().widthPixels;
		root.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));

		img_qr = (ImageView)findViewById(R.id.img_qr);
		View btn_save = findViewById(R.id.btn_save);
		View btn_cancel = findViewById(R.id.btn_cancel);
		btn_save.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);

		// Measured width and height are still zero inside onCreate, so the bitmap is built on the
		// first layout pass at the view's real size.
		ViewTreeObserver vto = img_qr.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// The listener is removed first so the code is generated once, not on every later
				// layout pass.
				img_qr.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				if (familyID != null && !familyID.isEmpty() ) {
					int width = img_qr.getMeasuredWidth();
					int height = img_qr.getMeasuredHeight();
					Bitmap bmp = Utils.Create2DCode(0xff81cb00, 0x00ffffff, familyID, null, width, height);
					img_qr.setImageBitmap(bmp);

				}
			}
		});
	}


	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/**
	 * 设置dialog保存监听
	 * @param listener
	 *
	 */
	public void setSaveClickListener(View.OnClickListener listener){
		save_ClickListener = listener;
	}

	public void setCancelClickListener(View.OnClickListener listener){
		cancel_ClickListener = listener;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_cancel:
				dismiss();
				if(cancel_ClickListener != null){
					cancel_ClickListener.onClick(v);
				}
				break;

			case R.id.btn_save:
				Bitmap tmpBitmap = Utils.genFamilyQR(mContext, familyName, familyID);
				// The toast appears only when a bitmap was produced; the dialog still closes and
				// the listener still runs when it was null.
				if (tmpBitmap != null) {
					Utils.saveFamilyCamreaImgToFile(mContext, "familyID", tmpBitmap);
					JojoApplication.getInstance().showToast("保存成功");
				}

				dismiss();
				if(save_ClickListener != null){
					save_ClickListener.onClick(v);
				}
				break;

		}
	}

}
