// Stand-in for the Weibo share SDK's helpers: only generateGUID, which ShareToWeiboHelper uses
// for a media object's identify.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {
    private Utility() {
    }

    /** A fresh random id: 32 hex digits. */
    public static String generateGUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
