/*
 * Lists the toys the device manager knows about in a bottom sheet. From it the user can switch the
 * current toy, power a toy off after confirming, or go add a new one. onCreate builds a footer
 * row, copies the manager's list into mDeviceList, hands that list to the adapter and registers as
 * a device change listener. The manager callbacks then edit mDeviceList and ask the adapter to
 * redraw, until dismiss unregisters the listener. A WiFi toy sent down the binding path may need
 * one or two network calls before it becomes current.
 */
package com.ralneza.jojo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.util.Log;
import com.ralneza.jojo.device.IDevice;
import com.ralneza.jojo.device.JojoDeviceManager;
import com.ralneza.jojo.device.WiFiJojoDevice;
import com.ralneza.jojo.family.helper.UserLoginHelper;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.resource.helper.V3FMHelper;
import com.ralneza.jojo.ui.adapter.PlayingToyListAdapter;
import com.ralneza.jojo.ui.fragment.EasyLinkSelectDeviceModeActivity;
import com.ralneza.jojo.ui.fragment.UserLoginActivity;
import com.brinovel.JoJoStory.R;

import java.util.ArrayList;
import java.util.List;

public class ToySettingToyListDialog extends Dialog implements android.view.View.OnClickListener, JojoDeviceManager.onJojoDeviceChangedListener {
    private Context mContext;
    private String title;
    private ListView listview_toylist;

    private View btn_shutdown;
    private android.view.View.OnClickListener cancelClickListener;
    private List<IDevice> deviceList = new ArrayList<IDevice>();
    private List<IDevice> mDeviceList = new ArrayList<IDevice>();
    private TextView tv_title;
    private PlayingToyListAdapter adapter;
    TextView foot;
    private View view_content;

    public ToySettingToyListDialog(Context context) {
        super(context, R.style.Theme_CustomDialog);
        this.mContext = context;
        getWindow().setGravity(Gravity.BOTTOM);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Once the window has focus the content has been laid out, so its real height can be read.
        // Content at or above half the screen height is capped at exactly half, and anything lower
        // wraps. Example: on a 1920-pixel-high screen, 1200 pixels of content becomes 960, while
        // 700 stays wrap-content. Width is always the full display width.
        if (hasFocus) {
            int hight = mContext.getResources().getDisplayMetrics().heightPixels;
            if (view_content.getHeight() >= hight / 2) {
                int px = hight / 2;
                int width = mContext.getResources().getDisplayMetrics().widthPixels;
                view_content.setLayoutParams(new android.widget.LinearLayout.LayoutParams(width, px));
            } else {
                int width = mContext.getResources().getDisplayMetrics().widthPixels;
                view_content.setLayoutParams(new android.widget.LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.v2_toy_list_activity);
        // The footer is a plain TextView added after the device rows and kept out of mDeviceList,
        // so the item listener recognises it by view identity.
        foot = new TextView(mContext);
        foot.setText("添加玩具");
        foot.setTextColor(mContext.getResources().getColor(R.color.common_content_blue));
        int padding = mContext.getResources().getDimensionPixelSize(R.dimen.view_common_setting_item_padding);
        foot.setPadding(padding, padding, padding, padding);
        btn_shutdown = (View) findViewById(R.id.btn_shutdown);
        btn_shutdown.setOnClickListener(this);
        adapter = new PlayingToyListAdapter(mContext, mDeviceList, false);
        listview_toylist = (ListView) findViewById(R.id.listview_toylist);
        // The footer is added before setAdapter; older Android versions accept footers only before
        // an adapter is set.
        listview_toylist.addFooterView(foot);
        listview_toylist.setAdapter(adapter);
        listview_toylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer row holds no IDevice, so it must be checked before the item is cast.
                if (view == foot) {
                    // A user who is not logged in is sent to login instead of device setup, and
                    // the sheet closes in both cases.
                    if (!UserLoginHelper.getInstance().isLogined()) {
                        Intent loginIntent = new Intent(mContext, UserLoginActivity.class);
                        mContext.startActivity(loginIntent);
                    } else {
                        Intent intent = new Intent(mContext, EasyLinkSelectDeviceModeActivity.class);
                        intent.putExtra("flag", "toylist");
                        mContext.startActivity(intent);
                    }
                    dismiss();
                } else {
                    IDevice device = (IDevice) parent.getItemAtPosition(position);
                    // Tapping the toy that is already current, matched by object or by UUID, does
                    // nothing; any other toy goes through getDeviceBound.
                    if (!(device == JojoDeviceManager.getInstance().getCurrentSelectDevice() || device.device_base_info.getUuid().equals(JojoDeviceManager.getInstance().getCurrentSelectDevice().device_base_info.getUuid()))) {
                        getDeviceBound(device);
                    }
                }
            }
        });

        view_content = findViewById(R.id.view_content);

        adapter.setPowerOffClickListener(new PlayingToyListAdapter.onDevicePowerOffClickListener() {
            @Override
            public void onPowerOffClick(final IDevice device) {
                // The list sheet closes first, so only the confirmation dialog is on screen.
                dismiss();
                // The name falls back from nickname to SSID to friendName, skipping null or empty
                // values, and stays an empty string when none is usable.
                String name = "";
                if (device.device_base_info.getNickname() != null && !device.device_base_info.getNickname().equals("")) {
                    name = device.device_base_info.getNickname();
                } else if (device.device_base_info.getSsid() != null && !device.device_base_info.getSsid().equals("")) {
                    name = device.device_base_info.getSsid();
                } else if (device.friendName != null) {
                    name = device.friendName;
                }
                FamilySettingDialog dialog = new FamilySettingDialog(mContext, "您确定要关闭" + name + "吗？", null);
                // Cancel gets a null listener, so it only closes the confirmation; only the OK
                // button calls PowerOff.
                dialog.setCancelBtn("取消", Color.parseColor("#ff999999"), R.drawable.v2_diag_btn_cancel, null);
                dialog.setOkBtn("确认", Color.parseColor("#ffffffff"), R.drawable.v2_diag_btn_yes, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        device.PowerOff();

                    }
                });
                dialog.show();
            }
        });
        // The first fill comes from the manager's current list; from the next line on, changes
        // arrive through the callbacks below.
        getToyList();
        JojoDeviceManager.getInstance().addDeviceChangeListener(this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // This removal pairs with the registration in onCreate, so a closed sheet no longer
        // receives device callbacks or touches its adapter.
        JojoDeviceManager.getInstance().removeDeviceChangeListener(this);
    }

    public void setDialogTitle(String title) {
        this.title = title;
    }

    public void setOnCancelClickListener(android.view.View.OnClickListener cancelListener) {
        this.cancelClickListener = cancelListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_shutdown:
                dismiss();
                if (cancelClickListener != null) {
                    cancelClickListener.onClick(v);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Clears and refills mDeviceList in place, keeping the list object that was passed to the
     * adapter, then notifies the adapter.
     */
    private void getToyList() {

        mDeviceList.clear();
        mDeviceList.addAll(JojoDeviceManager.getInstance().getJojoDeviceList_List());
        adapter.notifyDataSetChanged();
        for (IDevice device : mDeviceList) {
            Log.e("Adapter", "获取到设备列表" + device.device_base_info.getUuid());
        }
    }

    @Override
    public void onCurrentDeviceChangeListener(IDevice lastDevice, IDevice currentDevice) {
        // The list itself is not changed here; only a redraw is requested after the current device
        // changes.
        for (IDevice device : mDeviceList) {
            Log.e("Adapter", "当前变化设备列表" + device.device_base_info.getUuid());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onUserDeviceChanged() {

    }

    @Override
    public void onJojoDeviceAdded(IDevice DeviceItem) {
        // Appends without a duplicate check, so a device reported as added twice would be listed
        // twice.
        mDeviceList.add(DeviceItem);
        adapter.notifyDataSetChanged();
        for (IDevice device : mDeviceList) {
            Log.e("Adapter", "添加后设备列表" + device.device_base_info.getUuid());
        }

    }

    @Override
    public void onJojoDeviceRemoved(IDevice DeviceItem) {
        // remove matches by equals and takes out only the first match; a device not in the list
        // leaves it unchanged.
        mDeviceList.remove(DeviceItem);
        adapter.notifyDataSetChanged();
        for (IDevice device : mDeviceList) {
            Log.e("Adapter", "移除后设备列表" + device.device_base_info.getUuid());
        }
    }

    @Override
    public void onJojoDeviceCleared() {
        mDeviceList.clear();
        adapter.notifyDataSetChanged();

    }

    /**
     * Makes a device current, binding it to the user first when needed. Non-WiFi toys, and WiFi
     * toys whose flag is not -1, are selected at once. Otherwise setUserBind runs, and on success
     * the device is added through addUserDevice with 1 and then selected. On failure code -1010,
     * the device is selected directly if the user's device map already holds its UUID. If not,
     * setUserRelDevice runs, and on success the device is added with 2 and selected. Any other
     * failure, or a failed relation call, only shows a toast and leaves the current device
     * unchanged.
     */
    private void getDeviceBound(final IDevice mDevice) {

        if (!(mDevice instanceof WiFiJojoDevice)) {// 非WiFi玩具，直接设为当前设备
            JojoDeviceManager.getInstance().setCurrentSelectDevice(mDevice);
        } else {
            if (mDevice.device_base_info.getFlag() != -1) {
                JojoDeviceManager.getInstance().setCurrentSelectDevice(mDevice);
            } else {
                V3FMHelper.getInstance().setUserBind(mDevice.device_base_info.getUuid(), mDevice.device_base_info.getNickname(), mDevice.device_base_info.getHardware(),
                        mDevice.device_base_info.getFirmware(), new V3FMHelper.IBaseListener<Object>() {
                            @Override
                            public void onSuccess(BaseResult<Object> result) {
                                // The device is recorded as a user device before it becomes
                                // current, and the redraw then shows the new state.
                                JojoDeviceManager.getInstance().addUserDevice(mDevice, 1);
                                JojoDeviceManager.getInstance().setCurrentSelectDevice(mDevice);
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onFailure(int errorcode) {
                                if (errorcode == -1010) {
                                    // The null check covers a manager with no user device map yet;
                                    // only a UUID already in that map skips the relation call.
                                    if (JojoDeviceManager.getInstance().getUserDeviceList() != null && JojoDeviceManager.getInstance().getUserDeviceList().containsKey(mDevice.device_base_info.getUuid())) {
                                        JojoDeviceManager.getInstance().setCurrentSelectDevice(mDevice);
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        V3FMHelper.getInstance().setUserRelDevice(mDevice.device_base_info.getUuid(), new V3FMHelper.IBaseListener<Object>() {
                                            @Override
                                            public void onSuccess(BaseResult<Object> result) {
                                                JojoDeviceManager.getInstance().addUserDevice(mDevice, 2);
                                                JojoDeviceManager.getInstance().setCurrentSelectDevice(mDevice);
                                                adapter.notifyDataSetChanged();
                                            }

                                            @Override
                                            public void onFailure(int errorcode) {
                                                JojoApplication.getInstance().showToast("关联玩具失败，请稍后再试");
                                            }
                                        }, mContext);
                                    }
                                } else {

                                    JojoApplication.getInstance().showToast("绑定玩具失败，请稍后再试");

                                }
                            }
                        }, mContext);

            }
        }
    }

}
