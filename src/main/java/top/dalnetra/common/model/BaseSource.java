package top.dalnetra.common.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import top.dalnetra.common.starter.ElementNode;
import top.dalnetra.common.util.NetUtil;

/**
 * A source that reads its pages through configs: a source gives, for each kind of page, the
 * nodes to read (ListConfig.getQuery) and how one node becomes a row (ListConfig.getData). Rows
 * that come out null are dropped; a list is reversed when its config's needSwap asks for it.
 */
public abstract class BaseSource implements Source {

    public abstract String getIndex();

    @Override
    public abstract Request getSearchRequest(String keyword);

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean isVip() {
        return false;
    }

    @Override
    public Map<String, String> getImageHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Referer", getIndex() + "/");
        return headers;
    }

    @Override
    public Request getDetailRequest(String url) {
        return NetUtil.getRequest(url);
    }

    @Override
    public Request getRankRequest(String url) {
        return NetUtil.getRequest(url);
    }

    @Override
    public Request getContentRequest(String url) {
        return NetUtil.getRequest(url);
    }

    @Override
    public Request buildRequest(String html, String tag, Map<String, Object> urlMap, Map<String, Object> params) {
        return null;
    }

    public Class<? extends EntityInfo> getInfoClass() {
        return EntityInfo.class;
    }

    protected InfoListConfig getInfoListConfig(ElementNode node) {
        return null;
    }

    protected InfoDetailConfig getInfoDetailConfig(ElementNode node) {
        return null;
    }

    protected ContentListConfig getContentListConfig(ElementNode node) {
        return null;
    }

    protected RankMapConfig getRankMapConfig() {
        return null;
    }

    /**
     * Rank pages are read like search results unless the source says otherwise.
     */
    protected InfoListConfig getRankListConfig(ElementNode node) {
        return getInfoListConfig(node);
    }

    @Override
    public List<EntityInfo> getInfoList(String html) {
        return getInfoList(html, getInfoListConfig(new ElementNode(html)));
    }

    @Override
    public List<EntityInfo> getRankInfoList(String html) {
        return getInfoList(html, getRankListConfig(new ElementNode(html)));
    }

    private List<EntityInfo> getInfoList(String html, InfoListConfig config) {
        List<ListConfig<EntityInfo>> configList = new ArrayList<>();
        config.addListConfig(configList);
        List<EntityInfo> list = new ArrayList<>();
        for (ListConfig<EntityInfo> listConfig : configList) {
            list.addAll(getDataList(html, listConfig, new HashMap<>()));
        }
        return list;
    }

    /**
     * Fills the info from the detail page and sets its chapters, numbered in list order.
     */
    @Override
    public void setInfoDetail(EntityInfo info, String html, Map<String, Object> params) {
        InfoDetailConfig config = getInfoDetailConfig(new ElementNode(html));
        config.setData(info, new ElementNode(config.getHtml(html, params)));
        List<ListConfig<ChapterInfo>> configList = new ArrayList<>();
        config.addListConfig(configList);
        List<ChapterInfo> chapterInfoList = new ArrayList<>();
        for (ListConfig<ChapterInfo> listConfig : configList) {
            chapterInfoList.addAll(getDataList(html, listConfig, params));
        }
        Map<Integer, ChapterInfo> chapterInfoMap = new LinkedHashMap<>();
        for (int i = 0; i < chapterInfoList.size(); i++) {
            chapterInfoList.get(i).setId(i);
            chapterInfoMap.put(i, chapterInfoList.get(i));
        }
        info.setChapterInfoList(chapterInfoList);
        info.setChapterInfoMap(chapterInfoMap);
    }

    /**
     * One content per url that the page gives, in page order.
     */
    @Override
    public List<Content> getContentList(String html, int chapterId, Map<String, Object> params) {
        ElementNode node = new ElementNode(html);
        List<String> urlList = new ArrayList<>();
        getContentListConfig(node).addUrlList(node, urlList, params);
        urlList.removeAll(Collections.singleton(null));
        List<Content> list = new ArrayList<>();
        for (int i = 0; i < urlList.size(); i++) {
            Content content = new Content(chapterId, null);
            content.setCur(i);
            content.setUrl(urlList.get(i));
            list.add(content);
        }
        return list;
    }

    /**
     * Rank category title to the address of its page (with %d for the page number where the
     * site pages it).
     */
    @Override
    public Map<String, String> getRankMap() {
        RankMapConfig config = getRankMapConfig();
        Map<String, String> map = new LinkedHashMap<>();
        for (ElementNode node : new ElementNode(config.getHtml()).getNodeList(config.getCssQuery())) {
            map.put(config.getTitle(node), config.getUrl(node));
        }
        return map;
    }

    private <T> List<T> getDataList(String html, ListConfig<T> config, Map<String, Object> params) {
        ElementNode node = new ElementNode(config.getHtml(html, params));
        List<T> list = new ArrayList<>();
        for (ElementNode item : node.getNodeList(config.getQuery())) {
            T data = config.getData(item);
            if (data != null) {
                list.add(data);
            }
        }
        if (config.needSwap(list)) {
            Collections.reverse(list);
        }
        return list;
    }

    /**
     * How the rows of one list are read from a page.
     */
    protected abstract static class ListConfig<T> {

        /**
         * The nodes to read, one query after another (css for HTML, keys for JSON).
         */
        protected abstract String[] getQuery();

        /**
         * The row of one node; null drops it.
         */
        protected abstract T getData(ElementNode node);

        /**
         * True when the page lists the rows in reverse order.
         */
        protected boolean needSwap(List<T> list) {
            return false;
        }

        /**
         * The page the rows are read from.
         */
        protected String getHtml(String html, Map<String, Object> params) {
            return html;
        }
    }

    protected abstract static class InfoListConfig {

        protected abstract void addListConfig(List<ListConfig<EntityInfo>> list);
    }

    protected abstract static class InfoDetailConfig {

        protected abstract void setData(EntityInfo info, ElementNode node);

        protected abstract void addListConfig(List<ListConfig<ChapterInfo>> list);

        /**
         * The page the detail fields are read from.
         */
        protected String getHtml(String html, Map<String, Object> params) {
            return html;
        }
    }

    protected abstract static class ContentListConfig {

        protected abstract void addUrlList(ElementNode node, List<String> list, Map<String, Object> params);
    }

    protected abstract static class RankMapConfig {

        protected abstract String getTitle(ElementNode node);

        protected abstract String getUrl(ElementNode node);

        protected abstract String getCssQuery();

        /**
         * The markup that holds the rank category links.
         */
        protected abstract String getHtml();
    }
}
