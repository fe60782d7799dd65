/*
 * Sends the password map to the server with Api.updatePassword. A failure passes the server
 * message to the view. A success merges the response data into ApiData and stores the password
 * from the user object in API_PASSWORD, then reports null to the view. Both results reach the view
 * on the main thread, and only while it is still attached.
 */
package com.qc.common.ui.presenter;

import com.alibaba.fastjson.JSONObject;
import com.qc.common.api.Api;
import com.qc.common.api.en.ApiData;
import com.qc.common.api.model.ApiCallback;
import com.qc.common.api.model.JsonData;
import com.qc.common.en.SettingEnum;
import com.qc.common.ui.view.PassView;

import java.util.Map;

/**
 * Changes the password; the new one is saved for the next logins.
 */
public class PassPresenter extends MyPresenter<PassView> {

    public void uploadPassword(Map<String, String> map) {
        Api.updatePassword(map, new ApiCallback() {
            @Override
            public void onFailure(String errorMsg) {
                mainThread(() -> {
                    if (isViewAttached()) {
                        getView().uploadPasswordComplete(errorMsg);
                    }
                });
            }

            @Override
            public void onResponse(JsonData jsonData) {
                ApiData.addDataMap(jsonData.getData());
                // The response data must contain a user object, because the stored password is
                // read from it after the merge.
                SettingEnum.API_PASSWORD.setValue(((JSONObject) ApiData.getValue("user")).getString("password"));
                mainThread(() -> {
                    if (isViewAttached()) {
                        getView().uploadPasswordComplete(null);
                    }
                });
            }
        });
    }
}
