// Stand-in for the.one.base.util.crash.CrashConfig (UI base library that no registry serves).
package the.one.base.util.crash;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Process;

import java.io.PrintWriter;
import java.io.StringWriter;

import the.one.base.BaseApplication;

/**
 * apply() installs an uncaught-exception handler: it runs CrashUtil's runnable, then opens the
 * error activity with the stack trace (EXTRA_STACK_TRACE) and the restart activity
 * (EXTRA_RESTART_ACTIVITY), and ends the process. A second crash within minTimeBetweenCrashesMs,
 * a disabled config, or a crash in the background with background mode 0 goes to the previous
 * handler instead.
 */
public class CrashConfig {

    public static final String EXTRA_STACK_TRACE = "the.one.base.crash.STACK_TRACE";
    public static final String EXTRA_RESTART_ACTIVITY = "the.one.base.crash.RESTART_ACTIVITY";

    public static class Builder {

        private int backgroundMode = 1;
        private boolean enabled = true;
        private boolean trackActivities;
        private int minTimeBetweenCrashesMs = 3000;
        private Class restartActivity;
        private Class errorActivity;

        public static Builder create() {
            return new Builder();
        }

        /**
         * 0: a crash while no activity is started is not shown; 1: it is shown too.
         */
        public Builder backgroundMode(int mode) {
            backgroundMode = mode;
            return this;
        }

        public Builder enabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        /**
         * Adds the last started activity to the trace.
         */
        public Builder trackActivities(boolean track) {
            trackActivities = track;
            return this;
        }

        public Builder minTimeBetweenCrashesMs(int ms) {
            minTimeBetweenCrashesMs = ms;
            return this;
        }

        public Builder restartActivity(Class activityClass) {
            restartActivity = activityClass;
            return this;
        }

        public Builder errorActivity(Class activityClass) {
            errorActivity = activityClass;
            return this;
        }

        public void apply() {
            install(BaseApplication.getInstance(), this);
        }
    }

    private static int startedCount;
    private static String lastActivity;

    private static void install(Application app, Builder config) {
        if (!config.enabled || app == null) {
            return;
        }
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) {
                lastActivity = a.getClass().getName();
            }

            public void onActivityStarted(Activity a) {
                startedCount++;
            }

            public void onActivityResumed(Activity a) {
            }

            public void onActivityPaused(Activity a) {
            }

            public void onActivityStopped(Activity a) {
                startedCount--;
            }

            public void onActivitySaveInstanceState(Activity a, Bundle b) {
            }

            public void onActivityDestroyed(Activity a) {
            }
        });
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            if (CrashUtil.runnable != null) {
                CrashUtil.runnable.run(throwable);
            }
            SharedPreferences sp = app.getSharedPreferences("crash_config", Context.MODE_PRIVATE);
            long now = System.currentTimeMillis();
            boolean tooSoon = now - sp.getLong("last_crash", 0) < config.minTimeBetweenCrashesMs;
            sp.edit().putLong("last_crash", now).commit();
            boolean show = config.backgroundMode == 1 || startedCount > 0;
            if (config.errorActivity == null || tooSoon || !show) {
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
                return;
            }
            StringWriter writer = new StringWriter();
            if (config.trackActivities && lastActivity != null) {
                writer.append("Activity: ").append(lastActivity).append('\n');
            }
            throwable.printStackTrace(new PrintWriter(writer));
            Intent intent = new Intent(app, config.errorActivity);
            intent.putExtra(EXTRA_STACK_TRACE, writer.toString());
            intent.putExtra(EXTRA_RESTART_ACTIVITY, config.restartActivity);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            app.startActivity(intent);
            Process.killProcess(Process.myPid());
        });
    }
}
