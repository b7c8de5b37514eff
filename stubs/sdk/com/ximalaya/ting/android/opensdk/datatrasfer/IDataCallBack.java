// Stand-in for the Ximalaya open SDK's IDataCallBack (com.ximalaya.ting.android.opensdk.datatrasfer):
// the answer of a CommonRequest query, written from the app's callers only.
package com.ximalaya.ting.android.opensdk.datatrasfer;

public interface IDataCallBack<T> {
    void onSuccess(T object);

    void onError(int code, String message);
}
