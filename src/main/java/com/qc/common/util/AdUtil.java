package com.qc.common.util;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.qc.common.api.ApiService;
import com.qc.common.api.en.ApiData;
import com.qc.common.en.SettingEnum;
import com.qc.stub.ad.AdSdk;

import the.one.base.util.SpUtil;
import the.one.base.util.ToastUtil;

/**
 * Starts the ad service, keeps the ad-free times of ApiData's "ad" in SpUtil and shows splash ads
 * and rewarded videos.
 */
public class AdUtil {

    private static final String[] AD_KEYS = {"adSplashTime", "adComicTime", "adNovelTime", "adVideoTime"};

    public static void initAd(Context context) {
        AdSdk.init(context);
    }

    public static void syncAd() {
        JSONObject ad = ApiData.getValue("ad");
        if (ad == null) {
            return;
        }
        for (String key : AD_KEYS) {
            SpUtil.getInstance().putLong(key, ad.getLongValue(key));
        }
    }

    /**
     * Of the kind AD_SPLASH chooses (0: full screen), unless AD_OPEN is off for a VIP or an ad-free
     * splash time runs; the splash goes on when none fills.
     */
    public static void showSplashAd(Activity activity) {
        if (((Boolean) SettingEnum.AD_OPEN.value() || !ApiService.checkVip()) && !ApiService.checkSkip("adSplashTime")) {
            AdSdk.loadSplash(activity, (Integer) SettingEnum.AD_SPLASH.value() == 0, msg -> {
            });
        }
    }

    public static void showVideoAd(Activity activity) {
        AdSdk.loadRewardVideo(activity, ToastUtil::show);
    }
}
