/*
 * Adapts one novel website to a shared novel-source base class. Every method here either builds a
 * URL from getIndex() or tells the base class which CSS selectors to read from a fetched page.
 * Search results, category rank lists and book detail pages are each described by an anonymous
 * config: getQuery picks the repeating nodes, and getData or setData maps one node into an
 * EntityInfo or ChapterInfo through the builders. Relative links and image paths become absolute
 * by prefixing getIndex(), so all parsing depends on that single base address. Chapter text is cut
 * out of the content div, trimmed at a fixed marker sentence and handed to SourceHelper.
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

public class BaYi extends BaseNovelSource {

    @Override
    public NSourceEnum getNSourceEnum() {
        return NSourceEnum.BA_YI;
    }

    @Override
    public Request getSearchRequest(String keyword) {
        // The keyword is put into the query string exactly as given, so for keyword abc the
        // request path is getIndex() plus /search.php?keyword=abc.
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
                        // Each div.result-item on the search page becomes one EntityInfo.
                        return new String[]{"div.result-item"};
                    }

                    @Override
                    protected EntityInfo getData(ElementNode node) {
                        // The info-tag paragraphs are told apart by :eq index. The author is the
                        // second span of a tag line, the update time comes from the tag line at
                        // index 2 and the latest chapter link from the one at index 3. The image
                        // src and the first anchor's href are relative, hence the getIndex()
                        // prefix.
                        return new EntityInfoBuilder(getInfoClass())
                                .buildSourceId(getSourceId())
                                .buildTitle(node.ownText("h3 a"))
                                .buildAuthor(node.ownText("p.result-game-item-info-tag span:eq(1)"))
                                .buildUpdateTime(node.ownText("p.result-game-item-info-tag:eq(2) span:eq(1)"))
                                .buildUpdateChapter(node.ownText("p.result-game-item-info-tag:eq(3) a"))
                                .buildImgUrl(getIndex() + node.src("img"))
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
                // Writes into the info object passed in, not a new instance. The author's text has
                // its fixed label prefix stripped. The intro uses text() rather than ownText(), so
                // text inside nested tags of div#intro is kept. The update status is set to null
                // explicitly.
                new EntityInfoBuilder(info)
                        .buildSourceId(getSourceId())
                        .buildTitle(node.ownText("div#info h1"))
                        .buildAuthor(StringUtil.remove(node.ownText("div#info p"), "作 者："))
                        .buildIntro(node.text("div#intro"))
                        .buildUpdateTime(node.ownText("div#info p:eq(3)"))
                        .buildUpdateStatus(null)
                        .buildImgUrl(getIndex() + node.src("div#fmimg img"))
                        .build();
            }

            @Override
            protected void addListConfig(List<BaseSource.ListConfig<ChapterInfo>> configList) {
                configList.add(new BaseSource.ListConfig<ChapterInfo>() {
                    @Override
                    protected String[] getQuery() {
                        // Every dd in the chapter list div is one chapter, and its title and
                        // absolute URL come from the anchor inside it.
                        return new String[]{"div#list dd"};
                    }

                    @Override
                    protected ChapterInfo getData(ElementNode node) {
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
        // Takes the inner HTML of div#content, then strips a fixed site address string that
        // appears inside the chapter text.
        String body = new ElementNode(html).html("div#content");
        body = StringUtil.remove(body, "https://www.x81zw.co");
        // Only the part before the first occurrence of the fixed marker sentence is kept as
        // contentArray[0]. That part is normalised on <br> breaks and wrapped as a single Content
        // for chapterId before SourceHelper builds the list.
        String[] contentArray = StringUtil.split(body,
                "无尽的昏迷过后，时宇猛地从床上起身。");
        String content = SourceHelper.getCommonContent(contentArray[0], "<br>");
        return SourceHelper.getContentList(new Content(chapterId, content));
    }

    @Override
    protected RankMapConfig getRankMapConfig() {
        // Categories come from a fixed HTML snippet instead of a fetched page. getCssQuery selects
        // its anchors, and getTitle and getUrl read an anchor's text and href. The href gets
        // getIndex() prepended, so /sort1/ becomes the index followed by /sort1/.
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
                        "<li><a href=\"/sort1/\">玄幻小说</a></li>" +
                        "<li><a href=\"/sort2/\">言情小说</a></li>" +
                        "<li><a href=\"/sort3/\">仙侠小说</a></li>" +
                        "<li><a href=\"/sort4/\">都市小说</a></li>" +
                        "<li><a href=\"/sort5/\">历史小说</a></li>" +
                        "<li><a href=\"/sort6/\">网游小说</a></li>" +
                        "<li><a href=\"/sort7/\">竞技小说</a></li>" +
                        "<li><a href=\"/sort8/\">科幻小说</a></li>" +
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
                        // Each li in the news list of a category page is one book. That list
                        // carries no cover image, so imgUrl is set to null.
                        return new String[]{"div#newscontent ul li"};
                    }

                    @Override
                    protected EntityInfo getData(ElementNode node) {
                        // span.s3 holds a parenthesised date as its own text and the latest
                        // chapter as a child link. ownText on it therefore yields the date, which
                        // has both parentheses removed, while span.s3 a yields the chapter title.
                        return new EntityInfoBuilder(getInfoClass())
                                .buildSourceId(getSourceId())
                                .buildTitle(node.ownText("span.s2 a"))
                                .buildAuthor(node.ownText("span.s5"))
                                .buildUpdateTime(StringUtil.remove(node.ownText("span.s3"),
                                        "(", ")"))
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
        return "https://www.x81zw2.com";
    }

}
