package com.qc.common.ui.presenter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import the.one.base.ui.presenter.BasePresenter;

/**
 * Presenter base: runs work in the background and view calls on the main thread.
 */
public class MyPresenter<V> extends BasePresenter<V> {

    public void mainThread(Runnable runnable) {
        AndroidSchedulers.mainThread().scheduleDirect(runnable);
    }

    public void newThread(Runnable runnable) {
        Schedulers.io().scheduleDirect(runnable);
    }
}
