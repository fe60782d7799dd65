/*
 * Tests of the ReXin novel source. Search, rank and detail parsing run on fixed markup. Chapter
 * text is loaded through a request chain against a local server that serves queued pages in order.
 * The chapter URL parsed in the detail test is the one the content chain then requests, which ties
 * the two steps together.
 */
package top.dalnetra.common.source.novel;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.Rule;
import org.junit.Test;

import top.dalnetra.common.Chain;
import top.dalnetra.common.model.ChapterInfo;
import top.dalnetra.common.model.EntityInfo;

public class ReXinTest {

    @Rule
    public final MockWebServer server = new MockWebServer();

    /**
     * getIndex points at the local server, so the parsed chapter URLs reach it.
     */
    private final ReXin source = new ReXin() {
        @Override
        public String getIndex() {
            return Chain.index(server);
        }
    };

    @Test
    public void searchAndRank() {
        EntityInfo info = source.getInfoList("<ul><li class='searchresult'><div><a href='/b/1/'><img data-original='c.jpg'></a>"
                + "</div><div><h3>己<b>书</b></h3><p>己作者</p><p>-</p><p><a>第9章</a></p><span class='s_gray'>01-02</span>"
                + "</div></li></ul>").get(0);
        // The title joins the h3 text with its bold part, 己 and 书.
        assertEquals("己书", info.getTitle());
        assertEquals("己作者", info.getAuthor());
        assertEquals("第9章", info.getUpdateChapter());
        // The cover from data-original stays as written, without the index.
        assertEquals("c.jpg", info.getImgUrl());
        assertEquals(source.getIndex() + "/b/1/", info.getDetailUrl());
        info = source.getRankInfoList("<div class='side_commend'><ul><li><a href='/b/2/'><h2>庚</h2></a>"
                + "<em class='blue'>01-03</em></li></ul></div>").get(0);
        assertEquals("庚", info.getTitle());
        assertEquals(source.getIndex() + "/b/2/", info.getDetailUrl());
        assertEquals(source.getIndex() + "/sort/1/%d/", source.getRankMap().get("玄幻"));
    }

    @Test
    public void detailSkipsTheFirstTwelveAndItsChapterLoads() throws Exception {
        StringBuilder html = new StringBuilder("<div class='novel_info_title'><h1>己</h1><a>己作者</a></div><div class='chapter_list'><ul>");
        // Twelve "最新" links come first in the list and are skipped, leaving 2 chapters with 第1章
        // first.
        for (int i = 0; i < 12; i++) {
            html.append("<li><a href='/b/1/new.html'>最新</a></li>");
        }
        html.append("<li><a href='/b/1/2.html'>第2章</a></li><li><a href='/b/1/1.html'>第1章</a></li></ul></div>");
        EntityInfo info = new EntityInfo();
        source.setInfoDetail(info, html.toString(), new HashMap<>());
        assertEquals("己作者", info.getAuthor());
        List<ChapterInfo> chapters = info.getChapterInfoList();
        assertEquals(2, chapters.size());
        assertEquals(source.getIndex() + "/b/1/1.html", chapters.get(0).getChapterUrl());
        // the content chain starts at the chapter's address and follows "下一页"
        Chain.enqueue(server, "<article id='article'><p>一</p><p>二</p></article><a id='next_url' href='/b/1/1_2.html'>下一页</a>",
                "<article id='article'><p>三</p></article><a id='next_url' href='/b/1/2.html'>下一章</a>");
        Chain chain = Chain.load(source, source.getContentRequest(chapters.get(0).getChapterUrl()), "content");
        assertEquals("/b/1/1.html", server.takeRequest().getPath());
        // There are only two requests, because the second page's link reads 下一章, which ends the
        // chain.
        assertEquals(2, server.getRequestCount());
        // Unlike QingKan's, the joined text here has no trailing newline.
        assertEquals("一\n二\n三", source.getContentList(chain.html, 0, chain.params).get(0).getContent());
    }
}
