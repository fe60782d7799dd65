/*
 * Checks the ad page and the ads at start for a new user. The first test reads the coin balance,
 * finds the VIP-only switch refused and the video ad empty, then gives coins on the server,
 * refreshes with Api.init and buys splash-free time. The second test restarts the app with a
 * splash ad chosen and follows the backup prompt to one more upload on the server.
 */
package com.qc.common.ui;

import static com.qc.common.ApiTestUtil.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.CheckBox;

import com.alibaba.fastjson.JSONObject;
import com.qc.common.api.Api;
import com.qc.common.api.en.ApiData;
import com.qc.common.en.SettingEnum;
import com.qc.common.ui.fragment.PersonAdFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import the.one.base.util.SpUtil;

@RunWith(RobolectricTestRunner.class)
public class AdTest {

    private final String name = "a" + System.nanoTime();

    /**
     * Buys time without the splash ad through its confirmation dialog; tip is the toast expected
     * afterwards.
     */
    private static void buySplashTime(View root, String tip) {
        click(root, "关闭开屏广告截至时间");
        click(dialog(), "确认");
        toast(tip);
    }

    @Test
    public void balanceAndPurchases() {
        login(name);
        View root = open(new PersonAdFragment()).getView();
        assertNotNull(text(root, "0漫币"));
        // Without VIP ads can't be switched off.
        find(root, v -> v instanceof CheckBox).performClick();
        assertEquals("VIP功能，暂无权限！", ShadowToast.getTextOfLatestToast());
        assertTrue(SettingEnum.AD_OPEN.value());
        // The video ad never fills, so no coin is earned.
        click(root, "观看视频广告");
        assertEquals("暂无广告，请稍后再试！", ShadowToast.getTextOfLatestToast());
        buySplashTime(root, "漫币不足！");

        // giveCoins changes only the server; Api.init fetches the ad info again so the cached
        // balance reads 3.
        call("giveCoins", name, 3L);
        Api.init(() -> {
        });
        waitFor(() -> ApiData.<JSONObject>getValue("ad").getIntValue("money") == 3);
        root = open(new PersonAdFragment()).getView();
        assertNotNull(text(root, "3漫币"));
        // One purchase takes the balance from 3 to 2 coins; the stored end time must lie more than
        // 23 hours ahead.
        buySplashTime(root, "请求成功！");
        assertNotNull(text(root, "2漫币"));
        assertTrue(SpUtil.getInstance().getLong("adSplashTime", 0) > System.currentTimeMillis() + 23 * 3600 * 1000L);
    }

    @Test
    public void startRequestsTheChosenSplashAdAndOffersABackup() {
        login(name);
        // ads off, as a restored backup may bring it, count only for a VIP
        SettingEnum.AD_OPEN.setValue(false);
        SettingEnum.AD_SPLASH.setValue(1);
        // Counting uploads before the restart lets the wait below detect exactly one new upload
        // once the backup prompt is confirmed.
        int uploads = (Integer) call("requestCount", "/user/uploadDb");
        ShadowLog.clear();
        ShadowDialog.reset();
        start();
        // The first AdSdk log of the restart must start with "half-screen", so AD_SPLASH 1 picks
        // that kind even with AD_OPEN false for a user without VIP.
        assertTrue(ShadowLog.getLogsForTag("AdSdk").get(0).msg.startsWith("half-screen"));
        click(dialog(), "确定");
        waitFor(() -> (Integer) call("requestCount", "/user/uploadDb") == uploads + 1);
        SettingEnum.IS_AUTO_TIP_BACKUP.setValue(false);
        ShadowDialog.reset();
        start();
        // dialog() and text() both give null when nothing was shown, so this also passes when no
        // dialog opens at all.
        assertNull(text(dialog(), "是否现在备份数据"));
    }
}
