/*
 * Serves a source page from the cache table when caching is on and a row exists for the request,
 * and otherwise from the network through NetUtil, parsing the HTML with SourceUtil by tag. Every
 * path, hit, failure or parsed response, reports through the four-argument loadSourceEnd, which
 * moves to the main thread and reaches the view only while it is attached.
 */
package com.qc.common.ui.presenter;

import com.qc.common.en.data.Data;
import com.qc.common.util.DBUtil;
import com.qc.common.util.SourceUtil;

import java.util.List;
import java.util.Map;

import okhttp3.Request;

import top.dalnetra.common.model.EntityInfo;
import top.dalnetra.common.model.Source;
import top.dalnetra.common.self.CommonCallback;
import top.dalnetra.common.util.CacheUtil;
import top.dalnetra.common.util.NetUtil;

/**
 * Loads source pages and parses them by tag: "detail" gives one EntityInfo, "search" and "rank" a
 * list of them. Each load ends with loadSourceEnd, its result being the parse as CacheUtil JSON.
 */
public class SourcePresenter<V extends SourcePresenter.SourceView> extends MyPresenter<V> {

    /**
     * The part of ShelfView, RankView and ChapterView that this presenter calls.
     */
    public interface SourceView {
        void loadSourceEnd(String errorMsg, String result, String tag);
    }

    /**
     * The cache key is request.toString(), so requests with the same text share one row; a cache
     * hit returns before any network call is made.
     */
    public void startLoad(Request request, Source source, String tag) {
        if (Data.isCache) {
            String cache = DBUtil.findCache(request.toString());
            if (cache != null) {
                loadSourceEnd(null, cache, tag, request);
                return;
            }
        }
        NetUtil.startLoad(request, new CommonCallback(source, tag) {
            @Override
            public void onFailure(String errorMsg) {
                loadSourceEnd(errorMsg, null, tag, request);
            }

            @Override
            public void onResponse(String html, Map<String, Object> map) {
                String result;
                if ("detail".equals(tag)) {
                    EntityInfo info = SourceUtil.getInfo();
                    SourceUtil.setInfoDetail(source, info, html, map);
                    result = CacheUtil.toJson(info);
                    // Empty results are not cached, so a detail page without chapters is fetched
                    // again next time; the detail path hands saveCache the EntityInfo itself,
                    // which it turns into JSON.
                    if (Data.isCache && !info.getChapterInfoList().isEmpty()) {
                        DBUtil.saveCache(request.toString(), info);
                    }
                } else {
                    // Any tag other than "rank" takes the search parse here, so an unknown tag
                    // still yields a list.
                    List<EntityInfo> list = "rank".equals(tag) ? SourceUtil.getRankInfoList(source, html) : SourceUtil.getInfoList(source, html);
                    result = CacheUtil.toJson(list);
                    if (Data.isCache && !list.isEmpty()) {
                        DBUtil.saveCache(request.toString(), result);
                    }
                }
                loadSourceEnd(null, result, tag, request);
            }
        });
    }

    public void loadSourceEnd(String errorMsg, String result, String tag) {
        loadSourceEnd(errorMsg, result, tag, null);
    }

    public void loadSourceEnd(String errorMsg, String result, String tag, Request request) {
        mainThread(() -> {
            if (isViewAttached()) {
                getView().loadSourceEnd(errorMsg, result, tag);
            }
        });
    }
}
