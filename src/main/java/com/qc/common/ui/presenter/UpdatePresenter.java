package com.qc.common.ui.presenter;

import android.app.Activity;

import com.qc.common.api.en.ApiData;
import com.qc.common.en.SettingEnum;
import com.qc.common.util.DownloadUtil;
import com.qc.common.util.VersionUtil;

import the.one.base.util.ToastUtil;

/**
 * Checks the version that the server publishes (the dev one when IS_APP_DEV is on) and offers the
 * newer APK.
 */
public class UpdatePresenter<V> extends MyPresenter<V> {

    /**
     * With a newer version the APK's size is fetched and the update dialog is shown; without one,
     * tip tells so.
     */
    public void checkUpdate(Activity activity, boolean tip) {
        boolean dev = (Boolean) SettingEnum.IS_APP_DEV.value();
        String version = ApiData.getValue(dev ? ApiData.APP_VERSION_DEV : ApiData.APP_VERSION);
        String url = ApiData.getValue(dev ? ApiData.APP_VERSION_DEV_URL : ApiData.APP_VERSION_URL);
        String content = ApiData.getValue(dev ? ApiData.TIP_CONTENT_DEV : ApiData.TIP_CONTENT_APP, "");
        boolean force = Boolean.parseBoolean(ApiData.getValue(dev ? ApiData.APP_UPDATE_FORCE_DEV : ApiData.APP_UPDATE_FORCE));
        if (url == null || !VersionUtil.existUpdate(VersionUtil.getVersionName(activity), version)) {
            if (tip) {
                ToastUtil.show("已是最新版本！");
            }
            return;
        }
        newThread(() -> {
            long size = DownloadUtil.getFileSize(url);
            mainThread(() -> VersionUtil.updateApp(activity, version, url, content, size, (dialog, index) -> {
                dialog.dismiss();
                if (force) {
                    activity.finish();
                }
            }));
        });
    }
}
