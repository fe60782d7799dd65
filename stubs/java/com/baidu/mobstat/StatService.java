// Stand-in for com.baidu.mobstat.StatService (Baidu statistics SDK): records nothing remote.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {

    private static final String TAG = "StatService";

    public static void init(Context context, String appKey, String channel) {
        Log.d(TAG, "init " + channel);
    }

    public static void setAuthorizedState(Context context, boolean authorized) {
    }

    public static void autoTrace(Context context, boolean autoTrace, boolean autoTraceWebView) {
    }

    public static void setDebugOn(boolean debugOn) {
    }

    public static void recordException(Context context, Throwable throwable) {
        Log.e(TAG, "exception", throwable);
    }
}
