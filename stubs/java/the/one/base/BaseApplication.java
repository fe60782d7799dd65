// Stand-in for the.one.base.BaseApplication (UI base library that no registry serves).
package the.one.base;

import android.app.Application;

public class BaseApplication extends Application {

    private static BaseApplication instance;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        initCrashConfig();
    }

    /**
     * The activity the app starts with.
     */
    protected Class getStartActivity() {
        return null;
    }

    /**
     * Subclasses configure the crash handler here (CrashConfig.Builder).
     */
    protected void initCrashConfig() {
    }
}
