/*
 * Describes a second comic source whose search calls a JSON API. isValid returns false and
 * getCSourceEnum gives EMPTY_SOURCE. The search request takes the first twelve results, and
 * getInfoListConfig maps the "results.list" array into EntityInfo entries. It reads the first
 * author's name when one is present, and builds detail links from each entry's path_word. The rank
 * categories, list and detail hooks follow the same builder pattern as other sources and are
 * joined to getIndex().
 */
package top.dalnetra.common.source.comic;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import okhttp3.Request;

import top.dalnetra.common.en.CSourceEnum;
import top.dalnetra.common.model.ChapterInfo;
import top.dalnetra.common.model.EntityInfo;
import top.dalnetra.common.model.builder.ChapterInfoBuilder;
import top.dalnetra.common.model.builder.EntityInfoBuilder;
import top.dalnetra.common.model.comic.BaseComicSource;
import top.dalnetra.common.starter.ElementNode;
import top.dalnetra.common.util.NetUtil;

/**
 * Marked deprecated, and it reports itself invalid through isValid.
 */
@Deprecated
public class Copy extends BaseComicSource {

    @Override
    public boolean isValid() {
        // Returns false for every call, whatever the source's state.
        return false;
    }

    @Override
    public CSourceEnum getCSourceEnum() {
        // Bound to EMPTY_SOURCE instead of a dedicated enum constant.
        return CSourceEnum.EMPTY_SOURCE;
    }

    @Override
    public Request getSearchRequest(String key) {
        // A GET request with fixed paging (offset 0, limit 12) and platform 2. The key is
        // formatted straight into the q parameter, so only the first twelve hits are ever
        // requested.
        return NetUtil.getRequest(String.format("%s/api/kb/web/searchbd/comics?offset=0&platform=2&limit=12&q=%s",
                getIndex(), key));
    }

    @Override
    protected InfoListConfig getInfoListConfig(ElementNode node) {
        return new InfoListConfig() {
            @Override
            protected void addListConfig(List<ListConfig<EntityInfo>> list) {
                list.add(new ListConfig<EntityInfo>() {

                    @Override
                    protected String[] getQuery() {
                        // A two-step path: the "results" object, then its "list" array, with each
                        // element giving one EntityInfo.
                        return new String[]{"results", "list"};
                    }

                    @Override
                    protected EntityInfo getData(ElementNode node) {
                        // Starts as null so that any failure below leaves the author unset instead
                        // of failing the whole entry.
                        String author = null;
                        try {
                            // Takes the name of the first entry in the author array. A missing
                            // array, an empty one (get(0) on [] throws) or a non-object element
                            // throws, is swallowed, and leaves author null.
                            author = ((JSONObject) node.getJSONArray("author").get(0)).getString("name");
                        } catch (Exception ignore) {
                        }
                        // The "/" separator is added here because path_word is joined as-is. For
                        // example, path_word "abc" gives getIndex() + "/abc". Update time and
                        // chapter are not available from the search JSON and stay null.
                        return new EntityInfoBuilder(getInfoClass())
                                .buildSourceId(getSourceId())
                                .buildTitle(node.getString("name"))
                                .buildAuthor(author)
                                .buildUpdateTime(null)
                                .buildUpdateChapter(null)
                                .buildImgUrl(node.getString("cover"))
                                .buildDetailUrl(getIndex() + "/" + node.getString("path_word"))
                                .build();
                    }

                });
            }
        };
    }

    @Override
    protected InfoDetailConfig getInfoDetailConfig(ElementNode node) {
        return new InfoDetailConfig() {
            @Override
            protected void setData(EntityInfo info, ElementNode node) {
                new EntityInfoBuilder(info)
                        .buildSourceId(getSourceId())
                        .buildTitle(node.ownText(""))
                        .buildAuthor(node.ownText(""))
                        .buildIntro(node.ownText(""))
                        .buildUpdateTime(node.ownText(""))
                        .buildUpdateStatus(null)
                        .buildImgUrl(node.src("img"))
                        .build();
            }

            @Override
            protected void addListConfig(List<ListConfig<ChapterInfo>> list) {
                list.add(new ListConfig<ChapterInfo>() {
                    @Override
                    protected String[] getQuery() {
                        return new String[]{""};
                    }

                    @Override
                    protected ChapterInfo getData(ElementNode node) {
                        return new ChapterInfoBuilder()
                                .buildTitle(node.ownText("a"))
                                .buildUrl(getIndex() + node.href("a"))
                                .build();
                    }
                });
            }
        };
    }

    @Override
    protected ContentListConfig getContentListConfig(ElementNode node) {
        return new ContentListConfig() {
            @Override
            protected void addUrlList(ElementNode node, List<String> list, Map<String, Object> params) {

            }
        };
    }

    @Override
    protected RankMapConfig getRankMapConfig() {
        return new RankMapConfig() {
            @Override
            protected String getTitle(ElementNode node) {
                // The category title is the anchor's own text and its URL is getIndex() plus the
                // href, with no page placeholder, unlike the CiYuan source.
                return node.ownText("a");
            }

            @Override
            protected String getUrl(ElementNode node) {
                return getIndex() + node.href("a");
            }

            @Override
            protected String getCssQuery() {
                return "a";
            }

            @Override
            protected String getHtml() {
                return "html";
            }
        };
    }

    @Override
    protected InfoListConfig getRankListConfig(ElementNode node) {
        return new InfoListConfig() {
            @Override
            protected void addListConfig(List<ListConfig<EntityInfo>> list) {
                list.add(new ListConfig<EntityInfo>() {

                    @Override
                    protected String[] getQuery() {
                        return new String[]{""};
                    }

                    @Override
                    protected EntityInfo getData(ElementNode node) {
                        return new EntityInfoBuilder(getInfoClass())
                                .buildSourceId(getSourceId())
                                .buildTitle(node.ownText(""))
                                .buildAuthor(null)
                                .buildUpdateTime(null)
                                .buildUpdateChapter(null)
                                .buildImgUrl(node.src("img"))
                                .buildDetailUrl(getIndex() + node.href("a"))
                                .build();
                    }
                });
            }
        };
    }

    @Override
    public String getIndex() {
        // Has no trailing slash; search joins paths that start with "/", and detail links add
        // their own.
        return "https://www.mangacopy.com";
    }
}
