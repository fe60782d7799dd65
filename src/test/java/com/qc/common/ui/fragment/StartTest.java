/*
 * Starts the app through LauncherActivity and through crash handling under Robolectric, with the
 * test API server started by ApiTestUtil.server(). The first test shows the launcher reaching the
 * shelf whether or not the server answers, and reads Data.connectServer to see whether it got
 * through. The second raises an uncaught exception and follows the crash screen through sending a
 * report and restarting.
 */
package com.qc.common.ui.fragment;

import static com.qc.common.ApiTestUtil.click;
import static com.qc.common.ApiTestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.qc.common.ApiTestUtil;
import com.qc.common.en.data.Data;
import com.qc.common.ui.activity.CrashActivity;
import com.qc.common.ui.activity.LauncherActivity;
import com.qc.mycomic.R;
import com.qc.stub.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;

import the.one.base.util.crash.CrashConfig;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Starts the app until home shows; whether it reached the server (set the other way before). */
    private static boolean startsHome(boolean expected) {
        // The flag is set to the opposite of the expected result, so the returned value can only
        // match if the launcher overwrote it.
        Data.connectServer = !expected;
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Home counts as shown once the fragment container holds a ShelfFragment.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ShelfFragment);
        return Data.connectServer;
    }

    @Test
    public void startsHomeWithServerUpAndDown() {
        ApiTestUtil.server();
        assertTrue(startsHome(true));
        // With the server stopped, the launcher must still reach home but leave the flag false.
        ApiTestUtil.call("stop");
        try {
            assertFalse(startsHome(false));
        } finally {
            // Starts a new server on the port taken from api.url and stores it under
            // qc.test.apiServer, so later tests find a server even when the assertion above
            // failed.
            System.getProperties().put("qc.test.apiServer", ApiServer.start(URI.create(System.getProperty("api.url")).getPort()));
        }
    }

    @Test
    public void crashOpensCrashScreenThatSendsAndRestarts() {
        ApiTestUtil.server();
        Application app = RuntimeEnvironment.getApplication();
        // Calls the default uncaught-exception handler directly, which is expected to start
        // CrashActivity with the stack trace as an extra.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CrashActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra(CrashConfig.EXTRA_STACK_TRACE).contains("boom"));
        CrashActivity activity = Robolectric.buildActivity(CrashActivity.class, intent).setup().get();
        click(activity.getWindow().getDecorView(), "发送错误报告");
        ApiTestUtil.toast("发送成功！");
        click(activity.getWindow().getDecorView(), "重新启动");
        // Restarting launches LauncherActivity and finishes the crash screen.
        assertEquals(LauncherActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
