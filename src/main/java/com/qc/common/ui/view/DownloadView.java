package com.qc.common.ui.view;

/**
 * A screen that shows download progress.
 */
public interface DownloadView {

    void updateData();

    void updateData(long time);
}
