/*
 * Publishes a 300 KiB random APK as version 9.9.9 on the test server, starts LauncherActivity,
 * accepts the update dialog and waits for the progress dialog to reach 100%. The file saved in the
 * app path must then match the published bytes exactly. Random(1) is seeded, so the bytes are the
 * same on every run, and the finally block publishes an empty 1.0.0 so that later tests see no
 * newer version.
 */
package com.qc.common.ui;

import static com.qc.common.ApiTestUtil.*;
import static org.junit.Assert.*;

import com.qc.common.en.data.Data;
import com.qc.common.ui.activity.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @Test
    public void newerVersionDownloadsApk() throws Exception {
        byte[] apk = new byte[300 * 1024];
        new Random(1).nextBytes(apk);
        call("publish", "9.9.9", apk, "修复了一些问题", false);
        try {
            // The app checks for an update when it starts.
            Robolectric.buildActivity(LauncherActivity.class).setup();
            waitFor(() -> text(dialog(), "存在新版本【9.9.9】") != null);
            click(dialog(), "确定");
            // The progress dialog reaches 100% once the whole APK is there.
            waitFor(() -> text(dialog(), "【100%】") != null);
            assertArrayEquals(apk, Files.readAllBytes(new File(Data.getAppPath(), "MyComic.apk").toPath()));
        } finally {
            call("publish", "1.0.0", new byte[0], "", false);
        }
    }
}
