package com.qc.common.ui.view;

/**
 * The password screen (PersonPassFragment), view of PassPresenter.
 */
public interface PassView {

    /**
     * A null message means success, any other is the error text.
     */
    void uploadPasswordComplete(String errorMsg);
}
