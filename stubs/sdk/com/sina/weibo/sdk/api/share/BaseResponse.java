// Stand-in for the Weibo share SDK: the result of a share, as WBEntryActivity reads it
// (errCode 0 success, 1 cancelled, 2 failed).
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
}
