/*
 * Loads an entity's chapter details and searches other sources for the same title. Each network
 * job runs on a worker thread from newThread and is reported to SourcePresenter's loadSourceEnd
 * under the tag "detail" or "search". load records its request in curRequest, and the
 * loadSourceEnd override uses that to drop stale detail results. updateInfoDetail fills the
 * entity's other infos directly through SourceUtil.setInfoDetail and never reports to the view.
 */
package com.qc.common.ui.presenter;

import com.qc.common.ui.view.ChapterView;
import com.qc.common.util.SourceUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import okhttp3.Request;

import top.dalnetra.common.model.Entity;
import top.dalnetra.common.model.EntityInfo;
import top.dalnetra.common.model.Source;
import top.dalnetra.common.self.CommonCallback;
import top.dalnetra.common.util.NetUtil;

public class ChapterPresenter extends SourcePresenter<ChapterView> {
    /**
     * Volatile because load writes it on a worker thread while loadSourceEnd may read it on
     * another thread.
     */
    private volatile Request curRequest;

    public void load(Entity entity) {
        newThread(() -> {
            EntityInfo info = entity.getInfo();
            Source source = SourceUtil.getSource(entity.getSourceId());
            // curRequest is set before the load starts, so loadSourceEnd can drop results from
            // earlier detail loads; each thread starts its own request.
            Request request = source.getDetailRequest(info.getDetailUrl());
            curRequest = request;
            startLoad(request, source, "detail");
        });
    }

    /**
     * Fills chapter lists for the entity's other infos. It skips infos that already have chapters,
     * skips the entity's current info (load handles that one) and skips infos whose request is
     * null.
     */
    public void updateInfoDetail(Entity entity) {
        newThread(() -> {
            for (EntityInfo info : entity.getInfoList()) {
                if (!info.getChapterInfoList().isEmpty()) {
                    continue;
                }
                Source source = SourceUtil.getSource(info.getSourceId());
                Request request = source.getDetailRequest(info.getDetailUrl());
                // The empty check is repeated after building the request, and again in the
                // callback, because another load may fill the list in the meantime.
                if (request == null || Objects.equals(info, entity.getInfo()) || !info.getChapterInfoList().isEmpty()) {
                    continue;
                }
                NetUtil.startLoad(request, new CommonCallback(source, "detail") {
                    @Override
                    public void onFailure(String errorMsg) {
                    }

                    @Override
                    public void onResponse(String responseStr, Map<String, Object> headerMap) {
                        // This is an identity check against the current info: if that info became
                        // current while the request ran, the response is dropped and load is left
                        // to fill it.
                        if (info != entity.getInfo() && info.getChapterInfoList().isEmpty()) {
                            SourceUtil.setInfoDetail(source, info, responseStr, headerMap);
                        }
                    }

                });
            }
        });
    }

    /**
     * Starts one title search for each known source the entity lacks. A source already attached
     * instead calls the three-argument loadSourceEnd at once with no error and no result, so it
     * still yields a "search" end.
     */
    public void updateSource(Entity entity) {
        newThread(() -> {
            List<Source> sourceList = SourceUtil.getSourceList();
            Set<Integer> sourceIdSet = new HashSet<>();
            for (EntityInfo info : entity.getInfoList()) {
                sourceIdSet.add(info.getSourceId());
            }
            for (Source source : sourceList) {
                if (sourceIdSet.contains(source.getSourceId())) {
                    loadSourceEnd(null, null, "search");
                } else {
                    startLoad(source.getSearchRequest(entity.getTitle()), source, "search");
                }
            }
        });
    }

    @Override
    public void loadSourceEnd(String errorMsg, String result, String tag, Request request) {
        // A null request or any other tag always passes through. A detail result from any request
        // other than the latest curRequest is dropped, so an older load cannot overwrite a newer
        // one.
        if ("detail".equals(tag) && request != null && request != curRequest) {
            return;
        }
        super.loadSourceEnd(errorMsg, result, tag, request);
    }
}
