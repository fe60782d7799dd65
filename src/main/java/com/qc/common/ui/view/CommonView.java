package com.qc.common.ui.view;

/**
 * A screen told when one request ends (PersonAdFragment, view of PersonAdPresenter).
 */
public interface CommonView {

    /**
     * A null message means success, any other is the error text.
     */
    void loadComplete(String errorMsg);
}
