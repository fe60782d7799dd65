/*
 * Builds page names for Baidu statistics and supplies the channel passed to StatService.init.
 */
package com.qc.common.api;

import android.content.Context;

import com.qc.common.en.ValueEnum;
import com.qc.common.util.VersionUtil;

public class BaiduService {

    /**
     * For class Foo with label "a" this gives Foo:【CONTENT_NAME text】【a】. With no labels the colon
     * is left out.
     */
    public static String getApiName(Class<?> activityClass, String... labels) {
        StringBuilder pageName = new StringBuilder("");
        pageName.append(activityClass.getSimpleName());
        if (labels.length > 0) {
            pageName.append(":");
        }
        pageName.append("【").append(ValueEnum.CONTENT_NAME).append("】");
        for (String label : labels) {
            pageName.append("【").append(label).append("】");
        }
        return pageName.toString();
    }

    public static String getChannel(Context context) {
        return VersionUtil.getAppChannel(context);
    }
}
