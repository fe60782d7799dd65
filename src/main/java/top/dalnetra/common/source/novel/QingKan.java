/*
 * Scrapes one novel website for search results, book details with chapter lists, chapter text and
 * category rankings, making relative hrefs absolute with getIndex. Multi-page detail and chapter
 * views are fetched as chains: buildRequest runs once per downloaded page, appends that page's
 * HTML to the "list" entry of params and returns the request for the next page, or defers to the
 * base class when no next link is found. The detail config and getContentList read those pages
 * back from params, so they rely on buildRequest having walked the whole chain first.
 */
package top.dalnetra.common.source.novel;

import java.util.ArrayList;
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

public class QingKan extends BaseNovelSource {

    @Override
    public NSourceEnum getNSourceEnum() {
        return NSourceEnum.QING_KAN;
    }

    @Override
    public Request getSearchRequest(String keyword) {
        String url = String.format("%s/search/?searchkey=%s", getIndex(), keyword);
        return NetUtil.getRequest(url);
    }

    @Override
    public Request buildRequest(String html, String tag, Map<String, Object> urlMap, Map<String, Object> params) {
        // For detail pages, params carries state across calls: "html" holds the first page seen
        // and "list" collects every page whose chapters are to be parsed.
        if ("detail".equals(tag)) {
            // Only the first call of a chain lacks the "html" key, so this block runs once per
            // chain and starts a fresh list.
            if (!params.containsKey("html")) {
                params.put("html", html);
                params.put("list", new ArrayList<>());
                ElementNode node = new ElementNode(html);
                String url = node.href("div.daoxu a.btn");
                // When a link matches div.daoxu a.btn, that page is fetched instead and the
                // current page is not added to list; on the next call the key is already present,
                // so the linked page becomes the first list entry.
                if (url != null) {
                    url = getIndex() + url;
                    return getDetailRequest(url);
                }
            }
            ((List<String>) params.get("list")).add(html);
            // The current page has just been appended to list, either on a later call or on a
            // first call whose page had no such link.
            ElementNode node = new ElementNode(html);
            // The third anchor of div.listpage is followed while its href contains "/". A page
            // without a third anchor, or whose third anchor has no "/", ends the chain.
            String url = node.href("div.listpage a:eq(2)");
            if (url != null && url.contains("/")) {
                url = getIndex() + url;
                return getDetailRequest(url);
            }
        } else if ("content".equals(tag)) {
            // Content chains keep no first-page entry; the list is created lazily on the first
            // content call, and each page, the first included, is appended.
            List<String> list = (List<String>) params.get("list");
            if (list == null) {
                list = new ArrayList<>();
                params.put("list", list);
            }
            list.add(html);
            ElementNode node = new ElementNode(html);
            // A link inside div#chaptercontent continues the chapter onto another page; when it is
            // absent the chain ends and getContentList assembles the collected pages.
            String url = node.href("div#chaptercontent a");
            if (url != null) {
                url = getIndex() + url;
                return getContentRequest(url);
            }
        }
        // Reached for other tags and when a chain has no further link, leaving the choice of
        // request to the base class.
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
                        return new String[]{"div.book-coverlist"};
                    }

                    @Override
                    protected EntityInfo getData(ElementNode node) {
                        // Search hits carry no update time or chapter; image src values may
                        // contain backslashes, which become forward slashes before the index is
                        // prefixed.
                        return new EntityInfoBuilder(getInfoClass())
                                .buildSourceId(getSourceId())
                                .buildTitle(node.title("h4 a"))
                                .buildAuthor(node.ownText("div.author"))
                                .buildUpdateTime(null)
                                .buildUpdateChapter(null)
                                .buildImgUrl(getIndex() + StringUtil.replace(node.src("img"), "\\", "/"))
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
            protected String getHtml(String html, Map<String, Object> params) {
                // Header fields are read from the first detail page stored by buildRequest, not
                // from the HTML of the last page in the chain.
                return (String) params.get("html");
            }

            @Override
            protected void setData(EntityInfo info, ElementNode node) {
                // The update time is the own text of the p whose class begins with lastchapter,
                // with full-width parentheses stripped out.
                new EntityInfoBuilder(info)
                        .buildSourceId(getSourceId())
                        .buildTitle(node.ownText("h1.name"))
                        .buildAuthor(node.ownText("a.btn-info"))
                        .buildIntro(node.ownText("p#bookIntro"))
                        .buildUpdateTime(StringUtil.remove(node.ownText("p[class^='lastchapter']"), "（", "）"))
                        .buildUpdateStatus(null)
                        .buildImgUrl(getIndex() + StringUtil.replace(node.src("img"), "\\", "/"))
                        .build();
            }

            @Override
            protected void addListConfig(List<ListConfig<ChapterInfo>> list) {
                list.add(new ListConfig<ChapterInfo>() {
                    @Override
                    protected String getHtml(String html, Map<String, Object> params) {
                        // Chapters are parsed from all chain pages concatenated in fetch order, so
                        // entries from every page land in one list.
                        List<String> list = (List<String>) params.get("list");
                        String joined = "";
                        for (String s : list) {
                            joined += s;
                        }
                        return joined;
                    }

                    @Override
                    protected boolean needSwap(List<ChapterInfo> list) {
                        // Returns true for any list, so the base config applies its swap to the
                        // chapters parsed here.
                        return true;
                    }

                    @Override
                    protected String[] getQuery() {
                        return new String[]{"dl.panel-body dd"};
                    }

                    @Override
                    protected ChapterInfo getData(ElementNode node) {
                        String url = getIndex() + node.href("a");
                        // Entries whose absolute URL has no "html" in it are dropped by returning
                        // null; an href such as /1/2.html is kept as getIndex() plus that path.
                        if (!url.contains("html")) return null;
                        return new ChapterInfoBuilder()
                                .buildTitle(node.ownText("a"))
                                .buildUrl(url)
                                .build();
                    }
                });
            }
        };
    }

    @Override
    public List<Content> getContentList(String html, int chapterId, Map<String, Object> params) {
        // Rebuilds the chapter text from every page collected under "list" by buildRequest; the
        // html argument is not used.
        List<String> list = (List<String>) params.get("list");
        StringBuilder contentBuilder = new StringBuilder();
        for (String s : list) {
            ElementNode node = new ElementNode(s);
            // Anchors are removed before the inner HTML of div#chaptercontent is taken; paragraph
            // openers and a fixed watermark paragraph are then stripped, the text goes through
            // getCommonContent with doubled closing tags as separator, and leftover closing tags
            // are removed, the appended newline keeping consecutive pages apart.
            String content = node.remove("a").html("div#chaptercontent");
            content = StringUtil.remove(content, "<p>", "请看小说网www.qingkanxs.com</p>");
            content = SourceHelper.getCommonContent(content, "</p></p>");
            content = StringUtil.remove(content + "\n", "</p>");
            contentBuilder.append(content);
        }
        return SourceHelper.getContentList(new Content(chapterId, contentBuilder.toString()));
    }

    @Override
    protected InfoListConfig getRankListConfig(ElementNode node) {
        return new InfoListConfig() {
            @Override
            protected void addListConfig(List<ListConfig<EntityInfo>> list) {
                list.add(new ListConfig<EntityInfo>() {
                    @Override
                    protected String[] getQuery() {
                        // Ranking pages list one book per li, without cover images.
                        return new String[]{"div.book-mainlist li"};
                    }

                    @Override
                    protected EntityInfo getData(ElementNode node) {
                        return new EntityInfoBuilder(getInfoClass())
                                .buildSourceId(getSourceId())
                                .buildTitle(node.ownText("a"))
                                .buildAuthor(node.ownText("span.author"))
                                .buildUpdateTime(node.ownText("span.time"))
                                .buildUpdateChapter(node.text("span.chapter"))
                                .buildImgUrl(null)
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
                // Turns the first-page link into a page template: /sort/3/1.html becomes
                // getIndex() + /sort/3/%d.html, ready for a page number to be formatted in.
                return getIndex() + StringUtil.replace(node.href("a"), "1.html", "%d.html");
            }

            @Override
            protected String getCssQuery() {
                return "a";
            }

            @Override
            protected String getHtml() {
                // The category menu is a fixed HTML fragment parsed with the "a" query, giving one
                // ranking entry per anchor.
                return "<ul class=\"container\">" +
                        "<li><a href=\"/sort/1/1.html\">玄幻魔法</a></li>" +
                        "<li><a href=\"/sort/2/1.html\">武侠修真</a></li>" +
                        "<li><a href=\"/sort/3/1.html\">都市言情</a></li>" +
                        "<li><a href=\"/sort/4/1.html\">历史军事</a></li>" +
                        "<li><a href=\"/sort/5/1.html\">侦探推理</a></li>" +
                        "<li><a href=\"/sort/6/1.html\">网游动漫</a></li>" +
                        "<li><a href=\"/sort/7/1.html\">科幻小说</a></li>" +
                        "<li><a href=\"/sort/8/1.html\">恐怖灵异</a></li>" +
                        "<li><a href=\"/sort/9/1.html\">散文诗词</a></li>" +
                        "<li><a href=\"/sort/10/1.html\">其他类型</a></li>" +
                        "</ul>";
            }
        };
    }

    @Override
    public String getIndex() {
        return "http://www.qingkanxs.com";
    }
}
