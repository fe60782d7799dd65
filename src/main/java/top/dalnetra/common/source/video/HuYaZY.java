/*
 * Scrapes one video site for the base video source framework: it builds a search URL from the
 * keyword, reads search result rows and a detail page through CSS selectors, and returns each
 * episode's own link as its content URL. The content step depends on buildRequest running first
 * for the content tag, since the url it copies into params is what addUrlList later reads.
 * Relative links on search and rank pages get the site root from getIndex in front, while episode
 * links are kept exactly as the page gives them. Rank categories come from a fixed HTML fragment
 * whose links carry a %d page placeholder.
 */
package top.dalnetra.common.source.video;

import java.util.List;
import java.util.Map;

import okhttp3.Request;

import top.dalnetra.common.en.VSourceEnum;
import top.dalnetra.common.model.ChapterInfo;
import top.dalnetra.common.model.EntityInfo;
import top.dalnetra.common.model.builder.ChapterInfoBuilder;
import top.dalnetra.common.model.builder.EntityInfoBuilder;
import top.dalnetra.common.model.video.BaseVideoSource;
import top.dalnetra.common.starter.ElementNode;
import top.dalnetra.common.util.NetUtil;
import top.dalnetra.common.util.StringUtil;

public class HuYaZY extends BaseVideoSource {
    @Override
    public VSourceEnum getVSourceEnum() {
        return VSourceEnum.HU_YA_ZY;
    }

    @Override
    public Request getSearchRequest(String keyword) {
        String url = String.format("%s/index.php/vod/search.html?wd=%s", getIndex(), keyword);
        return NetUtil.getRequest(url);
    }

    @Override
    public Request buildRequest(String html, String tag, Map<String, Object> urlMap, Map<String, Object> params) {
        // For the content tag the episode url from urlMap is copied into params before the base
        // request is built, so the base request sees the entry.
        if ("content".equals(tag)) {
            // If urlMap has no url, a null value is stored under this key.
            params.put("url", urlMap.get("url"));
        }
        // The base implementation receives the same params map, which for content requests now
        // also holds url.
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
                        // Each ul under a div.xing_vb is one search result row, and getData is
                        // called with each matched row.
                        return new String[]{"div.xing_vb ul"};
                    }

                    @Override
                    protected EntityInfo getData(ElementNode node) {
                        return new EntityInfoBuilder(getInfoClass())
                                .buildSourceId(getSourceId())
                                .buildTitle(node.ownText("a"))
                                .buildAuthor(null)
                                .buildUpdateTime(node.ownText("span.xing_vb7"))
                                .buildUpdateChapter(StringUtil.remove(node.ownText("a em"), "[", "]"))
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
                // A missing info box leaves infoBox null and gives 0.
                String infoBox = node.text("div.vodinfobox");
                // The label test is a plain substring match over the whole info box text, so the
                // label counts wherever it appears in the box; any other text gives 0.
                int status = infoBox != null && infoBox.contains("伦理片") ? 2 : 0;
                // Title, intro and image come from fixed places inside div.vodBox and
                // div.vodplayinfo, and author and update status are set to null.
                new EntityInfoBuilder(info)
                        .buildSourceId(getSourceId())
                        .buildTitle(node.ownText("div.vodBox h2"))
                        .buildAuthor(null)
                        .buildIntro(node.ownText("div.vodplayinfo"))
                        .buildUpdateTime(node.text("div.vodBox li:eq(7) span"))
                        .buildUpdateStatus(null)
                        .buildImgUrl(node.src("div.vodBox img"))
                        .buildStatus(status)
                        .build();
            }

            @Override
            protected void addListConfig(List<ListConfig<ChapterInfo>> list) {
                list.add(new ListConfig<ChapterInfo>() {

                    @Override
                    protected String[] getQuery() {
                        // Episodes are read only from the li items of div#play_2, so any other
                        // play list on the detail page is ignored.
                        return new String[]{"div#play_2 li"};
                    }

                    @Override
                    protected ChapterInfo getData(ElementNode node) {
                        // The episode title comes from the link's title attribute, not its text,
                        // and the href is stored without the site root, unlike detail and rank
                        // URLs.
                        return new ChapterInfoBuilder()
                                .buildTitle(node.title("a"))
                                .buildUrl(node.href("a"))
                                .build();
                    }

                    @Override
                    protected boolean needSwap(List<ChapterInfo> list) {
                        // Returns true whatever the list holds, so the base class's swap step
                        // applies to every episode list from this site.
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
                // Adds exactly one URL, the value buildRequest copied under url; if urlMap had no
                // url, a null entry is added, and a non-String value makes the cast throw
                // ClassCastException.
                list.add((String) params.get("url"));
            }
        };
    }

    @Override
    protected RankMapConfig getRankMapConfig() {
        return new RankMapConfig() {

            @Override
            protected String getTitle(ElementNode node) {
                // A rank entry's title is the anchor's own text, so text of nested elements is not
                // included.
                return node.ownText("a");
            }

            @Override
            protected String getUrl(ElementNode node) {
                return getIndex() + node.href("a");
            }

            @Override
            protected String getCssQuery() {
                // Every anchor in the fragment is a rank entry, including the top-level menu links
                // and the recent-updates link, not only the submenu links.
                return "a";
            }

            @Override
            protected String getHtml() {
                // Fixed copy of the site's category menu: each href has a single %d for the page
                // number, the link text is the category name, and only the anchors are read, so
                // the div and mouse handler attributes have no effect.
                return "<ul id=\"sddm\"><li><a href=\"/index.php/index/index/page/%d.html?ac=detail\">最近更新</a></li><li><a href=\"/index.php/vod/type/id/1/page/%d.html?ac=detail\"onmouseover=\"mopen('m1')\"onmouseout=\"mclosetime()\">电视剧</a><div id=\"m1\"onmouseover=\"mcancelclosetime()\"onmouseout=\"mclosetime()\"><a href=\"/index.php/vod/type/id/6/page/%d.html?ac=detail\">日剧</a><a href=\"/index.php/vod/type/id/7/page/%d.html?ac=detail\">马泰剧</a><a href=\"/index.php/vod/type/id/20/page/%d.html?ac=detail\">内地剧</a><a href=\"/index.php/vod/type/id/3/page/%d.html?ac=detail\">欧美剧</a><a href=\"/index.php/vod/type/id/4/page/%d.html?ac=detail\">香港剧</a><a href=\"/index.php/vod/type/id/5/page/%d.html?ac=detail\">韩剧</a><a href=\"/index.php/vod/type/id/28/page/%d.html?ac=detail\">台湾剧</a></div></li><li><a href=\"/index.php/vod/type/id/2/page/%d.html?ac=detail\"onmouseover=\"mopen('m2')\"onmouseout=\"mclosetime()\">电影</a><div id=\"m2\"onmouseover=\"mcancelclosetime()\"onmouseout=\"mclosetime()\"><a href=\"/index.php/vod/type/id/13/page/%d.html?ac=detail\">恐怖片</a><a href=\"/index.php/vod/type/id/23/page/%d.html?ac=detail\">动画片</a><a href=\"/index.php/vod/type/id/14/page/%d.html?ac=detail\">剧情片</a><a href=\"/index.php/vod/type/id/15/page/%d.html?ac=detail\">战争片</a><a href=\"/index.php/vod/type/id/9/page/%d.html?ac=detail\">动作片</a><a href=\"/index.php/vod/type/id/16/page/%d.html?ac=detail\">记录片</a><a href=\"/index.php/vod/type/id/10/page/%d.html?ac=detail\">爱情片</a><a href=\"/index.php/vod/type/id/11/page/%d.html?ac=detail\">喜剧片</a><a href=\"/index.php/vod/type/id/12/page/%d.html?ac=detail\">科幻片</a></div></li><li><a href=\"/index.php/vod/type/id/17/page/%d.html?ac=detail\"onmouseover=\"mopen('m3')\"onmouseout=\"mclosetime()\">动漫</a><div id=\"m3\"onmouseover=\"mcancelclosetime()\"onmouseout=\"mclosetime()\"><a href=\"/index.php/vod/type/id/24/page/%d.html?ac=detail\">中国动漫</a><a href=\"/index.php/vod/type/id/25/page/%d.html?ac=detail\">日本动漫</a><a href=\"/index.php/vod/type/id/26/page/%d.html?ac=detail\">欧美动漫</a></div></li><li><a href=\"/index.php/vod/type/id/27/page/%d.html?ac=detail\"onmouseover=\"mopen('m4')\"onmouseout=\"mclosetime()\">综艺</a><div id=\"m4\"onmouseover=\"mcancelclosetime()\"onmouseout=\"mclosetime()\"></div></li><li><a href=\"/index.php/vod/type/id/30/page/%d.html?ac=detail\"onmouseover=\"mopen('m5')\"onmouseout=\"mclosetime()\">短剧</a><div id=\"m5\"onmouseover=\"mcancelclosetime()\"onmouseout=\"mclosetime()\"></div></li><li><a href=\"/index.php/vod/type/id/29/page/%d.html?ac=detail\"onmouseover=\"mopen('m7')\"onmouseout=\"mclosetime()\">体育赛事</a><div id=\"m7\"onmouseover=\"mcancelclosetime()\"onmouseout=\"mclosetime()\"style=\"visibility: hidden;\"></div></li></ul>";
            }
        };
    }

    @Override
    public String getIndex() {
        // Site root shared by search, result detail and rank URLs.
        return "https://huyazy.com";
    }
}
