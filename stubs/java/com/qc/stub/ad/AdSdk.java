/*
 * Stand-in for the ad SDK behind AdUtil, which can't be had. It starts, and its splash ad and
 * rewarded video never fill, so no coin is ever earned.
 */
package com.qc.stub.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class AdSdk {

    public interface OnNoFillListener {
        void onNoFill(String msg);
    }

    private static boolean started;

    public static void init(Context context) {
        started = true;
    }

    public static void loadRewardVideo(Activity activity, OnNoFillListener listener) {
        listener.onNoFill(started ? "暂无广告，请稍后再试！" : "广告未初始化！");
    }

    public static void loadSplash(Activity activity, boolean fullScreen, OnNoFillListener listener) {
        Log.i("AdSdk", (fullScreen ? "full-screen" : "half-screen") + " splash ad requested");
        listener.onNoFill(started ? "暂无广告" : "广告未初始化！");
    }
}
