// Stand-in for the Weibo share SDK: the message a share request carries (ShareToWeiboHelper).
package com.sina.weibo.sdk.api;

public class WeiboMessage {
    public BaseMediaObject mediaObject;
}
