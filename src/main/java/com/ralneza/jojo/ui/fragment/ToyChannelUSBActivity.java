/*
 * Shows the storage usage of the currently selected toy device and its favorite story list, and
 * lets the user push a story to the toy to play or delete stories one at a time or in a batch.
 * onCreate takes the device from JojoDeviceManager, builds the title and the list with its storage
 * header, then getUSBContent fills the header and asks for the favorites. The list arrives either
 * through a one-shot device message listener (onGetFavList) or as a file through the
 * HttpServerHelper callback. Both paths put items whose URL contains "/mnt/sdcard/" into storyList
 * and the rest into favStoryList, which backs the adapter. Edit mode is tracked by isEditStatus,
 * with the chosen items in listSelectItem. initView must run before getUSBContent, because the
 * latter writes into the header views and the adapter.
 */
package com.ralneza.jojo.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.device.IDevice;
import com.ralneza.jojo.device.JojoDeviceManager;
import com.ralneza.jojo.device.WiFiJojoDevice;
import com.ralneza.jojo.device.helper.DeviceMessageListenerImp;
import com.ralneza.jojo.device.helper.HttpServerHelper;
import com.ralneza.jojo.device.helper.IDeviceRequestListener;
import com.ralneza.jojo.device.model.smartdevice.FavStoryList;
import com.ralneza.jojo.device.model.smartdevice.StoryItem;
import com.ralneza.jojo.ui.adapter.StoryFavListAdapter;
import com.ralneza.jojo.ui.customwidget.MyLanucherTitleViewWidget;
import com.ralneza.jojo.ui.dialog.FamilySettingDialog;
import com.ralneza.jojo.ui.dialog.LoadingDialog;
import com.brinovel.JoJoStory.R;

import java.io.FileInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 显示玩具端和USB端的存储空间，也支持编辑模式
 */
public class ToyChannelUSBActivity extends BaseActivity implements OnClickListener,IDeviceRequestListener {
    /**
     * Fetched once in onCreate. Every request and listener registration in this screen goes
     * through this device.
     */
    private IDevice device;
    private ProgressBar progreddbar_storge;
    private ListView listview;
    private TextView v2_tv_jojo_storge;
    private View view_usb;
    private View view_usb_enable, view_usb_disable;
    private View view_delete;
    MyLanucherTitleViewWidget jojo_list_title;

    private StoryFavListAdapter adapter;
    /**
     * Items whose URL contains "/mnt/sdcard/". They are not shown in this list; they are handed to
     * ToyChannelUSBDirActivity when the USB header row is tapped.
     */
    private List<StoryItem> storyList = new ArrayList<StoryItem>();
    /**
     * Backing list of the adapter, so adapter row index equals list index. Every change is
     * followed by notifyDataSetChanged.
     */
    private List<StoryItem> favStoryList = new ArrayList<StoryItem>();
    /**
     * Items picked in edit mode; its size is shown in the title. It is cleared when edit mode is
     * left and after a batch delete succeeds.
     */
    List<StoryItem> listSelectItem = new ArrayList<StoryItem>();
    boolean isEditStatus = false;
    /**
     * Created with the no-argument constructor while the activity is built, so posted runnables
     * run on that thread's looper.
     */
    private Handler handler = new Handler();
    FamilySettingDialog dialog_success;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jojotoy_channel_usb_list_activity);

        device = JojoDeviceManager.getInstance().getCurrentSelectDevice();
        // Built once and reused for every successful push-to-play reply.
        dialog_success = new FamilySettingDialog(this, "推送成功，即将开始播放", null);
        dialog_success.setOkBtn("知道了", Color.parseColor("#ffffffff"), R.drawable.v2_diag_btn_yes, null);

        initTitleView();
        initView();
        // Registered for the activity's lifetime and removed in onDestroy; the onSuccess and
        // onFailure callbacks below do nothing.
        device.addCheckDeviceStatusListener(this);
        getUSBContent();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        device.removeCheckDeviceStatusListener(this);
    }

    @Override
    protected void onRestart(){
        super.onRestart();
        // Rebuilds the title on return, so storage-based button availability is rechecked and the
        // edit-mode title is restored by the check at the end of initTitleView.
        initTitleView();
    }

    private void initTitleView() {
        jojo_list_title = (MyLanucherTitleViewWidget) findViewById(R.id.title);
        jojo_list_title.setTitleBackGround(R.drawable.bg_titlebar);
        jojo_list_title.setTitleTextColor("#ff333333");
        jojo_list_title.SetTitleText("下载内容管理");
        jojo_list_title.SetLeftButton(R.drawable.btn_back_story, new MyLanucherTitleViewWidget.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				finish();
			}
		});

        // Integer.valueOf throws NumberFormatException if either size string is not a decimal
        // integer.
        int freesize = Integer.valueOf(device.device_base_info.getFreesize());
        int total = Integer.valueOf(device.device_base_info.getStoragesize());
        // A non-WiFi device or a negative size returns early without attaching an edit listener,
        // so edit mode can only be entered on a WiFiJojoDevice with valid sizes.
        if (device == null || !(device instanceof WiFiJojoDevice) || (freesize < 0 || total < 0)){
            jojo_list_title.SetRightButton(-1, null);
            return;
        }
        jojo_list_title.SetRightButton("编辑", new MyLanucherTitleViewWidget.OnRightButtonClickListener() {
			@Override
			public void onClick(View button) {
				// Leaving edit mode hides the delete bar and empties the selection. Entering it
				// shows the delete bar and the current selection count.
				if (isEditStatus){
					jojo_list_title.SetRightButton("编辑");
					jojo_list_title.SetTitleText("下载内容管理");
                    view_delete.setVisibility(View.GONE);
					listSelectItem.clear();
					isEditStatus = false;
					if( adapter != null){
						adapter.notifyEditStatusChanged(false);
					}
				}else{
					jojo_list_title.SetRightButton("完成");
					jojo_list_title.SetTitleText("已选择"+listSelectItem.size()+"个文件");
                    view_delete.setVisibility(View.VISIBLE);
					isEditStatus = true;
					if( adapter != null){
						adapter.notifyEditStatusChanged(true);
					}
				}
			}
		});
        // Re-applies the edit-mode button text and count when the title is rebuilt while editing,
        // as after onRestart.
        if (isEditStatus) {
            jojo_list_title.SetRightButton("完成");
            jojo_list_title.SetTitleText("已选择"+listSelectItem.size()+"个文件");
        }
    }

    private void initView() {
        view_usb_enable = findViewById(R.id.view_usb_enable);
        view_usb_disable = findViewById(R.id.view_usb_disable);

        //删除所有的选中Item
        view_delete = findViewById(R.id.view_delete);
        view_delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection only shows a toast; no confirmation dialog is opened.
                if( listSelectItem.size() <= 0 ) {
                    JojoApplication.getInstance().showToast("还没有选中任何内容哦");
                    return;
                }

                FamilySettingDialog isSureDeleteDialog = new FamilySettingDialog(ToyChannelUSBActivity.this, "确认要删除选中的内容吗？",null);
                isSureDeleteDialog.setOkBtn("确认", Color.parseColor("#ffffffff"),
                        R.drawable.v2_diag_btn_yes, new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The cast relies on edit mode, where this delete bar appears,
                                // being reachable only for a WiFiJojoDevice. Devices without batch
                                // support get a toast and no request is sent.
                                if( !((WiFiJojoDevice)device).isSupportBatch() ){
                                    JojoApplication.getInstance().showToast("后续支持此功能");
                                }else {
                                    final LoadingDialog dialog = LoadingDialog.createDialog(ToyChannelUSBActivity.this);
                                    dialog.show();

                                    // The one-shot listener is registered before the request is
                                    // sent so the reply is not missed, and it unregisters itself
                                    // on the first reply.
                                    device.addDeviceMessageListener(new DeviceMessageListenerImp() {
                                        @Override
                                        public void onDeleteFavorateList(int errorCode) {
                                            super.onDeleteFavorateList(errorCode);
                                            device.removeDeviceMessageListener(this);
                                            dialog.dismiss();
                                            // Code 200 counts as success. The local list is
                                            // updated after a 1000 ms delay, and any other code
                                            // only shows a toast.
                                            if (errorCode == 200) {
                                                /**
                                                 * 删除成功
                                                 */
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        dialog.dismiss();
                                                        // removeAll matches the selected items against the
                                                        // list through StoryItem equality, then the
                                                        // selection is emptied.
                                                        favStoryList.removeAll(listSelectItem);
                                                        adapter.notifyDataSetChanged();
                                                        listSelectItem.clear();
                                                        // Re-sends the edit state so rows keep showing their
                                                        // selection controls after the refresh.
                                                        if (adapter != null && isEditStatus) {
                                                            adapter.notifyEditStatusChanged(true);
                                                        }
                                                        JojoApplication.getInstance().showToast("删除成功");
                                                    }
                                                }, 1000);
                                            } else {
                                                JojoApplication.getInstance().showToast("删除失败，请稍后再试");
                                            }
                                        }
                                    });
                                    ((WiFiJojoDevice)device).deleteFavorateList(listSelectItem);
                                }
                            }
                        });
                isSureDeleteDialog.setCancelBtn("取消", Color.parseColor("#ff999999"),
                        R.drawable.v2_diag_btn_cancel, null);
                isSureDeleteDialog.show();
            }
        });

        listview = (ListView) findViewById(R.id.listview);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // A tap on the header yields null data, because the header was added without data,
                // so the instanceof check ignores it.
                Object  storyItem = parent.getItemAtPosition(position);
                if (!(storyItem instanceof StoryItem)) {
                    return ;
                }

                if (isEditStatus){
                    // Converts the ListView position to an index in favStoryList. For example,
                    // with one header, position 3 maps to index 2.
                    int index = position - listview.getHeaderViewsCount();
                    // Toggles the item's selected flag and mirrors the change in listSelectItem,
                    // then refreshes the count in the title.
                    boolean isSelect = favStoryList.get(index).isSelected();
                    if (isSelect){
                        favStoryList.get(index).setSelected(false);
                        listSelectItem.remove((StoryItem)storyItem);
                    }else{
                        favStoryList.get(index).setSelected(true);
                        listSelectItem.add((StoryItem)storyItem);
                    }
                    jojo_list_title.SetTitleText("已选择"+listSelectItem.size()+"个文件");
                    adapter.notifyEditStatusChanged(isEditStatus);
                }else{
                    // Outside edit mode a tap pushes the story to the toy. The listener shows the
                    // success dialog on 200 and a failure toast otherwise.
                    device.addDeviceMessageListener(new DeviceMessageListenerImp() {
                        @Override
                        public void onSetPlayList(int errorCode) {
                            device.removeDeviceMessageListener(this);
                            if (errorCode == 200) {
                                dialog_success.show();
                            } else {
                                JojoApplication.getInstance().showToast("推送给玩具播放失败");
                            }
                        }
                    });

                    // A WiFi device gets the whole visible list plus the start index; other
                    // devices are told only the index in their favorite list.
                    if (device instanceof WiFiJojoDevice) {
                        ((WiFiJojoDevice)device).setStoryItemPlayList(favStoryList, position - listview.getHeaderViewsCount());
                    } else {
                        device.playFavList(position - listview.getHeaderViewsCount());
                    }
                }
            }
        });

        /**
         * headerview
         */
        View view = LayoutInflater.from(this).inflate(R.layout.jojotoy_channel_usb_list_headerview, null);
        progreddbar_storge = (ProgressBar) view.findViewById(R.id.progreddbar_storge);
        v2_tv_jojo_storge = (TextView) view.findViewById(R.id.v2_tv_jojo_storge);
        view_usb = view.findViewById(R.id.view_usb);
        view_usb.setOnClickListener(this);

        // Header setup. The same storage computation is repeated in getUSBContent after the
        // favorites are requested.
        int freesize = 0;
        int total = 0;
        if (device instanceof WiFiJojoDevice) {
            freesize = Integer.valueOf(device.device_base_info.getFreesize());
            total = Integer.valueOf(device.device_base_info.getStoragesize());

            int sys_freesize = Integer.valueOf(device.device_base_info.getSys_freesize());
            int sys_total = Integer.valueOf(device.device_base_info.getSys_storagesize());

            view_usb.setVisibility(View.VISIBLE);
            // Negative sizes show the disabled USB view instead of the enabled one.
            if (freesize < 0 || total < 0) {
                view_usb_disable.setVisibility(View.VISIBLE);
                view_usb_enable.setVisibility(View.GONE);
            } else {
                view_usb_enable.setVisibility(View.VISIBLE);
                view_usb_disable.setVisibility(View.GONE);
            }
            // WiFi devices show the combined free space from freesize and sys_freesize, formatted
            // by kbToString_1000; other devices show freesize through kbToString.
            v2_tv_jojo_storge.setText(Utils.kbToString_1000(freesize + sys_freesize)+"可用");
        } else {
            freesize = Integer.valueOf(device.device_base_info.getFreesize());
            total = Integer.valueOf(device.device_base_info.getStoragesize());
            view_usb.setVisibility(View.GONE);
            v2_tv_jojo_storge.setText(Utils.kbToString(freesize)+"可用");
        }
        // Used percentage computed in long so (total - freesize) * 100 cannot overflow int. For
        // example, total 1000 and free 250 gives 750*100/1000 = 75. A total of 0 gives 0 and
        // avoids division by zero.
        int progress = total != 0 ? (int) (((long) (total - freesize) * 100) / total) : 0;
        progreddbar_storge.setProgress(progress);

        // The adapter holds favStoryList itself, so removals from that list show up after
        // notifyDataSetChanged.
        adapter = new StoryFavListAdapter(this, favStoryList, device);
        adapter.setDeleteClickListener(new StoryFavListAdapter.onDeleteButtonClickListener() {
			@Override
			public void onOperationClick(final int index,final StoryItem item) {
                // Single-item delete asks for confirmation naming the story. The index and item
                // are captured when the adapter reports the tap.
                FamilySettingDialog isSureDeleteDialog = new FamilySettingDialog(ToyChannelUSBActivity.this, "确认要删除"+item.getStoryName()+"吗？",null);
                isSureDeleteDialog.setOkBtn("确认", Color.parseColor("#ffffffff"),
                        R.drawable.v2_diag_btn_yes, new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                final LoadingDialog dialog = LoadingDialog.createDialog(ToyChannelUSBActivity.this);
                                dialog.show();

                                // The one-shot listener for the single delete reply dismisses the
                                // loading dialog, then unregisters itself.
                                device.addDeviceMessageListener(new DeviceMessageListenerImp() {
                                    @Override
                                    public void onDelFavorate(int errorCode) {
                                        super.onDelFavorate(errorCode);
                                        dialog.dismiss();
                                        device.removeDeviceMessageListener(this);
                                        if(errorCode == 200){
                                            /**
                                             * 删除成功
                                             */
                                            favStoryList.remove(index);
                                            adapter.notifyDataSetChanged();
                                        }else{
                                            JojoApplication.getInstance().showToast("删除失败，请稍后再试");
                                        }
                                    }
                                });
                                device.delFavorate(item);
                            }
                        });
                isSureDeleteDialog.setCancelBtn("取消", Color.parseColor("#ff999999"),
                        R.drawable.v2_diag_btn_cancel, null);
                isSureDeleteDialog.show();
			}
		});

        // The header is added before setAdapter; older ListView versions require this order.
        listview.addHeaderView(view);
        listview.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.view_usb:{
                Intent intent = new Intent(this, ToyChannelUSBDirActivity.class);
                // Passes the "/mnt/sdcard/" items to the directory screen through the intent as a
                // Serializable list.
                intent.putExtra("storylist", (java.io.Serializable)storyList);
                startActivity(intent);
            }
            break;
        }

    }

    private void getUSBContent() {
        int freesize;
        int total;
        if (device instanceof WiFiJojoDevice ) {
            view_usb.setVisibility(View.VISIBLE);

            freesize = Integer.valueOf(device.device_base_info.getFreesize());
            total = Integer.valueOf(device.device_base_info.getStoragesize());

            int sys_freesize = Integer.valueOf(device.device_base_info.getSys_freesize());
            int sys_total = Integer.valueOf(device.device_base_info.getSys_storagesize());

            if (freesize < 0 || total < 0) {
                view_usb_disable.setVisibility(View.VISIBLE);
                view_usb_enable.setVisibility(View.GONE);
            } else {
                view_usb_enable.setVisibility(View.VISIBLE);
                view_usb_disable.setVisibility(View.GONE);
            }
            v2_tv_jojo_storge.setText(Utils.kbToString_1000(freesize + sys_freesize)+"可用");
        } else {
            freesize = Integer.valueOf(device.device_base_info.getFreesize());
            total = Integer.valueOf(device.device_base_info.getStoragesize());
            view_usb.setVisibility(View.GONE);
            v2_tv_jojo_storge.setText(Utils.kbToString(freesize)+"可用");
        }
        int progress = total != 0 ? (int) (((long) (total - freesize) * 100) / total) : 0;
        progreddbar_storge.setProgress(progress);

        // Registers the reply listener before calling getFavorates. Replies other than 200 leave
        // the current lists untouched.
        device.addDeviceMessageListener(new DeviceMessageListenerImp() {
            @Override
            public void onGetFavList(List<StoryItem> storyList, int errorCode) {
                device.removeDeviceMessageListener(this);
                if (errorCode == 200) {
                    handleGetFavList(storyList);
                }
            }
        });
        device.getFavorates();

        // Of the server callbacks, only the favorite-list file is handled here; the others are
        // empty.
        HttpServerHelper.getInstance().setWadServerCallBack(new HttpServerHelper.IWadServerCallback() {
            @Override
			public void onReceiveRecordList(String filePath) {
			}

            @Override
			public void onReceiveRecord(String filePath) {
			}

            @Override
			public void onReceivePlayList(String filePath) {
			}

            @Override
            public void onReceiveFavoriteList(String filePath) {
                FileInputStream fis = null;
                try {
                    // Both lists are cleared before parsing, so a failure leaves them empty or
                    // partly filled when the catch block refreshes the adapter.
                    storyList.clear();
                    favStoryList.clear();
                    final StringBuffer sb = new StringBuffer();
                    fis = new FileInputStream(filePath);
                    // Reads the whole file into a buffer sized by available() and decodes it as
                    // UTF-8.
                    int lenth = fis.available();
                    byte[] bt = new byte[lenth];
                    fis.read(bt);
                    String json = new String(bt, "UTF-8");
                    /**
                     * parse_story_list 解析失败时改用 Gson 解析
                     */
                    List<StoryItem> list = device.parse_story_list(json);
                    // When parse_story_list returns null, the JSON is parsed with Gson as a
                    // FavStoryList instead.
                    if( list == null ) {
                        Gson gson = new Gson();
                        FavStoryList favList = gson.fromJson(json, new TypeToken<FavStoryList>() {
                        }.getType());
                        // Null items and items with an empty URL are skipped. A WiFi device splits
                        // items by the "/mnt/sdcard/" path, while other devices put every item in
                        // favStoryList.
                        if (device instanceof WiFiJojoDevice) {
                            if (favList.getList() != null) {
                                for (StoryItem storyitem : favList.getList()) {
                                    if (storyitem == null || Utils.isEmpty(storyitem.getStoryUrl())) {
                                        continue;
                                    }

                                    if (storyitem.getStoryUrl().contains("/mnt/sdcard/")) {
                                        storyList.add(storyitem);
                                    } else {
                                        favStoryList.add(storyitem);
                                    }
                                }
                            }
                        } else {
                            if (favList.getList() != null) {
                                for (StoryItem storyitem : favList.getList()) {
                                    if (storyitem == null || Utils.isEmpty(storyitem.getStoryUrl())) {
                                        continue;
                                    }
                                    favStoryList.add(storyitem);
                                }
                            }
                        }
                    }else{
                        if (device instanceof WiFiJojoDevice) {
                            for (StoryItem storyitem : list) {
                                if (storyitem == null || Utils.isEmpty(storyitem.getStoryUrl())) {
                                    continue;
                                }

                                if (storyitem.getStoryUrl().contains("/mnt/sdcard/")) {
                                    storyList.add(storyitem);
                                } else {
                                    favStoryList.add(storyitem);
                                }
                            }
                        } else {
                            for (StoryItem storyitem : list) {
                                if (storyitem == null || Utils.isEmpty(storyitem.getStoryUrl())) {
                                    continue;
                                }
                                favStoryList.add(storyitem);
                            }
                        }
                    }

                    // Scrolls back to the top once the refreshed list is laid out.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listview.setSelection(0);
                        }
                    });

                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    adapter.notifyDataSetChanged();
                    JojoApplication.getInstance().showToast("获取内容失败，请稍后再试");
                } finally {
                    // The stream is closed on every path, and close errors are ignored.
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }

            @Override
			public void onReceiveProgress(int progress) {
			}

            @Override
            public void onEasyLinkInfo(String data) {
            }
        });
    }

    /**
     * A null list is ignored and the current contents stay. Unlike the file path, this splits by
     * "/mnt/sdcard/" whatever the device type.
     */
    private void handleGetFavList(List<StoryItem> list) {
        if (list == null) {
            return;
        }
        storyList.clear();
        favStoryList.clear();
        for (StoryItem storyitem : list) {
            if (storyitem == null || Utils.isEmpty(storyitem.getStoryUrl())) {
                continue;
            }

            if (storyitem.getStoryUrl().contains("/mnt/sdcard/")) {
                storyList.add(storyitem);
            } else {
                favStoryList.add(storyitem);
            }
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                listview.setSelection(0);
            }
        });
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSuccess(Object data) {

    }

    @Override
    public void onFailure(int errorCode) {

    }
}
