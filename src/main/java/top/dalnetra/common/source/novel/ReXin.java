/*
 * Scrapes one novel website: search posts a form, list, detail and ranking pages are read through
 * the base class configs, and chapter text may span several pages. buildRequest stores each
 * content page in params keyed by the URL it was fetched from and follows the next link while its
 * label matches; getContentList later concatenates every String value in params. Content
 * extraction therefore relies on buildRequest having walked the chain to its end.
 */
package top.dalnetra.common.source.novel;

import java.util.List;
import java.util.Map;

import okhttp3.Request;

import top.dalnetra.common.en.NSourceEnum;
import top.dalnetra.common.model.BaseSource;
import top.dalnetra.common.model.ChapterInfo;
import top.dalnetra.common.model.Content;
import top.dalnetra.common.model.EntityInfo;
import top.dalnetra.common.model.builder.ChapterInfoBuilder;
import top.dalnetra.common.model.builder.EntityInfoBuilder;
import top.dalnetra.common.model.novel.BaseNovelSource;
import top.dalnetra.common.starter.ElementNode;
import top.dalnetra.common.util.NetUtil;
import top.dalnetra.common.util.SourceHelper;
import top.dalnetra.common.util.StringUtil;

public class ReXin extends BaseNovelSource {

    @Override
    public NSourceEnum getNSourceEnum() {
        return NSourceEnum.RE_XIN;
    }

    @Override
    public Request getSearchRequest(String keyword) {
        // The search is a form POST to /search/ with searchtype fixed to all and searchkey set to
        // the keyword.
        String url = String.format("%s/search/", getIndex());
        return NetUtil.postRequest(url, "searchtype", "all", "searchkey", keyword);
    }

    @Override
    public Request buildRequest(String html, String tag, Map<String, Object> urlMap, Map<String, Object> params) {
        if ("content".equals(tag)) {
            // Keying by the request URL means a page fetched twice overwrites its own entry rather
            // than being added again.
            params.put((String) urlMap.get("url"), html);
            ElementNode node = new ElementNode(html);
            String title = node.ownText("a#next_url");
            String url = node.href("a#next_url");
            // The chain continues only when a#next_url exists, has the label compared here as its
            // own text and carries an href; any other label or a missing href ends it.
            if ("下一页".equals(title) && url != null) {
                return getContentRequest(getIndex() + url);
            }
        }
        // Other tags, and the last content page, fall through to the base class.
        return super.buildRequest(html, tag, urlMap, params);
    }

    @Override
    protected InfoListConfig getInfoListConfig(ElementNode node) {
        return new InfoListConfig() {
            @Override
            protected void addListConfig(List<ListConfig<EntityInfo>> list) {
                list.add(new ListConfig<EntityInfo>() {
                    @Override
                    protected String[] getQuery() {
                        return new String[]{"li.searchresult"};
                    }

                    @Override
                    protected EntityInfo getData(ElementNode node) {
                        // Author comes from the first p of the second div and the latest chapter
                        // from the anchor in that div's fourth p; the cover is the data-original
                        // attribute as it stands, without the index prefix.
                        return new EntityInfoBuilder(getInfoClass())
                                .buildSourceId(getSourceId())
                                .buildTitle(node.text("h3"))
                                .buildAuthor(node.ownText("div:eq(1) p"))
                                .buildUpdateTime(node.ownText("span.s_gray"))
                                .buildUpdateChapter(node.ownText("div:eq(1) p:eq(3) a"))
                                .buildImgUrl(node.attr("img", "data-original"))
                                .buildDetailUrl(getIndex() + node.href("a"))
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
                // Intro is the second p of div.intro and status the third span, as :eq counts from
                // zero; the cover src is used without prefixing.
                new EntityInfoBuilder(info)
                        .buildSourceId(getSourceId())
                        .buildTitle(node.ownText("div.novel_info_title h1"))
                        .buildAuthor(node.ownText("div.novel_info_title a"))
                        .buildIntro(node.ownText("div.intro p:eq(1)"))
                        .buildUpdateTime(node.ownText("em.s_gray"))
                        .buildUpdateStatus(node.ownText("div.novel_info_title p span:eq(2)"))
                        .buildImgUrl(node.src("div.novel_info_main img"))
                        .build();
            }

            @Override
            protected void addListConfig(List<ListConfig<ChapterInfo>> list) {
                list.add(new ListConfig<ChapterInfo>() {
                    // Counts every li passed to getData on this instance and is never reset.
                    private int num = 0;

                    @Override
                    protected boolean needSwap(List<ChapterInfo> list) {
                        // Returns true for any list, so the base config applies its swap to the
                        // parsed chapters.
                        return true;
                    }

                    @Override
                    protected String[] getQuery() {
                        return new String[]{"div.chapter_list li"};
                    }

                    @Override
                    protected ChapterInfo getData(ElementNode node) {
                        // The first 12 list items are skipped: num values 0 through 11 return
                        // null, and from the thirteenth item on (num 12) chapters are built.
                        if (num++ < 12) return null;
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
    public List<Content> getContentList(String html, int chapterId, Map<String, Object> params) {
        StringBuilder contentBuilder = new StringBuilder();
        // Every String value in params is treated as a stored content page, taken in the map's
        // iteration order, and the inner HTML of its article#article is appended.
        for (Object o : params.values()) {
            if (o instanceof String) {
                contentBuilder.append(new ElementNode((String) o).html("article#article"));
            }
        }
        // Opening paragraph tags are removed and the joined text goes to getCommonContent with the
        // closing tag as separator, yielding one Content for the chapter.
        String content = SourceHelper.getCommonContent(StringUtil.remove(contentBuilder.toString(), "<p>"), "</p>");
        return SourceHelper.getContentList(new Content(chapterId, content));
    }

    @Override
    protected InfoListConfig getRankListConfig(ElementNode node) {
        return new InfoListConfig() {
            @Override
            protected void addListConfig(List<ListConfig<EntityInfo>> list) {
                list.add(new ListConfig<EntityInfo>() {
                    @Override
                    protected String[] getQuery() {
                        return new String[]{"div.side_commend li"};
                    }

                    @Override
                    protected EntityInfo getData(ElementNode node) {
                        // Each li of div.side_commend gives title, author, update time and a
                        // data-original cover; no latest chapter is read.
                        return new EntityInfoBuilder(getInfoClass())
                                .buildSourceId(getSourceId())
                                .buildTitle(node.ownText("h2"))
                                .buildAuthor(node.ownText("i.fa-user-circle-o"))
                                .buildUpdateTime(node.ownText("em.blue"))
                                .buildUpdateChapter(null)
                                .buildImgUrl(node.attr("img", "data-original"))
                                .buildDetailUrl(getIndex() + node.href("a"))
                                .build();
                    }
                });
            }
        };
    }

    @Override
    protected RankMapConfig getRankMapConfig() {
        return new RankMapConfig() {

            @Override
            protected String getTitle(ElementNode node) {
                return node.ownText("a");
            }

            @Override
            protected String getUrl(ElementNode node) {
                // The menu hrefs already hold a %d page slot, so only the index is prefixed:
                // /sort/4/%d/ becomes getIndex() + /sort/4/%d/.
                return getIndex() + node.href("a");
            }

            @Override
            protected String getCssQuery() {
                return "a";
            }

            @Override
            protected String getHtml() {
                // Fixed category menu; each anchor yields one ranking, its own text as title.
                return "<nav class=\"container\">" +
                        "<a href=\"/sort/1/%d/\">玄幻</a>" +
                        "<a href=\"/sort/2/%d/\">武侠</a>" +
                        "<a href=\"/sort/3/%d/\">都市</a>" +
                        "<a href=\"/sort/4/%d/\">历史</a>" +
                        "<a href=\"/sort/5/%d/\">科幻</a>" +
                        "<a href=\"/sort/6/%d/\">游戏</a>" +
                        "<a href=\"/sort/7/%d/\">女生</a>" +
                        "<a href=\"/sort/8/%d/\">其他</a>" +
                        "</nav>";
            }
        };
    }

    @Override
    public String getIndex() {
        return "http://www.pihuaji.com";
    }

}
