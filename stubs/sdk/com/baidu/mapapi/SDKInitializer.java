// Stand-in for the Baidu map SDK's start-up call (JojoApplication.onCreate). There is no map
// engine to start; it only notes that it was called.
package com.baidu.mapapi;

import android.content.Context;
import android.util.Log;

public class SDKInitializer {
    private SDKInitializer() {
    }

    public static void initialize(Context context) {
        Log.d("SDKInitializer", "initialize");
    }
}
