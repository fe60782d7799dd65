// Stand-in for the.one.base.util.SpUtil (UI base library that no registry serves).
package the.one.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import the.one.base.BaseApplication;

/**
 * Values kept in the application's SharedPreferences.
 */
public class SpUtil {

    private static SpUtil instance;

    private final SharedPreferences sp;

    private SpUtil(Context context) {
        sp = context.getSharedPreferences("sp_util", Context.MODE_PRIVATE);
    }

    public static synchronized SpUtil getInstance() {
        if (instance == null) {
            instance = new SpUtil(BaseApplication.getInstance());
        }
        return instance;
    }

    public long getLong(String key, long defValue) {
        return sp.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }
}
