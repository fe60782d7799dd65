/*
 * Feeds CiYuan's parsers inline JSON and HTML and checks the models they build, with no network.
 * Relative links are expected to be prefixed with getIndex(), and chapter lists to be turned into
 * reading order. Content and rank pages are expected to map one element to one item.
 */
package top.dalnetra.common.source.comic;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import top.dalnetra.common.model.ChapterInfo;
import top.dalnetra.common.model.Content;
import top.dalnetra.common.model.EntityInfo;

public class CiYuanTest {

    private final CiYuan source = new CiYuan();

    private final String index = source.getIndex();

    @Test
    public void searchReadsJsonAndTrimsOneTilde() {
        // The second entry has only a name, which checks that missing fields do not stop parsing.
        List<EntityInfo> list = source.getInfoList("{\"data\":[{\"name\":\"甲~~\",\"author\":\"A\","
                + "\"lastchapter\":\"第2话\",\"cover\":\"c.jpg\",\"info_url\":\"/b/1\"},{\"name\":\"乙\"}]}");
        assertEquals(2, list.size());
        // Only one trailing tilde is trimmed, so 甲~~ gives 甲~.
        assertEquals("甲~", list.get(0).getTitle());
        assertEquals("A", list.get(0).getAuthor());
        assertEquals(index + "/b/1", list.get(0).getDetailUrl());
        assertEquals(source.getSourceId(), list.get(1).getSourceId());
    }

    @Test
    public void detailGivesChaptersInReadingOrder() {
        EntityInfo info = new EntityInfo();
        source.setInfoDetail(info, "<meta property='og:title' content='甲'>"
                + "<meta property='og:novel:status' content='连载'><ol id='j_chapter_list'>"
                + "<li><a href='/c/2'><p>第2话</p></a></li><li><a href='/c/1'><p>第1话</p></a></li></ol>", new HashMap<>());
        assertEquals("甲", info.getTitle());
        assertEquals("连载", info.getUpdateStatus());
        List<ChapterInfo> chapters = info.getChapterInfoList();
        assertEquals("第1话", chapters.get(0).getTitle());
        assertEquals(index + "/c/1", chapters.get(0).getChapterUrl());
        // Ids follow the reversed positions from 0, and getChapterInfoMap keys each chapter by its
        // id.
        assertEquals(1, chapters.get(1).getId());
        assertEquals(chapters.get(1), info.getChapterInfoMap().get(1));
    }

    @Test
    public void contentIsOneImagePerBox() {
        List<Content> list = source.getContentList("<div class='acgn-reader-chapter__swiper-box'><img src='1.jpg'></div>"
                + "<div class='acgn-reader-chapter__swiper-box'><img src='2.jpg'></div>", 4, new HashMap<>());
        assertEquals(2, list.size());
        assertEquals("2.jpg", list.get(1).getUrl());
        // cur is the image's zero-based place in the chapter, and chapterId is the 4 passed in.
        assertEquals(1, list.get(1).getCur());
        assertEquals(4, list.get(1).getChapterId());
    }

    @Test
    public void rankCategoriesAndRankPage() {
        Map<String, String> map = source.getRankMap();
        // Rank URLs are templates in which %d takes the page number.
        assertEquals(index + "/booklists/9/百合/3/%d.html", map.get("百合"));
        assertEquals(index + "/booklists/9/全部/1/%d.html", map.get("已完结"));
        List<EntityInfo> list = source.getRankInfoList("<ul><li class='acgn-item'><img src='c.jpg'>"
                + "<h3 class='acgn-title'><a href='/b/1'>甲~</a></h3><span class='acgn-chapter'>第2话</span></li></ul>");
        // Rank titles lose a trailing tilde, so 甲~ gives 甲.
        assertEquals("甲", list.get(0).getTitle());
        assertEquals("第2话", list.get(0).getUpdateChapter());
        assertEquals(index + "/b/1", list.get(0).getDetailUrl());
    }
}
