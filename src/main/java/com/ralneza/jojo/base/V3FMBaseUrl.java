/*
 * Builds the HTTP addresses the app uses to reach its content, device, voice-share and statistics
 * services. Most endpoints are static strings, fixed once at class load by adding a path to one of
 * the versioned base prefixes. Endpoints that need request data are static methods that add query
 * parameters to a base. No mutable state is shared and calls need no order. Only search and
 * addAccessLogJsonp percent-encode their inputs; every other method adds its arguments as given,
 * so callers must pass text that is already valid inside a query string.
 */
package com.ralneza.jojo.base;

import com.ralneza.jojo.app.util.AppDeviceInfoUtil;
import com.ralneza.jojo.app.util.Utils;

import java.net.URLEncoder;

/**
 * 后台接口地址
 */
public class V3FMBaseUrl {
    /**
     * Each base prefix ends in a slash, so an endpoint name added to it forms the path directly.
     */
    private static final String SERVER = "http://api.storyapp.example/ContentSource/V1/";
    private static final String SERVER_2 = "http://api.storyapp.example/ContentSource/V2/";
    /**
     * The V3 prefix serves the course-catalog, play-log, medal and pay/ endpoints below.
     */
    private static final String SERVER_3 = "http://api.storyapp.example/ContentSource/V3/";
    private static final String SERVER_4 = "http://10.0.0.12:8081/ContentSource/V2/";
    //硬件接口
    private static final String SERVER_HARDWARE = "http://api.storyapp.example/SmartHardware/api/V2/device/";


    /**
     * 获取 Banner
     *
     * @param locationId
     */
    public static final String getBanner(int locationId) {
        // The int is written in decimal, so locationId 3 gives "...getBanner?locationId=3".
        return SERVER + "getBanner?locationId=" + locationId;
    }

    public static String search(String keyWords) {
        // Starts empty so that any exception thrown while encoding leaves the caller with an empty
        // string instead of a thrown error.
        String url = "";
        try {
            // URLEncoder uses form encoding, so "bear cub" becomes "keyWords=bear+cub", followed
            // by a fixed first page of up to 1000 results.
            url = SERVER + "searchAllByKeyWords" +
                    "?keyWords=" + URLEncoder.encode(keyWords, "utf-8") +
                    "&pageNo=1" +
                    "&pageNum=1000";
        } catch (Exception e) {
        }
        return url;
    }

    /**
     * 设置绑定
     */
    public static String setUserRelDevice = SERVER + "setUserRelDevice";

    /**
     * 音频（故事、儿歌）列表分页
     */
    public static final String getBookList = SERVER + "getBookList";

    /**
     * 获取相关分类列表
     */
    public static final String getClassifiedList = SERVER + "getClassifiedList";

    /**
     * 发音人列表分配
     */
    public static final String getEmceeList = SERVER + "getEmceeList";

    /**
     * 演播列表分页
     */
    public static final String getSerializeList = SERVER + "getSerializeList";

    /**
     * 获取绑定信息
     *
     * @param uuid
     */
    public static String getUserBind(String uuid) {
        // The uuid is added unencoded, so it must already be URL-safe.
        return SERVER + "getUserBind?uuid=" + uuid;
    }

    public static final String setUserBind = SERVER + "setUserBind";

    /**
     * 联合查询
     */
    public static final String searchAll = SERVER + "searchAll";
    /**
     * 获取硬件状态
     */
    public static String getHardware() {
        // Device status comes from the separate hardware base, not from the content prefixes.
        return SERVER_HARDWARE + "getInfo";
    }

    /**
     * These V1 endpoints carry no query string; any parameters must come from the caller.
     */
    public static final String getCollInfo = SERVER + "getCollInfo";
    public static final String getCollLower = SERVER + "getCollLower";
    public static final String getNewStoryList = SERVER + "getNewStoryList";
    public static final String getHotStoryList = SERVER + "getHotStoryList";
    public static final String getRandStoryList = SERVER + "getRandStoryList";
    public static final String getHotWordList = SERVER + "getHotWordList";
    public static final String getMainHeaderViewBannerList = SERVER
            + "getMainHeaderViewBannerList";
    /**
     * This endpoint already holds "?app=1", so extra parameters must be added with '&', not '?'.
     */
    public static final String getGuessUserLikeStoryList = SERVER
            + "getGuessUserLikeStoryList?app=1";
    public static final String setUserInfo = SERVER + "setUserInfo";
    public static final String getuserInfo = SERVER + "getUserInfo";
    public static final String getStoryInfo = SERVER + "getStoryInfo";
    public static final String logAddStoryPlayer = SERVER
            + "logAddStoryPlayer";
    public static final String logAddCollClick = SERVER + "logAddCollClick";
    public static final String logAddStoryClick = SERVER + "logAddStoryClick";
    public static final String getThemeList = SERVER + "getThemeList";
    public static String getInfoByAkID(String akID) {
        // This is a full literal address that is not built from SERVER_HARDWARE, so changing that
        // constant does not move this endpoint.
        return "http://api.storyapp.example/SmartHardware/api/device/getInfoByAkID?akID=" + akID;
    }

    /**
     * 获取用户课程列表（免费课程+已购买课程）
     */
    public static String getUserCourseList = SERVER_2 + "getUserCourseList";
    public static String getCourseForApp(int courseId) {
        // courseId is written as a decimal int, for example 42 gives
        // "getCourseForApp?courseId=42".
        return SERVER + "getCourseForApp?courseId=" + courseId;
    }

    /**
     * 获取故事目录
     */
    public static String getCourseCatalog() {
        return SERVER + "getCourseCatalog";
    }
    /**
     * 课程评价
     */
    public static String setCourseComment = SERVER + "setCourseComment";

    /**
     * 课程点赞
     */
    public static String setCoursePraiseRecord = SERVER + "setCoursePraiseRecord";

    /**
     * 课程购买记录(设置购买记录)
     * */
    public static String setBuyCourse = SERVER + "setBuyCourse";

    /**
     * 课程故事购买记录(设置购买记录)
     * */
    public static String setBuyCourseCatalog = SERVER + "setBuyCourseCatalog";
    /**
     * 课程故事兑换记录(设置兑换记录)
     * */
    public static String setExchangeCourseCatalog = SERVER + "setExchangeCourseCatalog";

    /**
     *  设置当前播放故事信息
     */
    public static final String setCurrentCourse  = SERVER + "setCurrentCourse";

    /**
     * 获取新课程列表（查询最新上新故事）
     */
    public static final String getNewCollList = SERVER_3 + "getNewCollList?days=7&count=30&pageNo=1&pageNum=100";
    /**
     * 获取新故事ID
     */
    public static final String getNewCourseCatalogIdList = SERVER_3 + "getNewCourseCatalogIdList?days=7";
    /**
     * 获取课程故事信息
     */
    public static final String getCourseCatalogInfo = SERVER_3 + "getCourseCatalogInfo";
    /**
     *  课程故事点赞
     */
    public static final String setCourseCatalogPraiseRecord  = SERVER_3 + "setCourseCatalogPraiseRecord";
    /**
     *  心跳包
     */
    public static final String setHeartbeat  = "http://api.storyapp.example/CommonServices/V1/setHeartbeat";
    /**
     *  设置用户播放内容记录(用于上报用户听内容的记录)
     */
    public static final String setCoursePlayLog  = SERVER_3 + "setCoursePlayLog";
    /**
     *  获取故事播放记录列表
     */
    public static final String getCourseCatalogList  = SERVER_3 + "getCourseCatalogList";
    /**
     * 订单-APP兑换支付
     */
    public static final String exchange = SERVER_3 + "pay/exchange";
    /**
     * 订单-APP微信支付
     */
    public static final String wechatApp = SERVER_3 + "pay/wechatApp";
    /**
     * 订单-查询订单交易状态
     */
    public static final String getOrderStatus = SERVER_3 + "pay/getOrderStatus";
    /**
     * 订单-主动取消订单
     */
    public static final String cancelOrder = SERVER_3 + "pay/cancelOrder";
    /**
     *用户状态
     */
    public static final String getUserMedal = SERVER_3 + "getUserMedal";
    /**
     * 最近播放内容
     */
    public static final String getCurrentCourse = SERVER_3 + "getCurrentCourse";
    /**
     * 设置当前播放的故事目录
     */
    public static final String setCurrentCourse_v3 = SERVER_3 + "setCurrentCourse";
    /**
     *  获取用户故事目录购买记录
     */
    public static final String getUserCourseCatalogList = SERVER_3 + "getUserCourseCatalogList";

    public static final String getCodeCourseCatalog = SERVER_3 + "getCodeCourseCatalog";

    /**
     * These fields share their names with the methods below, which Java allows: the field is the
     * bare endpoint, and the method of the same name adds the query.
     */
    public static final String userKeepAddStory = SERVER + "userKeepAddStory";
    public static final String userKeepRemoveStory = SERVER + "userKeepRemoveStory";
    public static final String userKeepGetList = SERVER + "userKeepGetList";

    /**
     * 收藏故事
     *
     * @param storyId
     */
    public static final String userKeepAddStory(String storyId) {
        // The storyId is added unencoded and entrance is fixed at 2; userKeepAddColl uses the same
        // value.
        return SERVER + "userKeepAddStory?storyId=" + storyId + "&entrance=2";
    }
    /**
     * 收藏合集
     *
     * @param collId
     */
    public static final String userKeepAddColl(String collId) {
        return SERVER + "userKeepAddColl?collId=" + collId + "&entrance=2";
    }
    /**
     * 取消收藏合集
     */
    public static final String userKeepRemoveColl(long collId) {
        // The collection id is a long here, while userKeepAddColl takes it as a String.
        return SERVER + "userKeepRemoveColl?collId=" + collId;
    }
    /**
     * 取消收藏故事
     */
    public static final String userKeepRemoveStory(String storyId) {
        return SERVER + "userKeepRemoveStory?storyId=" + storyId;
    }

    /**
     * 收藏本列表
     */
    public static final String userKeepGetList() {
        return SERVER + "userKeepGetList";
    }

    /**
     * 所有收藏列表 用于判断item是否被收藏：
     *
     */
    public static final String userKeepGetFolderList = SERVER
            + "userKeepGetFolderList";

    /**
     * 获取合集下 的所有内容
     *
     * @param folderId
     */
    public static String userKeepGetFolderInfo(long folderId) {
        // Folder contents use a WebV1 literal base rather than one of the prefixes above.
        return "http://api.storyapp.example/ContentSource/WebV1/"
                + "userKeepGetFolderInfo?folderId=" + folderId;
    }

    public static final String userKeepCreateFolder = SERVER
            + "userKeepCreateFolder";

    public static final String userKeepUpdateFolder = SERVER
            + "userKeepUpdateFolder";
    /**

     * 获取某个频道节目列表

     * @param uuid

     * @param channelNo 频道编号

     * @param pageNo

     * @param pageSize

     */

    public static String getChannelStoryList(String uuid, int channelNo, int pageNo, int pageSize) {
        // The V1 base is written out in full here, so editing SERVER does not change it; ("u1", 2,
        // 1, 20) yields "...?uuid=u1&channelNo=2&pageNo=1&pageSize=20".
        return "http://api.storyapp.example/ContentSource/V1/getChannelStoryList?uuid=" + uuid + "&channelNo=" + channelNo + "&pageNo=" + pageNo + "&pageSize=" + pageSize;
    }

    /**
     * 语音分享接口
     */
    private static String jojshare = "http://share.storyapp.example/rest/share/";

    public static String has_voice(String key) {

        // The ".rec" suffix is added to the key, so key "abc" is sent as "key=abc.rec".
        return jojshare + "has_voice?key=" + key + ".rec";

    }

    public static String upload_voice() {

        return jojshare + "upload_voice";

    }

    public static String toy_voice() {

        return jojshare + "toy_voice";

    }

    /**
     * 自建网站 接入第三方统计系统
     *
     * @param userId     用户id
     * @param moduleName 模块名称（图级）
     * @param objectName 对象名称（图级，个案）
     * @param duration   统计模块的使用时长，统计对象的播放时长
     */
    public static String addAccessLogJsonp(String userId, String moduleName,
                                           String objectName, int duration) {
        // The fixed leading fields come first, then the OS version and device UUID, read from the
        // AppDeviceInfoUtil singleton on each call and added unencoded.
        String param = "?siteId=5" + "&package=com.brinovel.jojostory"
                + "&systemFlag=android"
                + "&systemVer="
                + AppDeviceInfoUtil.getInstance().getOSVersion()
                + "&webUrl="
                + AppDeviceInfoUtil.getInstance().getDeviceUUID();
        // Each optional field is left out when Utils.isEmpty reports it empty, and present fields
        // keep this fixed order.
        if (!Utils.isEmpty(userId)) {
            param += "&userId=" + encodeParam(userId);
        }
        if (!Utils.isEmpty(moduleName)) {
            param += "&moduleName=" + encodeParam(moduleName);
        }

        if (!Utils.isEmpty(objectName)) {
            param += "&objectName=" + encodeParam(objectName);
        }
        // -1 means "no duration", so 0 is still sent: duration 0 adds "&duration=0" and -1 adds
        // nothing.
        if (duration != -1) {
            param += "&duration=" + duration;
        }
        return "http://stat.storyapp.example/rest/accessLog/addAccessLog" + param;
    }

    /**
     * If encoding throws, the raw value is returned, so one bad field never stops the log URL from
     * being built.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "utf-8");
        } catch (Exception e) {
            return value;
        }
    }
}
