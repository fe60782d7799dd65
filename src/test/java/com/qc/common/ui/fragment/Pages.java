package com.qc.common.ui.fragment;

import com.qc.common.en.SettingEnum;
import com.qc.common.util.SourceUtil;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import top.dalnetra.common.en.CSourceEnum;
import top.dalnetra.common.model.Entity;
import top.dalnetra.common.model.EntityInfo;
import top.dalnetra.common.model.builder.EntityInfoBuilder;

/**
 * Source pages served on this machine: YanShi's address setting points at the server, and only
 * YanShi is an open source, so that no screen reaches a fixed address.
 */
class Pages {

    final MockWebServer server = new MockWebServer();
    final Map<String, String> pages = new ConcurrentHashMap<>();
    final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();

    Pages() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                hits.computeIfAbsent(request.getPath(), k -> new AtomicInteger()).incrementAndGet();
                String body = pages.get(request.getPath());
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
            }
        });
        server.start();
        System.setProperty("yanshi.url", url(""));
        int yanShi = CSourceEnum.YAN_SHI.getId();
        SettingEnum.COMIC_SOURCE_TOTAL.setValue(new LinkedHashSet<>(SourceUtil.getSourceMap().keySet()));
        SettingEnum.COMIC_SOURCE_OPEN.setValue(new LinkedHashSet<>(java.util.Collections.singleton(yanShi)));
        SourceUtil.init();
    }

    String url(String path) {
        return server.url(path).toString().replaceAll("/$", "");
    }

    int hits(String path) {
        AtomicInteger n = hits.get(path);
        return n == null ? 0 : n.get();
    }

    /** A YanShi list (search or rank) with one entity per title, its cover at /cover/title. */
    void list(String path, String... titles) {
        StringBuilder html = new StringBuilder();
        for (String title : titles) {
            html.append(String.format("<div class=\"item\"><p class=\"title\"><a href=\"/comic/%s\" title=\"%s\"></a></p>"
                    + "<img src=\"%s\"><span class=\"msg\">第9话</span></div>", title, title, url("/cover/" + title)));
        }
        pages.put(path, html.toString());
    }

    /** A YanShi detail page of the title and its chapter api (chapters listed newest first). */
    void detail(String title, String updateTime, String... chapters) {
        int mid = Math.abs(title.hashCode());
        pages.put("/comic/" + title, String.format("<h1 class=\"name_mh\">%s</h1><span class=\"ib s\">更新时间：%s</span>"
                + "<script>mid:%d,</script>", title, updateTime, mid));
        StringBuilder json = new StringBuilder("{\"data\":[");
        for (int i = chapters.length - 1; i >= 0; i--) {
            json.append(String.format("{\"name\":\"%s\",\"link\":\"/chapter/%s/%d\"}", chapters[i], title, i)).append(i > 0 ? "," : "");
        }
        pages.put("/index.php/api/comic/chapter?mid=" + mid, json.append("]}").toString());
    }

    /** An entity with one info of the source, its detail page at path on this server. */
    Entity entity(String title, int sourceId, String path, String updateTime) {
        EntityInfo info = new EntityInfoBuilder(new EntityInfo()).buildSourceId(sourceId).buildTitle(title)
                .buildUpdateChapter("第1话").buildUpdateTime(updateTime).buildDetailUrl(url(path)).build();
        return SourceUtil.getEntity(info);
    }
}
