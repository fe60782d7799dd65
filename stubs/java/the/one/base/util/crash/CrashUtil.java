// Stand-in for the.one.base.util.crash.CrashUtil (UI base library that no registry serves).
package the.one.base.util.crash;

public class CrashUtil {

    static CrashRunnable runnable;

    public static void setRunnable(CrashRunnable crashRunnable) {
        runnable = crashRunnable;
    }
}
