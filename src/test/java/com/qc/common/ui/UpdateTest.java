package com.qc.common.ui;

import static com.qc.common.ApiTestUtil.*;
import static org.junit.Assert.*;

import com.qc.common.api.Api;
import com.qc.common.api.en.ApiData;
import com.qc.common.en.SettingEnum;
import com.qc.common.en.data.Data;
import com.qc.common.ui.activity.LauncherActivity;
import com.qc.common.ui.presenter.PersonPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /** Publishes a release, lets the app fetch the info and runs the update check. */
    private static void check(String version, boolean dev, byte[] apk) {
        call("publish", version, apk, "修复了一些问题", dev);
        Api.init(() -> {
        });
        waitFor(() -> version.equals(ApiData.getValue(dev ? ApiData.APP_VERSION_DEV : ApiData.APP_VERSION)));
        new PersonPresenter().checkUpdate(Robolectric.buildActivity(LauncherActivity.class).setup().get(), true);
    }

    @Test
    public void newerVersionDownloadsApk() throws Exception {
        byte[] apk = new byte[300 * 1024];
        new Random(1).nextBytes(apk);
        check("9.9.9", false, apk);
        waitFor(() -> text(dialog(), "存在新版本【9.9.9】") != null);
        click(dialog(), "确定");
        // The progress dialog reaches 100% once the whole APK is there.
        waitFor(() -> text(dialog(), "【100%】") != null);
        assertArrayEquals(apk, Files.readAllBytes(new File(Data.getAppPath(), "MyComic.apk").toPath()));
    }

    @Test
    public void devChannelAndNoUpdate() {
        SettingEnum.IS_APP_DEV.setValue(true);
        check("9.9.10", true, new byte[1024]);
        waitFor(() -> text(dialog(), "存在新版本【9.9.10】") != null);
        SettingEnum.IS_APP_DEV.setValue(false);
        check("1.0.0", false, new byte[1024]);
        assertEquals("已是最新版本！", ShadowToast.getTextOfLatestToast());
    }
}
