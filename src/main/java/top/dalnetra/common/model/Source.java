package top.dalnetra.common.model;

import java.util.List;
import java.util.Map;

import okhttp3.Request;

/**
 * A web source of comics, novels or videos as the app sees it.
 */
public interface Source {

    int getSourceId();

    String getSourceName();

    boolean isValid();

    boolean isVip();

    Map<String, String> getImageHeaders();

    Request getSearchRequest(String keyword);

    Request getDetailRequest(String url);

    Request getRankRequest(String url);

    Request getContentRequest(String url);

    /**
     * Called with each loaded page (see CommonCallback): a request returned here is loaded next,
     * null ends the chain.
     */
    Request buildRequest(String html, String tag, Map<String, Object> urlMap, Map<String, Object> params);

    List<EntityInfo> getInfoList(String html);

    void setInfoDetail(EntityInfo info, String html, Map<String, Object> params);

    List<Content> getContentList(String html, int chapterId, Map<String, Object> params);

    Map<String, String> getRankMap();

    List<EntityInfo> getRankInfoList(String html);
}
