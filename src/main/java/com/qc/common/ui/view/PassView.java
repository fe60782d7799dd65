package com.qc.common.ui.view;

public interface PassView {

    /**
     * A null message means success, any other is the error text.
     */
    void uploadPasswordComplete(String errorMsg);
}
