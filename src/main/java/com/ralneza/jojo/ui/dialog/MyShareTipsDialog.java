/*
 * Shows a bottom-anchored, screen-wide dialog with a story name and a single OK button. The title
 * can be set before or after the view exists: it is kept in a field, applied in onCreate, and
 * written at once when the text view has already been found. Pressing OK closes the dialog first
 * and then passes the click to the caller's listener, if one was set.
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

public class MyShareTipsDialog extends Dialog implements android.view.View.OnClickListener {

    private TextView v2_tv_story_name;
    private Button v2_btn_ok;
    private String title;
    private Context mContext;
    private View.OnClickListener okClickListener;

    public MyShareTipsDialog(Context context) {
        super(context, R.style.Theme_CustomDialog);
        mContext = context;
        // Gravity is set on the window in the constructor, so the dialog sits against the bottom
        // edge of the screen whenever it is shown.
        getWindow().setGravity(Gravity.BOTTOM);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_dialog_share_tips);

        View root = (LinearLayout) findViewById(R.id.root);
        int width = mContext.getResources().getDisplayMetrics().widthPixels;
        // Forces the root to the full display width in pixels, measured when the dialog is
        // created; the height follows the content.
        root.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));

        v2_btn_ok = (Button) findViewById(R.id.v2_btn_ok);
        v2_tv_story_name = (TextView) findViewById(R.id.v2_tv_story_name);

        // A title given through setDialogTitle before onCreate is applied here; a null title
        // leaves the layout's own text in place.
        if (title != null) {
            v2_tv_story_name.setText(title);
        }

        v2_btn_ok.setOnClickListener(this);
    }

    public void setDialogTitle(String title) {
        this.title = title;
        if (v2_tv_story_name != null) {
            v2_tv_story_name.setText(title);
        }

    }

    public void setOnOkClickListener(View.OnClickListener okListener) {
        this.okClickListener = okListener;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.v2_btn_ok:
                // Dismisses before notifying, so the listener runs with the dialog already closed.
                dismiss();
                if (okClickListener != null) {
                    okClickListener.onClick(view);
                }
                break;

            default:
                break;
        }

    }
}
