/*
 * Shows the user's toys that are reachable, locally or over the network, in a bottom-anchored
 * list, and lets the user pick the current device or power one off. The list is filled from
 * JojoDeviceManager when the dialog is created and then kept in step by two listener roles: as a
 * device-change listener it adds, removes or clears entries, and as a status listener on the
 * device selected at creation it rebuilds the whole list when that device breaks, reconnects or
 * dies. Both registrations are made in onCreate and removed in dismiss, so callbacks keep arriving
 * until dismiss runs. A looping loading animation sits in the list footer.
 */
package com.ralneza.jojo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralneza.jojo.device.IDevice;
import com.ralneza.jojo.device.JojoDeviceManager;
import com.ralneza.jojo.device.helper.IDeviceStatsuListener;
import com.ralneza.jojo.ui.adapter.PlayingToyListAdapter;
import com.brinovel.JoJoStory.R;

import java.util.ArrayList;
import java.util.List;

public class PlayingToyListDialog extends Dialog implements android.view.View.OnClickListener, JojoDeviceManager.onJojoDeviceChangedListener, IDeviceStatsuListener {

    private TextView tv_title;

    private View btn_shutdown;
    private String title;
    private Context mContext;

    /**
     * The adapter reads this list directly, so each change to it is followed by
     * notifyDataSetChanged.
     */
    private List<IDevice> mDeviceList = new ArrayList<IDevice>();
    private PlayingToyListAdapter adapter;
    private View.OnClickListener cancelClickListener;
    private View view_content;
    /**
     * The device whose status callbacks this dialog subscribed to; it is kept so dismiss
     * unsubscribes from that same object even if the selection changes in the meantime.
     */
    private IDevice mStatusDevice;


    View foot;

    public PlayingToyListDialog(Context context) {
        super(context, R.style.Theme_CustomDialog);
        mContext = context;
        getWindow().setGravity(Gravity.BOTTOM);
    }

    private ListView listview_toylist;

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only when focus is gained: content at least half the display height is capped at exactly
        // half, otherwise it wraps; the width is always the full display width. E.g. on a
        // 1920-pixel-tall screen, content 1100 pixels tall becomes 960, while content 700 pixels
        // tall keeps wrapping.
        if (hasFocus) {
            int hight = mContext.getResources().getDisplayMetrics().heightPixels;
            if (view_content.getHeight() >= hight / 2) {
                int px = hight / 2;
                int width = mContext.getResources().getDisplayMetrics().widthPixels;
                view_content.setLayoutParams(new LinearLayout.LayoutParams(width, px));
            } else {
                int width = mContext.getResources().getDisplayMetrics().widthPixels;
                view_content.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));

            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_toy_list_activity);

        foot = LayoutInflater.from(mContext).inflate(R.layout.toylist_loading, null);
        // The footer's background is cast to AnimationDrawable and started at once, so the layout
        // must give img_animation an animation-list background.
        AnimationDrawable loadingAnimation = (AnimationDrawable) foot.findViewById(R.id.img_animation).getBackground();
        loadingAnimation.start();
        btn_shutdown = findViewById(R.id.btn_shutdown);
        btn_shutdown.setOnClickListener(this);

        adapter = new PlayingToyListAdapter(mContext, mDeviceList);
        listview_toylist = (ListView) findViewById(R.id.listview_toylist);
        listview_toylist.addFooterView(foot);
        listview_toylist.setAdapter(adapter);

        listview_toylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int index, long arg3) {
                // The footer is a list row too, so taps on it are filtered out before the item is
                // cast to IDevice.
                if (view != foot) {
                    IDevice device = (IDevice) arg0.getItemAtPosition(index);
                    // Selecting only updates the manager's current device and redraws the rows;
                    // the dialog stays open.
                    JojoDeviceManager.getInstance().setCurrentSelectDevice(device);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        view_content = findViewById(R.id.view_content);

        //监听玩偶关机按钮
        adapter.setPowerOffClickListener(new PlayingToyListAdapter.onDevicePowerOffClickListener() {
            @Override
            public void onPowerOffClick(final IDevice device) {
                // The list dialog closes before the confirmation dialog is built and shown.
                dismiss();
                String name = "";
                // Picks a display name for the confirmation: the nickname if non-empty, else the
                // SSID if non-empty, else friendName, else an empty string.
                if (device.device_base_info.getNickname() != null && !device.device_base_info.getNickname().equals("")) {
                    name = device.device_base_info.getNickname();
                } else {
                    if (device.device_base_info.getSsid() != null && !device.device_base_info.getSsid().equals("")) {
                        name = device.device_base_info.getSsid();
                    } else if (device.friendName != null) {
                        name = device.friendName;
                    }
                }
                FamilySettingDialog dialog = new FamilySettingDialog(mContext, "您确定要关闭" + name + "吗？", null);
                dialog.setCancelBtn("取消", Color.parseColor("#ff999999"), R.drawable.v2_diag_btn_cancel, null);
                dialog.setOkBtn("确认", Color.parseColor("#ffffffff"), R.drawable.v2_diag_btn_yes, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The device is captured as final, so the confirm button powers off the
                        // exact toy whose row was tapped.
                        device.PowerOff();
                    }
                });
                dialog.show();
            }
        });
        getToyList();
        // Registration happens after the first fill, so later add, remove and clear events apply
        // on top of the initial snapshot.
        JojoDeviceManager.getInstance().addDeviceChangeListener(this);
        mStatusDevice = JojoDeviceManager.getInstance().getCurrentSelectDevice();
        if (mStatusDevice != null) {
            mStatusDevice.addIDeviceStatsuListener(this);
        }
    }

    @Override
    public void dismiss() {
        // Unregisters both listeners after closing; mStatusDevice is nulled so a second dismiss
        // does not unsubscribe again.
        super.dismiss();

        JojoDeviceManager.getInstance().removeDeviceChangeListener(this);
        if (mStatusDevice != null) {
            mStatusDevice.removeIDeviceStatsuListener(this);
            mStatusDevice = null;
        }
    }

    public void setDialogTitle(String title) {
        this.title = title;
    }

    public void setOnCancelClickListener(View.OnClickListener cancelListener) {
        cancelClickListener = cancelListener;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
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

    private void getToyList() {
        mDeviceList.clear();

        // Rebuilds from scratch, keeping a device when either online flag is set; this runs on
        // creation and on the broken, reconnected and died events of the watched device.
        for (IDevice device : JojoDeviceManager.getInstance().getJojoDeviceList_List()) {
            if ((device.isOnLine || device.isNetWorkOnline)) {
                mDeviceList.add(device);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCurrentDeviceChangeListener(IDevice lastSelectDevice, IDevice currentSelectDevice) {
        // The list itself is unchanged; rows are redrawn so the adapter can reflect the new
        // current device.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onUserDeviceChanged() {

    }

    @Override
    public void onJojoDeviceAdded(IDevice deviceItem) {
        // Appended as reported, without the online-flag filter that getToyList applies, and with
        // no check for duplicates.
        mDeviceList.add(deviceItem);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onJojoDeviceRemoved(IDevice deviceItem) {
        // Removes by equals; an unknown device leaves the list unchanged.
        mDeviceList.remove(deviceItem);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onJojoDeviceCleared() {
        mDeviceList.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBroken() {
        getToyList();
    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onReConnnected() {
        getToyList();
    }

    @Override
    public void onDie() {
        getToyList();
    }
}
