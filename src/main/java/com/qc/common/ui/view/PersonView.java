package com.qc.common.ui.view;

import java.io.File;

/**
 * The person screen: backups, restore and cd-key. A null message means success.
 */
public interface PersonView {

    void loadComplete(String errorMsg);

    void downloadDbComplete(File file);

    void showSuccessTips(String msg);

    void showFailTips(String msg);

    void showLoadingDialog(String msg);

    void hideLoadingDialog();
}
