/*
 * Shows a bottom sheet that lists a user's bound devices in a one-column grid and reports which
 * one the user taps. The caller passes the device list, an optional title and the item being
 * bound, and onCreate builds the title from these and attaches an adapter over the list. A tap
 * closes the sheet and hands the chosen UserDeviceInfo to the listener. The close button closes
 * the sheet and calls the cancel listener.
 */
package com.ralneza.jojo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralneza.jojo.resource.model.Coll;
import com.ralneza.jojo.resource.model.UserDeviceInfo;
import com.ralneza.jojo.resource.model.UserOmnibus;
import com.ralneza.jojo.ui.adapter.UserBoundToyListAdapter;
import com.brinovel.JoJoStory.R;

import java.util.ArrayList;
import java.util.List;

public class UserBoundToyListDialog extends Dialog implements View.OnClickListener ,AdapterView.OnItemClickListener{
    private Context mContext ;
    /**
     * Read only in onCreate to build a title when none is given; the cases handled are Coll and
     * UserOmnibus.UserFolder.
     */
    private Object object;
    private List<UserDeviceInfo> deviceList = new ArrayList<UserDeviceInfo>();
    private GridView gridview;
    private TextView tv_title;
    private String title;
    private Button btn_shutdown;
    private View.OnClickListener cancelClickListener;

    private onItemClickListener listener;
    public UserBoundToyListDialog(Context context,List<UserDeviceInfo> deviceList,String title,Object object) {
        super(context,R.style.Theme_CustomDialog);
        this.mContext = context;
        this.object = object;
        // The field's initial empty ArrayList is replaced by the caller's list, and that is the
        // list given to the adapter.
        this.deviceList = deviceList;
        this.title = title;
        getWindow().setGravity(Gravity.BOTTOM);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_story_more);
        View root = findViewById(R.id.root);
        int width = mContext.getResources().getDisplayMetrics().widthPixels;
        root.setLayoutParams(new android.widget.LinearLayout.LayoutParams(width,LinearLayout.LayoutParams.WRAP_CONTENT));
        tv_title = (TextView) findViewById(R.id.tv_title);
        gridview = (GridView) findViewById(R.id.gridview);
        // A single column makes the grid lay out like a vertical list.
        gridview.setNumColumns(1);
        gridview.setAdapter(new UserBoundToyListAdapter(mContext, deviceList));
        gridview.setOnItemClickListener(this);
        btn_shutdown = (Button) findViewById(R.id.btn_shutdown);
        // An explicit title wins. Otherwise the Coll title or the folder name goes into a binding
        // prompt, and any other object leaves the layout's title text.
        if(title != null) {
            tv_title.setText(title);
        }else if(object instanceof Coll){
            tv_title.setText("将：《"+((Coll) object).getTitle()+"》绑定到：");
        }else if(object instanceof UserOmnibus.UserFolder){
            tv_title.setText("将：《"+((UserOmnibus.UserFolder)object).getFolderName()+"》绑定到：");
        }
        btn_shutdown.setOnClickListener(this);
    }

    /**
     * The title is read only in onCreate, which runs on the first show, so setting it after that
     * does not change the displayed text.
     */
    public void setDialogTitle(String title){
        this.title = title;
    }

    public void setOnCancelClickListener(View.OnClickListener cancelListener) {
        this.cancelClickListener = cancelListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_shutdown:
                dismiss();
                if(cancelClickListener!=null){
                    cancelClickListener.onClick(v);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The sheet closes before the listener runs; with no listener set, a tap only closes it.
        dismiss();
        if(listener != null){
            listener.onItemClick((UserDeviceInfo)parent.getItemAtPosition(position));
        }
    }


    /**
     * Callback for the chosen device, given the tapped row's item cast to UserDeviceInfo.
     */
    public interface onItemClickListener{
        void onItemClick(UserDeviceInfo device);
    }

    public onItemClickListener getListener() {
        return listener;
    }

    public void setListener(onItemClickListener listener) {
        this.listener = listener;
    }
}
