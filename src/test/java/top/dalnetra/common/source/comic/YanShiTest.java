/*
 * Runs YanShi's requests against a MockWebServer and parses the responses through Chain. setUp
 * points the yanshi.url property at the server before any request is built, and tearDown clears
 * it, so index and every expected URL carry the server's address. The detail test queues two
 * bodies because one detail load makes two requests: the page, then a JSON chapter list. Search,
 * content and rank parsing reuse inline HTML.
 */
package top.dalnetra.common.source.comic;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import top.dalnetra.common.Chain;
import top.dalnetra.common.model.ChapterInfo;
import top.dalnetra.common.model.Content;
import top.dalnetra.common.model.EntityInfo;

/**
 * The whole chain is served locally: yanshi.url points YanShi at the test server.
 */
public class YanShiTest {

    /**
     * A single list item, read by both the search parser and the rank parser.
     */
    private static final String LIST = "<div class='item'><p class='title'><a href='/comic/7' title='乙'>乙</a></p>"
            + "<p class='tip'><a>作者B</a></p><span class='msg'>第3话</span><img src='i.jpg'></div>";

    /**
     * As a JUnit rule, the server starts before each test and shuts down after it.
     */
    @Rule
    public final MockWebServer server = new MockWebServer();

    private final YanShi source = new YanShi();

    private String index;

    @Before
    public void setUp() {
        System.setProperty("yanshi.url", index = Chain.index(server));
    }

    @After
    public void tearDown() {
        System.clearProperty("yanshi.url");
    }

    @Test
    public void searchAndRankPage() throws Exception {
        Chain.enqueue(server, LIST);
        Chain chain = Chain.load(source, source.getSearchRequest("乙"), "search");
        // The search key is sent percent-encoded in the query.
        assertEquals("/search?key=%E4%B9%99", server.takeRequest().getPath());
        List<EntityInfo> list = source.getInfoList(chain.html);
        assertEquals("乙", list.get(0).getTitle());
        assertEquals("作者B", list.get(0).getAuthor());
        assertEquals(index + "/comic/7", list.get(0).getDetailUrl());
        assertEquals("第3话", source.getRankInfoList(LIST).get(0).getUpdateChapter());
    }

    @Test
    public void detailTakesTwoRequests() throws Exception {
        Chain.enqueue(server, "<script>var mid:7,</script><h1 class='name_mh'>乙</h1>"
                        + "<p class='gray'><span class='ib s'>状 态：连载</span></p><div class='img'><img src='c.jpg'></div>",
                "{\"data\":[{\"name\":\"第2话\",\"link\":\"/c/2\"},{\"name\":\"第1话\",\"link\":\"/c/1\"}]}");
        Chain chain = Chain.load(source, source.getDetailRequest(index + "/comic/7"), "detail");
        // Skips the detail page request, so the next one taken is the chapter list.
        server.takeRequest();
        // The mid of 7 is read from the script on the detail page and put into the chapter list
        // query.
        assertEquals("/index.php/api/comic/chapter?mid=7", server.takeRequest().getPath());
        EntityInfo info = new EntityInfo();
        source.setInfoDetail(info, chain.html, chain.params);
        assertEquals("乙", info.getTitle());
        assertEquals("连载", info.getUpdateStatus());
        assertEquals("c.jpg", info.getImgUrl());
        List<ChapterInfo> chapters = info.getChapterInfoList();
        // The JSON lists chapters newest first and the parsed list is reversed, so 第1话 comes first
        // and /c/2 is second.
        assertEquals("第1话", chapters.get(0).getTitle());
        assertEquals(index + "/c/2", chapters.get(1).getChapterUrl());
    }

    @Test
    public void contentAndRankCategories() {
        List<Content> list = source.getContentList("<ul><li><img src='p1.jpg'></li><li><img src='p2.jpg'></li></ul>",
                0, new HashMap<>());
        assertEquals(2, list.size());
        assertEquals("p1.jpg", list.get(0).getUrl());
        // Rank category URLs are templates on the same index, with %d for the page.
        assertEquals(index + "/category/list/1/order/hits/tags/6/page/%d", source.getRankMap().get("热血"));
    }
}
