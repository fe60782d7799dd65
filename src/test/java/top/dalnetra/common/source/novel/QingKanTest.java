/*
 * Tests of the QingKan novel source, whose detail and content loading each take several requests,
 * answered in order from queued responses. What Chain.load returns, its html and params, goes to
 * the same parsing methods a single page would. The tests then check the chapters, the text and
 * the requests the local server recorded.
 */
package top.dalnetra.common.source.novel;

import static org.junit.Assert.assertEquals;

import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.Rule;
import org.junit.Test;

import top.dalnetra.common.Chain;
import top.dalnetra.common.model.ChapterInfo;
import top.dalnetra.common.model.EntityInfo;

/**
 * The chapter list and the text span several pages, served by a local server that the source's
 * index points at.
 */
public class QingKanTest {

    @Rule
    public final MockWebServer server = new MockWebServer();

    /**
     * getIndex is overridden so that requests and expected addresses both use the local server's
     * address.
     */
    private final QingKan source = new QingKan() {
        @Override
        public String getIndex() {
            return Chain.index(server);
        }
    };

    @Test
    public void searchAndRank() {
        // The cover path is written with backslashes, and the expected URL has them as forward
        // slashes after the index.
        EntityInfo info = source.getInfoList("<div class='book-coverlist'><a href='/b/1/'><img src='\\c\\1.jpg'></a>"
                + "<h4><a href='/b/1/' title='戊'>戊</a></h4><div class='author'>戊作者</div></div>").get(0);
        assertEquals("戊", info.getTitle());
        assertEquals("戊作者", info.getAuthor());
        assertEquals(source.getIndex() + "/c/1.jpg", info.getImgUrl());
        assertEquals(source.getIndex() + "/b/1/", info.getDetailUrl());
        info = source.getRankInfoList("<div class='book-mainlist'><ul><li><a href='/b/1/'>戊</a>"
                + "<span class='chapter'><a>第9章</a></span><span class='time'>01-02</span></li></ul></div>").get(0);
        assertEquals("第9章", info.getUpdateChapter());
        // The rank address keeps a %d format slot.
        assertEquals(source.getIndex() + "/sort/10/%d.html", source.getRankMap().get("其他类型"));
    }

    @Test
    public void detailReadsEveryListPage() throws Exception {
        // Three responses, in this order: the detail page with a 倒序 link, then the first reversed
        // list page pointing on to /b/1/desc/2/, then a second page whose next link is
        // javascript:. Loading stops at that last page, hence 3 requests.
        Chain.enqueue(server, "<h1 class='name'>戊</h1><a class='btn-info'>戊作者</a><p class='lastchapter'>（2024-01-02）</p>"
                        + "<div class='daoxu'><a class='btn' href='/b/1/desc/'>倒序</a></div>",
                "<dl class='panel-body'><dd><a href='/b/1/3.html'>第3章</a></dd><dd><a href='/b/1/'>全部</a></dd></dl>"
                        + "<div class='listpage'><a>上一页</a><a>1</a><a href='/b/1/desc/2/'>下一页</a></div>",
                "<dl class='panel-body'><dd><a href='/b/1/2.html'>第2章</a></dd><dd><a href='/b/1/1.html'>第1章</a></dd></dl>"
                        + "<div class='listpage'><a>上一页</a><a>2</a><a href='javascript:'>下一页</a></div>");
        Chain chain = Chain.load(source, source.getDetailRequest(source.getIndex() + "/b/1/"), "detail");
        assertEquals(3, server.getRequestCount());
        EntityInfo info = new EntityInfo();
        source.setInfoDetail(info, chain.html, chain.params);
        assertEquals("戊", info.getTitle());
        assertEquals("2024-01-02", info.getUpdateTime());
        List<ChapterInfo> chapters = info.getChapterInfoList();
        // There are four list entries but only 3 chapters, because the 全部 entry that points back
        // at the book is not counted. The newest-first pages are reversed, so 第3章 ends up last.
        assertEquals(3, chapters.size());
        assertEquals("第1章", chapters.get(0).getTitle());
        assertEquals(source.getIndex() + "/b/1/3.html", chapters.get(2).getChapterUrl());
        // A book of one page, without a pager, is read from that page alone.
        Chain.enqueue(server, "<h1 class='name'>己</h1><dl class='panel-body'><dd><a href='/b/2/1.html'>第1章</a></dd></dl>");
        chain = Chain.load(source, source.getDetailRequest(source.getIndex() + "/b/2/"), "detail");
        info = new EntityInfo();
        source.setInfoDetail(info, chain.html, chain.params);
        assertEquals("第1章", info.getChapterInfoList().get(0).getTitle());
    }

    @Test
    public void contentReadsEveryPage() throws Exception {
        Chain.enqueue(server, "<div id='chaptercontent'><p>一</p><p>二</p><a href='/b/1/1_2.html'>下一页</a></div>",
                "<div id='chaptercontent'><p>三</p><p>请看小说网www.qingkanxs.com</p></div>");
        Chain chain = Chain.load(source, source.getContentRequest(source.getIndex() + "/b/1/1.html"), "content");
        // The first request, for the chapter's own page, is discarded so that the next one shows
        // the followed 下一页 link.
        server.takeRequest();
        assertEquals("/b/1/1_2.html", server.takeRequest().getPath());
        // The paragraphs of both pages are joined and the site's notice line is left out. The
        // result ends in a newline.
        assertEquals("一\n二\n三\n", source.getContentList(chain.html, 5, chain.params).get(0).getContent());
    }
}
