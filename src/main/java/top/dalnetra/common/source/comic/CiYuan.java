/*
 * Adapts one comic website to the BaseComicSource framework by overriding its per-site hooks,
 * which mix JSON and HTML sources. Search goes to a JSON endpoint, and its "data" array becomes
 * EntityInfo entries. Detail pages are HTML: Open Graph meta tags fill the entity, and the chapter
 * list comes from an ordered list. Reader pages give image URLs. The ranking side starts from a
 * fixed HTML fragment of filter links that become page-numbered URL templates, then reads list
 * pages into entities. Every relative link is joined to getIndex().
 */
package top.dalnetra.common.source.comic;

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
 * The hooks keep no state of their own; each call builds a fresh anonymous config object around
 * getIndex(), getSourceId() and getInfoClass().
 */
public class CiYuan extends BaseComicSource {

    @Override
    public CSourceEnum getCSourceEnum() {
        return CSourceEnum.CI_YUAN;
    }

    @Override
    public Request getSearchRequest(String key) {
        // Posts the raw search text under the parameter name "key" to the site's search API; the
        // JSON reply is what getInfoListConfig walks.
        return NetUtil.postRequest(String.format("%s/api/front/index/search", getIndex()), "key", key);
    }

    @Override
    protected InfoListConfig getInfoListConfig(ElementNode node) {
        return new InfoListConfig() {
            @Override
            protected void addListConfig(List<ListConfig<EntityInfo>> list) {
                list.add(new ListConfig<EntityInfo>() {
                    @Override
                    protected String[] getQuery() {
                        // A single-element path, so each element of the top-level "data" array in
                        // the search JSON becomes one EntityInfo.
                        return new String[]{"data"};
                    }

                    @Override
                    protected EntityInfo getData(ElementNode node) {
                        String title = node.getString("name");
                        // Strips exactly one trailing tilde, so "Name~" becomes "Name" and
                        // "Name~~" becomes "Name~". A null name passes through unchanged because
                        // of the null check.
                        if (title != null && title.endsWith("~")) {
                            title = title.substring(0, title.length() - 1);
                        }
                        // info_url is joined straight onto getIndex(), which has no trailing
                        // slash, so it gives a full URL only when info_url starts with "/".
                        // Updated time, chapter and cover are copied as the JSON gives them.
                        return new EntityInfoBuilder(getInfoClass())
                                .buildSourceId(getSourceId())
                                .buildTitle(title)
                                .buildAuthor(node.getString("author"))
                                .buildUpdateTime(node.getString("lastupdate_a"))
                                .buildUpdateChapter(node.getString("lastchapter"))
                                .buildImgUrl(node.getString("cover"))
                                .buildDetailUrl(getIndex() + node.getString("info_url"))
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
                // Fills the passed-in info in place from the Open Graph meta tags' content
                // attributes. Any tag that is absent goes to the builder as whatever node.attr
                // returns for a missing match.
                new EntityInfoBuilder(info)
                        .buildSourceId(getSourceId())
                        .buildTitle(node.attr("meta[property='og:title']", "content"))
                        .buildAuthor(node.attr("meta[property='og:novel:author']", "content"))
                        .buildIntro(node.attr("meta[property='og:description']", "content"))
                        .buildUpdateTime(node.attr("meta[property='og:novel:update_time']", "content"))
                        .buildUpdateStatus(node.attr("meta[property='og:novel:status']", "content"))
                        .buildImgUrl(node.attr("meta[property='og:image']", "content"))
                        .build();
            }

            @Override
            protected void addListConfig(List<ListConfig<ChapterInfo>> list) {
                list.add(new ListConfig<ChapterInfo>() {
                    @Override
                    protected String[] getQuery() {
                        // Each li under the list with id j_chapter_list is one chapter, taken in
                        // page order.
                        return new String[]{"ol#j_chapter_list li"};
                    }

                    @Override
                    protected ChapterInfo getData(ElementNode node) {
                        // The title is the own text of the p inside the link, not of the link
                        // itself. The URL is the index plus the link's href, so hrefs are expected
                        // to be root-relative.
                        return new ChapterInfoBuilder()
                                .buildTitle(node.ownText("a p"))
                                .buildUrl(getIndex() + node.href("a"))
                                .build();
                    }

                    @Override
                    protected boolean needSwap(List<ChapterInfo> list) {
                        // Answers true for every list whatever its contents, so this source always
                        // asks for the swap on its chapter list.
                        return true;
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
                // One image URL per swiper box, in document order; the params map is neither read
                // nor written. A page with no boxes leaves the list unchanged.
                for (ElementNode item : node.getNodeList("div.acgn-reader-chapter__swiper-box")) {
                    list.add(item.src("img"));
                }
            }
        };
    }

    @Override
    protected RankMapConfig getRankMapConfig() {
        return new RankMapConfig() {
            @Override
            protected String getTitle(ElementNode node) {
                // The category name shown to the user is the link's own text from the fragment in
                // getHtml.
                return node.ownText("a");
            }

            @Override
            protected String getUrl(ElementNode node) {
                // Turns the first-page link into a page template: "/booklists/9/长条/3/1.html"
                // becomes getIndex() + "/booklists/9/长条/3/%d.html". Because replace changes every
                // "1.html" in the path, this relies on hrefs whose only such text is the final
                // "/1.html", as in every link in the fragment.
                return getIndex() + node.href("a").replace("1.html", "%d.html");
            }

            @Override
            protected String getCssQuery() {
                // Selects every anchor in the fragment, so each filter link, across all of its
                // groups, becomes one rank category.
                return "a";
            }

            @Override
            protected String getHtml() {
                // A fixed fragment of filter links grouped under three dt headings, used in place
                // of a fetched page. Every href ends in "/1.html" so that getUrl can make it a
                // template. Adding a category means adding an anchor here in the same form.
                return "<div class=\"acgn-bd\"><dl class=\"acgn-sort-filter J_filter\"><dt class=\"acgn-hd\">题材</dt><dd class=\"acgn-bd\"><a href=\"/booklists/9/全部/3/1.html\"class=\"acgn-sort-attr acgn-active\"title=\"全部\">全部</a><a href=\"/booklists/9/长条/3/1.html\"class=\"acgn-sort-attr \"title=\"长条\">长条</a><a href=\"/booklists/9/大女主/3/1.html\"class=\"acgn-sort-attr \"title=\"大女主\">大女主</a><a href=\"/booklists/9/百合/3/1.html\"class=\"acgn-sort-attr \"title=\"百合\">百合</a><a href=\"/booklists/9/耽美/3/1.html\"class=\"acgn-sort-attr \"title=\"耽美\">耽美</a><a href=\"/booklists/9/纯爱/3/1.html\"class=\"acgn-sort-attr \"title=\"纯爱\">纯爱</a><a href=\"/booklists/9/後宫/3/1.html\"class=\"acgn-sort-attr \"title=\"後宫\">後宫</a><a href=\"/booklists/9/韩漫/3/1.html\"class=\"acgn-sort-attr \"title=\"韩漫\">韩漫</a><a href=\"/booklists/9/奇幻/3/1.html\"class=\"acgn-sort-attr \"title=\"奇幻\">奇幻</a><a href=\"/booklists/9/轻小说/3/1.html\"class=\"acgn-sort-attr \"title=\"轻小说\">轻小说</a><a href=\"/booklists/9/生活/3/1.html\"class=\"acgn-sort-attr \"title=\"生活\">生活</a><a href=\"/booklists/9/悬疑/3/1.html\"class=\"acgn-sort-attr \"title=\"悬疑\">悬疑</a><a href=\"/booklists/9/格斗/3/1.html\"class=\"acgn-sort-attr \"title=\"格斗\">格斗</a><a href=\"/booklists/9/搞笑/3/1.html\"class=\"acgn-sort-attr \"title=\"搞笑\">搞笑</a><a href=\"/booklists/9/伪娘/3/1.html\"class=\"acgn-sort-attr \"title=\"伪娘\">伪娘</a><a href=\"/booklists/9/竞技/3/1.html\"class=\"acgn-sort-attr \"title=\"竞技\">竞技</a><a href=\"/booklists/9/职场/3/1.html\"class=\"acgn-sort-attr \"title=\"职场\">职场</a><a href=\"/booklists/9/萌系/3/1.html\"class=\"acgn-sort-attr \"title=\"萌系\">萌系</a><a href=\"/booklists/9/冒险/3/1.html\"class=\"acgn-sort-attr \"title=\"冒险\">冒险</a><a href=\"/booklists/9/治愈/3/1.html\"class=\"acgn-sort-attr \"title=\"治愈\">治愈</a><a href=\"/booklists/9/都市/3/1.html\"class=\"acgn-sort-attr \"title=\"都市\">都市</a><a href=\"/booklists/9/霸总/3/1.html\"class=\"acgn-sort-attr \"title=\"霸总\">霸总</a><a href=\"/booklists/9/神鬼/3/1.html\"class=\"acgn-sort-attr \"title=\"神鬼\">神鬼</a><a href=\"/booklists/9/侦探/3/1.html\"class=\"acgn-sort-attr \"title=\"侦探\">侦探</a><a href=\"/booklists/9/爱情/3/1.html\"class=\"acgn-sort-attr \"title=\"爱情\">爱情</a><a href=\"/booklists/9/古风/3/1.html\"class=\"acgn-sort-attr \"title=\"古风\">古风</a><a href=\"/booklists/9/欢乐向/3/1.html\"class=\"acgn-sort-attr \"title=\"欢乐向\">欢乐向</a><a href=\"/booklists/9/科幻/3/1.html\"class=\"acgn-sort-attr \"title=\"科幻\">科幻</a><a href=\"/booklists/9/穿越/3/1.html\"class=\"acgn-sort-attr \"title=\"穿越\">穿越</a><a href=\"/booklists/9/性转换/3/1.html\"class=\"acgn-sort-attr \"title=\"性转换\">性转换</a><a href=\"/booklists/9/校园/3/1.html\"class=\"acgn-sort-attr \"title=\"校园\">校园</a><a href=\"/booklists/9/美食/3/1.html\"class=\"acgn-sort-attr \"title=\"美食\">美食</a><a href=\"/booklists/9/悬疑/3/1.html\"class=\"acgn-sort-attr \"title=\"悬疑\">悬疑</a><a href=\"/booklists/9/剧情/3/1.html\"class=\"acgn-sort-attr \"title=\"剧情\">剧情</a><a href=\"/booklists/9/热血/3/1.html\"class=\"acgn-sort-attr \"title=\"热血\">热血</a><a href=\"/booklists/9/节操/3/1.html\"class=\"acgn-sort-attr \"title=\"节操\">节操</a><a href=\"/booklists/9/励志/3/1.html\"class=\"acgn-sort-attr \"title=\"励志\">励志</a><a href=\"/booklists/9/异世界/3/1.html\"class=\"acgn-sort-attr \"title=\"异世界\">异世界</a><a href=\"/booklists/9/历史/3/1.html\"class=\"acgn-sort-attr \"title=\"历史\">历史</a><a href=\"/booklists/9/战争/3/1.html\"class=\"acgn-sort-attr \"title=\"战争\">战争</a><a href=\"/booklists/9/恐怖/3/1.html\"class=\"acgn-sort-attr \"title=\"恐怖\">恐怖</a><a href=\"/booklists/9/霸总/3/1.html\"class=\"acgn-sort-attr \"title=\"霸总\">霸总</a></dd></dl><dl class=\"acgn-sort-filter J_filter\"><dt class=\"acgn-hd\">地区</dt><dd class=\"acgn-bd\"><a href=\"/booklists/1/全部/3/1.html\"class=\"acgn-sort-attr \"title=\"日漫\">日漫</a><a href=\"/booklists/2/全部/3/1.html\"class=\"acgn-sort-attr \"title=\"港台\">港台</a><a href=\"/booklists/3/全部/3/1.html\"class=\"acgn-sort-attr \"title=\"美漫\">美漫</a><a href=\"/booklists/4/全部/3/1.html\"class=\"acgn-sort-attr \"title=\"国漫\">国漫</a><a href=\"/booklists/5/全部/3/1.html\"class=\"acgn-sort-attr \"title=\"韩漫\">韩漫</a><a href=\"/booklists/6/全部/3/1.html\"class=\"acgn-sort-attr \"title=\"未分类\">未分类</a></dd><dt class=\"acgn-hd\">进度</dt><dd class=\"acgn-bd\"><a href=\"/booklists/9/全部/4/1.html\"class=\"acgn-sort-attr \"title=\"连载中\">连载中</a><a href=\"/booklists/9/全部/1/1.html\"class=\"acgn-sort-attr \"title=\"已完结\">已完结</a></dd></dl></div>";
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
                        // Each li with class acgn-item on a list page becomes one EntityInfo.
                        return new String[]{"li.acgn-item"};
                    }

                    @Override
                    protected EntityInfo getData(ElementNode node) {
                        // Same single-tilde trim as in search results, so a title reads the same
                        // whether it comes from search or from a list page.
                        String title = node.ownText("h3.acgn-title a");
                        if (title != null && title.endsWith("~")) {
                            title = title.substring(0, title.length() - 1);
                        }
                        // List pages show no author or update time, so both are set to null on
                        // purpose, while the latest chapter, cover and detail link come from the
                        // item's markup.
                        return new EntityInfoBuilder(getInfoClass())
                                .buildSourceId(getSourceId())
                                .buildTitle(title)
                                .buildAuthor(null)
                                .buildUpdateTime(null)
                                .buildUpdateChapter(node.ownText("span.acgn-chapter"))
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
        // Has no trailing slash, because every href and info_url joined to it is expected to begin
        // with "/".
        return "https://2cycomic.com";
    }

}
