// Stand-in for the Weibo share SDK: the common base of the media objects the app shares
// (ShareToWeiboHelper sets these fields on MusicObject and WebpageObject), so that
// WeiboMessage.mediaObject can hold either.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BaseMediaObject {
    public String identify;
    public String title;
    public String description;
    public String defaultText;
    public String actionUrl;
    /** The thumbnail as PNG bytes, set by setThumbImage. */
    public byte[] thumbData;

    public void setThumbImage(Bitmap bitmap) {
        if (bitmap == null) {
            thumbData = null;
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        thumbData = out.toByteArray();
    }
}
