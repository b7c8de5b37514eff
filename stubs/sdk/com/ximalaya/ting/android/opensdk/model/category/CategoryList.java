// Stand-in for the Ximalaya open SDK's CategoryList (com.ximalaya.ting.android.opensdk.model.category):
// the answer of CommonRequest.getCategories. The app reads nothing from it, so it has no members.
package com.ximalaya.ting.android.opensdk.model.category;

public class CategoryList {
}
