package com.qc.common.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.qc.common.ui.activity.LauncherActivity;
import com.qc.common.util.DownloadUtil;
import com.qc.common.util.FileUtil;
import com.qc.mycomic.R;
import com.qmuiteam.qmui.qqface.QMUIQQFaceView;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import top.dalnetra.common.en.CSourceEnum;
import top.dalnetra.common.model.ChapterInfo;
import top.dalnetra.common.model.Content;
import top.dalnetra.common.model.EntityInfo;

/**
 * Downloads of two comic chapters (YanShi) whose pages are served locally, then the download
 * screens: list, chapters, reader.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {

    private final MockWebServer server = new MockWebServer();
    private volatile boolean broken;
    private EntityInfo info;
    private LauncherActivity activity;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.endsWith(".jpg")) {
                    return broken && path.equals("/c2/2.jpg") ? new MockResponse().setResponseCode(404)
                            : new MockResponse().setBody(new Buffer().write(new byte[300]));
                }
                return new MockResponse().setBody("<ul><li><img src=\"" + server.url(path + "/1.jpg")
                        + "\"></li><li><img src=\"" + server.url(path + "/2.jpg") + "\"></li></ul>");
            }
        });
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        info = new EntityInfo();
        info.setSourceId(CSourceEnum.YAN_SHI.getId());
        info.setTitle("测试漫画");
        for (int i = 1; i <= 2; i++) {
            ChapterInfo chapterInfo = new ChapterInfo();
            chapterInfo.setId(i);
            chapterInfo.setTitle("第" + i + "话");
            chapterInfo.setChapterUrl(server.url("/c" + i).toString());
            info.getChapterInfoList().add(chapterInfo);
        }
        activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void download() {
        // as ChapterFragment does for the chapters the user picked
        DownloadUtil.setCacheInfo(info);
        DownloadUtil.downloadChapterList(info, info.getChapterInfoList());
        waitDownloads();
    }

    private void waitDownloads() {
        for (int i = 0; i < 100; i++) {
            idle();
            if (!DownloadUtil.containsChapterPath(chapterPath(1)) && !DownloadUtil.containsChapterPath(chapterPath(2))) {
                break;
            }
        }
        idle(500); // the task's last refresh is posted after the chapter leaves the set
    }

    private void idle() {
        idle(100);
    }

    private void idle(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String chapterPath(int id) {
        return DownloadUtil.getChapterPath(info, id);
    }

    private void start(Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        idle();
    }

    private static List<View> views(View view, List<View> list) {
        list.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), list);
            }
        }
        return list;
    }

    private static View find(View root, String text) {
        for (View view : views(root, new ArrayList<>())) {
            CharSequence s = view instanceof TextView ? ((TextView) view).getText()
                    : view instanceof QMUIQQFaceView ? ((QMUIQQFaceView) view).getText() : null;
            if (s != null && s.toString().equals(text)) {
                return view;
            }
        }
        return null;
    }

    private View screen(String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    /** The row of a chapter in the chapter list: the row view holding its title. */
    private View row(String title) {
        return (View) screen(title).getParent();
    }

    /** The row of the download in the downloads list. */
    private View entry() {
        View view = screen("【炎狮漫画】测试漫画");
        while (!(view instanceof QMUICommonListItemView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private void menu(int index) {
        click(activity.getWindow().getDecorView().findViewById(the.one.base.R.id.topbar_right_button1));
        View content = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), 0);
        content.layout(0, 0, 400, 400);
        click(find(content, new String[]{"批量重试", "全部删除"}[index]));
    }

    private void click(View view) {
        view.performClick();
        idle();
    }

    @Test
    public void downloadsAreListedByTitleAndSourceWithTheirSize() {
        download();
        start(new DownloadListFragment());
        String infoPath = DownloadUtil.getInfoPath(info);
        assertNotNull(screen("测试漫画"));
        View row = entry();
        assertNotNull(find(row, FileUtil.getFileSize(infoPath)));
        assertFalse(FileUtil.getFileSize(infoPath).startsWith("0"));
        click(row);
        assertNotNull(find(row("第1话"), "2/2"));
        assertNotNull(find(row("第2话"), "已完成"));
        assertEquals(300, new File(chapterPath(2), "2.jpg").length());
    }

    @Test
    public void aFailedPageIsListedIncompleteAndRetryCompletesIt() {
        broken = true;
        download();
        start(new DownloadListFragment());
        click(activity.getWindow().getDecorView().findViewById(the.one.base.R.id.topbar_right_button1));
        assertNull(screen("第1话"));
        assertNotNull(find(row("第2话"), "1/2"));
        assertNotNull(find(row("第2话"), "未完成"));
        broken = false;
        menu(0);
        waitDownloads();
        assertNotNull(find(row("第2话"), "2/2"));
        assertNotNull(find(row("第2话"), "已完成"));
    }

    @Test
    public void deleteAllRemovesTheFiles() {
        download();
        start(new DownloadListFragment());
        click(entry());
        menu(1);
        assertFalse(new File(DownloadUtil.getInfoPath(info)).exists());
        assertNull(screen("【炎狮漫画】测试漫画"));
    }

    @Test
    public void aCompleteChapterIsReadAndContinueFindsTheLastOneRead() {
        download();
        start(new DownloadListFragment());
        View listRow = entry();
        click(listRow);
        row("第1话").performLongClick();
        idle();
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), chapterPath(1)));
        ShadowDialog.getLatestDialog().dismiss();
        click(row("第1话"));
        List<View> pages = new ArrayList<>();
        for (View view : views(activity.getWindow().getDecorView(), new ArrayList<>())) {
            if (view.getId() == R.id.ivImage && ((ImageView) view).getDrawable() != null) {
                pages.add(view);
            }
        }
        assertEquals(2, pages.size());
        click(screen("下一章"));
        assertNotNull(screen("第2话"));
        activity.getSupportFragmentManager().popBackStack();
        idle();
        assertNotNull(screen("已观看至【第2话】"));
        activity.getSupportFragmentManager().popBackStack();
        idle();
        click(entry());
        click(screen("继续观看"));
        assertNotNull(screen("第2话"));
        assertNotNull(screen("下一章"));
    }

    @Test
    public void aNovelChapterIsReadAsText() {
        DownloadUtil.setCacheInfo(info);
        DownloadUtil.setCacheContentList(info, Collections.singletonList(new Content(1, "从前有座山")));
        start(new DownloadListFragment());
        click(entry());
        assertNotNull(find(row("第1话"), "1/1"));
        click(row("第1话"));
        assertNotNull(screen("从前有座山"));
    }
}
