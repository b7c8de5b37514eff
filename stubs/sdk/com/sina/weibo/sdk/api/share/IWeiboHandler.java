// Stand-in for the Weibo share SDK: the callback WBEntryActivity implements to hear a share's
// result.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse response);
    }
}
