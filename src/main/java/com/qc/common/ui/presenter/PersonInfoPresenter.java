package com.qc.common.ui.presenter;

import com.alibaba.fastjson.JSONObject;
import com.qc.common.api.Api;
import com.qc.common.api.en.ApiConst;
import com.qc.common.api.en.ApiData;
import com.qc.common.api.model.ApiCallback;
import com.qc.common.api.model.JsonData;
import com.qc.common.ui.view.PersonInfoView;
import com.qc.common.util.DownloadUtil;
import com.qc.common.util.ImageUtil;

import java.io.File;
import java.util.Map;

/**
 * Changes the profile: the avatar and the nickname.
 */
public class PersonInfoPresenter extends MyPresenter<PersonInfoView> {

    public void uploadIcon(File file) {
        Api.uploadIcon(file, new UserCallback() {
            @Override
            public void onResponse(JsonData jsonData) {
                ApiData.addDataMap(jsonData.getData());
                // The stored icon is fetched to the local icon path, as at login.
                String icon = ((JSONObject) ApiData.getValue("user")).getString("icon");
                DownloadUtil.downloadFile(ApiConst.getBaseUrl() + "/file/" + icon, ImageUtil.getIconPathName());
                complete(null);
            }
        });
    }

    public void updateUser(Map<String, String> map) {
        Api.updateUser(map, new UserCallback() {
            @Override
            public void onResponse(JsonData jsonData) {
                ApiData.addDataMap(jsonData.getData());
                complete(null);
            }
        });
    }

    private abstract class UserCallback extends ApiCallback {
        @Override
        public void onFailure(String errorMsg) {
            complete(errorMsg);
        }
    }

    private void complete(String errorMsg) {
        mainThread(() -> {
            if (isViewAttached()) {
                getView().updateUserComplete(errorMsg);
            }
        });
    }
}
