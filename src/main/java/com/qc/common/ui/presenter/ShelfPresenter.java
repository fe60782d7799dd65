/*
 * Refreshes the chapter details of shelf entities, flags and ranks the ones that changed, and
 * attaches a newly added source by searching each entity's title. checkUpdate(List) rebuilds the
 * request-to-entity map and the per-source queues, then starts the first batch for each source.
 * Every finished, failed or skipped request pulls the next one through loadNext. Requests
 * refreshed within the hour are kept in requestSet so a quick repeat check skips them.
 */
package com.qc.common.ui.presenter;

import com.qc.common.en.data.Data;
import com.qc.common.ui.view.ShelfView;
import com.qc.common.util.DBUtil;
import com.qc.common.util.EntityUtil;
import com.qc.common.util.SourceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Request;

import top.dalnetra.common.model.Entity;
import top.dalnetra.common.model.EntityInfo;
import top.dalnetra.common.model.Source;
import top.dalnetra.common.self.CommonCallback;
import top.dalnetra.common.util.NetUtil;
import top.dalnetra.common.util.StringUtil;

/**
 * Checks shelf entities for updates, with at most CACHE_NUM requests in flight per source. Each
 * finished request starts the next one queued for its source. Callbacks of several requests run
 * at once, so the state they share is concurrent.
 */
public class ShelfPresenter extends SourcePresenter<ShelfView> {
    /**
     * Priority counter for updated entities, reset to 0 at the start of each check, so the first
     * update found gets priority 1.
     */
    private final AtomicInteger priority = new AtomicInteger();
    private static final int CACHE_NUM = 5;
    /**
     * String forms of requests refreshed successfully since the set was last cleared. It is
     * cleared when a check starts an hour or more after the previous one.
     */
    private final Set<String> requestSet = ConcurrentHashMap.newKeySet();
    /**
     * Maps each queued request back to its entity; checkUpdate ignores any request not found here.
     */
    private final Map<Request, Entity> map = new ConcurrentHashMap<>();
    /**
     * Pending requests for each source id, left after the first CACHE_NUM have been started.
     */
    private final Map<Integer, Queue<Request>> queueMap = new ConcurrentHashMap<>();

    /**
     * Returns true when less than an hour has passed since Data.time, and always moves Data.time
     * to now. The window therefore runs from the previous check, so checks 50 minutes apart keep
     * returning true.
     */
    private boolean checkTime() {
        long curTime = System.currentTimeMillis();
        if (curTime - Data.time < 60 * 60 * 1000) {
            Data.time = curTime;
            return true;
        }
        Data.time = curTime;
        return false;
    }

    public void checkUpdate(List<Entity> entityList) {
        newThread(() -> {
            priority.set(0);
            // requestSet is cleared only when an hour or more has passed; a sooner check keeps it,
            // so entities refreshed recently are skipped.
            if (!checkTime()) {
                requestSet.clear();
            }
            map.clear();
            queueMap.clear();
            for (Entity entity : new ArrayList<>(entityList)) {
                int sourceId = entity.getInfo().getSourceId();
                Source source = SourceUtil.getSource(sourceId);
                Request request = source.getDetailRequest(entity.getInfo().getDetailUrl());
                map.put(request, entity);
                Queue<Request> queue = queueMap.get(sourceId);
                if (queue == null) {
                    queue = new ConcurrentLinkedQueue<>();
                    queueMap.put(sourceId, queue);
                }
                queue.offer(request);
            }
            for (Map.Entry<Integer, Queue<Request>> entry : queueMap.entrySet()) {
                int sourceId = entry.getKey();
                Queue<Request> requestQueue = entry.getValue();
                // Starts at most CACHE_NUM requests per source. For example, 12 entities on one
                // source start 5 now, and the other 7 follow one per finished request.
                int num = Math.min(requestQueue.size(), CACHE_NUM);
                for (int i = 0; i < num; i++) {
                    Request request = requestQueue.poll();
                    checkUpdate(request, sourceId);
                }
            }
        });
    }

    /**
     * Starts one queued request. It is called once per finished, failed or skipped request, so a
     * source keeps the same number in flight until its queue runs out.
     */
    private void loadNext(int sourceId) {
        Queue<Request> requestQueue = queueMap.get(sourceId);
        if (requestQueue != null && !requestQueue.isEmpty()) {
            Request request = requestQueue.poll();
            checkUpdate(request, sourceId);
        }
    }

    private void checkUpdate(Request request, int sourceId) {
        if (request == null) {
            return;
        }
        Entity entity = map.get(request);
        if (entity == null) {
            return;
        }
        // A request refreshed within the window is reported done at once with no network call, and
        // the next one is pulled so the queue keeps moving.
        if (requestSet.contains(request.toString())) {
            loadSourceEnd(null, null, "detail", request);
            loadNext(sourceId);
            return;
        }
        EntityInfo info = entity.getInfo();
        // Chapter data is cleared first so setInfoDetail fills fresh lists, and the empty check in
        // onResponse can spot a response with no chapters.
        info.getChapterInfoList().clear();
        info.getChapterInfoMap().clear();
        Source source = SourceUtil.getSource(sourceId);
        NetUtil.startLoad(request, new CommonCallback(source, "detail") {
            @Override
            public void onFailure(String errorMsg) {
                StringBuilder msg = new StringBuilder();
                msg.append(String.format("[%s] %s", getSource().getSourceName(), info.getTitle())).append("\n");
                msg.append(errorMsg).append("\n");
                // The message puts the source name and title on one line and the error on the
                // next, as in "[name] title\nerror\n".
                loadSourceEnd(msg.toString(), null, getTag(), request);
                loadNext(sourceId);
            }

            // A time change counts only when both times contain four digits in a row and differ.
            // If either lacks them, the time is ignored, so a missing time alone never marks an
            // update.
            private boolean checkUpdateTime(String oldUpdateTime, String newUpdateTime) {
                if (StringUtil.find("(\\d{4})", oldUpdateTime) && StringUtil.find("(\\d{4})", newUpdateTime)) {
                    return !Objects.equals(oldUpdateTime, newUpdateTime);
                } else {
                    return false;
                }
            }

            @Override
            public void onResponse(String responseStr, Map<String, Object> headerMap) {
                // The old values must be read before setInfoDetail overwrites them.
                String oldUpdateChapter = info.getUpdateChapter();
                String oldUpdateTime = info.getUpdateTime();
                SourceUtil.setInfoDetail(source, info, responseStr, headerMap);
                // A first-ever chapter, a different latest chapter or a changed time counts as a
                // change. The entity is flagged only if the new chapter is non-null; it then gets
                // the next priority and is passed to EntityUtil.first.
                if ((oldUpdateChapter == null
                        || !Objects.equals(oldUpdateChapter, info.getUpdateChapter()))
                        || checkUpdateTime(oldUpdateTime, info.getUpdateTime())) {
                    if (info.getUpdateChapter() != null) {
                        entity.setUpdate(true);
                        entity.setPriority(priority.incrementAndGet());
                        EntityUtil.first(entity);
                    }
                }
                if (info.getChapterInfoList().isEmpty()) {
                    // An empty chapter list goes through onFailure, which reports the end and
                    // pulls the next request. It is neither cached nor added to requestSet, so the
                    // next check retries it.
                    onFailure("暂无数据");
                } else {
                    // 缓存详情，一小时内再次检查时跳过该请求
                    DBUtil.saveCache(request.toString(), info);
                    requestSet.add(request.toString());
                    loadSourceEnd(null, null, getTag(), request);
                    loadNext(sourceId);
                }
                // The entity is saved after every response, including one that ended through
                // onFailure.
                DBUtil.save(entity, DBUtil.STATUS_FAV);
            }
        });
    }

    /**
     * For each entity lacking this source, searches its title and attaches the first result with
     * exactly the same title. Entities that already have the source report a "search" end at once.
     */
    public void addEntityInfo(List<Entity> entityList, Source source) {
        newThread(() -> {
            for (Entity entity : entityList) {
                boolean match = false;
                for (EntityInfo existInfo : entity.getInfoList()) {
                    if (existInfo.getSourceId() == source.getSourceId()) {
                        match = true;
                        break;
                    }
                }
                if (match) {
                    loadSourceEnd(null, null, "search");
                } else {
                    String title = entity.getTitle();
                    Request request = source.getSearchRequest(title);
                    NetUtil.startLoad(request, new CommonCallback(source, "search") {
                        @Override
                        public void onFailure(String errorMsg) {
                            // Prefixes the title, as in "title # error", so the failing entity can
                            // be identified.
                            errorMsg = String.format("%s # %s", title, errorMsg);
                            loadSourceEnd(errorMsg, null, getTag(), request);
                        }

                        @Override
                        public void onResponse(String responseStr, Map<String, Object> headerMap) {
                            List<EntityInfo> infoList = SourceUtil.getInfoList(source, responseStr);
                            boolean found = false;
                            for (EntityInfo info : infoList) {
                                // Only an exact title match counts; a search whose results hold no
                                // exact match is reported as a failure.
                                if (Objects.equals(title, info.getTitle())) {
                                    found = true;
                                    EntityUtil.addInfo(entity, info);
                                    // 保存自动匹配到的图源信息
                                    DBUtil.saveInfoData(info);
                                    break;
                                }
                            }
                            if (found) {
                                loadSourceEnd(null, null, getTag(), request);
                            } else {
                                onFailure("暂无数据");
                            }
                        }
                    });
                }
            }
        });
    }
}
