/*
 * Configurable confirm dialog with a main and a second message, optional ok and cancel buttons and
 * an optional text field. Each setter stores its value in a field and, once onCreate has found the
 * views, also pushes it to the view at once. Values set before creation are applied by initDialog
 * at the end of onCreate, so callers may configure in either order. Views only ever switch to
 * VISIBLE here, never back, so anything left unset keeps its layout default. Ok clicks close the
 * dialog only while isNeedDismiss holds; cancel always closes it.
 */
package com.ralneza.jojo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brinovel.JoJoStory.R;

/**
 * ok and cancel btn and message
 * 
 */
public class FamilySettingDialog extends Dialog implements View.OnClickListener{


	/**
	 * -1 marks "not set": a colour or background of -1 leaves the layout's own styling on that
	 * button.
	 */
	private int tx_color_btn_ok = -1, tx_color_btn_cancel = -1, bg_color_btn_ok = -1,
			bg_color_btn_cancel = -1;
	private String msg, msg_second, msg_btn_ok, msg_btn_cancel,msg_input_hint,msg_input;
	private TextView tx_dialog, tx_dialog_second, btn_ok, btn_cancel;
	private View.OnClickListener ok;
	private View.OnClickListener cancel;
	private View view_btn_ok, view_btn_cancel;
	private EditText et_input;

	/**
	 * ok click is dismiss, false is not dismiss
	 */
	private boolean isNeedDismiss = true;
	
	public FamilySettingDialog(Context context) {
		super(context, R.style.Theme_CustomDialog);
	}
	
	public FamilySettingDialog(Context context, String msg, String secondMsg) {
		super(context, R.style.Theme_CustomDialog);
		this.msg = msg;
		this.msg_second = secondMsg;
	}
	
	public FamilySettingDialog(Context context, String msg, String secondMsg, boolean isNeedDismiss) {
		super(context, R.style.Theme_CustomDialog);
		this.msg = msg;
		this.msg_second = secondMsg;
		this.isNeedDismiss = isNeedDismiss;
	}
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_family_setting);
		view_btn_cancel = findViewById(R.id.view_btn_cancel);
		view_btn_ok = findViewById(R.id.view_btn_ok);
		btn_ok = (TextView)findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		btn_cancel = (TextView)findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
		
		tx_dialog = (TextView)findViewById(R.id.tx_dialog);
		tx_dialog_second = (TextView)findViewById(R.id.tx_dialog_second);
		et_input = (EditText)findViewById(R.id.et_input);
		// This call must come after every findViewById above, because initDialog writes to all of
		// those views.
		initDialog();
	}
	
	private void initDialog() {
		// Null and empty strings both count as absent, so the text view stays as the layout
		// declared it.
		if (msg != null && !msg.isEmpty()) {
			tx_dialog.setVisibility(View.VISIBLE);
			tx_dialog.setText(msg);
		}
		
		if (msg_second != null && !msg_second.isEmpty()) {
			tx_dialog_second.setVisibility(View.VISIBLE);
			tx_dialog_second.setText(msg_second);
		}
		
		if (msg_btn_ok != null && !msg_btn_ok.isEmpty()) {
			view_btn_ok.setVisibility(View.VISIBLE);
			btn_ok.setText(msg_btn_ok);
			if (bg_color_btn_ok != -1) {
				btn_ok.setBackgroundResource(bg_color_btn_ok);
			}
			if (tx_color_btn_ok != -1) {
				btn_ok.setTextColor(tx_color_btn_ok);
			}
		}
		
		if (msg_btn_cancel != null && !msg_btn_cancel.isEmpty()) {
			view_btn_cancel.setVisibility(View.VISIBLE);
			btn_cancel.setText(msg_btn_cancel);
			if (bg_color_btn_cancel != -1) {
				btn_cancel.setBackgroundResource(bg_color_btn_cancel);
			}
			if (tx_color_btn_cancel != -1) {
				btn_cancel.setTextColor(tx_color_btn_cancel);
			}
		}

		// Unlike the messages, the field shows when either hint or text is non-null, so an empty
		// string is enough to reveal it.
		if (msg_input_hint != null || msg_input != null) {
			et_input.setVisibility(View.VISIBLE);
			et_input.setHint(msg_input_hint);
			et_input.setText(msg_input);
		}
	}
	
	/**
	 * ok btn word, text color, bg color
	 * @param msg
	 * @param txColor
	 * @param bgDrable
	 */
	public void setOkBtn(String msg, int txColor, int bgDrable) {
		msg_btn_ok = msg;
		tx_color_btn_ok = txColor;
		bg_color_btn_ok = bgDrable;
		// btn_ok is null until onCreate; before that the values wait in the fields for initDialog.
		if (msg_btn_ok != null && !msg_btn_ok.isEmpty() && btn_ok != null) {
			view_btn_ok.setVisibility(View.VISIBLE);
			btn_ok.setText(msg_btn_ok);
			if (bg_color_btn_ok != -1) {
				// bgDrable goes to setBackgroundResource, so it is a resource id, while txColor is
				// a colour value for setTextColor.
				btn_ok.setBackgroundResource(bgDrable);
			}
			if (tx_color_btn_ok != -1) {
				btn_ok.setTextColor(tx_color_btn_ok);
			}
		}
	}
	
	public void setOkBtnOnClickListener(android.view.View.OnClickListener paramOnClickListener) {
		ok = paramOnClickListener;
	}

	/**
	 * ok btn word, text color, bg color
	 * @param msg
	 * @param txColor
	 * @param bgDrable
	 */
	public void setOkBtn(String msg, int txColor, int bgDrable, View.OnClickListener paramOnClickListener) {
		msg_btn_ok = msg;
		tx_color_btn_ok = txColor;
		bg_color_btn_ok = bgDrable;
		// This works like the three-argument setOkBtn but also replaces the ok listener; with
		// null, an ok click does only the optional dismiss.
		ok = paramOnClickListener;
		if (msg_btn_ok != null && !msg_btn_ok.isEmpty() && btn_ok != null) {
			view_btn_ok.setVisibility(View.VISIBLE);
			btn_ok.setText(msg_btn_ok);
			if (bg_color_btn_ok != -1) {
				btn_ok.setBackgroundResource(bgDrable);
			}
			if (tx_color_btn_ok != -1) {
				btn_ok.setTextColor(tx_color_btn_ok);
			}
		}
	}

	/**
	 * cancel btn word, text color, bg color
	 * @param msg
	 * @param txColor
	 * @param bgDrable
	 */
	public void setCancelBtn(String msg, int txColor, int bgDrable, View.OnClickListener paramOnClickListener) {
		msg_btn_cancel = msg;
		tx_color_btn_cancel = txColor;
		bg_color_btn_cancel = bgDrable;
		// Cancel has no separate listener setter; this is the only place that sets it.
		cancel = paramOnClickListener;
		if (msg_btn_cancel != null && !msg_btn_cancel.isEmpty() && btn_cancel != null) {
			view_btn_cancel.setVisibility(View.VISIBLE);
			btn_cancel.setText(msg_btn_cancel);
			if (bg_color_btn_cancel != -1) {
				btn_cancel.setBackgroundResource(bgDrable);
			}
			if (tx_color_btn_cancel != -1) {
				btn_cancel.setTextColor(tx_color_btn_cancel);
			}
		}
	}

	
	/**
	 * main message
	 */
	public void setDialogMsg(String msg) {
		this.msg = msg;
		if (this.msg != null && !this.msg.isEmpty() && tx_dialog != null) {
			tx_dialog.setVisibility(View.VISIBLE);
			tx_dialog.setText(msg);
		}
	}
	
	/**
	 * second message
	 */
	public void setSecondMsg(String msg) {
		this.msg_second = msg;
		if (msg_second != null && !msg_second.isEmpty() && tx_dialog_second != null) {
			tx_dialog_second.setVisibility(View.VISIBLE);
			tx_dialog_second.setText(msg_second);
		}
	}

	public void setInputEditText(String hint,String msg){
		msg_input = msg;
		msg_input_hint = hint;
		// After creation this only updates the hint and text. It never makes the field visible, so
		// the field shows only if initDialog already revealed it or the layout does.
		if ((msg_input_hint != null || msg_input != null) && et_input != null) {
			et_input.setHint(msg_input_hint);
			et_input.setText(msg_input);
		}
	}

	public String getInputText(){
		// Returns an empty string rather than null when the field holds no Editable.
		return et_input.getText() == null ? "" : et_input.getText().toString();
	}
	

	
	/**
	 * if ok click should not dismiss, call this method with isNeedDismiss = false
	 * @param isNeedDismiss true is dismiss, false is not dismiss, default is dismiss
	 */
	public void setIsNeedDismiss(boolean isNeedDismiss) {
		this.isNeedDismiss = isNeedDismiss;
	}
	
	/**
	 * swallow all key events (back key does not close the dialog)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}

	/**
	 *  处理事件逻辑
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// The view fields stay set after dismiss, so the ok listener can still read
			// getInputText.
			if (isNeedDismiss) {
				dismiss();
			}
			if (ok != null) {
				ok.onClick(v);
			}
			break;
		case R.id.btn_cancel:
			// Cancel ignores isNeedDismiss and always closes.
			dismiss();
			if (cancel != null) {
				cancel.onClick(v);
			}
			break;
		default:
			break;
		}
	}

}
