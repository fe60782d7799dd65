package com.qc.common.ui.presenter;

import com.qc.common.api.Api;
import com.qc.common.api.en.ApiData;
import com.qc.common.api.model.ApiCallback;
import com.qc.common.api.model.JsonData;
import com.qc.common.ui.view.PersonInfoView;

import java.io.File;
import java.util.Map;

/**
 * Changes the profile: the avatar and the nickname.
 */
public class PersonInfoPresenter extends MyPresenter<PersonInfoView> {

    /**
     * The file is the picked icon, already at the local icon path.
     */
    public void uploadIcon(File file) {
        Api.uploadIcon(file, new UserCallback());
    }

    public void updateUser(Map<String, String> map) {
        Api.updateUser(map, new UserCallback());
    }

    /**
     * Takes the changed user into ApiData and tells the view.
     */
    private class UserCallback extends ApiCallback {
        @Override
        public void onFailure(String errorMsg) {
            complete(errorMsg);
        }

        @Override
        public void onResponse(JsonData jsonData) {
            ApiData.addDataMap(jsonData.getData());
            complete(null);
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
