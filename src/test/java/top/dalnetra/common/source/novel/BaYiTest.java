/*
 * Unit tests of the BaYi novel source that parse fixed markup strings instead of fetched pages.
 * Each test calls one parsing method directly: search results, the detail page, chapter text or
 * the rank page. The tests expect relative addresses to come back prefixed with the source's
 * index, which is read once into a field.
 */
package top.dalnetra.common.source.novel;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;

import top.dalnetra.common.model.ChapterInfo;
import top.dalnetra.common.model.Content;
import top.dalnetra.common.model.EntityInfo;

public class BaYiTest {

    private final BaYi source = new BaYi();

    private final String index = source.getIndex();

    @Test
    public void search() {
        // One result row holds a title link, author and update tags, a latest-chapter link and a
        // cover, all with relative addresses.
        List<EntityInfo> list = source.getInfoList("<div class='result-item'><h3><a href='/b/1/'>丙</a></h3>"
                + "<p class='result-game-item-info-tag'><span>作者：</span><span>丙作者</span></p>"
                + "<p class='result-game-item-info-tag'><span>更新：</span><span>2024-01-02</span></p>"
                + "<p class='result-game-item-info-tag'><a href='/b/1/9.html'>第9章</a></p><img src='/c.jpg'></div>");
        EntityInfo info = list.get(0);
        assertEquals("丙", info.getTitle());
        assertEquals("丙作者", info.getAuthor());
        assertEquals("2024-01-02", info.getUpdateTime());
        assertEquals("第9章", info.getUpdateChapter());
        assertEquals(index + "/c.jpg", info.getImgUrl());
        assertEquals(index + "/b/1/", info.getDetailUrl());
    }

    @Test
    public void detailGivesChaptersInReadingOrder() {
        EntityInfo info = new EntityInfo();
        // The markup lists 第2章 before 第1章, and the assertions below expect the list reversed, so
        // the oldest chapter comes first.
        source.setInfoDetail(info, "<div id='info'><h1>丙</h1><p>作 者：丙作者</p><p>-</p><p>2024-01-02</p></div>"
                + "<div id='intro'><p>简介</p></div><div id='list'><dl><dd><a href='/b/1/2.html'>第2章</a></dd>"
                + "<dd><a href='/b/1/1.html'>第1章</a></dd></dl></div>", new HashMap<>());
        assertEquals("丙作者", info.getAuthor());
        assertEquals("2024-01-02", info.getUpdateTime());
        assertEquals("简介", info.getIntro());
        List<ChapterInfo> chapters = info.getChapterInfoList();
        assertEquals("第1章", chapters.get(0).getTitle());
        assertEquals(index + "/b/1/2.html", chapters.get(1).getChapterUrl());
    }

    @Test
    public void contentStopsAtTheFixedSentence() {
        // Nothing after the fixed sentence may appear, so "别的书" is dropped. The &nbsp; before 第二行
        // must also be gone, and the chapter id 3 passed in stays on the content.
        List<Content> list = source.getContentList("<div id='content'>第一行<br>&nbsp;第二行<br>"
                + "无尽的昏迷过后，时宇猛地从床上起身。别的书</div>", 3, new HashMap<>());
        assertEquals(1, list.size());
        assertEquals("第一行\n第二行", list.get(0).getContent());
        assertEquals(3, list.get(0).getChapterId());
    }

    @Test
    public void rankCategoriesAndRankPage() {
        // Rank categories map to index-relative addresses, e.g. 玄幻小说 to /sort1/.
        assertEquals(index + "/sort1/", source.getRankMap().get("玄幻小说"));
        List<EntityInfo> list = source.getRankInfoList("<div id='newscontent'><ul><li><span class='s2'><a href='/b/1/'>丙</a>"
                + "</span><span class='s3'>(2024-01-02)<a href='/b/1/9.html'>第9章</a></span><span class='s5'>丙作者</span></li></ul></div>");
        assertEquals("丙", list.get(0).getTitle());
        // The date comes from the s3 span without its parentheses.
        assertEquals("2024-01-02", list.get(0).getUpdateTime());
        assertEquals("第9章", list.get(0).getUpdateChapter());
        assertEquals(index + "/b/1/", list.get(0).getDetailUrl());
    }
}
