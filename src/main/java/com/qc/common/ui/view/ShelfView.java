package com.qc.common.ui.view;

import com.qc.common.ui.presenter.SourcePresenter;

/**
 * The shelf screen (ShelfFragment), view of ShelfPresenter.
 */
public interface ShelfView extends SourcePresenter.SourceView {
}
