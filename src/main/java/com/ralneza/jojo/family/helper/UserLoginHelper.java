/*
 * Keeps the signed-in user's session as one lazily created instance: credentials, the auth token
 * and cached profile, baby, credit, medal and point-rule data. doLogin sends credentials through
 * UserLoginController. On status 200 it fills the caches and stores username, password and token
 * in JojoConfig, then starts follow-up work: medal and user-info fetches through V3FMHelper, the
 * MQTT connection, the device list, the family connection, login-status polling and a
 * token-refresh timer on the handler. That timer re-arms itself every 30 minutes while the server
 * accepts the token, and otherwise falls back to autoLogin with the stored credentials. Most other
 * request methods report -2 when no in-memory token exists, then forward to the controller and
 * turn non-200 statuses into onFailure codes. logout undoes login by clearing cached state and
 * stopping the services that login started.
 */
package com.ralneza.jojo.family.helper;

import android.os.Handler;

import com.ralneza.jojo.app.JojoConfig;
import com.ralneza.jojo.app.message.mqtt.MqttMessageService;
import com.ralneza.jojo.app.util.AppDeviceInfoUtil;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.device.JojoDeviceManager;
import com.ralneza.jojo.family.controller.FamilyController;
import com.ralneza.jojo.family.controller.UserLoginController;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.family.model.LoginResult;
import com.ralneza.jojo.family.model.UpLoadFileResult;
import com.ralneza.jojo.family.model.UserInfo_;
import com.ralneza.jojo.family.model.baby_info;
import com.ralneza.jojo.family.model.baby_info_result;
import com.ralneza.jojo.family.model.credit_info;
import com.ralneza.jojo.family.model.medal_info;
import com.ralneza.jojo.family.model.medal_info_user;
import com.ralneza.jojo.family.model.point_rule;
import com.ralneza.jojo.family.model.user_info;
import com.ralneza.jojo.resource.helper.V3FMHelper;
import com.ralneza.jojo.resource.model.RalnezaSourseUserInfo;
import com.ralneza.jojo.resource.model.bind_info_result;

import java.util.List;
import java.util.Map;

/**
 * Every caller shares the one instance from getInstance, so the fields below act as process-wide
 * session state.
 */
public class UserLoginHelper {
    public static final String LOGIN_NOT_ACTION = "login_not_action";
    public static final String LOGIN_ING_ACTION = "login_ing_action";
    public static final String LOGIN_ED_ACTION = "login_ed_action";
    public static final String LOGIN_FAIL_ACTION = "login_fail_action";

    /**
     * Created on the first getInstance call and never replaced or cleared afterwards.
     */
    private static UserLoginHelper _instance;
    /**
     * Sent as the device type with both the login request and the unjoin request.
     */
    private static String deviceType = "android";
    /**
     * Public and static, so it can be changed before a login; its current value goes with each
     * login and unjoin request.
     */
    public static String devicePushTokenStatus = "product";
    /**
     * In-memory token, set by a 200 login or by setUserToken and nulled by logout. Most request
     * methods check this field rather than the token stored in config, so they fail with -2 until
     * a login or setUserToken fills it.
     */
    private String AuthToken;
    /**
     * Read from config once in the constructor, so a push token that config receives later does
     * not reach this field.
     */
    private String devicePushToken = "";
    /**
     * Replaced by a 200 login or get_user_info; update_user_info patches its nickname and header
     * in place.
     */
    private user_info user_info;
    /**
     * The one baby this helper works on. It decides whether updateBabyHeader adds a new baby or
     * updates this one, and update_baby_info fails with -1 while it is null.
     */
    private baby_info baby_info;
    /**
     * Replaced by login and get_user_info; get_user_point overwrites only its point value.
     */
    private credit_info credit_info;
    private List<medal_info_user> medal_infos;
    private RalnezaSourseUserInfo sourceUserInfo;
    /**
     * Cached by medal_list and read back through getNormalMedal_infos.
     */
    private List<medal_info> normal_medal_info;
    /**
     * Cached by point_rule_list and read back through get_point_rule.
     */
    private List<point_rule> point_rule_list;
    /**
     * Set from the wechat bind value, where 1 means bound. Both login and get_weixin_bind_info
     * update it.
     */
    private boolean isWechatBind = false;
    /**
     * The no-argument Android Handler binds to the Looper of the thread that creates it, which is
     * the thread of the first getInstance call. Every refresh runnable runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Set to true only by a 200 login. It becomes false on a non-200 login result and on logout; a
     * transport failure during login leaves it unchanged.
     */
    private boolean logined = false;
    private UserLoginController controller;
    private AppDeviceInfoUtil deviceInfoHelper;
    private JojoConfig config;
    /**
     * Not computed here. It only holds what setMedalTotleCount stores, and logout resets it to 0.
     */
    private int totleMedalCount = 0;

    public boolean isWechatBind() {
        return isWechatBind;
    }

    public void setWechatBind(boolean wechatBind) {
        isWechatBind = wechatBind;
    }

    /**
     * Private so that instances come only from getInstance; collects the shared controller, config
     * and device-info singletons once.
     */
    private UserLoginHelper() {
        controller = UserLoginController.getInstance();
        config = JojoConfig.getInstance();
        deviceInfoHelper = AppDeviceInfoUtil.getInstance();
        this.devicePushToken = config.getPushToken();
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards. The check
     * and the assignment have no synchronization around them.
     */
    public static UserLoginHelper getInstance() {
        if (_instance != null)
            return _instance;
        else {
            _instance = new UserLoginHelper();
            return _instance;
        }
    }

    /**
     * Returns the stored login key, which doLogin sets to the phone number or email used to sign
     * in.
     */
    public String getCurrentUser() {
        return config.getUserName();
    }

    /**
     * Prefers the in-memory token and falls back to the token persisted in config when the field
     * is null or empty, for example before any login has run in this instance.
     */
    public String getUserToken() {
        if (AuthToken != null && !AuthToken.equals("")) {
            return AuthToken;
        } else {
            return JojoConfig.getInstance().getAuthToken();
        }
    }

    /**
     * Writes both copies so that getUserToken, the request methods and the refresh timer all see
     * the same token.
     */
    public void setUserToken(String authToken) {
        this.AuthToken = authToken;
        JojoConfig.getInstance().setAuthToken(authToken);
    }

    /**
     * Stops the family connection before sending credentials; only a 200 result starts it again. A
     * key that Utils.checkEmail accepts is sent with type "email", and any other key is sent as
     * "phone".
     */
    public void doLogin(final String loginKey, final String loginPassword,
                        final IUserLoginCallBack callback, Object tag) {
        FamilyConnectHelper.getInstance().stopFamilyConnect();
        String type = "phone";
        if (Utils.checkEmail(loginKey)) {
            type = "email";
        }
        // Device name, UUID, push token and its status travel with the credentials. The listener
        // below gets the parsed result, or an error code when no result arrives.
        controller.doLogin("ralneza", type, loginKey, loginPassword,
                deviceInfoHelper.getDeviceName(), deviceType,
                deviceInfoHelper.getDeviceUUID(), devicePushToken,
                devicePushTokenStatus, new UserLoginController.ILoginListener() {
                    @Override
                    public void onSuccess(BaseResult<LoginResult> result) {
                        // Only status 200 counts as a login. Any other status marks the helper
                        // logged out and passes the server's status and info text to onFaile.
                        switch (result.getStatus()) {
                            case 200:
                                UserLoginHelper.this.setLogined(true);

                                // Credentials are stored before the data is checked, so autoLogin
                                // can replay them even when the response carries no data.
                                config.setUserName(loginKey);
                                config.setPassword(loginPassword);
                                // When data is null, the token and cached objects keep their
                                // earlier values while logined still becomes true.
                                if (result.getData() != null) {
                                    AuthToken = result.getData().getAuthToken();
                                    config.setAuthToken(AuthToken);
                                    user_info = result.getData().getUser_info();
                                    credit_info = result.getData()
                                            .getCredit_info();
                                    medal_infos = result.getData()
                                            .getMedal_info();
                                    // A missing bind_info, or any wechat value other than 1,
                                    // counts as not bound.
                                    if (result.getData().getBind_info() != null
                                            && result.getData().getBind_info()
                                            .getWechat() == 1) {
                                        setWechatBind(true);
                                    } else {
                                        setWechatBind(false);
                                    }

                                    // Takes the first non-null entry, so a list of [null, b1, b2]
                                    // yields b1. A null list or a list of only nulls leaves the
                                    // previously cached baby in place.
                                    for (int i = 0; result.getData().getBaby_info() != null && i < result.getData()
                                            .getBaby_info().size(); i++) {
                                        if (result.getData().getBaby_info()
                                                .get(i) != null) {
                                            baby_info = result.getData()
                                                    .getBaby_info().get(i);
                                            break;
                                        }
                                    }
                                }
                                // Runs on every successful login, whether or not data was present.
                                V3FMHelper.getInstance().getUserMedal(null, tag);
                                // Pushes the baby's birthday to V3FMHelper, passing -1 in the
                                // argument that update_baby_info fills with 1 or 2 from the baby's
                                // gender.
                                if (UserLoginHelper.this.baby_info != null && !Utils.isEmpty(UserLoginHelper.this.baby_info.getBirthday())) {

                                    V3FMHelper.getInstance().setUserInfo(-1, UserLoginHelper.this.baby_info.getBirthday(), null, tag);
                                }
                                // The caller hears of success before the follow-up fetches and
                                // service restarts below begin.
                                if (callback != null) {
                                    callback.onSuccess(result);
                                }
                                V3FMHelper.getInstance().getUserInfo(null, tag);
                                V3FMHelper.getInstance().userKeepGetList(null, tag);
                                // Removes every pending runnable on the handler, including a
                                // refresh chain from an earlier login, so repeated logins leave
                                // only one timer running.
                                handler.removeCallbacksAndMessages(null);
                                // The first refresh comes 5 * 60 * 1000 = 300000 ms (5 minutes)
                                // after login. It carries no callback, so later autoLogin results
                                // reach no caller.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateAuthTokenExpireTime(null, tag);
                                    }
                                }, 5 * 60 * 1000);
                                // The client is initialised before connect is called.
                                MqttMessageService.getInstance().initMqttClient();
                                MqttMessageService.getInstance().connect(null);
                                JojoDeviceManager.getInstance().getUserDevice();
                                // Stop-then-start gives a fresh family connection and a fresh
                                // login-status poll after each login, even if one was already
                                // running.
                                FamilyConnectHelper.getInstance().stopFamilyConnect();
                                FamilyConnectHelper.getInstance().startFamilyConnect();
                                FamilyHelper.getInstance().stopGetUserLoginStatus();
                                FamilyHelper.getInstance().startGetUserLoginStatus();

                                break;
                            default:
                                UserLoginHelper.this.setLogined(false);
                                if (callback != null) {
                                    callback.onFaile(result.getStatus(),
                                            result.getInfo());
                                }
                                break;
                        }
                    }

                    @Override
                    public void onFailure(int errorcode) {
                        if (callback != null) {
                            callback.onFaile(errorcode, "");
                        }
                    }
                }, tag);
    }

    /**
     * Replays the credentials saved by the last 200 login. After logout(true), or after a failed
     * logout, these are empty strings, and they are sent as they are.
     */
    public void autoLogin(final IUserLoginCallBack callback, Object tag) {
        String loginKey = config.getUserName();
        String loginPassword = config.getPassword();
        doLogin(loginKey, loginPassword, callback, tag);
    }

    /**
     * Checks the in-memory token but sends the copy stored in config; the two match after doLogin
     * or setUserToken. Once logout nulls the field, a pending timer finds no token, schedules
     * nothing, and the chain ends.
     */
    public void updateAuthTokenExpireTime(final IUserLoginCallBack logincallback, final Object tag) {
        if (AuthToken != null && !AuthToken.equals("")) {
            controller.updateAuthTokenExpireTime(config.getAuthToken(),
                    new UserLoginController.IUupdateAuthTokenListener() {

                        @Override
                        public void onSuccess(BaseResult<Object> result) {
                            // A 200 re-arms the check in 30 * 60 * 1000 = 1800000 ms. Every other
                            // status, 401 included, calls autoLogin instead; a successful re-login
                            // then starts a new chain through doLogin's 5-minute timer.
                            switch (result.getStatus()) {
                                case 200:
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            updateAuthTokenExpireTime(logincallback, tag);
                                        }
                                    }, 30 * 60 * 1000);
                                    break;
                                case 401:
                                    autoLogin(logincallback, tag);
                                    break;
                                default:
                                    autoLogin(logincallback, tag);
                                    break;
                            }
                        }

                        @Override
                        public void onFailure(int errorcode) {
                            // A transport failure retries the same check in 30 minutes without
                            // logging in again, so a token keeps being used while the server
                            // cannot be reached.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    updateAuthTokenExpireTime(logincallback, tag);
                                }
                            }, 30 * 60 * 1000);
                        }

                    }, tag);
        }

    }

    /**
     * Sends the in-memory token to the server. On success it always clears the baby birthday, the
     * token, the FamilyHelper identity and family info, and the cached user, baby and medal data.
     * The stored username and password are cleared only when isClearAccount is true. The credit
     * info, source info, medal list and point rules stay cached.
     */
    public void logout(final boolean isClearAccount,
                       final IBaseCallBack<Object> iBaseCallBack, final Object tag) {
        controller.doLogout(AuthToken, new UserLoginController.ILogoutListener() {

            @Override
            public void onSuccess(BaseResult<Object> result) {
                config.setBadyBirthday("");
                if (isClearAccount) {
                    config.setPassword("");
                    config.setUserName("");
                }
                config.setAuthToken("");

                AuthToken = null;
                FamilyHelper.getInstance().setCurrentUserId(null);
                FamilyHelper.getInstance().setCurrentUserName(null);
                setUser_info(null);
                setBaby_info(null);
                setLogined(false);
                setMedal_infos(null);
                setWechatBind(false);
                // The medal total is reset here because nothing else recomputes it.
                totleMedalCount = 0;
                FamilyHelper.getInstance().setFamilyInfo(null);
                // After the local state is cleared, the devices, the family connection, the
                // login-status poll and MQTT are stopped, in reverse of what login started.
                JojoDeviceManager.getInstance().clearUserDevice();
                FamilyConnectHelper.getInstance().stopFamilyConnect();
                FamilyHelper.getInstance().stopGetUserLoginStatus();
                MqttMessageService.getInstance().disConnect();
                if (iBaseCallBack != null) {
                    iBaseCallBack.onSuccess(result);
                }
            }

            @Override
            public void onFailure(int errorcode) {
                // The failure path clears the stored username and password whatever isClearAccount
                // says, and it does not reset the baby birthday or the FamilyHelper family info.
                config.setPassword("");
                config.setUserName("");
                config.setAuthToken("");

                AuthToken = null;
                FamilyHelper.getInstance().setCurrentUserId(null);
                FamilyHelper.getInstance().setCurrentUserName(null);
                setUser_info(null);
                setBaby_info(null);
                setLogined(false);
                setWechatBind(false);
                setMedal_infos(null);
                totleMedalCount = 0;
                JojoDeviceManager.getInstance().clearUserDevice();
                FamilyConnectHelper.getInstance().stopFamilyConnect();
                FamilyHelper.getInstance().stopGetUserLoginStatus();
                MqttMessageService.getInstance().disConnect();
                if (iBaseCallBack != null) {
                    // Reports success with a null result, so callers treat logout as done either
                    // way and must allow for result being null.
                    iBaseCallBack.onSuccess(null);
                }
            }
        }, tag);
    }

    /**
     * Sends the same device identity fields as login, without any token. A 200 reaches onSuccess;
     * any other status reaches onFailure with that status.
     */
    public void unjoinProjectUserDeviceInfo(final IBaseCallBack<Object> callback, final Object tag) {
        controller.unjoinProjectUserDeviceInfo(deviceInfoHelper.getDeviceName(), deviceType,
                deviceInfoHelper.getDeviceUUID(), devicePushToken,
                devicePushTokenStatus, new FamilyController.IBaseListener<Object>() {
                    @Override
                    public void onSuccess(BaseResult<Object> result) {
                        if (result.getStatus() == 200) {
                            if (callback != null) {
                                callback.onSuccess(result);
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailure(result.getStatus());
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        if (callback != null) {
                            callback.onFailure(errorCode);
                        }
                    }
                }, tag);
    }

    /**
     * Fails with -2 before any request when no in-memory token is held. On 200 it replaces the
     * cached user and credit info. It takes element 0 of the baby list, while login picks the
     * first non-null entry. An empty or missing list keeps the cached baby. V3FMHelper info is
     * refreshed before the caller is notified.
     */
    public void get_user_info(final IBaseCallBack<UserInfo_> callback, final Object tag) {
        if (Utils.isEmpty(AuthToken)) {
            if (callback != null) {
                callback.onFailure(-2);
            }
            return;
        }
        controller.get_user_info(AuthToken, new FamilyController.IBaseListener<UserInfo_>() {
            @Override
            public void onSuccess(BaseResult<UserInfo_> result) {
                if (result.getStatus() == 200) {
                    UserInfo_ userInfo_ = result.getData();
                    setUser_info(userInfo_.getUser_info());
                    setCredit_info(userInfo_.getCredit_info());
                    if (userInfo_.getBaby_info() != null && userInfo_.getBaby_info().size() > 0) {
                        setBaby_info(userInfo_.getBaby_info().get(0));
                        V3FMHelper.getInstance().setUserInfo(-1, userInfo_.getBaby_info().get(0).getBirthday(), null, tag);
                    }
                    V3FMHelper.getInstance().getUserInfo(null, tag);
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure(result.getStatus());
                    }
                }
            }

            @Override
            public void onFailure(int errorCode) {
                if (callback != null) {
                    callback.onFailure(errorCode);
                }
            }
        }, tag);
    }

    /**
     * Works in two steps: upload the image through FamilyHelper, then use the returned URL as the
     * header. With no cached baby, a new baby is added with only that header; otherwise the cached
     * baby is updated.
     */
    public void updateBabyHeader(String filename, final IBaseCallBack<baby_info_result> callback, final Object tag) {
        if (Utils.isEmpty(AuthToken)) {
            if (callback != null) {
                callback.onFailure(-2);
            }
            return;
        }
        FamilyHelper.getInstance().imgFileUpLoad(filename, new FamilyHelper.IBaseCallBack<UpLoadFileResult>() {
            @Override
            public void onSuccess(BaseResult<UpLoadFileResult> result) {
                if (result.getStatus() == 200) {
                    if (baby_info == null) {
                        add_new_baby(null, null, null, result.getData().getUrl(), callback, tag);
                    } else {
                        update_baby_info(null, null, null, result.getData().getUrl(), callback, tag);
                    }
                } else if (result.getStatus() == 401) {
                    // On 401 a background re-login starts without a callback, and the failure is
                    // still reported, so the caller must retry the upload itself.
                    UserLoginHelper.getInstance().autoLogin(null, tag);
                    if (callback != null) {
                        callback.onFailure(result.getStatus());
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure(result.getStatus());
                    }
                }
            }

            @Override
            public void onFailure(int errorCode) {
                if (callback != null) {
                    callback.onFailure(errorCode);
                }
            }
        }, tag);
    }

    /**
     * Checks run before any request: -2 means no token and -1 means no cached baby. The cached
     * baby's id selects the record, and the other arguments are forwarded as given, nulls
     * included.
     */
    public void update_baby_info(final String nickname, final String birthday,
                                 final String sex, final String header, final IBaseCallBack<baby_info_result> iBaseCallBack, final Object tag) {
        if (Utils.isEmpty(AuthToken)) {
            if (iBaseCallBack != null) {
                iBaseCallBack.onFailure(-2);
            }
            return;
        }
        if (baby_info == null) {
            if (iBaseCallBack != null) {
                iBaseCallBack.onFailure(-1);
            }
            return;
        }
        String babyid = baby_info.getId();
        controller.update_baby_info(AuthToken, babyid, nickname, birthday, sex, header, new FamilyController.IBaseListener<baby_info_result>() {
            @Override
            public void onSuccess(BaseResult<baby_info_result> result) {
                if (result.getStatus() == 200) {
                    if (result.getData().getBaby_info() != null) {
                        // The returned record replaces the cache before the caller is notified, so
                        // getBaby_info already returns the new data inside onSuccess.
                        baby_info = result.getData().getBaby_info();
                        if (iBaseCallBack != null) {
                            iBaseCallBack.onSuccess(result);
                        }
                        // The sync to V3FMHelper runs only when the caller sent a birthday. The
                        // code uses the returned gender rather than the sex argument: "male" maps
                        // to 1, and anything else, null included, maps to 2.
                        if (!Utils.isEmpty(birthday)) {
                            int sexid = 0;
                            if ("male".equals(baby_info.getGender())) {
                                sexid = 1;
                            } else {
                                sexid = 2;
                            }
                            if (!Utils.isEmpty(baby_info.getBirthday())) {
                                V3FMHelper.getInstance().setUserInfo(sexid, baby_info.getBirthday(), null, tag);
                            }
                        }
                    } else {
                        // A 200 result with no baby record is reported as -1, the same code as the
                        // missing-baby pre-check.
                        if (iBaseCallBack != null) {
                            iBaseCallBack.onFailure(-1);
                        }
                    }
                } else {
                    if (iBaseCallBack != null) {
                        iBaseCallBack.onFailure(result.getStatus());
                    }
                }
            }

            @Override
            public void onFailure(int errorCode) {
                if (iBaseCallBack != null) {
                    iBaseCallBack.onFailure(errorCode);
                }
            }
        }, tag);
    }

    /**
     * Follows update_baby_info except that it has no cached-baby check and no baby id. The sync
     * below sends the returned birthday without checking that it is empty.
     */
    public void add_new_baby(final String nickname, final String birthday,
                             final String sex, final String header, final IBaseCallBack<baby_info_result> iBaseCallBack, final Object tag) {
        if (Utils.isEmpty(AuthToken)) {
            if (iBaseCallBack != null) {
                iBaseCallBack.onFailure(-2);
            }
            return;
        }
        controller.add_new_baby(AuthToken, nickname, birthday, sex, header, new FamilyController.IBaseListener<baby_info_result>() {
            @Override
            public void onSuccess(BaseResult<baby_info_result> result) {
                if (result.getStatus() == 200) {
                    if (result.getData().getBaby_info() != null) {
                        // A newly added baby becomes the cached baby, so later header uploads
                        // update this baby instead of adding another one.
                        baby_info = result.getData().getBaby_info();
                        if (iBaseCallBack != null) {
                            iBaseCallBack.onSuccess(result);
                        }
                        if (!Utils.isEmpty(birthday)) {
                            int sexid = 0;
                            if ("male".equals(baby_info.getGender())) {
                                sexid = 1;
                            } else {
                                sexid = 2;
                            }
                            V3FMHelper.getInstance().setUserInfo(sexid, baby_info.getBirthday(), null, tag);
                        }
                    } else {
                        if (iBaseCallBack != null) {
                            iBaseCallBack.onFailure(-1);
                        }
                    }
                } else {
                    if (iBaseCallBack != null) {
                        iBaseCallBack.onFailure(result.getStatus());
                    }
                }
            }

            @Override
            public void onFailure(int errorCode) {
                if (iBaseCallBack != null) {
                    iBaseCallBack.onFailure(errorCode);
                }
            }
        }, tag);
    }

    /**
     * On 200 only the nickname and header are patched into the cached user_info, and only when
     * they are non-empty and a user_info is cached. The sex change reaches the cache only on the
     * next get_user_info.
     */
    public void update_user_info(final String nickname, final String sex,
                                 String header, final IBaseCallBack<Object> iBaseCallBack, final Object tag) {
        if (Utils.isEmpty(AuthToken)) {
            if (iBaseCallBack != null) {
                iBaseCallBack.onFailure(-2);
            }
            return;
        }
        controller.update_user_info(AuthToken, nickname, sex, header, new FamilyController.IBaseListener<Object>() {
            @Override
            public void onSuccess(BaseResult<Object> result) {
                if (result.getStatus() == 200) {
                    if (!Utils.isEmpty(nickname) && user_info != null) {
                        user_info.setNickname(nickname);
                    }
                    if (!Utils.isEmpty(header) && user_info != null) {
                        user_info.setHeader(header);
                    }
                    if (iBaseCallBack != null) {
                        iBaseCallBack.onSuccess(result);
                    }
                } else {
                    if (iBaseCallBack != null) {
                        iBaseCallBack.onFailure(result.getStatus());
                    }
                }
            }

            @Override
            public void onFailure(int errorCode) {
                if (iBaseCallBack != null) {
                    iBaseCallBack.onFailure(errorCode);
                }
            }
        }, tag);
    }

    /**
     * Passes the result through with no local state change: -2 without a token, the server status
     * when it is not 200, or the controller error code.
     */
    public void check_in(final IBaseCallBack<Object> iBaseCallBack, final Object tag) {
        if (Utils.isEmpty(AuthToken)) {
            if (iBaseCallBack != null) {
                iBaseCallBack.onFailure(-2);
            }
            return;
        }
        controller.check_in(AuthToken, new FamilyController.IBaseListener<Object>() {
            @Override
            public void onSuccess(BaseResult<Object> result) {
                if (result.getStatus() == 200) {
                    if (iBaseCallBack != null) {
                        iBaseCallBack.onSuccess(result);
                    }
                } else {
                    if (iBaseCallBack != null) {
                        iBaseCallBack.onFailure(result.getStatus());
                    }
                }
            }

            @Override
            public void onFailure(int errorCode) {
                if (iBaseCallBack != null) {
                    iBaseCallBack.onFailure(errorCode);
                }
            }
        }, tag);
    }

    /**
     * The server's key/value map reaches the caller unchanged; nothing is cached.
     */
    public void check_in_info(final IBaseCallBack<Map<String, String>> iBaseCallBack, final Object tag) {
        if (Utils.isEmpty(AuthToken)) {
            if (iBaseCallBack != null) {
                iBaseCallBack.onFailure(-2);
            }
            return;
        }
        controller.check_in_info(AuthToken, new FamilyController.IBaseListener<Map<String, String>>() {
            @Override
            public void onSuccess(BaseResult<Map<String, String>> result) {
                if (result.getStatus() == 200) {
                    if (iBaseCallBack != null) {
                        iBaseCallBack.onSuccess(result);
                    }
                } else {
                    if (iBaseCallBack != null) {
                        iBaseCallBack.onFailure(result.getStatus());
                    }
                }
            }

            @Override
            public void onFailure(int errorCode) {
                if (iBaseCallBack != null) {
                    iBaseCallBack.onFailure(errorCode);
                }
            }
        }, tag);
    }

    /**
     * Needs no token. The user is identified by the stored login key, and the type is chosen the
     * same way doLogin chooses it, so a key that is an email is sent as "email".
     */
    public void medal_list(final IBaseCallBack<List<medal_info>> iBaseCallBack, final Object tag) {
        String type = "phone";
        if (Utils.checkEmail(config.getUserName())) {
            type = "email";
        }
        controller.medal_list(type, config.getUserName(), new FamilyController.IBaseListener<List<medal_info>>() {
            @Override
            public void onSuccess(BaseResult<List<medal_info>> result) {
                if (result.getStatus() == 200) {
                    // Replaced only on 200, so a failed call keeps the earlier list.
                    normal_medal_info = result.getData();
                    if (iBaseCallBack != null) {
                        iBaseCallBack.onSuccess(result);
                    }
                } else {
                    if (iBaseCallBack != null) {
                        iBaseCallBack.onFailure(result.getStatus());
                    }
                }
            }

            @Override
            public void onFailure(int errorCode) {
                if (iBaseCallBack != null) {
                    iBaseCallBack.onFailure(errorCode);
                }
            }
        }, tag);
    }

    /**
     * Needs no user identity; on 200 the list is cached for get_point_rule.
     */
    public void point_rule_list(final IBaseCallBack<List<point_rule>> iBaseCallBack, final Object tag) {
        controller.point_rule_list(new FamilyController.IBaseListener<List<point_rule>>() {
            @Override
            public void onSuccess(BaseResult<List<point_rule>> result) {
                if (result.getStatus() == 200) {
                    point_rule_list = result.getData();
                    if (iBaseCallBack != null) {
                        iBaseCallBack.onSuccess(result);
                    }
                } else {
                    if (iBaseCallBack != null) {
                        iBaseCallBack.onFailure(result.getStatus());
                    }
                }
            }

            @Override
            public void onFailure(int errorCode) {
                if (iBaseCallBack != null) {
                    iBaseCallBack.onFailure(errorCode);
                }
            }
        }, tag);
    }

    /**
     * Sends the rule id with the token. No local state changes here; callers can re-read points
     * through get_user_point.
     */
    public void update_by_condition(final int pointRuleId, final IBaseCallBack<Object> iBaseCallBack, final Object tag) {
        if (Utils.isEmpty(AuthToken)) {
            if (iBaseCallBack != null) {
                iBaseCallBack.onFailure(-2);
            }
            return;
        }
        controller.update_by_condition(pointRuleId, AuthToken, new FamilyController.IBaseListener<Object>() {
            @Override
            public void onSuccess(BaseResult<Object> result) {
                if (result.getStatus() == 200) {
                    if (iBaseCallBack != null) {
                        iBaseCallBack.onSuccess(result);
                    }
                } else {
                    if (iBaseCallBack != null) {
                        iBaseCallBack.onFailure(result.getStatus());
                    }
                }
            }

            @Override
            public void onFailure(int errorCode) {
                if (iBaseCallBack != null) {
                    iBaseCallBack.onFailure(errorCode);
                }
            }
        }, tag);
    }

    /**
     * On 200 the new point value is written into the cached credit_info if one exists. Without
     * one, the value reaches only the callback.
     */
    public void get_user_point(final IBaseCallBack<Integer> iBaseCallBack, final Object tag) {
        if (Utils.isEmpty(AuthToken)) {
            if (iBaseCallBack != null) {
                iBaseCallBack.onFailure(-2);
            }
            return;
        }
        controller.get_user_point(AuthToken, new FamilyController.IBaseListener<Integer>() {
            @Override
            public void onSuccess(BaseResult<Integer> result) {
                if (result.getStatus() == 200) {
                    if (credit_info != null)
                        credit_info.setUser_point(result.getData());
                    if (iBaseCallBack != null) {
                        iBaseCallBack.onSuccess(result);
                    }
                } else {
                    if (iBaseCallBack != null) {
                        iBaseCallBack.onFailure(result.getStatus());
                    }
                }
            }

            @Override
            public void onFailure(int errorCode) {
                if (iBaseCallBack != null) {
                    iBaseCallBack.onFailure(errorCode);
                }
            }
        }, tag);
    }

    /**
     * On 200 the bind flag is recomputed, and missing data counts as not bound. A non-200 status
     * or a transport failure leaves the earlier flag in place.
     */
    public void get_weixin_bind_info(final IBaseCallBack<bind_info_result> iBaseCallBack, final Object tag) {
        if (Utils.isEmpty(AuthToken)) {
            if (iBaseCallBack != null) {
                iBaseCallBack.onFailure(-2);
            }
            return;
        }
        controller.get_weixin_bind_info(AuthToken, new FamilyController.IBaseListener<bind_info_result>() {
            @Override
            public void onSuccess(BaseResult<bind_info_result> result) {
                if (result.getStatus() == 200) {
                    if (result.getData() != null && result.getData().getBind_info() != null && result.getData().getBind_info().getWechat() == 1) {
                        setWechatBind(true);
                    } else {
                        setWechatBind(false);
                    }
                    if (iBaseCallBack != null) {
                        iBaseCallBack.onSuccess(result);
                    }
                } else {
                    if (iBaseCallBack != null) {
                        iBaseCallBack.onFailure(result.getStatus());
                    }
                }
            }

            @Override
            public void onFailure(int errorCode) {
                if (iBaseCallBack != null) {
                    iBaseCallBack.onFailure(errorCode);
                }
            }
        }, tag);
    }

    /**
     * Codes passed to onFailure are -2 for no in-memory token, -1 for a missing baby record, or
     * else the server status or controller error code.
     */
    public interface IBaseCallBack<T> {

        void onSuccess(BaseResult<T> result);

        void onFailure(int errorCode);
    }

    /**
     * onFaile gets the server status and info text for a non-200 login, or the controller error
     * code with an empty message.
     */
    public interface IUserLoginCallBack {
        void onSuccess(BaseResult<LoginResult> result);

        void onFaile(int errorcode, String message);
    }

    /**
     * Asks the controller to cancel requests made with this tag, the same tag that each request
     * method here passes along.
     */
    public void cancelAllByTag(Object tag) {
        controller.cancelRequest(tag);
    }

    public user_info getUser_info() {
        return user_info;
    }

    public void setUser_info(user_info user_info) {
        this.user_info = user_info;
    }

    /**
     * Reflects only the last login or logout outcome. The refresh timer does not change it, even
     * while it calls autoLogin.
     */
    public boolean isLogined() {
        return logined;
    }

    public void setLogined(boolean logined) {
        this.logined = logined;
    }

    public RalnezaSourseUserInfo getSourceUserInfo() {
        return sourceUserInfo;
    }

    public void setSourceUserInfo(RalnezaSourseUserInfo sourceUserInfo) {
        this.sourceUserInfo = sourceUserInfo;
    }

    /**
     * Returns the baby chosen at login, by get_user_info, or by the latest add or update.
     */
    public baby_info getBaby_info() {
        return baby_info;
    }

    public void setBaby_info(baby_info baby_info) {
        this.baby_info = baby_info;
    }

    public credit_info getCredit_info() {
        return credit_info;
    }

    public void setCredit_info(credit_info credit_info) {
        this.credit_info = credit_info;
    }

    public List<medal_info_user> getMedal_infos() {
        return medal_infos;
    }

    public void setMedal_infos(List<medal_info_user> medal_infos) {
        this.medal_infos = medal_infos;
    }

    public List<medal_info> getNormalMedal_infos() {
        return normal_medal_info;
    }

    public List<point_rule> get_point_rule() {
        return point_rule_list;
    }

    /**
     * Returns the last value given to setMedalTotleCount, or 0 after logout.
     */
    public int getMedalTotleCount() {
        int medal_count = totleMedalCount;
        return medal_count;
    }

    public void setMedalTotleCount(int count) {
        totleMedalCount = count;
    }

}
