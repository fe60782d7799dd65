/*
 * Drives RankFragment under Robolectric against paths served through Pages, and checks two caches.
 * The per-category page cache is reused when the same category is picked again and is emptied by
 * the top-bar "清除缓存" entry. The cover image cache is measured and cleared by PersonCacheFragment.
 * Results arrive off the main thread, so each test polls adapter state through ended and
 * coversShown before asserting.
 */
package com.qc.common.ui.fragment;

import static com.qc.common.ApiTestUtil.click;
import static com.qc.common.ApiTestUtil.dialog;
import static com.qc.common.ApiTestUtil.open;
import static com.qc.common.ApiTestUtil.text;
import static com.qc.common.ApiTestUtil.toast;
import static com.qc.common.ApiTestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.chad.library.adapter.base.loadmore.LoadMoreStatus;
import com.qc.common.en.data.Data;
import com.qc.mycomic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import top.dalnetra.common.model.EntityInfo;

@RunWith(RobolectricTestRunner.class)
public class RankTest {

    /** The empty last page has been handled, so no result of this round is still on its way. */
    private static boolean ended(RankFragment fragment) {
        // The load-more module reaches End on the empty third page, and the count of two checks
        // that pages 1 and 2 both landed, one title each.
        return fragment.getAdapter().getLoadMoreModule().getLoadMoreStatus() == LoadMoreStatus.End
                && fragment.getAdapter().getData().size() == 2;
    }

    @Test
    public void categoryPagesLoadFromCacheUntilCleared() throws Exception {
        Pages pages = new Pages();
        String page = "/category/list/1/order/hits/page/";
        pages.list(page + 1, "R1");
        pages.list(page + 2, "R2");
        pages.list(page + 3);
        RankFragment fragment = open(new RankFragment());
        // Page 3 is empty, so a single hit on it marks the first round as done.
        waitFor(() -> pages.hits(page + 3) == 1 && ended(fragment));
        assertEquals("R2", ((EntityInfo) fragment.getAdapter().getItem(1)).getTitle());
        // the same category again comes from the cache
        fragment.getView().findViewById(the.one.base.R.id.topbar_right_button1).performClick();
        click(dialog(), "分类：全部");
        // The empty page 3 is requested on every round, so its hit count, rising to 2 and later 3,
        // tells the rounds apart.
        waitFor(() -> pages.hits(page + 3) == 2 && ended(fragment));
        // Page 1 is still counted once after the second round, so it came from the cache rather
        // than being fetched again.
        assertEquals(1, pages.hits(page + 1));
        fragment.getView().findViewById(the.one.base.R.id.topbar_right_button1).performClick();
        click(dialog(), "清除缓存");
        waitFor(() -> pages.hits(page + 3) == 3 && ended(fragment));
        // Once the cache is cleared, pages 1 and 2 are each fetched a second time.
        assertEquals(2, pages.hits(page + 1));
        assertEquals(2, pages.hits(page + 2));
    }

    /**
     * True once the first two rows are bound and both cover views are visible; getViewByPosition
     * gives null for a row not yet laid out.
     */
    private static boolean coversShown(RankFragment fragment) {
        for (int i = 0; i < 2; i++) {
            View cover = fragment.getAdapter().getViewByPosition(i, R.id.ivCover);
            if (cover == null || cover.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void coversAreFetchedOnceIntoTheCacheThatTheCacheScreenClears() throws Exception {
        Pages pages = new Pages();
        String page = "/category/list/1/order/hits/page/";
        pages.list(page + 1, "C1", "C2");
        pages.list(page + 2);
        pages.pages.put("/cover/C1", "cover 1");
        pages.pages.put("/cover/C2", "cover 2");
        RankFragment fragment = open(new RankFragment());
        waitFor(() -> coversShown(fragment));
        File cache = new File(Data.getImgPath()[0]);
        // Two files means each cover was stored once in the first image directory.
        assertEquals(2, cache.list().length);
        View root = open(new PersonCacheFragment()).getView();
        // The cover bodies "cover 1" and "cover 2" are 7 bytes each, so the cache screen shows
        // 14B.
        assertNotNull(text(root, "14B"));
        click(root, "清除封面缓存");
        click(dialog(), "确定");
        toast("删除图片缓存成功！");
        // Clearing removes the directory itself, not only the files in it.
        assertFalse(cache.exists());
        RankFragment again = open(new RankFragment());
        waitFor(() -> coversShown(again));
        // A fresh fragment finds no cached cover and fetches C1 again; the count of 2 also shows
        // that the first open fetched it only once.
        assertEquals(2, pages.hits("/cover/C1"));
    }
}
