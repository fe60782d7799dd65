// Stand-in for the.one.base.util.ToastUtil (UI base library that no registry serves).
package the.one.base.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import the.one.base.BaseApplication;

public class ToastUtil {

    /**
     * Shows a short toast; a call from another thread is posted to the main thread.
     */
    public static void show(CharSequence text) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> show(text));
            return;
        }
        Toast.makeText(BaseApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
    }
}
