// Stand-in for the Weibo share SDK: a shared web page (ShareToWeiboHelper); all its fields are
// the common ones of BaseMediaObject.
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
}
