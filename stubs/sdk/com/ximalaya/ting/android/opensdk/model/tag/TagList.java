// Stand-in for the Ximalaya open SDK's TagList (com.ximalaya.ting.android.opensdk.model.tag):
// the answer of CommonRequest.getTags.
package com.ximalaya.ting.android.opensdk.model.tag;

import java.util.ArrayList;
import java.util.List;

public class TagList {
    private List<Tag> tagList = new ArrayList<>();

    /** Never null; empty for an unknown category. */
    public List<Tag> getTagList() {
        return tagList;
    }
}
