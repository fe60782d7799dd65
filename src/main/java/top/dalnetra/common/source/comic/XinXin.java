/*
 * Scrapes one comic site through the BaseComicSource hooks: a search request, CSS selector configs
 * for search results, the detail page and its chapter list, a rank menu, and a routine that
 * rebuilds page image urls from a packed script. The base class calls these hooks, and each
 * ListConfig pairs the selectors from getQuery with a getData mapper that builds one EntityInfo or
 * ChapterInfo from a matched node. The source reports CSourceEnum.EMPTY_SOURCE, isValid returns
 * false and the class is marked deprecated.
 */
package top.dalnetra.common.source.comic;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Request;

import top.dalnetra.common.en.CSourceEnum;
import top.dalnetra.common.model.ChapterInfo;
import top.dalnetra.common.model.EntityInfo;
import top.dalnetra.common.model.builder.ChapterInfoBuilder;
import top.dalnetra.common.model.builder.EntityInfoBuilder;
import top.dalnetra.common.model.comic.BaseComicSource;
import top.dalnetra.common.starter.ElementNode;
import top.dalnetra.common.util.DecryptUtil;
import top.dalnetra.common.util.NetUtil;
import top.dalnetra.common.util.StringUtil;

@Deprecated
public class XinXin extends BaseComicSource {

    @Override
    public CSourceEnum getCSourceEnum() {
        return CSourceEnum.EMPTY_SOURCE;
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public Request getSearchRequest(String keyword) {
        // The keyword goes into the query string exactly as given; String.format does no url
        // encoding, so any escaping must be done before this call or inside NetUtil.
        return NetUtil.getRequest(String.format("https://so.77mh.nl/k.php?k=%s", keyword));
    }

    @Override
    protected InfoListConfig getInfoListConfig(ElementNode doc) {
        return new InfoListConfig() {
            @Override
            protected void addListConfig(List<ListConfig<EntityInfo>> configList) {
                configList.add(new ListConfig<EntityInfo>() {
                    @Override
                    protected String[] getQuery() {
                        // Each dl inside the result container is one search hit, and getData reads
                        // that hit's fields from the node it receives.
                        return new String[]{"div.ar_list_co dl"};
                    }

                    @Override
                    protected EntityInfo getData(ElementNode doc) {
                        return new EntityInfoBuilder(getInfoClass())
                                .buildSourceId(getSourceId())
                                .buildTitle(doc.ownText("h1 a"))
                                .buildAuthor(doc.ownText("i.author a:eq(1)"))
                                .buildUpdateTime(null)
                                .buildUpdateChapter(null)
                                .buildImgUrl(doc.src("img"))
                                .buildDetailUrl(doc.href("a"))
                                .build();
                    }
                });
            }
        };
    }

    @Override
    public String getIndex() {
        return "https://www.77mh.nl";
    }

    @Override
    protected InfoDetailConfig getInfoDetailConfig(ElementNode node) {
        return new InfoDetailConfig() {
            @Override
            protected void setData(EntityInfo info, ElementNode doc) {
                new EntityInfoBuilder(info)
                        .buildSourceId(getSourceId())
                        .buildTitle(doc.ownText("ul.ar_list_coc h1"))
                        .buildAuthor(doc.ownText("ul.ar_list_coc li:eq(1) a"))
                        .buildIntro(doc.ownText("i#det"))
                        .buildUpdateTime(doc.ownText("ul.ar_list_coc li:eq(4)"))
                        .buildUpdateStatus(null)
                        .buildImgUrl(doc.src("div.ar_list_coc img"))
                        .build();
            }

            @Override
            protected void addListConfig(List<ListConfig<ChapterInfo>> configList) {
                configList.add(new ListConfig<ChapterInfo>() {
                    @Override
                    protected String[] getQuery() {
                        return new String[]{"ul.ar_list_col li"};
                    }

                    @Override
                    protected ChapterInfo getData(ElementNode doc) {
                        return new ChapterInfoBuilder()
                                .buildTitle(doc.ownText("a"))
                                .buildUrl(getIndex() + doc.href("a"))
                                .build();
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
                // the image list sits in the last packed eval script of the page
                String html = doc.getHtml();
                // The lazy .*? ends each match at the first {})) after an eval(function opening,
                // so each match covers one packed call, and matchLast keeps only the final one.
                html = StringUtil.matchLast("(eval\\(function.*?\\{\\}\\)\\))", html);
                // The unpacked script text is what holds the msg and img_s assignments read on the
                // next lines.
                html = DecryptUtil.decryptPackedJsCode(html);
                String images = StringUtil.match("msg='(.*?)'", html);
                // msg is a list of file names joined by |, for example msg='01.jpg|02.jpg' gives
                // the array [01.jpg, 02.jpg].
                String[] imageArray = StringUtil.split(images, "\\|");
                String dir = StringUtil.match("img_s=(.*?);", html);
                for (String image : imageArray) {
                    // With img_s=3; and image 01.jpg the result is the fixed image host followed
                    // by /h3/01.jpg, so every page shares the directory and only the file name
                    // changes; urls are added in msg order.
                    String url = String.format(Locale.CHINA, "https://hws.gdbyhtl.net/h%s/%s", dir, image);
                    urlList.add(url);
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
                return getIndex() + doc.href("a");
            }

            @Override
            protected String getCssQuery() {
                // Every anchor in the markup that getHtml returns becomes one rank entry, titled
                // by its own text and linked by getIndex plus its href.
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
}
