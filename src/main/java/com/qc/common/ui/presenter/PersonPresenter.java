/*
 * Uploads and restores the user's database and settings through Api and reports to PersonView on
 * the main thread. uploadFile and activeCdKey follow one pattern: on success they merge the
 * returned data into ApiData, and they pass null or the error message to loadComplete. Restore is
 * a chain: downloadFile fetches and applies the settings JSON while keeping the local API
 * password, then calls downloadDb. downloadDb saves the database to a path chosen by its type and
 * hands the file to the view.
 */
package com.qc.common.ui.presenter;

import com.qc.common.api.Api;
import com.qc.common.api.en.ApiData;
import com.qc.common.api.model.ApiCallback;
import com.qc.common.api.model.JsonData;
import com.qc.common.en.SettingEnum;
import com.qc.common.en.data.Data;
import com.qc.common.ui.view.PersonView;

import java.io.File;
import java.io.IOException;

import the.one.base.util.ToastUtil;

public class PersonPresenter extends UpdatePresenter<PersonView> {

    public void uploadFile(String fileName) {
        // Always uploads with type "DB_TYPE_MANUAL", the same value downloadDb checks to choose
        // the manual save path.
        Api.uploadDb(fileName, "DB_TYPE_MANUAL", new ApiCallback() {
            @Override
            public void onFailure(String errorMsg) {
                mainThread(() -> {
                    if (isViewAttached()) {
                        getView().loadComplete(errorMsg);
                    }
                });
            }

            @Override
            public void onResponse(JsonData jsonData) throws IOException {
                mainThread(() -> {
                    // Data is merged even if the view has gone; only the UI calls depend on
                    // isViewAttached.
                    ApiData.addDataMap(jsonData.getData());
                    if (isViewAttached()) {
                        getView().loadComplete(null);
                        getView().showSuccessTips(jsonData.getMessage());
                    }
                });
            }

        });
    }

    /**
     * dbType is not used for the JSON request itself; it is only passed on to downloadDb once the
     * settings are applied.
     */
    public void downloadFile(String dbType) {
        Api.downloadJson(new ApiCallback() {
            @Override
            public void onFailure(String errorMsg) {
                mainThread(() -> {
                    if (isViewAttached()) {
                        getView().hideLoadingDialog();
                        ToastUtil.show(errorMsg);
                    }
                });
            }

            @Override
            public void onResponse(JsonData jsonData) throws IOException {
                mainThread(() -> {
                    // 写数据
                    String password = (String) SettingEnum.API_PASSWORD.value();
                    String json = (String) jsonData.getData().get("json");
                    SettingEnum.setSettingsJson(json);
                    SettingEnum.API_PASSWORD.setValue(password);
                    ToastUtil.show(jsonData.getMessage());
                    // The first loading dialog is swapped for a restore message. downloadDb starts
                    // whether or not the view is still attached.
                    if (isViewAttached()) {
                        getView().hideLoadingDialog();
                        getView().showLoadingDialog("正在还原数据");
                    }
                    downloadDb(dbType);
                });
            }
        });
    }

    private void downloadDb(String dbType) {
        Api.downloadDb(dbType, new ApiCallback() {
            @Override
            protected File getSavedFile() {
                if ("DB_TYPE_MANUAL".equals(dbType)) {
                    return new File(Data.getSavePathName()[0]);
                } else {
                    return new File(Data.getAppPath() + "/backup_comic_auto.db");
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                mainThread(() -> {
                    if (isViewAttached()) {
                        getView().hideLoadingDialog();
                        getView().showFailTips(errorMsg);
                    }
                });
            }

            // Does nothing; the view is notified only from onResponseFileComplete.
            @Override
            public void onResponse(JsonData jsonData) throws IOException {
            }

            @Override
            public void onResponseFileComplete(File file) {
                // The super call runs before the view is notified; the view then receives the
                // saved File.
                super.onResponseFileComplete(file);
                mainThread(() -> {
                    if (isViewAttached()) {
                        getView().hideLoadingDialog();
                        getView().downloadDbComplete(file);
                    }
                });
            }
        });
    }

    /**
     * Same flow as uploadFile: data is merged on success, and loadComplete gets null or the error
     * message.
     */
    public void activeCdKey(String cdKey) {
        Api.activeCdKey(cdKey, new ApiCallback() {
            @Override
            public void onFailure(String errorMsg) {
                mainThread(() -> {
                    if (isViewAttached()) {
                        getView().loadComplete(errorMsg);
                    }
                });
            }

            @Override
            public void onResponse(JsonData jsonData) throws IOException {
                mainThread(() -> {
                    ApiData.addDataMap(jsonData.getData());
                    if (isViewAttached()) {
                        getView().loadComplete(null);
                        getView().showSuccessTips(jsonData.getMessage());
                    }
                });
            }
        });
    }
}
