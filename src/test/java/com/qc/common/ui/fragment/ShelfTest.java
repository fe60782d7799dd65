/*
 * Exercises ShelfFragment over favourites saved through DBUtil, with source pages supplied by
 * Pages. One test refreshes the shelf and checks that an entity whose detail changed moves to the
 * top, gets a marked title and has its new chapters stored. The other adds a second source to
 * every shelf entity from the top-bar dialog and checks which entities gained an info.
 */
package com.qc.common.ui.fragment;

import static com.qc.common.ApiTestUtil.click;
import static com.qc.common.ApiTestUtil.dialog;
import static com.qc.common.ApiTestUtil.find;
import static com.qc.common.ApiTestUtil.open;
import static com.qc.common.ApiTestUtil.toast;
import static com.qc.common.ApiTestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import com.qc.common.util.DBUtil;
import com.qc.common.util.SourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import top.dalnetra.common.en.CSourceEnum;
import top.dalnetra.common.model.Entity;

@RunWith(RobolectricTestRunner.class)
public class ShelfTest {

    @Test
    public void refreshMarksAndOrdersUpdatedEntities() throws Exception {
        Pages pages = new Pages();
        int yanShi = CSourceEnum.YAN_SHI.getId();
        pages.detail("A", "2024-01-01", "第1话");
        // B's detail carries a later update date and one more chapter than the saved copy, while
        // A's detail matches what is saved.
        pages.detail("B", "2024-01-02", "第1话", "第2话");
        DBUtil.save(pages.entity("B", yanShi, "/comic/B", "2024-01-01"), DBUtil.STATUS_FAV);
        // A is saved after B, so before any refresh A is first on the shelf.
        DBUtil.save(pages.entity("A", yanShi, "/comic/A", "2024-01-01"), DBUtil.STATUS_FAV);
        ShelfFragment fragment = open(new ShelfFragment());
        assertEquals("A", ((Entity) fragment.getAdapter().getItem(0)).getTitle());
        fragment.requestServer();
        waitFor(() -> ((Entity) fragment.getAdapter().getItem(0)).getTitle().equals("B"));
        // Only the updated entity gets the "【更新】" prefix; A is still shown by its bare title.
        assertNotNull(find(fragment.getView(), v -> v instanceof TextView && "【更新】B".contentEquals(((TextView) v).getText())));
        assertNotNull(find(fragment.getView(), v -> v instanceof TextView && "A".contentEquals(((TextView) v).getText())));
        // B, now first in the favourite list, was saved back with both chapters.
        assertEquals(2, DBUtil.findEntityList(DBUtil.STATUS_FAV).get(0).getInfo().getChapterInfoList().size());
    }

    @Test
    public void addsSourceToEveryEntity() throws Exception {
        Pages pages = new Pages();
        int ciYuan = CSourceEnum.CI_YUAN.getId();
        pages.list("/search?key=C", "C");
        // Searching for D returns an entity titled X, so no match is found for D.
        pages.list("/search?key=D", "X");
        DBUtil.save(pages.entity("C", ciYuan, "/c", null), DBUtil.STATUS_FAV);
        DBUtil.save(pages.entity("D", ciYuan, "/d", null), DBUtil.STATUS_FAV);
        ShelfFragment fragment = open(new ShelfFragment());
        fragment.getView().findViewById(the.one.base.R.id.topbar_right_button1).performClick();
        click(dialog(), "添加图源：" + SourceUtil.getSource(CSourceEnum.YAN_SHI.getId()).getSourceName());
        // The toast names D as the entity without data; C keeps its match and ends with two infos,
        // while D stays with one.
        toast("D # 暂无数据");
        assertEquals(2, DBUtil.findEntity("C").getInfoList().size());
        assertEquals(1, DBUtil.findEntity("D").getInfoList().size());
    }
}
