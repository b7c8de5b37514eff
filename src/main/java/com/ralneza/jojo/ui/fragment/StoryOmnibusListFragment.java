/*
 * Shows the stories in one user folder ("omnibus") and lets the user edit that folder or bind it
 * to a device channel, on top of the shared story-list screen. Each load, from onGetData or
 * onResume, goes through getOmnibusStoryList, which sets the title from the flag mode and then
 * requests the folder's stories. The flag value picks the mode: "omnibus_channel" and
 * "search_channel" add a bind header, and "omnibus_story_list" turns on folder editing and the
 * add-story empty view. Rename and delete go to the server through the same folder-edit call, and
 * a successful rename updates the local omnibus object and the title.
 */
package com.ralneza.jojo.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.util.RequestImageManager;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.device.JojoDeviceManager;
import com.ralneza.jojo.device.WiFiJojoDevice;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.resource.helper.FMTag;
import com.ralneza.jojo.resource.helper.V3FMHelper;
import com.ralneza.jojo.resource.model.StoryAndColl;
import com.ralneza.jojo.resource.model.UserFolder_StoryList;
import com.ralneza.jojo.ui.adapter.DialogItem;
import com.ralneza.jojo.ui.dialog.FamilySettingDialog;
import com.ralneza.jojo.ui.dialog.LoadingDialog;
import com.ralneza.jojo.ui.dialog.OmnibusEditDialog;
import com.ralneza.jojo.ui.dialog.StoryMoreOperationDialog_2;
import com.brinovel.JoJoStory.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：宝宝专辑的专辑 界面
 */
public class StoryOmnibusListFragment extends StoryListFragment {


    /**
     * Listener for a result holding a StoryAndColl payload; it follows the same steps as the
     * inline listener in getOmnibusStoryList but reads the story list through getStory().
     */
    private V3FMHelper.IBaseListener<StoryAndColl> rsponse = new V3FMHelper.IBaseListener<StoryAndColl>() {
        @Override
        public void onSuccess(BaseResult<StoryAndColl> result) {
            // 选专辑记忆机，或者直接点击的绑定频道 请求成功

            if (flag.equals("omnibus_channel")
                    || flag.equals("search_channel")) {
                // The null check keeps the bind header from being added twice, since the list
                // reloads on every resume.
                if (bound_header_view == null) {
                    bound_header_view = getBoundHeader();
                    addHeaderView(bound_header_view);
                }
            }

            // 展示View
            showSuccessView(result.getData().getStory(), null);

        }

        @Override
        public void onFailure(int errorcode) {
            // 显示失败的View
            showGetDataFailed(FMTag.CLASSIFIED_LIST, errorcode);
        }
    };
    /**
     * Created on the first successful load in a channel mode and kept for the fragment's life, so
     * later reloads reuse the header already added.
     */
    private View bound_header_view;

    @Override
    protected void onGetData() {
        // 获取数据
        getOmnibusStoryList();
    }


    /**
     * Reloading here refreshes the list each time the fragment comes back, for example after
     * stories were added in the selection screen opened from this fragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        getOmnibusStoryList();
    }

    /**
     * Sets the title, wires the edit button in "omnibus_story_list" mode, then requests the
     * folder's stories by omnibus id. When omnibus is null it shows the failure view and returns
     * before the request, because the request needs omnibus.getId(). Results go back into the base
     * list through showSuccessView or showGetDataFailed.
     */
    private void getOmnibusStoryList() {

        // 判断是否是选频道的入口
        if (flag.equals("omnibus_channel")) {
            // 添加 临时Activity
            JojoApplication.getInstance().addTempActivitys(getActivity());

            // In channel mode the title names the channel being rebound. With channelid 3 it reads
            // "修改频道3绑定的专辑".
            if (getArguments() != null) {
                setTitle("修改频道" + channelid + "绑定的专辑");
            }

            if (omnibus == null) {
                showGetDataFailed(FMTag.EMCEE_STORY_LIST, -1);
                return;
            }
        } else {
            if (omnibus == null) {
                showGetDataFailed(FMTag.EMCEE_STORY_LIST, -1);
                setTitle("宝宝专辑");
                return;
            }

            // In the other modes the title comes from the folder name. The null case returned
            // above, so omnibus is non-null here.
            setTitle(omnibus.getFolderName());
            if (flag.equals("omnibus_story_list")) {
                // 设置 右  按钮
                right_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showOmnibusEditDialog();
                    }
                });
            }

        }

        // 获取 UserFolder_Story 的数据
        V3FMHelper.getInstance().userKeepGetFolderInfo(omnibus.getId(), new V3FMHelper.IBaseListener<UserFolder_StoryList>() {
            @Override
            public void onSuccess(BaseResult<UserFolder_StoryList> result) {

                // 选专辑记忆机，或者直接点击的绑定频道 请求成功

                if (flag.equals("omnibus_channel")
                        || flag.equals("search_channel")) {
                    // Same guard as in the class-level listener: only the first success in a
                    // channel mode inflates the header and adds it to the list.
                    if (bound_header_view == null) {
                        bound_header_view = getBoundHeader();
                        addHeaderView(bound_header_view);
                    }
                }

                // 展示View
                showSuccessView(result.getData().getStories(), null);
            }

            @Override
            public void onFailure(int errorcode) {
                // 显示失败的View
                showGetDataFailed(FMTag.CLASSIFIED_LIST, errorcode);
            }
        }, this);


    }

    /**
     * Builds the header shown in channel modes, with the folder's name, its cover image (the
     * default cover is used while loading or on error) and a bind button. The button sends the
     * current uuid, channelid and folder id to bandChannel.
     */
    private View getBoundHeader() {
        View convertView = LayoutInflater.from(getActivity()).inflate(R.layout.view_storylist_header_bound, null);
        View btn_bound_channel = convertView.findViewById(R.id.btn_bound_channel);
        TextView tv_header_title = (TextView) convertView.findViewById(R.id.tv_header_title);
        NetworkImageView img_album = (NetworkImageView) convertView.findViewById(R.id.img_album);
        img_album.setErrorImageResId(R.drawable.default_coverimg);
        img_album.setDefaultImageResId(R.drawable.default_coverimg);

        if (omnibus != null) {
            tv_header_title.setText(omnibus.getFolderName());
            img_album.setImageUrl(omnibus.getIco(), RequestImageManager.getImageLoader());
        }

        btn_bound_channel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the button does nothing without fragment arguments or a folder.
                if (getArguments() != null && omnibus != null) {
                    bandChannel(uuid, channelid, omnibus.getId(), 2);
                }
            }
        });


        return convertView;
    }

    /**
     * Asks the server to bind folder coll_id to channelId on the device with this uuid, passing
     * every number as a string. An empty uuid skips the request. On success it notifies the local
     * WiFi device, if one is found, shows a toast and clears the temporary activities registered
     * while choosing.
     */
    private void bandChannel(final String uuid, final int channelId, long coll_id, int tag) {
        if (!Utils.isEmpty(uuid)) {
            V3FMHelper.getInstance().setChannels(uuid, channelId + "", coll_id + "", tag + "", new V3FMHelper.IBaseListener<Object>() {
                @Override
                public void onSuccess(BaseResult<Object> result) {
                    WiFiJojoDevice device = (WiFiJojoDevice) JojoDeviceManager.getInstance().getJojoDeviceByUUID(uuid);
                    if (device != null) {
                        // The device is told the channel as "custom" plus its number. For
                        // channelId 3 that is "custom3".
                        device.notifySetChannel("custom" + channelId);
                    }

                    JojoApplication.getInstance().showToast("绑定成功");

                    // Closes the chain of temporary screens that getOmnibusStoryList registers in
                    // "omnibus_channel" mode.
                    JojoApplication.getInstance().removeTempActivityList();
                }

                @Override
                public void onFailure(int errorcode) {
                    JojoApplication.getInstance().showToast("绑定失败");
                }
            }, this);
        }
    }

    @Override
    protected StoryMoreOperationDialog_2.DialogType getDialogType() {
        return StoryMoreOperationDialog_2.DialogType.Omnibus;
    }

    /**
     * Adds to the base empty view by hiding the refresh button and, in "omnibus_story_list" mode,
     * by showing a second tip and an add-story button. These views are looked up through the
     * activity, so they must exist in the activity's layout.
     */
    @Override
    protected void showEmptyView() {
        super.showEmptyView();

        TextView tv_empty_tips_2 = (TextView) getActivity().findViewById(R.id.tv_empty_tips_2);
        Button btn_add_story = (Button) getActivity().findViewById(R.id.btn_add_story);

        if (btn_fresh != null)
            btn_fresh.setVisibility(View.GONE);

        if (flag.equals("omnibus_story_list")) {
            // 如果是在宝宝专辑里，  则显示
            tv_empty_tips_2.setText("开始为宝宝定制专属专辑吧");
            tv_empty_tips_2.setVisibility(View.VISIBLE);

            tv_empty_tips.setText("还没有添加故事儿歌呢");
            btn_add_story.setVisibility(View.VISIBLE);
            btn_add_story.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳转到  选择 故事儿歌 界面
                    Intent intent = new Intent(getActivity(), StorySelectResourseActivity.class);
                    // The selection screen gets the "omnibus" flag and this folder so it knows
                    // which folder to add stories to. The edit dialog's add action builds the same
                    // intent.
                    intent.putExtra("flag", "omnibus");
                    intent.putExtra(StartMode.OMNIBUS_INFO, omnibus);
                    startActivity(intent);
                }
            });

        }
    }

    /**
     * Fixed items for the play-all "more" dialog, listed in the order they are shown.
     */
    @Override
    protected List<DialogItem> getPlayAllMoreDialogItems() {
        List<DialogItem> list = new ArrayList<DialogItem>();
        list.add(new DialogItem(DialogItem.DialogItemType.ADD_OMNIBUS));
        list.add(new DialogItem(DialogItem.DialogItemType.DOWNLOAD_PHONE));
        list.add(new DialogItem(DialogItem.DialogItemType.CHECK_DEVICE));
        list.add(new DialogItem(DialogItem.DialogItemType.SHARE));
        list.add(new DialogItem(DialogItem.DialogItemType.BOUND_CHANNEL));
        return list;
    }

    @Override
    protected String getPlayAllDialogTitle() {
        // Returns null when there is no folder, so the dialog then has no title from here.
        return omnibus == null ? null : omnibus.getFolderName();
    }

    /**
     * Opens the folder edit dialog with three actions: add stories, delete after a confirmation
     * dialog, and rename through showInputTitleDialog. It does nothing when omnibus is null.
     */
    private void showOmnibusEditDialog() {
        if (omnibus != null) {
            final
            OmnibusEditDialog dialog = new OmnibusEditDialog(omnibus.getFolderName(), getActivity());
            dialog.setOnAddClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳转到选择故事儿歌的 界面。
                    Intent intent = new Intent(getActivity(), StorySelectResourseActivity.class);
                    intent.putExtra("flag", "omnibus");
                    intent.putExtra(StartMode.OMNIBUS_INFO, omnibus);
                    startActivity(intent);
                }
            });

            // 设置  删除按钮被点击的 方法
            dialog.setDeleteClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // omnibus is checked again because the field can change between opening the
                    // dialog and tapping delete.
                    if (omnibus == null) {
                        JojoApplication.getInstance().showToast("没有找到对应的宝宝专辑");
                        return;
                    }

                    // 弹Dialog 确认
                    FamilySettingDialog dialog_logout = new FamilySettingDialog(getActivity(),
                            "确认要删除" + omnibus.getFolderName() + "吗？", null);

                    dialog_logout.setCancelBtn("取消", Color.parseColor("#ff999999"), R.drawable.v2_diag_btn_cancel, null);
                    dialog_logout.setOkBtn("确定", Color.parseColor("#ffffffff"), R.drawable.v2_diag_btn_yes, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 调用  删除专辑的接口

                            deleteOmnibus();
                        }
                    });

                    dialog_logout.show();

                }
            });
            dialog.setRenameClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 弹出 修改名字的 对话框
                    showInputTitleDialog();
                }
            });

            dialog.show();
        }
    }



    /**
     * Prompts for a new folder name, prefilled with the current name when there is one.
     */
    private void showInputTitleDialog() {
        final FamilySettingDialog handleOmnibusDialog = new FamilySettingDialog(getActivity());
        // The dialog stays open on OK, so invalid input keeps it up for another try. Only the
        // valid branch below dismisses it.
        handleOmnibusDialog.setIsNeedDismiss(false);
        handleOmnibusDialog.setCancelBtn("取消", Color.parseColor("#ff999999"), R.drawable.v2_diag_btn_cancel, null);
        handleOmnibusDialog.setOkBtn("确认", Color.parseColor("#ffffffff"), R.drawable.v2_diag_btn_yes);
        handleOmnibusDialog.setDialogMsg("请输入宝宝专辑的名称");

        if (omnibus == null || Utils.isEmpty(omnibus.getFolderName())) {
            handleOmnibusDialog.setInputEditText("", "");
        } else {
            handleOmnibusDialog.setInputEditText("", omnibus.getFolderName());
        }

        handleOmnibusDialog.setOkBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order on the trimmed text: empty, then more than 32 by
                // Utils.getWordCount, then the word "default". For example, "  " trims to "" and
                // hits the first check. The text passed on to renameOmnibus is not trimmed.
                if (handleOmnibusDialog.getInputText().trim().equals("")) {
                    JojoApplication.getInstance().showToast("请输入宝宝专辑的名称");
                } else if (Utils.getWordCount(handleOmnibusDialog.getInputText().trim()) > 32) {
                    JojoApplication.getInstance().showToast("专辑名称过长，请重新输入");
                } else if (handleOmnibusDialog.getInputText().trim().equals("default")) {
                    JojoApplication.getInstance().showToast("您输入的宝宝专辑有不合法，请重新输入");
                } else {
                    handleOmnibusDialog.dismiss();
                    renameOmnibus(handleOmnibusDialog.getInputText());
                }
            }
        });

        handleOmnibusDialog.show();
    }

    /**
     * Sends the folder's id and current name with 0 to the folder-edit call. renameOmnibus makes
     * the same call with the new title and 1. A loading dialog covers the request.
     */
    private void deleteOmnibus() {
        if (omnibus != null) {
            final LoadingDialog dialog = LoadingDialog.createDialog(getActivity());
            dialog.show();
            V3FMHelper.getInstance().userKeepEditFolder(omnibus.getId(), omnibus.getFolderName(), 0, null, new V3FMHelper.IBaseListener<Object>() {
                @Override
                public void onSuccess(BaseResult<Object> result) {
                    // 执行成功，则结束掉此页面
                    getActivity().finish();
                    dialog.dismiss();
                }

                @Override
                public void onFailure(int errorcode) {
                    dialog.dismiss();
                    JojoApplication.getInstance().showToast("删除宝宝专辑失败");
                }
            }, this);
        }
    }

    /**
     * Renames on the server first. Only after success are the local folder name and the screen
     * title changed, so a failure leaves both as they were.
     */
    private void renameOmnibus(final String title) {
        if (omnibus != null) {
            final LoadingDialog dialog = LoadingDialog.createDialog(getActivity());
            dialog.show();
            V3FMHelper.getInstance().userKeepEditFolder(omnibus.getId(), title, 1, null, new V3FMHelper.IBaseListener<Object>() {
                @Override
                public void onSuccess(BaseResult<Object> result) {

                    dialog.dismiss();
                    //修改成功
                    omnibus.setFolderName(title);
                    setTitle(title);
                }

                @Override
                public void onFailure(int errorcode) {
                    dialog.dismiss();
                    JojoApplication.getInstance().showToast("修改宝宝专辑失败");
                }
            }, this);
        }
    }

    /**
     * Height at a 640:260 ratio to the screen width, with integer division. For a width of 1080 it
     * is 1080*260/640 = 280800/640 = 438 (from 438.75).
     */
    private int getBannerHeight(){
        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        int hight = width*260/640;
        return hight;
    }
}
