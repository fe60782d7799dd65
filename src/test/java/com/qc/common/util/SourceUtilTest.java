/*
 * Checks how SourceUtil builds its source list for each content code. The list depends on settings
 * in SettingEnum and on the close list read through the ApiData key NOVEL_SOURCE_CLOSE. Each test
 * switches the content code and calls SourceUtil.init() to rebuild the list. backToComics then
 * clears the close list and rebuilds for comics, so later tests start from the comic sources.
 */
package com.qc.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qc.common.api.BaiduService;
import com.qc.common.api.en.ApiData;
import com.qc.common.en.SettingEnum;
import com.qc.common.en.data.Data;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import top.dalnetra.common.en.CSourceEnum;
import top.dalnetra.common.en.NSourceEnum;
import top.dalnetra.common.model.Source;

@RunWith(RobolectricTestRunner.class)
public class SourceUtilTest {

    private static final int BA_YI = NSourceEnum.BA_YI.getId();
    private static final int LING_YU = NSourceEnum.LING_YU.getId();
    private static final int QING_KAN = NSourceEnum.QING_KAN.getId();
    private static final int RE_XIN = NSourceEnum.RE_XIN.getId();

    @After
    public void backToComics() {
        // The close list and content code must be reset before init rebuilds the list, or the next
        // test would start from this test's state.
        ApiData.setValue("NOVEL_SOURCE_CLOSE", null);
        Data.setContentCode(Data.COMIC_CODE);
        SourceUtil.init();
    }

    private static List<Integer> ids() {
        List<Integer> ids = new ArrayList<>();
        for (Source source : SourceUtil.getSourceList()) {
            ids.add(source.getSourceId());
        }
        return ids;
    }

    @Test
    public void switchingToNovelsListsTheValidNovelSources() {
        Data.setContentCode(Data.NOVEL_CODE);
        SourceUtil.init();
        List<Integer> all = Arrays.asList(BA_YI, LING_YU, QING_KAN, RE_XIN);
        // With nothing closed, all four novel sources are listed, in this order.
        assertEquals(all, ids());
        // init also fills the open setting, a LinkedHashSet whose order matches the list.
        assertEquals(new ArrayList<>(all), new ArrayList<>((LinkedHashSet<?>) SettingEnum.NOVEL_SOURCE_OPEN.value()));
        assertEquals("八一中文", SourceUtil.getSourceName(BA_YI));
        assertTrue(BaiduService.getApiName(SourceUtil.class).contains("【小说】"));
    }

    @Test
    public void noSourceListHoldsAnInvalidSource() {
        for (int code : new int[]{Data.COMIC_CODE, Data.NOVEL_CODE, Data.VIDEO_CODE}) {
            Data.setContentCode(code);
            SourceUtil.init();
            for (Source source : SourceUtil.getSourceMap().values()) {
                // The class name is the assertion message, so a failure names the invalid source.
                assertTrue(source.getClass().getSimpleName(), source.isValid());
            }
        }
        Data.setContentCode(Data.COMIC_CODE);
        SourceUtil.init();
        // For comics only CI_YUAN and YAN_SHI remain, in that order.
        assertEquals(Arrays.asList(CSourceEnum.CI_YUAN.getId(), CSourceEnum.YAN_SHI.getId()), ids());
    }

    @Test
    public void closedSourcesAreDroppedAndNewOnesOpened() {
        Data.setContentCode(Data.NOVEL_CODE);
        // the user closed QingKan; ReXin is new to this install
        SettingEnum.NOVEL_SOURCE_TOTAL.setValue(Arrays.asList(BA_YI, LING_YU, QING_KAN));
        // QING_KAN is in the known total but not open, so it counts as closed by the user; RE_XIN
        // is in neither, so it is treated as new and opened.
        SettingEnum.NOVEL_SOURCE_OPEN.setValue(Arrays.asList(BA_YI, LING_YU));
        ApiData.setValue("NOVEL_SOURCE_CLOSE", String.valueOf(LING_YU));
        SourceUtil.init();
        // LING_YU is dropped by the remote close list, QING_KAN stays closed, and RE_XIN is added
        // after BA_YI.
        assertEquals(Arrays.asList(BA_YI, RE_XIN), ids());

        // Several ids are joined with a hyphen; closing BA_YI and RE_XIN leaves an empty list once
        // updateSourceList applies it.
        ApiData.setValue("NOVEL_SOURCE_CLOSE", BA_YI + "-" + RE_XIN);
        SourceUtil.updateSourceList();
        assertEquals(new ArrayList<Integer>(), ids());
    }
}
