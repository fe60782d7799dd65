package com.qc.common.ui.view;

/**
 * The login screen. A null message means success, any other is the error text.
 */
public interface LoginView {

    void loginComplete(String errorMsg);

    void registerComplete(String errorMsg);

    void showSuccessTips(String msg);

    void showFailTips(String msg);

    void showLoadingDialog(String msg);

    void hideLoadingDialog();
}
