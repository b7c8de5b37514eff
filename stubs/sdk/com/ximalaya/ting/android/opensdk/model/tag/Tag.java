// Stand-in for the Ximalaya open SDK's Tag (com.ximalaya.ting.android.opensdk.model.tag):
// one tag of a category, filled from stubs/sdk/ximalaya-catalogue.json by CommonRequest.
package com.ximalaya.ting.android.opensdk.model.tag;

public class Tag {
    private String tagName;

    public String getTagName() {
        return tagName;
    }
}
