package com.qc.common.ui.view;

import com.qc.common.ui.presenter.SourcePresenter;

/**
 * The rank screen (RankFragment), view of RankPresenter.
 */
public interface RankView extends SourcePresenter.SourceView {
}
