/*
 * Loads paged rank lists from a source, clears their cached pages, and passes on only the latest
 * request's result to SourcePresenter.
 */
package com.qc.common.ui.presenter;

import com.qc.common.ui.view.RankView;
import com.qc.common.util.DBUtil;

import okhttp3.Request;

import top.dalnetra.common.model.Source;

public class RankPresenter extends SourcePresenter<RankView> {
    private Request curRequest;

    public void load(String url, int page, Source source) {
        newThread(() -> {
            // A url holding %d is a page template, so page 3 turns "list/%d" into "list/3". A url
            // without %d is used as it is for every page.
            curRequest = source.getRankRequest(url.contains("%d") ? String.format(url, page) : url);
            startLoad(curRequest, source, "rank");
        });
    }

    /**
     * For a template, deletes cached pages 1, 2, 3 and so on, stopping at the first page with no
     * cache entry, so pages after a gap stay cached. A null url does nothing.
     */
    public void clearCache(String url, Source source) {
        if (url == null) {
            return;
        }
        int i = 1;
        if (url.contains("%d")) {
            while (true) {
                Request request = source.getRankRequest(String.format(url, i++));
                if (DBUtil.findCache(request.toString()) == null) {
                    return;
                }
                DBUtil.deleteCache(request.toString());
            }
        } else {
            DBUtil.deleteCache(source.getRankRequest(url).toString());
        }
    }

    @Override
    public void loadSourceEnd(String errorMsg, String result, String tag, Request request) {
        // Whatever the tag, a result from any request other than the latest load is dropped; a
        // null request passes through.
        if (request != null && request != curRequest) {
            return;
        }
        super.loadSourceEnd(errorMsg, result, tag, request);
    }
}
