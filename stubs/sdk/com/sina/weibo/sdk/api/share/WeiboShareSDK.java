// Stand-in for the Weibo share SDK's factory (ShareToWeiboHelper, WBEntryActivity). No Weibo
// client is talked to. The API answers as the phone is: the Weibo app counts as installed only
// when the package manager has the package "com.sina.weibo" (none by default, as on a phone
// without Weibo, so the helpers show their "not installed" dialog; a test that installs that
// package, e.g. with Robolectric's ShadowPackageManager, reaches the sending code).
// Every request the app sends is kept in getSentRequests() for a test to read; nothing answers
// it. handleWeiboResponse reads a result only from an intent that carries EXTRA_ERR_CODE.
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.exception.WeiboShareException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WeiboShareSDK {
    /** Package name of the Weibo client. */
    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    /** Intent extra (int) holding a share result's errCode, read by handleWeiboResponse. */
    public static final String EXTRA_ERR_CODE = "com.sina.weibo.sdk.errCode";

    private static final List<SendMessageToWeiboRequest> sent = new CopyOnWriteArrayList<>();

    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new Api(context);
    }

    /** Every request sent through sendRequest, oldest first. */
    public static List<SendMessageToWeiboRequest> getSentRequests() {
        return sent;
    }

    private static final class Api implements IWeiboShareAPI {
        private final Context context;

        Api(Context context) {
            this.context = context;
        }

        @Override
        public boolean isWeiboAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean registerApp() {
            return isWeiboAppInstalled();
        }

        @Override
        public boolean checkEnvironment(boolean showDownloadDialog) throws WeiboShareException {
            if (!isWeiboAppInstalled()) {
                throw new WeiboShareException("Weibo client is not installed");
            }
            return true;
        }

        @Override
        public boolean sendRequest(SendMessageToWeiboRequest request) {
            sent.add(request);
            return isWeiboAppInstalled();
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            BaseResponse response = new BaseResponse();
            response.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
            handler.onResponse(response);
            return true;
        }
    }
}
