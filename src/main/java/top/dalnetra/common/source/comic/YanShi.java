/*
 * Scrapes another comic site whose base url comes from the yanshi.url system property, feeding the
 * BaseComicSource hooks with a search request, selector configs and a fixed rank menu. A detail
 * load spans two requests, and buildRequest saves both bodies in the shared params map: the detail
 * page under "html" and the chapter api body under "list". The detail config then reads these
 * entries back through its getHtml overrides, so its fields come from the stored page and its
 * chapters from the api data, not from the html argument the base class passes in. Page images are
 * the img of each list item on a chapter page. The rank menu is parsed from markup held in the
 * code, so no page is fetched for it.
 */
package top.dalnetra.common.source.comic;

import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.jsoup.nodes.Element;

import top.dalnetra.common.en.CSourceEnum;
import top.dalnetra.common.model.ChapterInfo;
import top.dalnetra.common.model.EntityInfo;
import top.dalnetra.common.model.builder.ChapterInfoBuilder;
import top.dalnetra.common.model.builder.EntityInfoBuilder;
import top.dalnetra.common.model.comic.BaseComicSource;
import top.dalnetra.common.starter.ElementNode;
import top.dalnetra.common.util.NetUtil;
import top.dalnetra.common.util.StringUtil;

public class YanShi extends BaseComicSource {

    @Override
    public CSourceEnum getCSourceEnum() {
        return CSourceEnum.YAN_SHI;
    }

    @Override
    public Request getSearchRequest(String keyword) {
        // getIndex is called on every search, so a change to the yanshi.url property takes effect
        // in the next search url.
        return NetUtil.getRequest(String.format("%s/search?key=%s", getIndex(), keyword));
    }

    /**
     * A detail load takes two passes here, and for "detail" the fetched page body is stored as
     * html and searched for mid. On the first pass the detail page is kept and the chapter api is
     * requested instead. On the second pass the api body is kept as "list" and passed on to the
     * base class.
     */
    @Override
    public Request buildRequest(String html, String tag, Map<String, Object> urlMap, Map<String, Object> params) {
        // the detail page is kept first, then the chapter list is fetched from the api
        if ("detail".equals(tag)) {
            // The "html" key doubles as the pass marker, so both calls of one detail load must
            // share the same params map and each new detail load needs a map without that key; a
            // leftover key would send the first call straight to the "list" branch.
            if (!params.containsKey("html")) {
                params.put("html", html);
                // A page that holds mid:4521, yields "4521", giving the api url getIndex() +
                // /index.php/api/comic/chapter?mid=4521.
                String mid = StringUtil.match("mid:(\\d+),", html);
                // Returning here skips super, so the base class does not yet parse the detail
                // page; it gets the page only through the "html" entry on the second pass.
                return NetUtil.getRequest(String.format("%s/index.php/api/comic/chapter?mid=%s", getIndex(), mid));
            } else {
                // No return in this branch, so control falls through to super with the api body as
                // html and both entries present in params.
                params.put("list", html);
            }
        }
        // Reached by every tag other than "detail" and by the second detail pass.
        return super.buildRequest(html, tag, urlMap, params);
    }

    @Override
    protected InfoListConfig getInfoListConfig(ElementNode doc) {
        return new InfoListConfig() {
            @Override
            protected void addListConfig(List<ListConfig<EntityInfo>> configList) {
                configList.add(new ListConfig<EntityInfo>() {
                    @Override
                    protected String[] getQuery() {
                        return new String[]{"div.item"};
                    }

                    @Override
                    protected EntityInfo getData(ElementNode doc) {
                        return new EntityInfoBuilder(getInfoClass())
                                .buildSourceId(getSourceId())
                                .buildTitle(doc.title("p.title a"))
                                .buildAuthor(doc.ownText("p.tip a"))
                                .buildUpdateTime(null)
                                .buildUpdateChapter(doc.ownText("span.msg"))
                                .buildImgUrl(doc.src("img"))
                                .buildDetailUrl(getIndex() + doc.href("a"))
                                .build();
                    }
                });
            }
        };
    }

    @Override
    public String getIndex() {
        // The system property overrides the built-in default, and it is read on each call, so
        // every url built from getIndex follows the current property value.
        return System.getProperty("yanshi.url", "http://203.0.113.10:1314");
    }

    @Override
    protected InfoDetailConfig getInfoDetailConfig(ElementNode doc) {
        return new InfoDetailConfig() {

            @Override
            protected String getHtml(String html, Map<String, Object> params) {
                // On the second pass the html argument is the chapter api body, so the detail
                // fields are parsed from the page stored under "html" on the first pass.
                return (String) params.get("html");
            }

            @Override
            protected void setData(EntityInfo info, ElementNode doc) {
                new EntityInfoBuilder(info)
                        .buildSourceId(getSourceId())
                        .buildTitle(doc.ownText("h1.name_mh"))
                        .buildAuthor(StringUtil.remove(doc.ownText("span.ib.l"), "作 者： "))
                        .buildIntro(doc.ownText("p.content"))
                        .buildUpdateTime(StringUtil.remove(doc.ownText("span.ib.s"), "更新时间："))
                        .buildUpdateStatus(StringUtil.remove(doc.ownText("p.gray span.ib.s"), "状 态："))
                        .buildImgUrl(doc.src("div.img img"))
                        .build();
            }

            @Override
            protected void addListConfig(List<ListConfig<ChapterInfo>> configList) {
                configList.add(new ListConfig<ChapterInfo>() {
                    @Override
                    protected String getHtml(String html, Map<String, Object> params) {
                        // Chapters come from the api body stored under "list", not from the detail
                        // page used by setData.
                        return (String) params.get("list");
                    }

                    @Override
                    protected String[] getQuery() {
                        // The query names the data entry of the api response, and getData reads
                        // each item with getString("name") and getString("link") instead of CSS
                        // selectors.
                        return new String[]{"data"};
                    }

                    @Override
                    protected ChapterInfo getData(ElementNode doc) {
                        return new ChapterInfoBuilder()
                                .buildTitle(doc.getString("name"))
                                .buildUrl(getIndex() + doc.getString("link"))
                                .build();
                    }

                    @Override
                    protected boolean needSwap(List<ChapterInfo> list) {
                        // Returns true for every list whatever its contents, so the base class's
                        // swap step always runs for this chapter list.
                        return true;
                    }
                });
            }
        };
    }

    @Override
    protected ContentListConfig getContentListConfig(ElementNode doc) {
        return new ContentListConfig() {
            @Override
            protected void addUrlList(ElementNode doc, List<String> urlList, Map<String, Object> map) {
                // doc.init(li) rebinds the same ElementNode to each list item, so src("img") looks
                // inside that item only; when the loop ends, doc stays bound to the last li, which
                // matters to any code that reads doc after addUrlList.
                for (Element li : doc.getElements("ul li")) {
                    doc.init(li);
                    // Adds one url per li, in page order, which is the order the pages are shown.
                    urlList.add(doc.src("img"));
                }
            }
        };
    }

    @Override
    protected RankMapConfig getRankMapConfig() {
        return new RankMapConfig() {
            @Override
            protected String getTitle(ElementNode doc) {
                return doc.ownText("a");
            }

            @Override
            protected String getUrl(ElementNode doc) {
                // The url is a template with a %d page slot to be filled in later: href
                // /category/list/1/order/hits/tags/6 becomes getIndex() +
                // /category/list/1/order/hits/tags/6/page/%d.
                return getIndex() + doc.href("a") + "/page/%d";
            }

            @Override
            protected String getCssQuery() {
                // Every anchor in the markup from getHtml is one rank entry; getTitle and getUrl
                // then read the text and href of that anchor.
                return "a";
            }

            @Override
            protected String getHtml() {
                // The menu is fixed markup, so the rank categories change only when this string is
                // edited; each href starts with /category/list/1/order/hits, the first with no tag
                // segment and the rest with /tags/ and a number.
                return "<div class=\"swiper-wrapper\"aria-live=\"polite\"id=\"swiper-wrapper-ad34cfe09a334999\"style=\"transition-duration: 0ms; transform: translate3d(-972px, 0px, 0px);\"><a class=\"swiper-slide\"href=\"/category/list/1/order/hits\"role=\"group\"aria-label=\"1 / 763\">全部</a><a class=\"swiper-slide\"href=\"/category/list/1/order/hits/tags/6\"role=\"group\"aria-label=\"2 / 763\">热血</a><a class=\"swiper-slide\"href=\"/category/list/1/order/hits/tags/7\"role=\"group\"aria-label=\"3 / 763\">冒险</a><a class=\"swiper-slide\"href=\"/category/list/1/order/hits/tags/8\"role=\"group\"aria-label=\"4 / 763\">科幻</a><a class=\"swiper-slide\"href=\"/category/list/1/order/hits/tags/9\"role=\"group\"aria-label=\"5 / 763\">霸总</a><a class=\"swiper-slide\"href=\"/category/list/1/order/hits/tags/10\"role=\"group\"aria-label=\"6 / 763\">玄幻</a><a class=\"swiper-slide\"href=\"/category/list/1/order/hits/tags/11\"role=\"group\"aria-label=\"7 / 763\">校园</a><a class=\"swiper-slide\"href=\"/category/list/1/order/hits/tags/12\"role=\"group\"aria-label=\"8 / 763\">修真</a><a class=\"swiper-slide\"href=\"/category/list/1/order/hits/tags/13\"role=\"group\"aria-label=\"9 / 763\">搞笑</a><a class=\"swiper-slide\"href=\"/category/list/1/order/hits/tags/14\"role=\"group\"aria-label=\"10 / 763\">穿越</a><a class=\"swiper-slide\"href=\"/category/list/1/order/hits/tags/15\"role=\"group\"aria-label=\"11 / 763\">后宫</a><a class=\"swiper-slide\"href=\"/category/list/1/order/hits/tags/16\"role=\"group\"aria-label=\"12 / 763\">耽美</a><a class=\"swiper-slide\"href=\"/category/list/1/order/hits/tags/17\"role=\"group\"aria-label=\"13 / 763\">恋爱</a><a class=\"swiper-slide\"href=\"/category/list/1/order/hits/tags/18\"role=\"group\"aria-label=\"14 / 763\">悬疑</a><a class=\"swiper-slide\"href=\"/category/list/1/order/hits/tags/19\"role=\"group\"aria-label=\"15 / 763\">恐怖</a><a class=\"swiper-slide\"href=\"/category/list/1/order/hits/tags/20\"role=\"group\"aria-label=\"16 / 763\">战争</a><a class=\"swiper-slide swiper-slide-prev\"href=\"/category/list/1/order/hits/tags/21\"role=\"group\"aria-label=\"17 / 763\">动作</a><a class=\"swiper-slide swiper-slide-active\"href=\"/category/list/1/order/hits/tags/22\"role=\"group\"aria-label=\"18 / 763\">同人</a><a class=\"swiper-slide swiper-slide-next\"href=\"/category/list/1/order/hits/tags/23\"role=\"group\"aria-label=\"19 / 763\">竞技</a><a class=\"swiper-slide\"href=\"/category/list/1/order/hits/tags/24\"role=\"group\"aria-label=\"20 / 763\">励志</a><a class=\"swiper-slide\"href=\"/category/list/1/order/hits/tags/25\"role=\"group\"aria-label=\"21 / 763\">架空</a><a class=\"swiper-slide\"href=\"/category/list/1/order/hits/tags/26\"role=\"group\"aria-label=\"22 / 763\">灵异</a><a class=\"swiper-slide\"href=\"/category/list/1/order/hits/tags/27\"role=\"group\"aria-label=\"23 / 763\">百合</a><a class=\"swiper-slide\"href=\"/category/list/1/order/hits/tags/28\"role=\"group\"aria-label=\"24 / 763\">古风</a><a class=\"swiper-slide\"href=\"/category/list/1/order/hits/tags/29\"role=\"group\"aria-label=\"25 / 763\">生活</a><a class=\"swiper-slide\"href=\"/category/list/1/order/hits/tags/30\"role=\"group\"aria-label=\"26 / 763\">真人</a><a class=\"swiper-slide\"href=\"/category/list/1/order/hits/tags/31\"role=\"group\"aria-label=\"27 / 763\">都市</a><a class=\"swiper-slide\"href=\"/category/list/1/order/hits/tags/48\"role=\"group\"aria-label=\"28 / 763\">重生</a><a class=\"swiper-slide\"href=\"/category/list/1/order/hits/tags/49\"role=\"group\"aria-label=\"29 / 763\">爱情</a><a class=\"swiper-slide\"href=\"/category/list/1/order/hits/tags/50\"role=\"group\"aria-label=\"30 / 763\">运动</a><a class=\"swiper-slide\"href=\"/category/list/1/order/hits/tags/51\"role=\"group\"aria-label=\"31 / 763\">梦想</a><a class=\"swiper-slide\"href=\"/category/list/1/order/hits/tags/52\"role=\"group\"aria-label=\"32 / 763\">学生</a><a class=\"swiper-slide\"href=\"/category/list/1/order/hits/tags/53\"role=\"group\"aria-label=\"33 / 763\">友情</a><a class=\"swiper-slide\"href=\"/category/list/1/order/hits/tags/54\"role=\"group\"aria-label=\"34 / 763\">侦探</a><a class=\"swiper-slide\"href=\"/category/list/1/order/hits/tags/55\"role=\"group\"aria-label=\"35 / 763\">格斗</a><a class=\"swiper-slide\"href=\"/category/list/1/order/hits/tags/56\"role=\"group\"aria-label=\"36 / 763\">奇幻</a><a class=\"swiper-slide\"href=\"/category/list/1/order/hits/tags/57\"role=\"group\"aria-label=\"37 / 763\">推理</a><a class=\"swiper-slide\"href=\"/category/list/1/order/hits/tags/58\"role=\"group\"aria-label=\"38 / 763\">历史</a><a class=\"swiper-slide\"href=\"/category/list/1/order/hits/tags/59\"role=\"group\"aria-label=\"39 / 763\">轻小说</a><a class=\"swiper-slide\"href=\"/category/list/1/order/hits/tags/60\"role=\"group\"aria-label=\"40 / 763\">日漫</a><a class=\"swiper-slide\"href=\"/category/list/1/order/hits/tags/61\"role=\"group\"aria-label=\"41 / 763\">欢乐向</a><a class=\"swiper-slide\"href=\"/category/list/1/order/hits/tags/62\"role=\"group\"aria-label=\"42 / 763\">神鬼</a><a class=\"swiper-slide\"href=\"/category/list/1/order/hits/tags/63\"role=\"group\"aria-label=\"43 / 763\">泛爱</a><a class=\"swiper-slide\"href=\"/category/list/1/order/hits/tags/64\"role=\"group\"aria-label=\"44 / 763\">魔法</a><a class=\"swiper-slide\"href=\"/category/list/1/order/hits/tags/65\"role=\"group\"aria-label=\"45 / 763\">治愈</a><a class=\"swiper-slide\"href=\"/category/list/1/order/hits/tags/66\"role=\"group\"aria-label=\"46 / 763\">少女</a><a class=\"swiper-slide\"href=\"/category/list/1/order/hits/tags/67\"role=\"group\"aria-label=\"47 / 763\">武侠</a><a class=\"swiper-slide\"href=\"/category/list/1/order/hits/tags/68\"role=\"group\"aria-label=\"48 / 763\">职场</a><a class=\"swiper-slide\"href=\"/category/list/1/order/hits/tags/69\"role=\"group\"aria-label=\"49 / 763\">惊险</a><a class=\"swiper-slide\"href=\"/category/list/1/order/hits/tags/70\"role=\"group\"aria-label=\"50 / 763\">其它</a></div>";
            }
        };
    }
}
