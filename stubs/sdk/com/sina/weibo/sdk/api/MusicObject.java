// Stand-in for the Weibo share SDK: a shared piece of music (ShareToWeiboHelper, for records
// and stories).
package com.sina.weibo.sdk.api;

public class MusicObject extends BaseMediaObject {
    public String dataUrl;
    public String dataHdUrl;
    public int duration;
}
