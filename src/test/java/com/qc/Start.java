/*
 * Boots the app in a Robolectric sandbox against a local API server and captures its first screen.
 * startServer runs once before the test, letting the server take a free port (0) and publishing
 * its URL as the api.url system property before the test method runs; stopServer shuts it down
 * afterwards. The test resolves the launcher activity from the package manager, drives the main
 * looper for a while so startup work can settle, then prints the visible texts and renders the
 * decor view into a PNG.
 */
package com.qc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qc.stub.ApiServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start (not a test: surefire's default includes skip it; README: mvn test -Dtest=Start).
 * Does the host's part: starts the API server stand-in on this machine, points the app at it,
 * lets Robolectric create the application from the manifest, launches the launcher activity,
 * prints the texts of the first screen and writes a PNG of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    private static ApiServer server;

    @BeforeClass
    public static void startServer() {
        server = ApiServer.start(0);
        System.setProperty("api.url", server.getUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Resolves the activity the manifest declares as the launcher entry; Class.forName returns
        // Class<?>, so the cast on the next line is unchecked, which is what the suppression
        // covers.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() drives the activity through create, start, postCreate, resume and visible.
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        // 20 rounds of a 100 ms real sleep plus 250 ms of looper clock give about 2 s of wall time
        // and 5 s of simulated time, so background threads can finish and delayed main-thread
        // tasks run before the screen is read.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        View decor = activity.getWindow().getDecorView();
        print(decor);
        // The size comes from the @Config qualifiers: 360 x 640 dp at xhdpi (2x) gives 720 x 1280
        // pixels.
        int w = decor.getResources().getDisplayMetrics().widthPixels;
        int h = decor.getResources().getDisplayMetrics().heightPixels;
        // Measuring and laying out with EXACTLY specs gives every view in the tree a definite size
        // before it is drawn.
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Drawing produces real pixels only because the class runs in native graphics mode.
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
    }

    /**
     * Depth-first, parent before children; an INVISIBLE or GONE view stops the walk for its whole
     * subtree, and TextViews with empty text print nothing.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
