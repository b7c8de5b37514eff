/*
 * Shows the three custom channels of one toy and, depending on how it was started, either opens
 * the album on a tapped channel or binds a given album or omnibus to it. onCreate reads the album
 * id, "flag" and device UUID extras, finds the views, then getChannels fetches the device's
 * channel list; showChannel stores each Channel in the field for its number and fills that slot's
 * icon and title. In bind mode onClick calls bandChannel, which on success tells the local WiFi
 * device about the change and fetches the channels again. getBoundUser and the dialog's edit
 * button first check that the device's bound user id equals the logged-in user's id.
 */
package com.ralneza.jojo.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.util.RequestImageManager;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.device.JojoDeviceManager;
import com.ralneza.jojo.device.WiFiJojoDevice;
import com.ralneza.jojo.device.model.wifidevice.Channel;
import com.ralneza.jojo.family.helper.UserLoginHelper;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.resource.helper.V3FMHelper;
import com.ralneza.jojo.resource.model.RalnezaSourseUserInfo;
import com.ralneza.jojo.resource.model.UserOmnibus;
import com.ralneza.jojo.ui.customwidget.MyLanucherTitleViewWidget;
import com.ralneza.jojo.ui.dialog.ToyChannelDialog;
import com.brinovel.JoJoStory.R;

import java.util.List;
import java.util.Map;

/**
 * 玩具频道设置
 */
public class ToyChannelActivity extends BaseActivity implements View.OnClickListener {

    /**
     * UUID of the toy being configured; getChannels and bandChannel send no request when it is
     * empty according to Utils.isEmpty.
     */
    private String deviceUUID;

    /**
     * Slot 1 is an icon, a tappable container and a title label; slots 2 and 3 repeat the same
     * three views, and showChannel picks among them by channel number.
     */
    private NetworkImageView imageview_channel_1;
    private View view_channel_1;
    private TextView tv_coll_name_channel_1;

    private NetworkImageView imageview_channel_2;
    private View view_channel_2;
    private TextView tv_coll_name_channel_2;

    private NetworkImageView imageview_channel_3;
    private View view_channel_3;
    private TextView tv_coll_name_channel_3;

    /**
     * Assigned only in browse mode, when no album id was passed; in bind mode the whole settings
     * block holding them is hidden instead.
     */
    private View view_usb;
    private View view_cache;

    /**
     * Last Channel received for each slot number, null until a getChannels response contains that
     * number; toAlbumInfoActivity shows a toast for a null slot instead of opening anything.
     */
    private Channel channelList_1;
    private Channel channelList_2;
    private Channel channelList_3;

    /**
     * Id of the album or omnibus to bind; -1, the default when the extra is absent, puts the
     * screen in browse mode.
     */
    private long coll_id;
    /**
     * Chooses the bind type sent to the server: the value "omnibus" gives type 2, any other value
     * gives type 1.
     */
    private String flag_s;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jojotoy_channel_list_activity);
        // The -1 default here is the value every later coll_id != -1 test compares against.
        coll_id = getIntent().getLongExtra(StartMode.ALBUM_ID,-1);
        flag_s = getIntent().getStringExtra("flag");

        deviceUUID = getIntent().getStringExtra("deviceUUID");
        // initView must run before getChannels, because showChannel writes into the view fields
        // that initView assigns.
        initTitleView();
        initView();
        getChannels();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart is not called on the first start, so this reload does not repeat the one in
        // onCreate; it runs when the user comes back from a screen started here.
        getChannels();
    }

    private void initTitleView(){
        MyLanucherTitleViewWidget jojo_list_title = (MyLanucherTitleViewWidget) findViewById(R.id.title);
        jojo_list_title.setTitleBackGround(R.drawable.bg_titlebar);
        jojo_list_title.setTitleTextColor("#ff333333");
        jojo_list_title.SetTitleText("频道设置");
        jojo_list_title.SetLeftButton(R.drawable.btn_back_story, new MyLanucherTitleViewWidget.OnLeftButtonClickListener() {
            @Override
            public void onClick(View button) {
                finish();
            }
        });


    }

    private void initView() {
        imageview_channel_1 = (NetworkImageView) findViewById(R.id.imageview_channel_1);
        view_channel_1 = findViewById(R.id.view_channel_1);
        tv_coll_name_channel_1 = (TextView) findViewById(R.id.tv_coll_name_channel_1);
        view_channel_1.setOnClickListener(this);

        imageview_channel_2 = (NetworkImageView) findViewById(R.id.imageview_channel_2);
        view_channel_2 = findViewById(R.id.view_channel_2);
        tv_coll_name_channel_2 = (TextView) findViewById(R.id.tv_coll_name_channel_2);
        view_channel_2.setOnClickListener(this);

        imageview_channel_3 = (NetworkImageView) findViewById(R.id.imageview_channel_3);
        view_channel_3 = findViewById(R.id.view_channel_3);
        tv_coll_name_channel_3 = (TextView) findViewById(R.id.tv_coll_name_channel_3);
        view_channel_3.setOnClickListener(this);

        // In bind mode the USB and cache entries are hidden, so only the three channel slots can
        // be tapped.
        if(coll_id !=-1) {
            findViewById(R.id.view_set).setVisibility(View.GONE);
        }else {
            view_usb = findViewById(R.id.view_usb);
            view_usb.setOnClickListener(this);
            view_cache = findViewById(R.id.view_cache);
            view_cache.setOnClickListener(this);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_channel_1:
                // Bind mode: the tapped slot number is the channel id; e.g. started with album 42
                // and flag "omnibus", tapping slot 1 calls bandChannel(1, 42, 2).
                if(coll_id !=-1) {
                    if(flag_s.equals("omnibus")) {
                        bandChannel(1, coll_id, 2);
                    }else {
                        bandChannel(1, coll_id, 1);
                    }
                }else {
                    // Browse mode: opens whatever is currently bound to slot 1, or shows a toast
                    // if nothing is.
                    toAlbumInfoActivity(channelList_1);
                }
                break;
            case R.id.view_channel_2:
                if(coll_id !=-1) {
                    if(flag_s.equals("omnibus")) {
                        bandChannel(2, coll_id, 2);
                    }else {
                        bandChannel(2, coll_id, 1);
                    }
                }else {
                    toAlbumInfoActivity(channelList_2);
                }
                break;
            case R.id.view_channel_3:
                if(coll_id !=-1) {
                    if(flag_s.equals("omnibus")) {
                        bandChannel(3, coll_id, 2);
                    }else {
                        bandChannel(3, coll_id, 1);
                    }
                }else {
                    toAlbumInfoActivity(channelList_3);
                }
                break;

            // Only reachable in browse mode, because the USB and cache listeners are registered
            // only in that branch of initView.
            case R.id.view_usb:
                Intent intent_usb = new Intent(this, ToyChannelUSBActivity.class);
                startActivity(intent_usb);
                break;
            case R.id.view_cache:
                Intent intent_cache = new Intent(this, ToyChannelCacheActivity.class);
                startActivity(intent_cache);
                break;

            default:
                break;
        }
    }

    /**
     * Chains up to two requests: getUserBind returns a map whose "userId" entry is the toy's bound
     * user, and if no user info is cached the login info is fetched before comparing. The ids are
     * compared as strings, e.g. a logged-in id of 1234 becomes "1234" and must equal the map value
     * exactly. Only a match leads to bandChannel; every other outcome ends in a toast.
     */
    private void getBoundUser(final int channelId, final long coll_id, final int flag){
        V3FMHelper.getInstance().getUserBind(deviceUUID,
                new V3FMHelper.IBaseListener<Map<String, String>>() {
                @Override
                public void onSuccess(final BaseResult<Map<String, String>> result) {
                    // A null data map is treated as the toy having no bound user at all.
                    if (result.getData() == null) {
                        JojoApplication.getInstance().showToast("绑定玩具后才可以重置专辑哦");
                    }else {
                        final String deviceUser = result.getData().get("userId");
                        if (!Utils.isEmpty(deviceUser)) {
                            // The comparison in the nested callback reads the id from
                            // UserLoginHelper's cached info again rather than from the result t.
                            if(UserLoginHelper.getInstance().getSourceUserInfo()==null) {
                                V3FMHelper.getInstance().getUserInfo(new V3FMHelper.IBaseListener<RalnezaSourseUserInfo>() {

                                    @Override
                                    public void onSuccess(BaseResult<RalnezaSourseUserInfo> t) {
                                        if (deviceUser.equals(""+ UserLoginHelper.getInstance().getSourceUserInfo().getId())) {
                                            bandChannel(channelId, coll_id, flag);
                                        }else{
                                            JojoApplication.getInstance().showToast("只有绑定了玩具的用户才可以重置专辑哦");
                                        }
                                    }

                                    @Override
                                    public void onFailure(int t) {
                                        JojoApplication.getInstance().showToast("获取玩具绑定信息失败");
                                    }
                                },ToyChannelActivity.this);
                            }
                            else if(deviceUser.equals(""+ UserLoginHelper.getInstance().getSourceUserInfo().getId())){
                                bandChannel(channelId,coll_id,flag);
                            }else {
                                JojoApplication.getInstance().showToast("只有绑定了玩具的用户才可以重置专辑哦");
                            }
                        } else {
                            JojoApplication.getInstance().showToast("只有绑定了玩具的用户才可以重置专辑哦");
                        }
                    }
                    }

                // The server error code is appended to the toast text so failures can be told
                // apart.
                @Override
                public void onFailure(int errorcode) {
                    JojoApplication.getInstance().showToast("获取玩具绑定信息失败"+errorcode);
                }
            }, this);
    }

    /**
     * Sends all three values as strings, e.g. (3, 42, 1) becomes "3", "42", "1"; with an empty
     * UUID nothing is sent and no toast appears.
     */
    private void bandChannel(final int channelId, final long coll_id,final int flag) {
        if (!Utils.isEmpty(deviceUUID)) {
            V3FMHelper.getInstance().setChannels(deviceUUID, channelId + "", coll_id + "", flag + "",
                    new V3FMHelper.IBaseListener<Object>() {

                        @Override
                        public void onSuccess(BaseResult<Object> t) {
                            JojoApplication.getInstance().showToast("绑定成功");
                            // The lookup is by the same UUID used for the request; when the device
                            // is not known locally it returns null and only the server-side
                            // binding changes.
                            WiFiJojoDevice wiFiJojoDevice = (WiFiJojoDevice) JojoDeviceManager.getInstance()
                                    .getJojoDeviceByUUID(deviceUUID);
                            if (wiFiJojoDevice != null) {
                                // The local device is told the channel by a key built from
                                // "custom" and the slot number, e.g. "custom2" for slot 2.
                                wiFiJojoDevice.notifySetChannel("custom"+channelId);
                            }
                            // Reloading makes the tapped slot show the icon and title of the album
                            // just bound.
                            getChannels();
                        }

                        @Override
                        public void onFailure(int errorcode) {
                            JojoApplication.getInstance().showToast("绑定失败");
                        }
                    }, this);
        }
    }





    /**
     * Opens the resource picker in "channel" mode for this device; the channel number comes from
     * the Channel when one exists, otherwise from the index passed in, so an empty slot can still
     * be filled.
     */
    private void startBoundAlbum(Channel channel,int index) {
        if (channel == null) {
            Intent intent = new Intent(this, StorySelectResourseActivity.class);
            intent.putExtra("flag", "channel");
            intent.putExtra("channelID", index);
            intent.putExtra("deviceUUID", deviceUUID);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, StorySelectResourseActivity.class);
            intent.putExtra("flag", "channel");
            intent.putExtra("channelID", channel.getChannelNo());
            intent.putExtra("deviceUUID", deviceUUID);
            startActivity(intent);
        }
    }



    /**
     * Channel flag 1 opens a normal album by its id; any other flag is treated as an omnibus,
     * passed as a folder built from the channel's id and title. These match the types 1 and 2 that
     * bandChannel sends.
     */
    private void toAlbumInfoActivity(Channel channel) {
        if(channel!=null){
            Intent intent_channel_album = new Intent(this, ToyChannelAlbumActivity.class);
            if (channel.getFlag() == 1) {
                intent_channel_album.putExtra("flag", "normal");
                intent_channel_album.putExtra(StartMode.ALBUM_ID, channel.getCollId());
            } else {
                intent_channel_album.putExtra("flag", "omnibus_story_list");
                UserOmnibus.UserFolder userOmnibusInfo = new UserOmnibus.UserFolder();
                userOmnibusInfo.setId(channel.getCollId());
                userOmnibusInfo.setFolderName(channel.getTitle());
                intent_channel_album.putExtra(StartMode.OMNIBUS_INFO, userOmnibusInfo);
            }
            startActivity(intent_channel_album);
        }else {
            JojoApplication.getInstance().showToast("还没有绑定专辑哦");
        }

    }

    /**
     * The dialog title is a fixed prefix followed by the slot index. Its edit button runs the same
     * bound-user check as getBoundUser but ends in startBoundAlbum instead of bandChannel.
     */
    private void showDialog(final Channel channel, final int index) {
        ToyChannelDialog ToyDialog = new ToyChannelDialog(channel, "频道" + index, this);

        ToyDialog.setEditClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                V3FMHelper.getInstance().getUserBind(deviceUUID,
                        new V3FMHelper.IBaseListener<Map<String, String>>() {
                        @Override
                        public void onSuccess(final BaseResult<Map<String, String>> result) {
                            if (result.getData() == null) {
                                JojoApplication.getInstance().showToast("绑定玩具后才可以重置专辑哦");
                            }else {
                                final String deviceUser = result.getData().get("userId");
                                if (!Utils.isEmpty(deviceUser)) {
                                    // No cached login info: fetch it first and compare inside the
                                    // callback, otherwise compare at once below.
                                    if(UserLoginHelper.getInstance().getSourceUserInfo()==null) {
                                        V3FMHelper.getInstance().getUserInfo(new V3FMHelper.IBaseListener<RalnezaSourseUserInfo>() {

                                            @Override
                                            public void onSuccess(BaseResult<RalnezaSourseUserInfo> t) {
                                                if (deviceUser.equals(""+ UserLoginHelper.getInstance().getSourceUserInfo().getId())) {
                                                    startBoundAlbum(channel,index);
                                                }else{
                                                    JojoApplication.getInstance().showToast("只有绑定了玩具的用户才可以重置专辑哦");
                                                }
                                            }

                                            @Override
                                            public void onFailure(int t) {
                                                JojoApplication.getInstance().showToast("获取玩具绑定信息失败");
                                            }
                                        },ToyChannelActivity.this);
                                    }
                                    else if(deviceUser.equals(""+ UserLoginHelper.getInstance().getSourceUserInfo().getId())){
                                        startBoundAlbum(channel,index);
                                    }else {
                                        JojoApplication.getInstance().showToast("只有绑定了玩具的用户才可以重置专辑哦");
                                    }
                                } else {
                                    JojoApplication.getInstance().showToast("只有绑定了玩具的用户才可以重置专辑哦");
                                }
                            }
                            }

                        @Override
                        public void onFailure(int errorcode) {
                            JojoApplication.getInstance().showToast("获取玩具绑定信息失败"+errorcode);
                        }
                    }, ToyChannelActivity.this);
            }
        });

        // Viewing an album follows the same flag 1 versus omnibus routing as toAlbumInfoActivity.
        ToyDialog.setOnViewAlbumClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (channel != null) {
                    Intent intent_channel_album = new Intent(ToyChannelActivity.this, ToyChannelAlbumActivity.class);
                    if (channel.getFlag() == 1) {
                        intent_channel_album.putExtra("flag", "normal");
                        intent_channel_album.putExtra(StartMode.ALBUM_ID, channel.getCollId());
                    } else {
                        intent_channel_album.putExtra("flag", "omnibus_story_list");
                        UserOmnibus.UserFolder userOmnibusInfo = new UserOmnibus.UserFolder();
                        userOmnibusInfo.setId(channel.getCollId());
                        userOmnibusInfo.setFolderName(channel.getTitle());
                        intent_channel_album.putExtra(StartMode.OMNIBUS_INFO, userOmnibusInfo);
                    }
                    startActivity(intent_channel_album);
                } else {
                    JojoApplication.getInstance().showToast("还没有绑定专辑哦");
                }
            }
        });
        // Both listeners must be set before show, since the dialog is built and displayed in this
        // one call.
        ToyDialog.show();
    }

    private void getChannels() {
        if (!Utils.isEmpty(deviceUUID)) {
            V3FMHelper.getInstance().getChannels(deviceUUID, new V3FMHelper.IBaseListener<List<Channel>>() {

                @Override
                public void onSuccess(BaseResult<List<Channel>> t) {
                    // Every returned channel is handed to showChannel; channels numbered outside 1
                    // to 3 fall to its default case and are dropped.
                    for (int i = 0; i < t.getData().size(); i++) {
                        Channel channel = t.getData().get(i);
                        showChannel(channel);
                    }
                }

                @Override
                public void onFailure(int errorcode) {
                    JojoApplication.getInstance().showToast("获取频道列表失败");
                }

            }, this);
        }
    }

    private void showChannel(Channel channel) {
        ImageLoader imageLoader = RequestImageManager.getImageLoader();
        // Slots are matched by channel number, not list position, so the server's order does not
        // matter; if two entries share a number, the later one wins.
        switch (channel.getChannelNo()) {
            case 1:
                channelList_1 = channel;
                // The icon is loaded through the shared Volley ImageLoader, which NetworkImageView
                // uses to fetch the URL.
                imageview_channel_1.setImageUrl(channel.getIconUrl(), imageLoader);
                tv_coll_name_channel_1.setText(channel.getTitle());
                break;
            case 2:
                channelList_2 = channel;
                imageview_channel_2.setImageUrl(channel.getIconUrl(), imageLoader);
                tv_coll_name_channel_2.setText(channel.getTitle());
                break;
            case 3:
                channelList_3 = channel;
                imageview_channel_3.setImageUrl(channel.getIconUrl(), imageLoader);
                tv_coll_name_channel_3.setText(channel.getTitle());
                break;

            default:
                break;
        }
    }

}
