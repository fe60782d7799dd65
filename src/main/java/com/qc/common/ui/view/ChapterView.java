package com.qc.common.ui.view;

import com.qc.common.ui.presenter.SourcePresenter;

/**
 * The chapter screen (ChapterFragment), view of ChapterPresenter.
 */
public interface ChapterView extends SourcePresenter.SourceView {
}
