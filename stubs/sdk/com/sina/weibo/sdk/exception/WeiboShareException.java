// Stand-in for the Weibo share SDK: thrown by IWeiboShareAPI.checkEnvironment when sharing is
// not possible (ShareToWeiboHelper catches it).
package com.sina.weibo.sdk.exception;

public class WeiboShareException extends Exception {
    public WeiboShareException(String message) {
        super(message);
    }
}
