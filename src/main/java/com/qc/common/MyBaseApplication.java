/*
 * Sets up the application at process start: skins, Baidu statistics tagged with the app's channel,
 * and ads are initialised in onCreate after the base class runs. LauncherActivity is both the
 * start activity and the crash restart target. Crash handling records each throwable in Baidu
 * statistics and shows CrashActivity. A static activity list lets other code register activities
 * and later finish one of them or all at once.
 */
package com.qc.common;

import android.app.Activity;

import com.baidu.mobstat.StatService;
import com.qc.common.api.BaiduService;
import com.qc.common.skin.SkinManager;
import com.qc.common.ui.activity.CrashActivity;
import com.qc.common.ui.activity.LauncherActivity;
import com.qc.common.util.AdUtil;

import java.util.ArrayList;
import java.util.List;

import the.one.base.BaseApplication;
import the.one.base.util.crash.CrashConfig;
import the.one.base.util.crash.CrashRunnable;
import the.one.base.util.crash.CrashUtil;

public class MyBaseApplication extends BaseApplication {

    /**
     * Shared by the three static methods; the finish methods act only on activities that were
     * passed to addActivity.
     */
    private static final List<Activity> ACTIVITY_LIST = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        SkinManager.install(this);
        StatService.init(this, "YOUR_BAIDU_STAT_APP_KEY", BaiduService.getChannel(this));
        StatService.setAuthorizedState(this, false);
        StatService.autoTrace(this, true, false);
        StatService.setDebugOn(false);
        AdUtil.initAd(this);
    }

    @Override
    protected Class getStartActivity() {
        return LauncherActivity.class;
    }

    @Override
    protected void initCrashConfig() {
        super.initCrashConfig();
        // Each throwable the crash utility catches is handed here and recorded as an exception in
        // Baidu statistics for this application.
        CrashUtil.setRunnable(new CrashRunnable() {
            @Override
            public void run(Throwable throwable) {
                StatService.recordException(MyBaseApplication.this, throwable);
            }
        });
        // Restart goes to LauncherActivity, matching getStartActivity, and the error screen is
        // CrashActivity; the builder's settings take effect only once apply is called.
        CrashConfig.Builder.create()
                .backgroundMode(1)
                .enabled(true)
                .trackActivities(true)
                .minTimeBetweenCrashesMs(2000)
                .restartActivity(LauncherActivity.class)
                .errorActivity(CrashActivity.class)
                .apply();
    }

    public static void addActivity(Activity activity) {
        ACTIVITY_LIST.add(activity);
    }

    /**
     * Null or unregistered activities are ignored; a finished activity is not removed from the
     * list.
     */
    public static void finishActivity(Activity activity) {
        if (activity != null && ACTIVITY_LIST.contains(activity)) {
            activity.finish();
        }
    }

    /**
     * Finishes every registered activity, skipping null entries; the list is not cleared
     * afterwards.
     */
    public static void finishActivity() {
        for (Activity activity : ACTIVITY_LIST) {
            if (activity != null) {
                activity.finish();
            }
        }
    }

}
