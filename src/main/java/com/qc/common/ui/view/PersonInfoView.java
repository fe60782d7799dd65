package com.qc.common.ui.view;

/**
 * The profile screen (PersonInfoFragment), view of PersonInfoPresenter.
 */
public interface PersonInfoView {

    /**
     * A null message means success, any other is the error text.
     */
    void updateUserComplete(String errorMsg);
}
