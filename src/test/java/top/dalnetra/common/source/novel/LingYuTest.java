/*
 * Tests of the LingYu novel source on fixed markup. One shared row feeds both the search parser
 * and the rank parser, which read different date columns from it. A detail page checks that a
 * leading block of latest-chapter links is dropped.
 */
package top.dalnetra.common.source.novel;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;

import top.dalnetra.common.model.ChapterInfo;
import top.dalnetra.common.model.EntityInfo;

public class LingYuTest {

    /**
     * The row carries two dates, 2024-02 in s5 and 2024-01 in s6, so each assertion shows which
     * column a parser takes.
     */
    private static final String ROW = "<li><span class='s2'><a href='/1/'>丁</a></span><span class='s3'><a>第5章</a></span>"
            + "<span class='s4'><a>丁作者</a></span><span class='s5'>2024-02</span><span class='s6'>2024-01</span></li>";

    private final LingYu source = new LingYu();

    private final String index = source.getIndex();

    @Test
    public void searchAndRankPage() {
        EntityInfo info = source.getInfoList("<div id='main'><ul>" + ROW + "</ul></div>").get(0);
        assertEquals("丁", info.getTitle());
        assertEquals("丁作者", info.getAuthor());
        // Search takes the s6 date, while the rank page below takes s5.
        assertEquals("2024-01", info.getUpdateTime());
        assertEquals(index + "/1/", info.getDetailUrl());
        info = source.getRankInfoList("<div id='newscontent'><div class='l'><ul>" + ROW + "</ul></div></div>").get(0);
        assertEquals("第5章", info.getUpdateChapter());
        assertEquals("2024-02", info.getUpdateTime());
        assertEquals(index + "/10_1/", source.getRankMap().get("其他小说"));
    }

    @Test
    public void detailSkipsTheLatestChapters() {
        StringBuilder html = new StringBuilder("<div id='info'><h1>丁</h1><a>丁作者</a><p>-</p>"
                + "<p>最后更新：2024-01</p></div><div id='list'><dl>");
        // Fifteen "最新" entries come before the real list. With them skipped, only 2 chapters
        // remain, reversed so that 第1章 comes first.
        for (int i = 0; i < 15; i++) {
            html.append("<dd><a href='/1/new.html'>最新</a></dd>");
        }
        html.append("<dd><a href='/1/2.html'>第2章</a></dd><dd><a href='/1/1.html'>第1章</a></dd></dl></div>");
        EntityInfo info = new EntityInfo();
        source.setInfoDetail(info, html.toString(), new HashMap<>());
        assertEquals("丁作者", info.getAuthor());
        assertEquals("2024-01", info.getUpdateTime());
        List<ChapterInfo> chapters = info.getChapterInfoList();
        assertEquals(2, chapters.size());
        assertEquals("第1章", chapters.get(0).getTitle());
        assertEquals(index + "/1/2.html", chapters.get(1).getChapterUrl());
    }

    @Test
    public void content() {
        // The empty part between the two br tags gives no blank line.
        assertEquals("一\n二", source.getContentList("<div id='content'>一<br><br>二</div>", 0, new HashMap<>())
                .get(0).getContent());
    }
}
