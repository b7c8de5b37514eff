/*
 * Turns each call of the IWiFiJojoController interface into one JSON command for a single Wi-Fi
 * device and publishes it over MQTT. The sending methods share one pipeline: put the parameters in
 * a map, wrap the map in a RequestDescription with a numeric command code, then in
 * RequestBaseMode, MessageBody and a RalnezaMessage tagged with device_id, serialize it with the
 * inherited gson, and pass the string to the shared MqttMessageService on the device's send topic.
 * Device-level commands (alarms, timers, power, volume, light, firmware) use one flat description.
 * Player, favourite and channel commands are first serialized into an inner description, stored as
 * a string in RequestPTDescript, and wrapped in an outer description with code 500. The only state
 * is the service, topic, device and identifier fixed when the controller is built, so the methods
 * keep nothing between calls and can be called in any order.
 */
package com.ralneza.jojo.device.controller;

import com.ralneza.jojo.app.message.model.MessageBody;
import com.ralneza.jojo.app.message.model.RalnezaMessage;
import com.ralneza.jojo.app.message.mqtt.MqttMessageService;
import com.ralneza.jojo.app.util.Log;
import com.ralneza.jojo.base.JsonParser;
import com.ralneza.jojo.device.WiFiJojoDevice;
import com.ralneza.jojo.device.model.wifidevice.JojoOSStoryItem;
import com.ralneza.jojo.device.model.wifidevice.JojoOSStoryList;
import com.ralneza.jojo.device.model.wifidevice.RequestBaseMode;
import com.ralneza.jojo.device.model.wifidevice.RequestDescription;
import com.ralneza.jojo.device.model.wifidevice.RequestPTDescript;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends JsonParser to inherit the gson instance that serializes both the inner player
 * descriptions and every outgoing message.
 */
public class WiFiJojoMqttController extends JsonParser implements IWiFiJojoController {

    // 服务
    MqttMessageService mqttService = MqttMessageService.getInstance();

    // 发送MQTT消息
    private String sendMsgTopic;

    // 设备对象
    WiFiJojoDevice mDevice;

    /**
     * Sender identifier put into every RalnezaMessage; it is built once in the constructor, so a
     * later change to the device's UUID is not reflected here.
     */
    private String device_id;

    /**
     * Requires a non-null device whose device_base_info is also non-null; otherwise the
     * constructor throws NullPointerException while reading the topic or the UUID.
     */
    public WiFiJojoMqttController(WiFiJojoDevice device) {
        this.mDevice = device;
        // The topic is read once and stored, so if the device's send topic changes later this
        // controller keeps publishing to the old value.
        sendMsgTopic = mDevice.getSendMessageTopic();
        // A fixed prefix is followed by the UUID as returned; for example, a UUID of abc gives
        // td-v1-TP4BET-abc.
        device_id = "td-v1-TP4BET-" + mDevice.device_base_info.getUuid();
    }

    @Override
    public void timeSync(String time) {
        // A String-to-String map is enough here because the only entry is the caller's time text,
        // which is sent unchanged under SyncTime.
        Map<String, String> map = new HashMap<String, String>();
        map.put("SyncTime", time);

        // Flat request form: the map becomes the body of a description with code 604, and the same
        // code is also passed to sendMessage.
        RequestBaseMode mode = new RequestBaseMode(new RequestDescription(604, map));
        RalnezaMessage message = new RalnezaMessage(new MessageBody(mode), device_id);
        // Serialization happens once, on the whole wrapper chain, so the map appears as a nested
        // JSON object and not as an escaped string.
        String msg = message.getDataString(gson);

        // The last argument is false here and in every other flat device command; only the
        // requests wrapped under code 500 pass true.
        mqttService.sendMessage(sendMsgTopic, msg, 604, mDevice, false);

    }

    @Override
    public void setAlarmClock(int AlarmNum, String TimeValue, String Day) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("AlarmNum", AlarmNum);
        // Operation is fixed at 1 here, while enableOrDisableAlarmClock takes it from the caller
        // and otherwise builds the same code-600 body.
        map.put("Operation", 1);
        // TrigMode 设置触发方式 0 - 仅仅运行一次 1 - 重复运行
        int TrigMode = 1;
        // Only the exact text 0000000 selects TrigMode 0; any other pattern, including one of a
        // different length, keeps 1, and a null Day throws NullPointerException.
        if (Day.equals("0000000"))
            TrigMode = 0;
        map.put("TrigMode", TrigMode);
        // TimeValue needs at least one colon, because without it time_str[1] throws
        // ArrayIndexOutOfBoundsException; any fields after the second, such as seconds, are
        // dropped.
        String[] time_str = TimeValue.split(":");
        String alarm_hour = time_str[0];
        String alarm_minute = time_str[1];
        // Integer.valueOf throws NumberFormatException on non-digit parts, and the 00 pattern pads
        // single digits, so 7 becomes 07 while 12 stays 12.
        String hour = new DecimalFormat("00").format(Integer.valueOf(alarm_hour));
        String minute = new DecimalFormat("00").format(Integer.valueOf(alarm_minute));

        // The seconds are always 00, so an input of 7:5 traces to hour 07, minute 05 and TimeValue
        // 070500.
        String time = hour + minute + "00";
        map.put("TimeValue", time);
        map.put("Day", Day);
        map.put("RingUrl", "");
        RequestBaseMode mode = new RequestBaseMode(new RequestDescription(600, map));
        RalnezaMessage message = new RalnezaMessage(new MessageBody(mode), device_id);
        String msg = message.getDataString(gson);

        mqttService.sendMessage(sendMsgTopic, msg, 600, mDevice, false);
    }


    @Override
    public void enableOrDisableAlarmClock(int AlarmNum, int operation, String TimeValue, String Day) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("AlarmNum", AlarmNum);
        map.put("Operation", operation);

        // TrigMode 设置触发方式 0 - 仅仅运行一次 1 - 重复运行
        int TrigMode = 1;
        if (Day.equals("0000000"))
            TrigMode = 0;
        map.put("TrigMode", TrigMode);
        // No reformatting is done here, unlike setAlarmClock, so the device gets exactly what the
        // caller passes: 070500 arrives as 070500, and 7:5 arrives as 7:5.
        map.put("TimeValue", TimeValue);
        map.put("Day", Day);
        map.put("RingUrl", "");
        RequestBaseMode mode = new RequestBaseMode(new RequestDescription(600, map));
        RalnezaMessage message = new RalnezaMessage(new MessageBody(mode), device_id);
        String msg = message.getDataString(gson);

        mqttService.sendMessage(sendMsgTopic, msg, 6000, mDevice, false);
    }


    @Override
    public void getAlarmClock(int AlarmNum) {
        Map<String, Object> map = new HashMap<String, Object>();
        // Only the slot number is sent; getAlarmClock, getAlarmDownloadStatus, cancelAlarmClock
        // and stopAlarmClock differ only in their code (601, 607, 602, 603).
        map.put("AlarmNum", AlarmNum);
        RequestBaseMode mode = new RequestBaseMode(new RequestDescription(601, map));
        RalnezaMessage message = new RalnezaMessage(new MessageBody(mode), device_id);
        String msg = message.getDataString(gson);

        mqttService.sendMessage(sendMsgTopic, msg, 601, mDevice, false);
    }

    @Override
    public void getAlarmDownloadStatus(int AlarmNum) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("AlarmNum", AlarmNum);
        RequestBaseMode mode = new RequestBaseMode(new RequestDescription(607, map));
        RalnezaMessage message = new RalnezaMessage(new MessageBody(mode), device_id);
        String msg = message.getDataString(gson);

        mqttService.sendMessage(sendMsgTopic, msg, 607, mDevice, false);
    }

    @Override
    public void setAlarmMusicDefault(int AlarmNum) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("AlarmNum", AlarmNum);
        // RingUrl is explicitly null under code 605, while setAlarmMusic sends the caller's url
        // under the same code; how the null is written depends on the inherited gson
        // configuration.
        map.put("RingUrl", null);

        RequestBaseMode mode = new RequestBaseMode(new RequestDescription(605, map));
        RalnezaMessage message = new RalnezaMessage(new MessageBody(mode), device_id);
        String msg = message.getDataString(gson);

        mqttService.sendMessage(sendMsgTopic, msg, 6005, mDevice, false);

    }

    @Override
    public void cancelAlarmClock(int AlarmNum) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("AlarmNum", AlarmNum);

        RequestBaseMode mode = new RequestBaseMode(new RequestDescription(602, map));
        RalnezaMessage message = new RalnezaMessage(new MessageBody(mode), device_id);
        String msg = message.getDataString(gson);

        mqttService.sendMessage(sendMsgTopic, msg, 602, mDevice, false);
    }

    @Override
    public void stopAlarmClock(int AlarmNum) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("AlarmNum", AlarmNum);

        RequestBaseMode mode = new RequestBaseMode(new RequestDescription(603, map));
        RalnezaMessage message = new RalnezaMessage(new MessageBody(mode), device_id);
        String msg = message.getDataString(gson);

        mqttService.sendMessage(sendMsgTopic, msg, 603, mDevice, false);
    }

    @Override
    public void getStatus() {

        // The one-argument constructor builds a description with a code and no body map, the form
        // used by every parameterless getter in this class.
        RequestBaseMode mode = new RequestBaseMode(new RequestDescription(200));
        RalnezaMessage message = new RalnezaMessage(new MessageBody(mode), device_id);
        String msg = message.getDataString(gson);

        mqttService.sendMessage(sendMsgTopic, msg, 200, mDevice, false);
    }

    /**
     * 开启或关闭定时关机
     *
     * @param ctr
     * @param time
     */
    @Override
    public void enPowerClock(int ctr, String time) {
        Map<String, Object> map = new HashMap<String, Object>();
        // ctr is passed straight through as value together with the time text; no range check is
        // made here.
        map.put("value", ctr);
        map.put("time", time);

        RequestBaseMode mode = new RequestBaseMode(new RequestDescription(225, map));
        RalnezaMessage message = new RalnezaMessage(new MessageBody(mode), device_id);
        String msg = message.getDataString(gson);

        mqttService.sendMessage(sendMsgTopic, msg, 2225, mDevice, false);
    }

    /**
     * 设置定时关机
     *
     * @param time
     */
    @Override
    public void setPowerClock(String time) {
        Map<String, Object> map = new HashMap<String, Object>();
        // value is fixed at 1, so setPowerClock(t) builds the same code-225 body as
        // enPowerClock(1, t).
        map.put("value", 1);
        map.put("time", time);

        RequestBaseMode mode = new RequestBaseMode(new RequestDescription(225, map));
        RalnezaMessage message = new RalnezaMessage(new MessageBody(mode), device_id);
        String msg = message.getDataString(gson);

        mqttService.sendMessage(sendMsgTopic, msg, 225, mDevice, false);

    }

    /**
     * 获取定时关机状态(定时关机时间)
     */
    @Override
    public void getPowerClock() {
        // Reading the shutdown timer uses its own code, 226, with no body, separate from the 225
        // used to set it.
        RequestBaseMode mode = new RequestBaseMode(new RequestDescription(226));
        RalnezaMessage message = new RalnezaMessage(new MessageBody(mode), device_id);
        String msg = message.getDataString(gson);

        mqttService.sendMessage(sendMsgTopic, msg, 226, mDevice, false);
    }

    /**
     * 设置运行时间
     *
     * @param time 分钟
     */
    @Override
    public void setWorkTime(int time) {
        Map<String, Integer> map = new HashMap<String, Integer>();
        // The zero branch gives the same result as the multiplication, since 0 × 60 is 0; both
        // paths send a value in seconds.
        if (time == 0) {
            map.put("value", 0);
        } else {
            // Minutes are turned into seconds, so 30 becomes 1800; int multiplication overflows
            // silently when time exceeds 35791394.
            map.put("value", time * 60);
        }

        RequestBaseMode mode = new RequestBaseMode(new RequestDescription(230, map));
        RalnezaMessage message = new RalnezaMessage(new MessageBody(mode), device_id);
        String msg = message.getDataString(gson);

        mqttService.sendMessage(sendMsgTopic, msg, 230, mDevice, false);

    }

    @Override
    public void getWorkLeftTime() {
        // The remaining time (224) and the configured time (231) are read with separate bodiless
        // requests.
        RequestBaseMode mode = new RequestBaseMode(new RequestDescription(224));
        RalnezaMessage message = new RalnezaMessage(new MessageBody(mode), device_id);
        String msg = message.getDataString(gson);

        mqttService.sendMessage(sendMsgTopic, msg, 224, mDevice, false);

    }

    @Override
    public void getWorkTime() {
        RequestBaseMode mode = new RequestBaseMode(new RequestDescription(231));
        RalnezaMessage message = new RalnezaMessage(new MessageBody(mode), device_id);
        String msg = message.getDataString(gson);

        mqttService.sendMessage(sendMsgTopic, msg, 231, mDevice, false);

    }

    /**
     * 设置设备昵称
     */
    @Override
    public void setNickName(String InfoValue) {
        Map<String, String> map = new HashMap<String, String>();
        // The name text goes in unchanged under value; no length or null check is made here.
        map.put("value", InfoValue);

        RequestBaseMode mode = new RequestBaseMode(new RequestDescription(220, map));
        RalnezaMessage message = new RalnezaMessage(new MessageBody(mode), device_id);
        String msg = message.getDataString(gson);

        mqttService.sendMessage(sendMsgTopic, msg, 220, mDevice, false);
    }

    /**
     * 获取设备昵称
     */
    @Override
    public void getNickName() {
        RequestBaseMode mode = new RequestBaseMode(new RequestDescription(221));
        RalnezaMessage message = new RalnezaMessage(new MessageBody(mode), device_id);
        String msg = message.getDataString(gson);

        mqttService.sendMessage(sendMsgTopic, msg, 221, mDevice, false);
    }

    @Override
    public void PowerOff() {
        Map<String, Object> map = new HashMap<String, Object>();
        // Power-off sends value 0 under code 202; reboot (201) and restoreToDefault (205) send no
        // body at all.
        map.put("value", 0);

        RequestBaseMode mode = new RequestBaseMode(new RequestDescription(202, map));
        RalnezaMessage message = new RalnezaMessage(new MessageBody(mode), device_id);
        String msg = message.getDataString(gson);

        mqttService.sendMessage(sendMsgTopic, msg, 202, mDevice, false);
    }

    @Override
    public void reboot() {
        RequestBaseMode mode = new RequestBaseMode(new RequestDescription(201));
        RalnezaMessage message = new RalnezaMessage(new MessageBody(mode), device_id);
        String msg = message.getDataString(gson);

        mqttService.sendMessage(sendMsgTopic, msg, 201, mDevice, false);
    }

    @Override
    public void restoreToDefault() {
        RequestBaseMode mode = new RequestBaseMode(new RequestDescription(205));
        RalnezaMessage message = new RalnezaMessage(new MessageBody(mode), device_id);
        String msg = message.getDataString(gson);

        mqttService.sendMessage(sendMsgTopic, msg, 205, mDevice, false);

    }


    @Override
    public void setPowerManage(int powerMode) {
        Map<String, Object> map = new HashMap<String, Object>();
        // The power mode integer is passed as given; reading it back uses the separate code 211.
        map.put("value", powerMode);

        RequestBaseMode mode = new RequestBaseMode(new RequestDescription(210, map));
        RalnezaMessage message = new RalnezaMessage(new MessageBody(mode), device_id);
        String msg = message.getDataString(gson);

        mqttService.sendMessage(sendMsgTopic, msg, 210, mDevice, false);
    }


    @Override
    public void getPowerManage() {
        RequestBaseMode mode = new RequestBaseMode(new RequestDescription(211));
        RalnezaMessage message = new RalnezaMessage(new MessageBody(mode), device_id);
        String msg = message.getDataString(gson);

        mqttService.sendMessage(sendMsgTopic, msg, 211, mDevice, false);
    }


    @Override
    public void setCheckTime(int second) {
        Map<String, Object> map = new HashMap<String, Object>();
        // The number is sent as given under code 222, with no unit conversion, unlike setWorkTime,
        // which multiplies by 60.
        map.put("value", second);

        RequestBaseMode mode = new RequestBaseMode(new RequestDescription(222, map));
        RalnezaMessage message = new RalnezaMessage(new MessageBody(mode), device_id);
        String msg = message.getDataString(gson);

        mqttService.sendMessage(sendMsgTopic, msg, 222, mDevice, false);
    }


    @Override
    public void getCheckTime() {
        RequestBaseMode mode = new RequestBaseMode(new RequestDescription(223));
        RalnezaMessage message = new RalnezaMessage(new MessageBody(mode), device_id);
        String msg = message.getDataString(gson);

        mqttService.sendMessage(sendMsgTopic, msg, 223, mDevice, false);
    }


    @Override
    public void getChildLock() {
        RequestBaseMode mode = new RequestBaseMode(new RequestDescription(213));
        RalnezaMessage message = new RalnezaMessage(new MessageBody(mode), device_id);
        String msg = message.getDataString(gson);

        mqttService.sendMessage(sendMsgTopic, msg, 213, mDevice, false);
    }


    @Override
    public void setChildLock(int childLock) {
        Map<String, Object> map = new HashMap<String, Object>();
        // The child-lock flag goes through unchanged; reading it uses code 213, and light uses 233
        // to read and 234 to set.
        map.put("value", childLock);

        RequestBaseMode mode = new RequestBaseMode(new RequestDescription(212, map));
        RalnezaMessage message = new RalnezaMessage(new MessageBody(mode), device_id);
        String msg = message.getDataString(gson);

        mqttService.sendMessage(sendMsgTopic, msg, 212, mDevice, false);
    }


    @Override
    public void getLight() {
        RequestBaseMode mode = new RequestBaseMode(new RequestDescription(233));
        RalnezaMessage message = new RalnezaMessage(new MessageBody(mode), device_id);
        String msg = message.getDataString(gson);

        mqttService.sendMessage(sendMsgTopic, msg, 233, mDevice, false);
    }


    @Override
    public void setLight(int light) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("value", light);

        RequestBaseMode mode = new RequestBaseMode(new RequestDescription(234, map));
        RalnezaMessage message = new RalnezaMessage(new MessageBody(mode), device_id);
        String msg = message.getDataString(gson);

        mqttService.sendMessage(sendMsgTopic, msg, 234, mDevice, false);
    }

    @Override
    public void playerModeCmd(int playerMode) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("PlayerMode", playerMode);
        // Player-level form: this inner description carries the real command code 110 and is
        // turned into a JSON string right away.
        RequestDescription ptSubmodel = new RequestDescription(110, map);
        // Because the inner description is stored as a string, the final message holds it as
        // escaped JSON text inside the outer object, not as a nested object.
        RequestPTDescript ptMod = new RequestPTDescript(gson.toJson(ptSubmodel));
        // Code 500 wraps every player and channel request in this class; the inner codes reuse
        // numbers that flat requests also use (200, 202, 210, 211, 212, 215, 216), so only this
        // wrapper tells them apart in the message.
        RequestDescription model = new RequestDescription(500, ptMod);
        RequestBaseMode mode = new RequestBaseMode(model);
        RalnezaMessage message = new RalnezaMessage(new MessageBody(mode), device_id);
        String msg = message.getDataString(gson);

        mqttService.sendMessage(sendMsgTopic, msg, 110, mDevice, true);
    }

    @Override
    public void volumeUp(int values) {

        RequestBaseMode mode = new RequestBaseMode(new RequestDescription(214));
        RalnezaMessage message = new RalnezaMessage(new MessageBody(mode), device_id);
        String msg = message.getDataString(gson);

        mqttService.sendMessage(sendMsgTopic, msg, 214, mDevice, false);


    }

    @Override
    public void volumeValue(int values) {
        Map<String, Object> map = new HashMap<String, Object>();
        // The absolute level goes in the body under code 216, unlike the step commands 214 and
        // 215, which send no body.
        map.put("value", values);

        RequestBaseMode mode = new RequestBaseMode(new RequestDescription(216, map));
        RalnezaMessage message = new RalnezaMessage(new MessageBody(mode), device_id);
        String msg = message.getDataString(gson);

        mqttService.sendMessage(sendMsgTopic, msg, 216, mDevice, false);
    }

    @Override
    public void volumeDown(int values) {

        RequestBaseMode mode = new RequestBaseMode(new RequestDescription(215));
        RalnezaMessage message = new RalnezaMessage(new MessageBody(mode), device_id);
        String msg = message.getDataString(gson);

        mqttService.sendMessage(sendMsgTopic, msg, 215, mDevice, false);

    }

    @Override
    public void getPlayerStatus() {
        // A bodiless inner description still goes through RequestPTDescript and the 500 wrapper,
        // the same as the player requests that carry parameters.
        RequestDescription ptSubmodel = new RequestDescription(109);
        RequestPTDescript ptMod = new RequestPTDescript(gson.toJson(ptSubmodel));
        RequestDescription model = new RequestDescription(500, ptMod);
        RequestBaseMode mode = new RequestBaseMode(model);
        RalnezaMessage message = new RalnezaMessage(new MessageBody(mode), device_id);
        String msg = message.getDataString(gson);


        mqttService.sendMessage(sendMsgTopic, msg, 109, mDevice, true);

    }


    @Override
    public void pause() {
        RequestDescription ptSubmodel = new RequestDescription(102);
        RequestPTDescript ptMod = new RequestPTDescript(gson.toJson(ptSubmodel));
        RequestDescription model = new RequestDescription(500, ptMod);
        RequestBaseMode mode = new RequestBaseMode(model);
        RalnezaMessage message = new RalnezaMessage(new MessageBody(mode), device_id);
        String msg = message.getDataString(gson);

        mqttService.sendMessage(sendMsgTopic, msg, 102, mDevice, true);
    }

    @Override
    public void resume() {
        RequestDescription ptSubmodel = new RequestDescription(103);
        RequestPTDescript ptMod = new RequestPTDescript(gson.toJson(ptSubmodel));
        RequestDescription model = new RequestDescription(500, ptMod);
        RequestBaseMode mode = new RequestBaseMode(model);
        RalnezaMessage message = new RalnezaMessage(new MessageBody(mode), device_id);
        String msg = message.getDataString(gson);

        mqttService.sendMessage(sendMsgTopic, msg, 103, mDevice, true);

    }

    @Override
    public void seekTo(int position) {
        Map<String, Object> map = new HashMap<String, Object>();
        // The position is sent as given under the key Position; no unit conversion or bounds check
        // is made here.
        map.put("Position", position);
        RequestDescription ptSubmodel = new RequestDescription(113, map);
        RequestPTDescript ptMod = new RequestPTDescript(gson.toJson(ptSubmodel));
        RequestDescription model = new RequestDescription(500, ptMod);
        RequestBaseMode mode = new RequestBaseMode(model);
        RalnezaMessage message = new RalnezaMessage(new MessageBody(mode), device_id);
        String msg = message.getDataString(gson);


        mqttService.sendMessage(sendMsgTopic, msg, 113, mDevice, true);

    }

    @Override
    public void previous() {
        RequestDescription ptSubmodel = new RequestDescription(104);
        RequestPTDescript ptMod = new RequestPTDescript(gson.toJson(ptSubmodel));
        RequestDescription model = new RequestDescription(500, ptMod);
        RequestBaseMode mode = new RequestBaseMode(model);
        RalnezaMessage message = new RalnezaMessage(new MessageBody(mode), device_id);
        String msg = message.getDataString(gson);

        mqttService.sendMessage(sendMsgTopic, msg, 104, mDevice, true);

    }

    @Override
    public void next() {
        RequestDescription ptSubmodel = new RequestDescription(105);
        RequestPTDescript ptMod = new RequestPTDescript(gson.toJson(ptSubmodel));
        RequestDescription model = new RequestDescription(500, ptMod);
        RequestBaseMode mode = new RequestBaseMode(model);
        RalnezaMessage message = new RalnezaMessage(new MessageBody(mode), device_id);
        String msg = message.getDataString(gson);

        mqttService.sendMessage(sendMsgTopic, msg, 105, mDevice, true);

    }

    @Override
    public void jumpTo(int value) {
        Map<String, Object> map = new HashMap<String, Object>();
        // This key is lowercase index, while seekTo uses Position with a capital letter; the
        // receiver matches keys by exact spelling, so they must stay as written.
        map.put("index", value);
        RequestDescription ptSubmodel = new RequestDescription(118, map);
        RequestPTDescript ptMod = new RequestPTDescript(gson.toJson(ptSubmodel));
        RequestDescription model = new RequestDescription(500, ptMod);
        RequestBaseMode mode = new RequestBaseMode(model);
        RalnezaMessage message = new RalnezaMessage(new MessageBody(mode), device_id);
        String msg = message.getDataString(gson);

        mqttService.sendMessage(sendMsgTopic, msg, 118, mDevice, true);

    }

    @Override
    public void getPlayList() {
        // The two-argument constructor is called with an explicit null body, unlike the
        // one-argument form used by getPlayerStatus.
        RequestDescription ptSubmodel = new RequestDescription(112, null);
        RequestPTDescript ptMod = new RequestPTDescript(gson.toJson(ptSubmodel));
        RequestDescription model = new RequestDescription(500, ptMod);
        RequestBaseMode mode = new RequestBaseMode(model);
        RalnezaMessage message = new RalnezaMessage(new MessageBody(mode), device_id);
        String msg = message.getDataString(gson);

        mqttService.sendMessage(sendMsgTopic, msg, 112, mDevice, true);

    }

    @Override
    public void setPlayList(List<JojoOSStoryItem> storyList, int index) {

        JojoOSStoryList osList = new JojoOSStoryList();
        osList.setStorySimples(storyList);
        // The story list is serialized on its own first, so it travels as a string value and not
        // as a JSON array.
        String current_list_joson = gson.toJson(osList);


        Map<String, Object> map = new HashMap<String, Object>();
        // type is fixed at 1 in setPlayList, addFavorateList and deleteFavorateList alike.
        map.put("type", 1);
        // The list ends up encoded three times: here as JSON text, again when the inner
        // description becomes a string, and again when the whole message is serialized, so the
        // receiver must unwrap each layer.
        map.put("uri_list", current_list_joson);
        map.put("index", index);

        RequestDescription ptSubmodel = new RequestDescription(101, map);
        RequestPTDescript ptMod = new RequestPTDescript(gson.toJson(ptSubmodel));
        RequestDescription model = new RequestDescription(500, ptMod);
        RequestBaseMode mode = new RequestBaseMode(model);
        RalnezaMessage message = new RalnezaMessage(new MessageBody(mode), device_id);
        String msg = message.getDataString(gson);

        // The logged text is the full message, so its length grows with the number of stories in
        // the list.
        Log.i("SetPlayList", msg);

        mqttService.sendMessage(sendMsgTopic, msg, 101, mDevice, true);
    }

    @Override
    public void addFavorateList(List<JojoOSStoryItem> storyList) {
        // 保存的是Simple
        JojoOSStoryList osList = new JojoOSStoryList();
        osList.setStorySimples(storyList);
        String current_list_joson = gson.toJson(osList);

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("type", 1);
        map.put("uri_list", current_list_joson);


        // Inner code 210 here matches the flat code used by setPowerManage; the 500 wrapper and
        // the true flag set the two apart.
        RequestDescription ptSubmodel = new RequestDescription(210, map);
        RequestPTDescript ptMod = new RequestPTDescript(gson.toJson(ptSubmodel));
        RequestDescription model = new RequestDescription(500, ptMod);
        RequestBaseMode mode = new RequestBaseMode(model);
        RalnezaMessage message = new RalnezaMessage(new MessageBody(mode), device_id);
        String msg = message.getDataString(gson);

        Log.i("AddFavList", msg);

        mqttService.sendMessage(sendMsgTopic, msg, 210, mDevice, true);

    }

    @Override
    public void deleteFavorateList(List<JojoOSStoryItem> storyList) {

        // 保存的是Simple
        JojoOSStoryList osList = new JojoOSStoryList();
        osList.setStorySimples(storyList);
        String current_list_joson = gson.toJson(osList);


        Map<String, Object> map = new HashMap<String, Object>();
        map.put("type", 1);
        map.put("uri_list", current_list_joson);

        // This uses inner code 211, which differs from addFavorateList's 210; the body layout
        // (type plus uri_list) is the same.
        RequestDescription ptSubmodel = new RequestDescription(211, map);
        RequestPTDescript ptMod = new RequestPTDescript(gson.toJson(ptSubmodel));
        RequestDescription model = new RequestDescription(500, ptMod);
        RequestBaseMode mode = new RequestBaseMode(model);
        RalnezaMessage message = new RalnezaMessage(new MessageBody(mode), device_id);
        String msg = message.getDataString(gson);

        Log.i("AddFavList", msg);

        mqttService.sendMessage(sendMsgTopic, msg, 211, mDevice, true);

    }

    @Override
    public void playFavList(int index) {
    }

    @Override
    public void delFavorate(String value, WiFiJojoDevice.DeleteLocalType type) {
        Map<String, Object> map = new HashMap<String, Object>();
        // Only CustomID and DirPath add a key, so any other enum constant sends code 116 with an
        // empty map, and a null type throws NullPointerException at the switch.
        switch (type) {
            case CustomID:
                map.put("customId", value);
                break;
            case DirPath:
                map.put("dirPath", value);
                break;
        }

        RequestDescription ptSubmodel = new RequestDescription(116, map);
        RequestPTDescript ptMod = new RequestPTDescript(gson.toJson(ptSubmodel));
        RequestDescription model = new RequestDescription(500, ptMod);
        RequestBaseMode mode = new RequestBaseMode(model);
        RalnezaMessage message = new RalnezaMessage(new MessageBody(mode), device_id);
        String msg = message.getDataString(gson);


        mqttService.sendMessage(sendMsgTopic, msg, 116, mDevice, true);

    }

    @Override
    public void notifySetChannel(String ChannelName) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("ChannelName", ChannelName);
        // This overload always sends update as 1 and leaves out index.
        map.put("update", 1);

        RequestDescription ptSubmodel = new RequestDescription(200, map);
        RequestPTDescript ptMod = new RequestPTDescript(gson.toJson(ptSubmodel));
        RequestDescription model = new RequestDescription(500, ptMod);
        RequestBaseMode mode = new RequestBaseMode(model);
        RalnezaMessage message = new RalnezaMessage(new MessageBody(mode), device_id);
        String msg = message.getDataString(gson);

        mqttService.sendMessage(sendMsgTopic, msg, 200, mDevice, true);

    }

    @Override
    public void notifySetChannel(String ChannelName, boolean isupdate, int index) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("ChannelName", ChannelName);
        // The boolean is sent as the integer flag 1 or 0, matching the one-argument overload,
        // which always sends 1.
        if (isupdate)
            map.put("update", 1);
        else
            map.put("update", 0);

        // This overload always adds index, even when isupdate is false.
        map.put("index", index);

        RequestDescription ptSubmodel = new RequestDescription(200, map);
        RequestPTDescript ptMod = new RequestPTDescript(gson.toJson(ptSubmodel));
        RequestDescription model = new RequestDescription(500, ptMod);
        RequestBaseMode mode = new RequestBaseMode(model);
        RalnezaMessage message = new RalnezaMessage(new MessageBody(mode), device_id);
        String msg = message.getDataString(gson);

        mqttService.sendMessage(sendMsgTopic, msg, 2000, mDevice, true);

    }

    @Override
    public void setChannelCacheCount(int offline_max) {
        Map<String, Object> map = new HashMap<String, Object>();
        // The cap goes in under offline_max; reading it back uses inner code 203 with no body.
        map.put("offline_max", offline_max);

        RequestDescription ptSubmodel = new RequestDescription(202, map);
        RequestPTDescript ptMod = new RequestPTDescript(gson.toJson(ptSubmodel));
        RequestDescription model = new RequestDescription(500, ptMod);
        RequestBaseMode mode = new RequestBaseMode(model);
        RalnezaMessage message = new RalnezaMessage(new MessageBody(mode), device_id);
        String msg = message.getDataString(gson);


        mqttService.sendMessage(sendMsgTopic, msg, 202, mDevice, true);

    }

    @Override
    public void getChannelCacheCount() {
        RequestDescription ptSubmodel = new RequestDescription(203);
        RequestPTDescript ptMod = new RequestPTDescript(gson.toJson(ptSubmodel));
        RequestDescription model = new RequestDescription(500, ptMod);
        RequestBaseMode mode = new RequestBaseMode(model);
        RalnezaMessage message = new RalnezaMessage(new MessageBody(mode), device_id);
        String msg = message.getDataString(gson);

        mqttService.sendMessage(sendMsgTopic, msg, 203, mDevice, true);
    }

    @Override
    public void getChannelCacheStatus() {
        // Inner code 212 here matches the flat code used by setChildLock; only the 500 wrapper
        // tells them apart.
        RequestDescription ptSubmodel = new RequestDescription(212);
        RequestPTDescript ptMod = new RequestPTDescript(gson.toJson(ptSubmodel));
        RequestDescription model = new RequestDescription(500, ptMod);
        RequestBaseMode mode = new RequestBaseMode(model);
        RalnezaMessage message = new RalnezaMessage(new MessageBody(mode), device_id);
        String msg = message.getDataString(gson);
        mqttService.sendMessage(sendMsgTopic, msg, 212, mDevice, true);
    }

    @Override
    public void getNewRom() {

        // Firmware handling uses three flat bodiless codes: 227 here, 228 in startUpdateRom and
        // 229 in getUpdateProgress.
        RequestBaseMode mode = new RequestBaseMode(new RequestDescription(227));
        RalnezaMessage message = new RalnezaMessage(new MessageBody(mode), device_id);
        String msg = message.getDataString(gson);

        mqttService.sendMessage(sendMsgTopic, msg, 227, mDevice, false);

    }

    @Override
    public void getUpdateProgress() {

        RequestBaseMode mode = new RequestBaseMode(new RequestDescription(229));
        RalnezaMessage message = new RalnezaMessage(new MessageBody(mode), device_id);
        String msg = message.getDataString(gson);

        mqttService.sendMessage(sendMsgTopic, msg, 229, mDevice, false);
    }

    @Override
    public void setAlarmMusic(int AlarmNum, String url) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("AlarmNum", AlarmNum);
        // The url is sent as given under code 605, the same code setAlarmMusicDefault uses with a
        // null url.
        map.put("RingUrl", url);
        RequestBaseMode mode = new RequestBaseMode(new RequestDescription(605, map));
        RalnezaMessage message = new RalnezaMessage(new MessageBody(mode), device_id);
        String msg = message.getDataString(gson);

        mqttService.sendMessage(sendMsgTopic, msg, 605, mDevice, false);

    }

    @Override
    public void getFavorates() {

        // Like getPlayList, this sends an inner description with an explicit null body, here under
        // code 115.
        RequestDescription ptSubmodel = new RequestDescription(115, null);
        RequestPTDescript ptMod = new RequestPTDescript(gson.toJson(ptSubmodel));
        RequestDescription model = new RequestDescription(500, ptMod);
        RequestBaseMode mode = new RequestBaseMode(model);
        RalnezaMessage message = new RalnezaMessage(new MessageBody(mode), device_id);
        String msg = message.getDataString(gson);

        mqttService.sendMessage(sendMsgTopic, msg, 115, mDevice, true);

    }

    @Override
    public void startUpdateRom() {
        RequestBaseMode mode = new RequestBaseMode(new RequestDescription(228));
        RalnezaMessage message = new RalnezaMessage(new MessageBody(mode), device_id);
        String msg = message.getDataString(gson);

        mqttService.sendMessage(sendMsgTopic, msg, 228, mDevice, false);

    }


    @Override
    public void setNewFavPost(JojoOSStoryItem story) {
        // The story object itself is the body instead of a map, so its fields are written out by
        // gson's reflection under whatever names the class defines.
        RequestDescription ptSubmodel = new RequestDescription(111, story);
        RequestPTDescript ptMod = new RequestPTDescript(gson.toJson(ptSubmodel));
        RequestDescription model = new RequestDescription(500, ptMod);
        RequestBaseMode mode = new RequestBaseMode(model);
        RalnezaMessage message = new RalnezaMessage(new MessageBody(mode), device_id);
        String msg = message.getDataString(gson);


        mqttService.sendMessage(sendMsgTopic, msg, 111, mDevice, true);

    }

    @Override
    public void setChannelSeekTo(int index, int Position) {
        Map<String, Object> map = new HashMap<String, Object>();
        // The channel name is fixed to course, so this method can only seek within that channel.
        map.put("ChannelName", "course");
        map.put("index", index);
        map.put("Position", Position);

        // The map is logged before it is wrapped, so the log shows the three plain values and not
        // the escaped message.
        Log.i("SEEKTo", map.toString());

        RequestDescription ptSubmodel = new RequestDescription(215, map);
        RequestPTDescript ptMod = new RequestPTDescript(gson.toJson(ptSubmodel));
        RequestDescription model = new RequestDescription(500, ptMod);
        RequestBaseMode mode = new RequestBaseMode(model);
        RalnezaMessage message = new RalnezaMessage(new MessageBody(mode), device_id);
        String msg = message.getDataString(gson);


        mqttService.sendMessage(sendMsgTopic, msg, 215, mDevice, true);

    }

    @Override
    public void setCoursePlayMode(int playmode) {
        Map<String, Object> map = new HashMap<String, Object>();
        // The mode integer goes in under CourseMode, as given and without a range check.
        map.put("CourseMode", playmode);

        RequestDescription ptSubmodel = new RequestDescription(216, map);
        RequestPTDescript ptMod = new RequestPTDescript(gson.toJson(ptSubmodel));
        RequestDescription model = new RequestDescription(500, ptMod);
        RequestBaseMode mode = new RequestBaseMode(model);
        RalnezaMessage message = new RalnezaMessage(new MessageBody(mode), device_id);
        String msg = message.getDataString(gson);


        mqttService.sendMessage(sendMsgTopic, msg, 216, mDevice, true);
    }

}
