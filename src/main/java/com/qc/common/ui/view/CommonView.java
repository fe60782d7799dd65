package com.qc.common.ui.view;

public interface CommonView {

    /**
     * A null message means success, any other is the error text.
     */
    void loadComplete(String errorMsg);
}
