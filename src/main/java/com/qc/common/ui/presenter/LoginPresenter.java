/*
 * Sends login, registration, verification-email and password-reset calls to Api and reports each
 * outcome to LoginView on the main thread. Every callback posts through mainThread and checks
 * isViewAttached first, so a view detached while the request ran receives nothing. A successful
 * login also stores the returned data, syncs ads, saves the username and password in settings and
 * downloads the user's icon. Password reset is a chain: sendResetEmail shows a code dialog whose
 * confirm choice calls resetPassword.
 */
package com.qc.common.ui.presenter;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.qc.common.api.Api;
import com.qc.common.api.en.ApiConst;
import com.qc.common.api.en.ApiData;
import com.qc.common.api.model.ApiCallback;
import com.qc.common.api.model.JsonData;
import com.qc.common.en.SettingEnum;
import com.qc.common.ui.view.LoginView;
import com.qc.common.util.AdUtil;
import com.qc.common.util.DownloadUtil;
import com.qc.common.util.ImageUtil;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import java.io.IOException;
import java.util.Map;

import the.one.base.util.QMUIDialogUtil;

public class LoginPresenter extends MyPresenter<LoginView> {

    /**
     * loginComplete receives null on success and the error message on failure.
     */
    public void login(Map<String, String> map) {
        Api.login(map, new ApiCallback() {
            @Override
            public void onFailure(String errorMsg) {
                mainThread(() -> {
                    if (isViewAttached()) {
                        getView().loginComplete(errorMsg);
                    }
                });
            }

            @Override
            public void onResponse(JsonData jsonData) throws IOException {
                // This work runs before the switch to mainThread, on whatever thread Api delivers
                // the response. It expects the data to hold a "user" JSON object; if it is
                // missing, userJson is null and the getString calls throw a NullPointerException.
                ApiData.addDataMap(jsonData.getData());
                AdUtil.syncAd();
                // 写数据
                JSONObject userJson = (JSONObject) ApiData.getValue("user");
                SettingEnum.API_USERNAME.setValue(userJson.getString("username"));
                SettingEnum.API_PASSWORD.setValue(userJson.getString("password"));
                // 保存头像
                String icon = userJson.getString("icon");
                // The icon name from the response is joined to the API base URL under /file/ and
                // saved at ImageUtil.getIconPathName(). This call comes before the main-thread
                // post, so the view is told of success only after it returns.
                DownloadUtil.downloadFile(ApiConst.getBaseUrl() + "/file/" + icon, ImageUtil.getIconPathName());
                mainThread(() -> {
                    if (isViewAttached()) {
                        getView().loginComplete(null);
                        getView().showSuccessTips(jsonData.getMessage());
                    }
                });
            }
        });
    }


    /**
     * Unlike login, a successful registration stores nothing; registerComplete gets null on
     * success and the error message on failure.
     */
    public void register(Map<String, String> map) {
        Api.register(map, new ApiCallback() {
            @Override
            public void onFailure(String errorMsg) {
                mainThread(() -> {
                    if (isViewAttached()) {
                        getView().registerComplete(errorMsg);
                    }
                });
            }

            @Override
            public void onResponse(JsonData jsonData) throws IOException {
                mainThread(() -> {
                    if (isViewAttached()) {
                        getView().registerComplete(null);
                        getView().showSuccessTips(jsonData.getMessage());
                    }
                });
            }
        });
    }

    /**
     * Sends an email built from the form map. The view is expected to be showing a loading dialog,
     * which both outcomes hide before showing a tip.
     */
    public void sendEmail(Map<String, String> map) {
        Api.sendEmail(map, new ApiCallback() {
            @Override
            public void onFailure(String errorMsg) {
                mainThread(() -> {
                    if (isViewAttached()) {
                        getView().hideLoadingDialog();
                        getView().showFailTips(errorMsg);
                    }
                });
            }

            @Override
            public void onResponse(JsonData jsonData) throws IOException {
                mainThread(() -> {
                    if (isViewAttached()) {
                        getView().hideLoadingDialog();
                        getView().showSuccessTips(jsonData.getMessage());
                    }
                });
            }
        });
    }

    /**
     * Uses the String overload of Api.sendEmail with only the address. The reset dialog appears
     * only after the send succeeds.
     */
    public void sendResetEmail(Context context, String email) {
        Api.sendEmail(email, new ApiCallback() {
            @Override
            public void onFailure(String errorMsg) {
                mainThread(() -> {
                    if (isViewAttached()) {
                        getView().hideLoadingDialog();
                        getView().showFailTips(errorMsg);
                    }
                });
            }

            @Override
            public void onResponse(JsonData jsonData) throws IOException {
                mainThread(() -> {
                    if (isViewAttached()) {
                        getView().hideLoadingDialog();
                        getView().showSuccessTips(jsonData.getMessage());
                        // The dialog is built only when the email succeeded and the view is still
                        // attached. The context passed to sendResetEmail must still be able to
                        // show a dialog by then.
                        QMUIDialog qmuiDialog = QMUIDialogUtil.showEditTextDialog(
                                context,
                                "重置密码",
                                "",
                                "输入验证码（验证后自动重置）",
                                (dialog, editTextStr, which) -> {
                                    dialog.dismiss();
                                    // A which of 0 only closes the dialog. Any other value shows a
                                    // loading dialog and submits the typed text as the reset code.
                                    if (which != 0) {
                                        getView().showLoadingDialog("重置密码中");
                                        resetPassword(context, email, (String) editTextStr);
                                    }
                                }
                        );
                        // Not cancelable, so back presses and outside taps do not close it; only
                        // its buttons do, and each one dismisses it first.
                        qmuiDialog.setCancelable(false);
                    }
                });
            }
        });
    }

    /**
     * Called from the code dialog in sendResetEmail with the same email. On success the server
     * message is shown in a dialog rather than a tip.
     */
    public void resetPassword(Context context, String email, String code) {
        Api.resetPassword(email, code, new ApiCallback() {
            @Override
            public void onFailure(String errorMsg) {
                mainThread(() -> {
                    if (isViewAttached()) {
                        getView().hideLoadingDialog();
                        getView().showFailTips(errorMsg);
                    }
                });
            }

            @Override
            public void onResponse(JsonData jsonData) throws IOException {
                mainThread(() -> {
                    if (isViewAttached()) {
                        getView().hideLoadingDialog();
                        QMUIDialog qmuiDialog = QMUIDialogUtil.showSimpleDialog(
                                context,
                                "重置密码完成",
                                jsonData.getMessage()
                        );
                        // Not cancelable, so the result dialog cannot be closed by a back press or
                        // an outside tap.
                        qmuiDialog.setCancelable(false);
                    }
                });
            }
        });
    }
}
