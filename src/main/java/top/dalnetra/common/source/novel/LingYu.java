/*
 * Plugs one novel website into the shared novel-source base class through selector-driven configs.
 * The search page, category pages and book detail page are each read by an anonymous config:
 * getQuery names the repeating nodes, and getData or setData turns one node into an EntityInfo or
 * ChapterInfo via the builders. Every relative href or src is made absolute by prefixing
 * getIndex(). The chapter-list config keeps a counter across calls to drop the first entries of
 * the list. Chapter bodies are taken from the content div, cut at a fixed marker sentence and
 * split into Content pages by SourceHelper.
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

public class LingYu extends BaseNovelSource {

    @Override
    public NSourceEnum getNSourceEnum() {
        return NSourceEnum.LING_YU;
    }

    @Override
    public Request getSearchRequest(String keyword) {
        // The keyword goes into the query string unchanged, so for keyword abc the request path is
        // getIndex() plus /search.php?keyword=abc.
        return NetUtil.getRequest(String.format("%s/search.php?keyword=%s", getIndex(),
                keyword));
    }

    @Override
    protected BaseSource.InfoListConfig getInfoListConfig(ElementNode node) {
        return new BaseSource.InfoListConfig() {
            @Override
            protected void addListConfig(List<BaseSource.ListConfig<EntityInfo>> configList) {
                configList.add(new BaseSource.ListConfig<EntityInfo>() {
                    @Override
                    protected String[] getQuery() {
                        // Search results are the li items under div#main. Title and detail link
                        // come from the first anchor in each item, while author, update time and
                        // latest chapter come from the numbered span columns.
                        return new String[]{"div#main li"};
                    }

                    @Override
                    protected EntityInfo getData(ElementNode node) {
                        return new EntityInfoBuilder(getInfoClass())
                                .buildSourceId(getSourceId())
                                .buildTitle(node.ownText("a"))
                                .buildAuthor(node.ownText("span.s4 a"))
                                .buildUpdateTime(node.ownText("span.s6"))
                                .buildUpdateChapter(node.ownText("span.s3 a"))
                                .buildImgUrl(null)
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
                // Writes into the passed-in info object. The author is the first anchor in
                // div#info. The intro uses ownText(), so text inside nested tags of div#intro is
                // left out. The update time is the p at index 3 with its label prefix removed.
                new EntityInfoBuilder(info)
                        .buildSourceId(getSourceId())
                        .buildTitle(node.ownText("div#info h1"))
                        .buildAuthor(node.ownText("div#info a"))
                        .buildIntro(node.ownText("div#intro"))
                        .buildUpdateTime(StringUtil.remove(node.ownText("div#info p:eq(3)"),
                                "最后更新："))
                        .buildUpdateStatus(null)
                        .buildImgUrl(getIndex() + node.src("div#fmimg img"))
                        .build();
            }

            @Override
            protected void addListConfig(List<BaseSource.ListConfig<ChapterInfo>> configList) {
                configList.add(new BaseSource.ListConfig<ChapterInfo>() {
                    // Counts the dd nodes given to getData by this ListConfig instance. It is
                    // never reset, so the skip below applies only to the first 15 nodes this
                    // instance ever sees.
                    private int num = 0;

                    @Override
                    protected String[] getQuery() {
                        return new String[]{"div#list dd"};
                    }

                    @Override
                    protected ChapterInfo getData(ElementNode node) {
                        // skip the leading "latest chapters" entries
                        if (num++ < 15) {
                            return null;
                        }
                        return new ChapterInfoBuilder()
                                .buildTitle(node.ownText("a"))
                                .buildUrl(getIndex() + node.href("a"))
                                .build();
                    }

                    @Override
                    protected boolean needSwap(List<ChapterInfo> objects) {
                        return true;
                    }
                });
            }
        };
    }

    @Override
    public List<Content> getContentList(String html, int chapterId,
                                        Map<String, Object> params) {
        // Takes the inner HTML of div#content and removes a fixed site address string from it.
        String body = new ElementNode(html).html("div#content");
        body = StringUtil.remove(body, "https://www.x81zw.co");
        // Only the text before the first occurrence of the fixed marker sentence survives as
        // contentArray[0]. It is normalised on <br> breaks and wrapped as one Content for
        // chapterId.
        String[] contentArray = StringUtil.split(body,
                "无尽的昏迷过后，时宇猛地从床上起身。");
        String content = SourceHelper.getCommonContent(contentArray[0], "<br>");
        return SourceHelper.getContentList(new Content(chapterId, content));
    }

    @Override
    protected RankMapConfig getRankMapConfig() {
        // Ten categories come from a fixed HTML snippet instead of a fetched page. getCssQuery
        // selects its anchors, and getTitle and getUrl read an anchor's text and href. The href
        // gets getIndex() prepended, so /1_1/ becomes the index followed by /1_1/.
        return new RankMapConfig() {
            @Override
            protected String getTitle(ElementNode node) {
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
                return "<ul>" +
                        "<li><a href=\"/1_1/\">玄幻魔法</a></li>" +
                        "<li><a href=\"/2_1/\">武侠修真</a></li>" +
                        "<li><a href=\"/3_1/\">都市言情</a></li>" +
                        "<li><a href=\"/4_1/\">历史军事</a></li>" +
                        "<li><a href=\"/5_1/\">侦探推理</a></li>" +
                        "<li><a href=\"/6_1/\">网游动漫</a></li>" +
                        "<li><a href=\"/7_1/\">科幻小说</a></li>" +
                        "<li><a href=\"/8_1/\">恐怖灵异</a></li>" +
                        "<li><a href=\"/9_1/\">穿越小说</a></li>" +
                        "<li><a href=\"/10_1/\">其他小说</a></li>" +
                        "</ul>";
            }
        };
    }

    @Override
    protected InfoListConfig getRankListConfig(ElementNode node) {
        return new InfoListConfig() {
            @Override
            protected void addListConfig(List<BaseSource.ListConfig<EntityInfo>> configList) {
                configList.add(new BaseSource.ListConfig<EntityInfo>() {
                    @Override
                    protected String[] getQuery() {
                        // Only li items inside div.l of the news block are read, so any other
                        // lists elsewhere in div#newscontent are not matched.
                        return new String[]{"div#newscontent div.l li"};
                    }

                    @Override
                    protected EntityInfo getData(ElementNode node) {
                        // The title and detail link come from the first anchor of the item. The
                        // latest chapter is the link inside span.s3, and no cover is available on
                        // this page, so imgUrl is null.
                        return new EntityInfoBuilder(getInfoClass())
                                .buildSourceId(getSourceId())
                                .buildTitle(node.ownText("a"))
                                .buildAuthor(node.ownText("span.s4 a"))
                                .buildUpdateTime(node.ownText("span.s5"))
                                .buildUpdateChapter(node.ownText("span.s3 a"))
                                .buildImgUrl(null)
                                .buildDetailUrl(getIndex() + node.href("a"))
                                .build();
                    }
                });
            }
        };
    }

    @Override
    public String getIndex() {
        // Base address prefixed to the search path and to every relative link and image path in
        // this class.
        return "https://www.lingyutxt5.com";
    }
}
