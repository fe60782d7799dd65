package com.qc.common.ui.view;

import com.qc.common.ui.presenter.SourcePresenter;

public interface RankView extends SourcePresenter.SourceView {
}
