/*
 * Drives ChapterFragment against pages served by Pages, whose constructor points the YAN_SHI
 * source at a local server and makes it the only open source. Each test writes the detail and
 * chapter pages first, then opens the fragment and waits for its adapter to fill. menu() picks
 * entries from the dialog opened by the top bar's right button. The tests cover finding and
 * switching to another source, shelf add and remove with a chapter download, and the shelf keeping
 * the saved update chapter until requestServer refreshes it.
 */
package com.qc.common.ui.fragment;

import static com.qc.common.ApiTestUtil.click;
import static com.qc.common.ApiTestUtil.dialog;
import static com.qc.common.ApiTestUtil.open;
import static com.qc.common.ApiTestUtil.text;
import static com.qc.common.ApiTestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.qc.common.util.DBUtil;
import com.qc.common.util.DownloadUtil;
import com.qc.common.util.SourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import top.dalnetra.common.en.CSourceEnum;
import top.dalnetra.common.model.ChapterInfo;
import top.dalnetra.common.model.Entity;

@RunWith(RobolectricTestRunner.class)
public class ChapterTest {

    private final int yanShi = CSourceEnum.YAN_SHI.getId();

    /**
     * Clicks the top bar's right button on the fragment's own view, then clicks the named entry in
     * the most recent dialog.
     */
    private static void menu(ChapterFragment fragment, String item) {
        fragment.getView().findViewById(the.one.base.R.id.topbar_right_button1).performClick();
        click(dialog(), item);
    }

    @Test
    public void loadsChaptersFindsOtherSourceAndSwitches() throws Exception {
        Pages pages = new Pages();
        // The entity starts on CI_YUAN with a single chapter. Its other source is found through
        // the YAN_SHI search page, whose list entry links to /comic/T and shows 第9话 as its latest
        // chapter; that is why the switch dialog lists the source name followed by "：第9话".
        pages.pages.put("/ciyuan/T", "<meta property=\"og:title\" content=\"T\">"
                + "<ol id=\"j_chapter_list\"><li><a href=\"/c/1\"><p>第1话</p></a></li></ol>");
        pages.list("/search?key=T", "T");
        pages.detail("T", "2024-01-02", "第1话", "第2话");
        Entity entity = pages.entity("T", CSourceEnum.CI_YUAN.getId(), "/ciyuan/T", null);
        ChapterFragment fragment = open(new ChapterFragment(entity));
        waitFor(() -> fragment.getAdapter().getData().size() == 1);
        assertEquals("第1话", ((ChapterInfo) fragment.getAdapter().getItem(0)).getTitle());
        menu(fragment, "查找其他图源");
        // The search adds a second info, and its two chapters come from the chapter api page
        // written by pages.detail.
        waitFor(() -> entity.getInfoList().size() == 2 && entity.getInfoList().get(1).getChapterInfoList().size() == 2);
        menu(fragment, "切换图源");
        click(dialog(), SourceUtil.getSourceName(yanShi) + "：第9话");
        assertEquals(yanShi, entity.getSourceId());
        // After the switch the adapter lists the two YAN_SHI chapters, with 第2话 second.
        assertEquals("第2话", ((ChapterInfo) fragment.getAdapter().getItem(1)).getTitle());
    }

    @Test
    public void addsToAndRemovesFromShelfAndDownloads() throws Exception {
        Pages pages = new Pages();
        pages.detail("T", "2024-01-02", "第1话", "第2话");
        for (int i = 0; i < 2; i++) {
            // Each chapter link /chapter/T/i serves a page with one image at /img/i, so every
            // downloaded chapter has one page.
            pages.pages.put("/chapter/T/" + i, "<ul><li><img src=\"" + pages.url("/img/" + i) + "\"></li></ul>");
            pages.pages.put("/img/" + i, "image " + i);
        }
        Entity entity = pages.entity("T", yanShi, "/comic/T", null);
        ChapterFragment fragment = open(new ChapterFragment(entity));
        waitFor(() -> fragment.getAdapter().getData().size() == 2);
        menu(fragment, "加入书架");
        assertEquals("T", DBUtil.findEntityList(DBUtil.STATUS_FAV).get(0).getTitle());
        menu(fragment, "移出书架");
        assertTrue(DBUtil.findEntityList(DBUtil.STATUS_FAV).isEmpty());
        menu(fragment, "下载章节");
        // Only 第2话 is picked; the assertions expect its id to be 1, and that id also names its
        // download folder.
        click(dialog(), "第2话");
        click(dialog(), "下载");
        // the saved info lists the picked chapter only
        assertEquals(1, DownloadUtil.getCacheInfo(entity.getInfo()).getChapterInfoList().get(0).getId());
        assertEquals(1, DownloadUtil.getCacheInfo(entity.getInfo()).getChapterInfoList().size());
        // The first page is saved as 1.jpg in the chapter's folder, and a non-zero length shows
        // that the image body arrived.
        waitFor(() -> new File(DownloadUtil.getChapterPath(entity.getInfo(), 1), "1.jpg").length() > 0);
    }

    @Test
    public void keepsTheRowsUpdateChapterOnTheShelf() throws Exception {
        Pages pages = new Pages();
        pages.detail("A", "2024-01-01", "第1话");
        pages.detail("T", "2024-01-02", "第1话");
        ChapterFragment fragment = open(new ChapterFragment(pages.entity("T", yanShi, "/comic/T", null)));
        waitFor(() -> fragment.getAdapter().getData().size() == 1);
        assertNotNull(text(fragment.getView(), "更新：第1话 2024-01-02"));
        menu(fragment, "加入书架");
        // A is saved as a favourite with an older update time. T's detail page then gains a second
        // chapter, so that requestServer finds T updated and the shelf moves it to the top.
        DBUtil.save(pages.entity("A", yanShi, "/comic/A", "2024-01-01"), DBUtil.STATUS_FAV);
        pages.detail("T", "2024-01-03", "第1话", "第2话");
        ShelfFragment shelf = open(new ShelfFragment());
        // Before any refresh, the second shelf row still carries 第1话 as its update chapter.
        assertEquals("第1话", ((Entity) shelf.getAdapter().getItem(1)).getInfo().getUpdateChapter());
        shelf.requestServer();
        waitFor(() -> text(shelf.getView(), "【更新】T") != null);
        assertEquals("T", ((Entity) shelf.getAdapter().getItem(0)).getTitle());
    }
}
