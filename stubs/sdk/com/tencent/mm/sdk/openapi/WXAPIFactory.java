// Stand-in for the WeChat SDK's factory (ShareToWeixinHelper, AppRegister). No WeChat client is
// talked to. The API answers as the phone is: WeChat counts as installed only when the package
// manager has the package "com.tencent.mm" (none by default, as on a phone without WeChat, so
// the helper shows its "not installed" dialog; a test that installs that package, e.g. with
// Robolectric's ShadowPackageManager, reaches the sending code), and getWXAppSupportAPI is that
// package's version code (0 when absent), which weChatPay compares with its minimum.
// Every request the app sends (share or pay) is kept in getSentRequests() for a test to read.
// Nothing ever answers a request: in particular a payment is never reported as paid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WXAPIFactory {
    /** Package name of the WeChat client. */
    public static final String WECHAT_PACKAGE = "com.tencent.mm";

    private static final List<Object> sent = new CopyOnWriteArrayList<>();

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new Api(context);
    }

    /** Every SendMessageToWX.Req and PayReq sent through sendReq, oldest first. */
    public static List<Object> getSentRequests() {
        return sent;
    }

    private static final class Api implements IWXAPI {
        private final Context context;

        Api(Context context) {
            this.context = context;
        }

        private PackageInfo wechat() {
            try {
                return context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }

        @Override
        public boolean registerApp(String appId) {
            return wechat() != null;
        }

        @Override
        public boolean isWXAppInstalled() {
            return wechat() != null;
        }

        @Override
        public int getWXAppSupportAPI() {
            PackageInfo info = wechat();
            return info == null ? 0 : (int) info.getLongVersionCode();
        }

        @Override
        public boolean sendReq(SendMessageToWX.Req req) {
            sent.add(req);
            return isWXAppInstalled();
        }

        @Override
        public boolean sendReq(PayReq req) {
            sent.add(req);
            return isWXAppInstalled();
        }
    }
}
