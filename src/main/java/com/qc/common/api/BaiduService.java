package com.qc.common.api;

import android.content.Context;

import com.qc.common.en.ValueEnum;
import com.qc.common.util.VersionUtil;

public class BaiduService {

    public static String getApiName(Class<?> activityClass, String... gets) {
        StringBuilder pageName = new StringBuilder("");
        pageName.append(activityClass.getSimpleName());
        if (gets.length > 0) {
            pageName.append(":");
        }
        pageName.append("【").append(ValueEnum.CONTENT_NAME).append("】");
        for (String get : gets) {
            pageName.append("【").append(get).append("】");
        }
        return pageName.toString();
    }

    public static String getChannel(Context context) {
        String channel = VersionUtil.getAppChannel(context);
        return channel;
    }
}
