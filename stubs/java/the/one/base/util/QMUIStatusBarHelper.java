// Stand-in for the.one.base.util.QMUIStatusBarHelper (UI base library that no registry serves);
// it hands on to QMUI's helper.
package the.one.base.util;

import android.app.Activity;

public class QMUIStatusBarHelper {

    public static void setStatusBarDarkMode(Activity activity) {
        com.qmuiteam.qmui.util.QMUIStatusBarHelper.setStatusBarDarkMode(activity);
    }

    public static void setStatusBarLightMode(Activity activity) {
        com.qmuiteam.qmui.util.QMUIStatusBarHelper.setStatusBarLightMode(activity);
    }
}
