/*
 * Tracks the toys the app can reach on the local network and the toys the server lists for the
 * user, each in a map keyed by uuid. init probes the fixed direct IP and the last saved
 * "plugin:ip". A repeating 90-second check re-probes every reachable toy and drops one that fails
 * twice. getUserDevice polls the server every 15 seconds and probes each listed toy's IP, and
 * every probe result is merged through addDeviceItem. setCurrentSelectDevice moves status
 * listeners and polling from the old selection to the new one and saves the "plugin:ip" string
 * that init reads back; registered listeners hear of additions, removals, clears and selection
 * changes.
 */
package com.ralneza.jojo.device;

import android.content.Context;
import android.os.Handler;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.JojoConfig;
import com.ralneza.jojo.app.util.Log;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.base.WadBaseUrl;
import com.ralneza.jojo.device.helper.DeviceMessageListenerImp;
import com.ralneza.jojo.device.helper.IDeviceRequestListener;
import com.ralneza.jojo.device.helper.onPlayStatusListener;
import com.ralneza.jojo.device.model.DeviceBaseInfo;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.resource.helper.V3FMHelper;
import com.ralneza.jojo.resource.model.UserDeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JojoDeviceManager {
    /**
     * Toys found reachable, keyed by device_base_info uuid. ConcurrentHashMap accepts no null key,
     * so every insert checks the uuid first.
     */
    private Map<String, IDevice> IDeviceList = new ConcurrentHashMap<String, IDevice>();
    /**
     * Server-side list of the user's toys keyed by uuid, cleared and rebuilt on each successful
     * getUserDevice.
     */
    private Map<String, UserDeviceInfo> userDeviceList = new ConcurrentHashMap<String, UserDeviceInfo>();
    /**
     * When addDeviceItem sees the same uuid, it copies ip, online state and a known flag into this
     * selected object.
     */
    private IDevice currentSelectDevice;
    private IDevice lastSetPlayDevice;
    private static JojoDeviceManager instance = null;

    /**
     * The manager is created lazily on the first call and kept for the life of the process.
     */
    public static JojoDeviceManager getInstance() {
        if (instance == null) {
            instance = new JojoDeviceManager();
        }
        return instance;
    }

    /**
     * A Handler built with no arguments binds to the Looper of the thread that constructs the
     * manager, so both runnables below run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Re-checks every listed toy, then reposts itself for 90 seconds later. Removing callbacks
     * first leaves only one pending copy even if init posted it twice.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            removeIPDevice();
            handler.removeCallbacks(this);
            handler.postDelayed(this, 90 * 1000);
        }
    };

    /**
     * Posted 15 seconds after each server response, success or failure, so the poll keeps
     * repeating.
     */
    private Runnable refreshUserDeviceRunnable = new Runnable() {
        @Override
        public void run() {
            getUserDevice();
        }
    };

    /**
     * The direct-IP toy is always probed. The saved "plugin:ip" string picks a second toy: for
     * example "jojoos:" followed by an IP gives a WiFiJojoDevice at that IP. A string without ":"
     * leaves ip empty, which returns early and also skips scheduling the 90-second check.
     */
    public void init(Context context) {
        final IDevice directDevice = new SmartJojoDevice(context, WadBaseUrl.DeviceIP);
        directDevice.addDeviceMessageListener(new DeviceMessageListenerImp() {
            @Override
            public void onDeviceStatus(int errorCode, DeviceBaseInfo deviceInfo) {
                super.onDeviceStatus(errorCode, deviceInfo);
                // The listener removes itself on the first status reply, so it handles one reply
                // only. A status of 200 adds the toy; addDeviceItem still ignores it if it has no
                // uuid.
                directDevice.removeDeviceMessageListener(this);
                if (errorCode == 200) {
                    addDeviceItem(directDevice);
                }
            }
        });
        directDevice.getDeviceStatus();

        String pluginAndIP = JojoConfig.getInstance().getLatestIP();
        String[] arr = pluginAndIP.split(":");
        String ip = "";
        String plugin = "jojosmart";
        if (arr.length >= 2) {
            ip = arr[1];
            plugin = arr[0];
        }
        // Skipped when the saved IP is the direct IP, which was probed just above.
        if (ip == null || ip.isEmpty() || ip.equals(WadBaseUrl.DeviceIP)) {
            return;
        }
        final IDevice device;
        // "jojosmart" gives a SmartJojoDevice and any other prefix a WiFiJojoDevice. These are the
        // prefixes setCurrentSelectDevice writes ("jojosmart" or "jojoos").
        if (plugin.equals("jojosmart")) {
            device = new SmartJojoDevice(context, ip);
        } else {
            device = new WiFiJojoDevice(context, ip);
        }

        device.addDeviceMessageListener(new DeviceMessageListenerImp() {
            @Override
            public void onDeviceStatus(int errorCode, DeviceBaseInfo deviceInfo) {
                super.onDeviceStatus(errorCode, deviceInfo);
                device.removeDeviceMessageListener(this);
                if (errorCode == 200) {
                    addDeviceItem(device);
                }
            }
        });
        device.getDeviceStatus();

        handler.postDelayed(runnable, 90 * 1000);
    }

    /**
     * Starts checkToyStatus with count 2 for each listed toy; nothing is removed here directly.
     */
    public void removeIPDevice() {
        for (Map.Entry<String, IDevice> entry : IDeviceList.entrySet()) {
            IDevice device = entry.getValue();
            checkToyStatus(device, 2);
        }
    }

    /**
     * 检查玩具状态，失败时1秒后重试一次，再次失败则移除玩具
     */
    public void checkToyStatus(final IDevice device, final int count) {
        // count 2 marks the first attempt. A failure retries after 1000 ms with count 1, and a
        // second failure removes the toy. A 200 reply passes the toy to addDeviceItem, which for
        // an existing uuid refreshes its ip, online state and flag.
        if (device != null) {
            device.addDeviceMessageListener(new DeviceMessageListenerImp() {
                @Override
                public void onDeviceStatus(int errorCode, DeviceBaseInfo deviceInfo) {
                    super.onDeviceStatus(errorCode, deviceInfo);
                    if (errorCode == 200) {
                        addDeviceItem(device);
                    } else {
                        if (count == 2) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    checkToyStatus(device, 1);
                                }
                            }, 1000);
                        } else {
                            Log.e("IDevice", "移除玩具：" + device.device_base_info.getNickname());
                            removeDeviceItem(device);
                        }
                    }

                    // The listener is removed after each reply, so every attempt registers its own
                    // fresh one.
                    device.removeDeviceMessageListener(this);
                }
            });
            device.getDeviceStatus();
        }
    }


    /**
     * 1、从服务器端获取用户玩具列表
     * 2、按IP检查每个用户玩具的状态并刷新设备列表
     */
    public void getUserDevice() {
        // Each successful response is a full snapshot: owned state is reset, then rebuilt from the
        // data and from a status probe per user toy.
        V3FMHelper.getInstance().getHardware(new V3FMHelper.IBaseListener<List<UserDeviceInfo>>() {
            @Override
            public void onSuccess(BaseResult<List<UserDeviceInfo>> response) {
                // The next poll is scheduled before the data is processed, so an exception further
                // down does not stop polling.
                handler.removeCallbacks(refreshUserDeviceRunnable);
                handler.postDelayed(refreshUserDeviceRunnable, 15 * 1000);

                // Every known toy is reset to flag -1 and network-offline, so a toy missing from
                // this response stays marked as not the user's.
                userDeviceList.clear();
                for (Map.Entry<String, IDevice> entry : IDeviceList.entrySet()) {
                    IDevice device = entry.getValue();
                    device.device_base_info.setFlag(-1);
                    device.isNetWorkOnline = false;
                }

                // With no data, listeners are told the user list changed and see the reset state.
                if (response.getData() == null) {
                    for (onJojoDeviceChangedListener l : deviceChangeListener) {
                        l.onUserDeviceChanged();
                    }
                    return;
                }

                // For a repeated uuid the first entry is kept and only its flag can be raised to
                // 1. For example, entries (A, flag 0) then (A, flag 1) leave A stored with flag 1.
                for (UserDeviceInfo u : response.getData()) {
                    if (userDeviceList.containsKey(u.getUuid())) {
                        if (u.getFlag() == 1) {
                            userDeviceList.get(u.getUuid()).setFlag(1);
                        }
                    } else {
                        userDeviceList.put(u.getUuid(), u);
                    }
                }

                for (Map.Entry<String, UserDeviceInfo> entry : userDeviceList.entrySet()) {
                    final UserDeviceInfo userDeviceInfo = entry.getValue();
                    // For a known toy whose server IP matches, it is refreshed with its current
                    // isOnLine without probing. For a different IP, a temporary device probes the
                    // new IP, and the stored toy is refreshed with the result.
                    if (IDeviceList.containsKey(userDeviceInfo.getUuid())) {

                        final WiFiJojoDevice device = (WiFiJojoDevice) IDeviceList.get(userDeviceInfo.getUuid());
                        if (userDeviceInfo.getIp().equals(device.device_ip)) {
                            addOrRefreshUserDeviceToList(device, userDeviceInfo, device.isOnLine, true);
                        } else {
                            final WiFiJojoDevice d = new WiFiJojoDevice(JojoApplication.currentApplication, userDeviceInfo.getIp());
                            d.addDeviceMessageListener(new DeviceMessageListenerImp() {
                                @Override
                                public void onDeviceStatus(int errorCode, DeviceBaseInfo deviceInfo) {
                                    super.onDeviceStatus(errorCode, deviceInfo);
                                    if (errorCode == 200) {
                                        addOrRefreshUserDeviceToList(device, userDeviceInfo, true, true);
                                    } else {
                                        addOrRefreshUserDeviceToList(device, userDeviceInfo, false, true);
                                    }
                                    d.removeDeviceMessageListener(this);
                                }
                            });
                            d.getDeviceStatus();
                        }
                    } else {
                        // For a toy not yet reachable, a new device at the server IP is probed and
                        // merged whether or not it answers, so the user's offline toys still
                        // appear in the list.
                        final WiFiJojoDevice device = new WiFiJojoDevice(JojoApplication.currentApplication, userDeviceInfo.getIp());
                        device.addDeviceMessageListener(new DeviceMessageListenerImp() {
                            @Override
                            public void onDeviceStatus(int errorCode, DeviceBaseInfo deviceInfo) {
                                super.onDeviceStatus(errorCode, deviceInfo);
                                if (errorCode == 200) {
                                    addOrRefreshUserDeviceToList(device, userDeviceInfo, true, false);
                                } else {
                                    addOrRefreshUserDeviceToList(device, userDeviceInfo, false, false);
                                }
                                device.removeDeviceMessageListener(this);
                            }
                        });
                        device.getDeviceStatus();
                    }
                }
            }

            @Override
            public void onFailure(int errorcode) {
                handler.removeCallbacks(refreshUserDeviceRunnable);
                handler.postDelayed(refreshUserDeviceRunnable, 15 * 1000);

            }
        }, this);

    }

    /*
    *  刷新设备列表
    * */
    private void addOrRefreshUserDeviceToList(WiFiJojoDevice device, UserDeviceInfo userDeviceInfo, boolean isOnline, boolean isExist) {
        // Copies the server record into device_base_info, so the toy has a uuid before
        // addDeviceItem, which ignores toys without one. isNetWorkOnline comes from the server and
        // isOnLine from the local probe. The IP is replaced only when the probe succeeded, so an
        // unreachable toy keeps its old IP. Listeners get onUserDeviceChanged once per merged toy.
        Log.e("Device", "刷新设备列表" + userDeviceInfo.getNickName());
        if (device.device_base_info == null)
            device.device_base_info = new DeviceBaseInfo();

        device.isNetWorkOnline = userDeviceInfo.isOnline();
        device.device_base_info.setFlag(userDeviceInfo.getFlag());
        if (isOnline) {
            device.device_ip = userDeviceInfo.getIp();
        }
        device.isOnLine = isOnline;
        device.device_base_info.setUuid(userDeviceInfo.getUuid());
        device.device_base_info.setFirmware(userDeviceInfo.getFirmwareVer());
        device.device_base_info.setNickname(userDeviceInfo.getNickName());
        device.device_base_info.setHardware(userDeviceInfo.getHardwareVer());
        device.device_base_info.setFlag(userDeviceInfo.getFlag());
        device.subscribeTopic();
        addDeviceItem(device);

        for (onJojoDeviceChangedListener l : deviceChangeListener) {
            l.onUserDeviceChanged();
        }
    }

    /**
     * Returns the live map, not a copy; callers see later changes and can change it.
     */
    public Map<String, IDevice> getJojoDeviceList() {
        return IDeviceList;
    }

    /**
     * Snapshot copy in the map's iteration order, which need not match insertion order.
     */
    public List<IDevice> getJojoDeviceList_List() {
        List<IDevice> list = new ArrayList<IDevice>();
        for (Map.Entry<String, IDevice> entry : IDeviceList.entrySet()) {
            IDevice device = entry.getValue();
            list.add(device);
        }
        return list;
    }


    /**
     * Merges a probe result by uuid: a new uuid is stored as given, while a known uuid updates the
     * stored object in place, so references to it stay valid.
     */
    public void addDeviceItem(IDevice deviceItem) {
        if (deviceItem == null || deviceItem.device_base_info == null || Utils.isEmpty(deviceItem.device_base_info.getUuid())) {
            return;
        }
        String uuid = deviceItem.device_base_info.getUuid();
        Log.e("Device11", "add device " + deviceItem.device_base_info.getNickname());
        if (currentSelectDevice != null && deviceItem.device_base_info.getUuid().equals(currentSelectDevice.device_base_info.getUuid())) {
            currentSelectDevice.device_ip = deviceItem.device_ip;
            currentSelectDevice.isOnLine = deviceItem.isOnLine;
            // Network-online can only be raised here, and flag -1 means unknown and is never
            // copied.
            if (deviceItem.isNetWorkOnline) {
                currentSelectDevice.isNetWorkOnline = deviceItem.isNetWorkOnline;
            }
            if (deviceItem.device_base_info.getFlag() != -1)
                currentSelectDevice.device_base_info.setFlag(deviceItem.device_base_info.getFlag());
        }
        // A WiFi toy that is also a user toy takes its flag from the server record.
        if (deviceItem instanceof WiFiJojoDevice)
            if (userDeviceList != null && userDeviceList.size() > 0 && userDeviceList.containsKey(deviceItem.device_base_info.getUuid())) {
                UserDeviceInfo d = userDeviceList.get(uuid);
                deviceItem.device_base_info.setFlag(d.getFlag());
            }
        // A new toy with no ssid takes friendName, listeners are told, and it is selected only if
        // nothing is selected yet and the uuid belongs to the user.
        if (!IDeviceList.containsKey(uuid)) {
            if (deviceItem.device_base_info.getSsid() == null || deviceItem.device_base_info.getSsid().isEmpty())
                deviceItem.device_base_info.setSsid(deviceItem.friendName);
            IDeviceList.put(uuid, deviceItem);
            for (onJojoDeviceChangedListener l : deviceChangeListener) {
                l.onJojoDeviceAdded(deviceItem);
            }

            if (currentSelectDevice == null && userDeviceList.containsKey(uuid)) {
                setCurrentSelectDevice(deviceItem);
            }
        } else {
            // A null upnp id or friendName and a flag of -1 leave the stored values unchanged.
            IDevice nowDeviceItem = IDeviceList.get(uuid);
            if (deviceItem.device_upnp_identify != null) {
                nowDeviceItem.device_upnp_identify = deviceItem.device_upnp_identify;
            }
            nowDeviceItem.device_ip = deviceItem.device_ip;
            if (deviceItem.friendName != null) {
                nowDeviceItem.friendName = deviceItem.friendName;
            }
            if (deviceItem.device_base_info.getFlag() != -1)
                nowDeviceItem.device_base_info.setFlag(deviceItem.device_base_info.getFlag());
            nowDeviceItem.isOnLine = deviceItem.isOnLine;
        }

    }


    /**
     * Listeners get onJojoDeviceRemoved even when the uuid was not in the map.
     */
    public void removeDeviceItem(IDevice deviceItem) {
        if (deviceItem == null || deviceItem.device_base_info == null || Utils.isEmpty(deviceItem.device_base_info.getUuid())) {
            return;
        }
        IDeviceList.remove(deviceItem.device_base_info.getUuid());
        for (onJojoDeviceChangedListener l : deviceChangeListener) {
            l.onJojoDeviceRemoved(deviceItem);
        }
    }

    /**
     * After clearing, init probes again and reschedules the 90-second check; the current selection
     * is kept.
     */
    public void clearDeviceList() {
        IDeviceList.clear();
        for (onJojoDeviceChangedListener l : deviceChangeListener) {
            l.onJojoDeviceCleared();
        }
        init(JojoApplication.getInstance().getApplicationContext());
    }

    /**
     * Linear search over the reachable toys; it returns the first match in map iteration order, or
     * null for a null or empty id.
     */
    public IDevice getJojoDeviceByUpnpIdentify(String device_upnp_identify) {
        if (device_upnp_identify != null && !device_upnp_identify.equals("")) {
            IDevice return_device = null;
            for (Map.Entry<String, IDevice> entry : IDeviceList.entrySet()) {
                IDevice device = entry.getValue();
                String temp_device_upnp_identify = device.device_upnp_identify;
                if (temp_device_upnp_identify != null && device_upnp_identify.equals(temp_device_upnp_identify)) {
                    return IDeviceList.get(device.device_base_info.getUuid());
                }
            }
            return return_device;
        }
        return null;
    }

    public IDevice getJojoDeviceByUUID(String device_uuid) {
        if (device_uuid != null && !device_uuid.equals("")) {
            return IDeviceList.get(device_uuid);
        }
        return null;
    }

    public IDevice getCurrentSelectDevice() {
        return currentSelectDevice;
    }

    /**
     * Changes nothing; it looks up the first user toy in map iteration order and returns null if
     * that uuid is not reachable, even when another user toy is.
     */
    public IDevice setCurrentSelectDevice_() {//返回第一个用户设备对应的设备
        if (userDeviceList != null && userDeviceList.size() > 0) {
            for (Map.Entry<String, UserDeviceInfo> entry : userDeviceList.entrySet()) {
                UserDeviceInfo d = entry.getValue();
                return IDeviceList.get(d.getUuid());
            }
        }
        return null;
    }

    /**
     * The same toy (same object or uuid) only gets its nickname, online state and IP refreshed,
     * with no listener call. Otherwise the old toy's listeners and sleep-time listener move to the
     * new one, the old polling stops, the new polling starts, "jojosmart:ip" or "jojoos:ip" is
     * saved for init, and listeners get (last, new). Exceptions are caught and printed, for
     * example a null argument while nothing is selected.
     */
    public void setCurrentSelectDevice(IDevice currentSelectDevice) {
        try {
            if (currentSelectDevice != null && this.currentSelectDevice != null
                    && (currentSelectDevice == this.currentSelectDevice || currentSelectDevice.device_base_info.getUuid().equals(this.currentSelectDevice.device_base_info.getUuid()))) {
                this.currentSelectDevice.device_base_info.setNickname(currentSelectDevice.device_base_info.getNickname());
                this.currentSelectDevice.isOnLine = currentSelectDevice.isOnLine;
                this.currentSelectDevice.device_ip = currentSelectDevice.device_ip;
                this.currentSelectDevice.setSelect(true);
            } else {
                IDevice last = this.currentSelectDevice;
                if (last != null) {
                    for (int i = 0; i < last.getPlayStatusListenerList().size(); i++) {
                        currentSelectDevice.addCheckPlayStatusListener((onPlayStatusListener) last.getPlayStatusListenerList().get(i));

                    }
                    for (int i = 0; i < last.getDeviceStatusLinstenerList().size(); i++) {
                        currentSelectDevice.addCheckDeviceStatusListener((IDeviceRequestListener) last.getDeviceStatusLinstenerList().get(i));
                    }
                    currentSelectDevice.setSleepTimeListener(last.getSleepTimeListener());
                    last.stopCheckDeviceStatus();
                    last.stopCheckPlayStatus();
                    last.stopGetWorkLeftTime();
                    if (last instanceof WiFiJojoDevice) {
                        ((WiFiJojoDevice) last).stopGetChannelCacheStatus();
                    }
                    last.setSelect(false);
                }
                currentSelectDevice.setSelect(true);
                this.currentSelectDevice = currentSelectDevice;
                JojoConfig.getInstance().setLatestIP((currentSelectDevice instanceof SmartJojoDevice ? "jojosmart" : "jojoos") + ":" + currentSelectDevice.device_ip);
                this.currentSelectDevice.startCheckDeviceStatus();
                this.currentSelectDevice.startCheckPlayStatus();
                this.currentSelectDevice.getWorkLeftTime();


                this.currentSelectDevice.getNewRom();
                for (onJojoDeviceChangedListener l : deviceChangeListener) {
                    l.onCurrentDeviceChangeListener(last, currentSelectDevice);
                }
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static interface onJojoDeviceChangedListener {
        /**
         * 当前选中设备改变
         */
        public void onCurrentDeviceChangeListener(IDevice last, IDevice newDevice);

        /**
         * @param deviceItem 添加设备
         */
        public void onJojoDeviceAdded(IDevice deviceItem);

        /**
         * @param deviceItem 移除设备
         */
        public void onJojoDeviceRemoved(IDevice deviceItem);

        /**
         * 清空设备列表
         */
        public void onJojoDeviceCleared();

        /**
         * 用户列表改变
         */
        public void onUserDeviceChanged();
    }

    /**
     * Plain list: listeners are called in the order added, and one added twice is called twice.
     */
    private List<onJojoDeviceChangedListener> deviceChangeListener = new ArrayList<onJojoDeviceChangedListener>();

    public void addDeviceChangeListener(onJojoDeviceChangedListener listener) {
        deviceChangeListener.add(listener);
    }

    public void removeDeviceChangeListener(onJojoDeviceChangedListener listener) {
        deviceChangeListener.remove(listener);
    }

    public IDevice getLastSetPlayDevice() {
        return lastSetPlayDevice;
    }

    /**
     * A non-null toy also becomes the current selection; null only clears the record.
     */
    public void setLastSetPlayDevice(IDevice lastSetPlayDevice) {
        this.lastSetPlayDevice = lastSetPlayDevice;
        if (lastSetPlayDevice != null) {
            setCurrentSelectDevice(lastSetPlayDevice);
        }
    }

    public Map<String, UserDeviceInfo> getUserDeviceList() {
        return userDeviceList;
    }

    public List<UserDeviceInfo> getUserDeviceList_List() {
        List<UserDeviceInfo> list = new ArrayList<UserDeviceInfo>();
        for (Map.Entry<String, UserDeviceInfo> entry : userDeviceList.entrySet()) {
            UserDeviceInfo device = entry.getValue();
            list.add(device);
        }
        return list;
    }

    /**
     * Replaces the map object that getUserDevice later clears and fills.
     */
    public void setUserDeviceList(Map<String, UserDeviceInfo> userDeviceList) {
        this.userDeviceList = userDeviceList;
    }

    /**
     * Same reset as getUserDevice, without a server request or listener calls.
     */
    public void clearUserDevice() {
        if (userDeviceList != null) {
            userDeviceList.clear();
        }
        for (Map.Entry<String, IDevice> entry : IDeviceList.entrySet()) {
            IDevice device = entry.getValue();
            device.device_base_info.setFlag(-1);
            device.isNetWorkOnline = false;
        }
    }

    /**
     * Registers a toy as the user's locally. The old record is removed before addDeviceItem and
     * the new one put afterwards, so addDeviceItem neither overwrites the given flag from a stale
     * record nor auto-selects the toy. The new record is marked online.
     */
    public void addUserDevice(IDevice deviceItem, int flag) {
        if (deviceItem == null || deviceItem.device_base_info == null || Utils.isEmpty(deviceItem.device_base_info.getUuid())) {
            return;
        }
        String uuid = deviceItem.device_base_info.getUuid();
        if (userDeviceList.containsKey(uuid)) {
            userDeviceList.remove(uuid);
        }
        deviceItem.device_base_info.setFlag(flag);
        UserDeviceInfo d = new UserDeviceInfo();
        d.setFirmwareVer(deviceItem.device_base_info.getFirmware());
        d.setFlag(flag);
        d.setHardwareVer(deviceItem.device_base_info.getHardware());
        d.setIp(deviceItem.device_base_info.getIp());
        d.setOnline(true);
        d.setNickName(deviceItem.device_base_info.getNickname());
        d.setUuid(deviceItem.device_base_info.getUuid());
        addDeviceItem(deviceItem);
        userDeviceList.put(uuid, d);
    }

    /**
     * The toy is unsubscribed and marked flag -1 but stays in the reachable map.
     */
    public void removeUserDevice(IDevice deviceItem) {
        Log.e("Device", "移除设备用户设备1111== " + deviceItem.device_base_info.getNickname());
        if (deviceItem == null || deviceItem.device_base_info == null || Utils.isEmpty(deviceItem.device_base_info.getUuid())) {
            return;
        }
        ((WiFiJojoDevice) deviceItem).disSubscribeTopic();
        String uuid = deviceItem.device_base_info.getUuid();
        deviceItem.device_base_info.setFlag(-1);
        if (userDeviceList == null) {
            Log.e("Device", "userDeviceList is null");
        } else {
            userDeviceList.remove(uuid);
            Log.e("Device", "移除设备用户设备 " + deviceItem.device_base_info.getNickname());
        }

    }

    /**
     * Number of reachable WiFi toys minus the number of user toys. For example, 3 WiFi toys and 2
     * user toys give 1, while 1 WiFi toy and 2 user toys give -1.
     */
    public int getNewToyCount() {
        int count = 0;
        int count1 = 0;
        if (JojoDeviceManager.getInstance().getUserDeviceList() != null) {
            count1 = JojoDeviceManager.getInstance().getUserDeviceList().size();
        }
        for (Map.Entry<String, IDevice> entry : IDeviceList.entrySet()) {
            IDevice device = entry.getValue();
            if (device instanceof WiFiJojoDevice) {
                count++;
            }
        }


        return count - count1;
    }
}
