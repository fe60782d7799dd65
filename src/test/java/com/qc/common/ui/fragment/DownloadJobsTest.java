/*
 * Exercises the download flow and the download screens against a MockWebServer. Its dispatcher
 * serves 300-byte bodies for .jpg paths and, for any other path, a chapter page listing two
 * images. The broken flag is written on the test thread and read on server threads, hence
 * volatile; while set, /c2/2.jpg answers 404, and /c3/2.jpg always drops mid-body. download()
 * saves the info, starts both chapters, waits until containsChapterPath is false for both chapter
 * folders, then opens DownloadListFragment and keeps its activity for root() and menu(). The tests
 * then move by visible text through the list, the chapter rows with page counts and states, and
 * the reader.
 */
package com.qc.common.ui.fragment;

import static com.qc.common.ApiTestUtil.click;
import static com.qc.common.ApiTestUtil.dialog;
import static com.qc.common.ApiTestUtil.find;
import static com.qc.common.ApiTestUtil.open;
import static com.qc.common.ApiTestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.qc.common.util.DownloadUtil;
import com.qc.common.util.FileUtil;
import com.qc.mycomic.R;
import com.qmuiteam.qmui.qqface.QMUIQQFaceView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetAddress;
import java.util.Collections;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import top.dalnetra.common.en.CSourceEnum;
import top.dalnetra.common.model.ChapterInfo;
import top.dalnetra.common.model.Content;
import top.dalnetra.common.model.EntityInfo;

/**
 * Two YanShi chapters of two pages each, their pages served on this machine, downloaded as
 * ChapterFragment does; then the download screens: list, chapters, reader.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {

    private final MockWebServer server = new MockWebServer();
    private final EntityInfo info = new EntityInfo();
    private volatile boolean broken;
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.endsWith(".jpg")) {
                    if (path.equals("/c3/2.jpg")) { // the connection drops halfway through the page
                        // The body goes out as 300 bytes in 100-byte chunks, so the client reads
                        // part of it before the socket closes.
                        return new MockResponse().setChunkedBody(new Buffer().write(new byte[300]), 100)
                                .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY);
                    }
                    // Only the second page of chapter 2 can fail, so with broken set chapter 2
                    // ends at 1 of 2 pages while chapter 1 completes.
                    return broken && path.equals("/c2/2.jpg") ? new MockResponse().setResponseCode(404)
                            : new MockResponse().setBody(new Buffer().write(new byte[300]));
                }
                // A chapter page lists path/1.jpg and path/2.jpg, so each chapter served here has
                // exactly two pages.
                return new MockResponse().setBody("<ul><li><img src=\"" + server.url(path + "/1.jpg")
                        + "\"></li><li><img src=\"" + server.url(path + "/2.jpg") + "\"></li></ul>");
            }
        });
        // Port 0 picks a free port on the loopback address; the chapter URLs are built from
        // server.url after start, so they carry that port.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        info.setSourceId(CSourceEnum.YAN_SHI.getId());
        info.setTitle("测试漫画");
        for (int i = 1; i <= 2; i++) {
            ChapterInfo chapterInfo = new ChapterInfo();
            chapterInfo.setId(i);
            chapterInfo.setTitle("第" + i + "话");
            chapterInfo.setChapterUrl(server.url("/c" + i).toString());
            info.getChapterInfoList().add(chapterInfo);
        }
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void download() {
        DownloadUtil.setCacheInfo(info);
        DownloadUtil.downloadChapterList(info, info.getChapterInfoList());
        waitFor(() -> !DownloadUtil.containsChapterPath(path(1)) && !DownloadUtil.containsChapterPath(path(2)));
        activity = open(new DownloadListFragment()).requireActivity();
    }

    private String path(int chapterId) {
        return DownloadUtil.getChapterPath(info, chapterId);
    }

    private View root() {
        return activity.getWindow().getDecorView();
    }

    /** The view showing the text: a text view or a top bar title. */
    private static View text(View root, String text) {
        // QMUIQQFaceView is checked as well because top bar titles are drawn by it; any other view
        // is compared with the empty string, so it matches only an empty search text.
        return find(root, v -> text.contentEquals(v instanceof TextView ? ((TextView) v).getText()
                : v instanceof QMUIQQFaceView ? ((QMUIQQFaceView) v).getText() : ""));
    }

    /** Whether the row of the chapter shows the text. */
    private boolean row(String title, String text) {
        // The second search runs only under the title view's parent, so the text must sit in that
        // chapter's own row.
        View view = text(root(), title);
        return view != null && text((View) view.getParent(), text) != null;
    }

    private void menu(String item) {
        root().findViewById(the.one.base.R.id.topbar_right_button1).performClick();
        // The menu opens as a popup window rather than a dialog; its content view is measured and
        // laid out at 400 by 400 so that its rows have a size before click() searches them.
        View list = org.robolectric.Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 400, 400);
        click(list, item);
    }

    @Test
    public void downloadsAreListedByTitleAndSourceWithTheirSize() {
        download();
        String size = FileUtil.getFileSize(DownloadUtil.getInfoPath(info));
        // Worked example: four pages of 300 bytes give 1200, plus chapterList.json in the info
        // folder and contentList.json in each of the two chapter folders; the listed size must
        // equal that total.
        assertEquals(size, FileUtil.getFileSize(4 * 300 + new File(DownloadUtil.getInfoPath(info), "chapterList.json").length()
                + new File(path(1), "contentList.json").length() + new File(path(2), "contentList.json").length()));
        assertNotNull(text(root(), "测试漫画"));
        // The size text is searched two parents above the title, inside the same list row.
        assertNotNull(text((View) text(root(), "【炎狮漫画】测试漫画").getParent().getParent(), size));
        click(root(), "【炎狮漫画】测试漫画");
        // Right after opening, no row may show 1/2 for chapter 1 or 下载中 for chapter 2; the wait
        // then expects both chapters at 2/2, with chapter 1 marked 已完成.
        assertFalse(row("第1话", "1/2") || row("第2话", "下载中"));
        waitFor(() -> row("第1话", "2/2") && row("第1话", "已完成") && row("第2话", "2/2"));
    }

    @Test
    public void aFailedPageIsListedIncompleteAndRetryCompletesIt() {
        broken = true;
        download();
        // The right button is clicked without picking a menu item; afterwards chapter 1 is no
        // longer listed, and chapter 2 shows 1/2 and 未完成.
        root().findViewById(the.one.base.R.id.topbar_right_button1).performClick();
        waitFor(() -> row("第2话", "1/2") && row("第2话", "未完成"));
        assertNull(text(root(), "第1话"));
        broken = false;
        // Clearing broken before the batch retry lets /c2/2.jpg return its full body, so the
        // second page ends at 300 bytes.
        menu("批量重试");
        waitFor(() -> row("第2话", "2/2") && row("第2话", "已完成"));
        assertEquals(300, new File(path(2), "2.jpg").length());
    }

    @Test
    public void aCutPageIsIncompleteAndDeleteAllInTheScanRemovesEveryEntity() {
        // A second entity with one chapter at /c3, whose second page always disconnects, adds an
        // incomplete chapter under another title.
        EntityInfo other = new EntityInfo();
        other.setSourceId(CSourceEnum.YAN_SHI.getId());
        other.setTitle("另一漫画");
        ChapterInfo chapterInfo = new ChapterInfo();
        chapterInfo.setId(3);
        chapterInfo.setTitle("第3话");
        chapterInfo.setChapterUrl(server.url("/c3").toString());
        other.getChapterInfoList().add(chapterInfo);
        DownloadUtil.setCacheInfo(other);
        DownloadUtil.downloadChapterList(other, other.getChapterInfoList());
        broken = true;
        download();
        waitFor(() -> !DownloadUtil.containsChapterPath(DownloadUtil.getChapterPath(other, 3)));
        root().findViewById(the.one.base.R.id.topbar_right_button1).performClick();
        waitFor(() -> row("第2话", "1/2"));
        assertTrue(row("第3话", "1/2"));
        // Deleting all from this view is expected to remove the info folders of both entities, not
        // only the one with 第2话.
        menu("全部删除");
        assertFalse(new File(DownloadUtil.getInfoPath(info)).exists());
        assertFalse(new File(DownloadUtil.getInfoPath(other)).exists());
    }

    @Test
    public void deleteAllRemovesTheFiles() {
        download();
        click(root(), "【炎狮漫画】测试漫画");
        menu("全部删除");
        assertFalse(new File(DownloadUtil.getInfoPath(info)).exists());
        // The screen is expected to return to the cache list, where the deleted title no longer
        // appears.
        waitFor(() -> text(root(), "缓存列表") != null && text(root(), "【炎狮漫画】测试漫画") == null);
    }

    @Test
    public void aCompleteChapterIsReadAndContinueFindsTheLastOneRead() {
        download();
        click(root(), "【炎狮漫画】测试漫画");
        ((View) text(root(), "第1话").getParent()).performLongClick();
        assertNotNull(text(dialog(), path(1)));
        click(root(), "第1话");
        RecyclerView pages = (RecyclerView) find(root(), v -> v instanceof RecyclerView);
        assertEquals(2, pages.getAdapter().getItemCount());
        assertNotNull(((ImageView) pages.getChildAt(1).findViewById(R.id.ivImage)).getDrawable());
        click(root(), "下一章");
        assertNotNull(text(root(), "第2话"));
        // Leaving the reader records chapter 2 as the last one read; the chapter list shows it,
        // and 继续观看 later reopens it with its 下一章 control.
        activity.getSupportFragmentManager().popBackStack();
        waitFor(() -> text(root(), "已观看至【第2话】") != null);
        activity.getSupportFragmentManager().popBackStack();
        waitFor(() -> text(root(), "缓存列表") != null);
        click(root(), "【炎狮漫画】测试漫画");
        click(root(), "继续观看");
        assertNotNull(text(root(), "第2话"));
        assertNotNull(text(root(), "下一章"));
    }

    @Test
    public void aNovelChapterIsReadAsText() {
        // With a content list saved for chapter 1 and the entry at index 1 (chapter 2) removed,
        // only one chapter is downloaded, and the reader is expected to show the saved text.
        DownloadUtil.setCacheContentList(info, Collections.singletonList(new Content(1, "从前有座山")));
        info.getChapterInfoList().remove(1);
        download();
        click(root(), "【炎狮漫画】测试漫画");
        click(root(), "第1话");
        assertNotNull(text(root(), "从前有座山"));
    }
}
