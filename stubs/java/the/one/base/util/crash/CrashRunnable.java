// Stand-in for the.one.base.util.crash.CrashRunnable (UI base library that no registry serves).
package the.one.base.util.crash;

/**
 * Runs with the uncaught throwable before the error activity opens.
 */
public interface CrashRunnable {
    void run(Throwable throwable);
}
