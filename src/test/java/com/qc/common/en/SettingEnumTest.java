package com.qc.common.en;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;

import com.qc.common.en.data.Data;
import com.qc.common.skin.SkinInfo;
import com.qc.common.skin.SkinManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.LinkedHashSet;

import the.one.base.BaseApplication;

@RunWith(RobolectricTestRunner.class)
public class SettingEnumTest {

    private void setSome() {
        SettingEnum.API_USERNAME.setValue("reader");
        SettingEnum.SKIN_INDEX.setValue(SkinManager.SKIN_PINK_ROSE);
        SettingEnum.IS_CACHE.setValue(false);
        SettingEnum.IS_SKIN_DIY_OPEN.setValue(true);
        SettingEnum.SKIN_LOCATION_ARR.setValue(new int[]{SkinManager.LOCATION_RANK});
        SettingEnum.NOVEL_SOURCE_OPEN.setValue(new LinkedHashSet<>(Arrays.asList(3, 1)));
    }

    @Test
    public void savedSettingsAreAppliedAtTheNextStart() throws Exception {
        Context app = BaseApplication.getInstance();
        try (FileOutputStream out = new FileOutputStream(new File(Data.getAppPath(), "bg.jpg"))) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        setSome();
        // as MyBaseApplication.onCreate does at a start
        SkinManager.install(app);
        assertEquals("浅色·玫瑰粉", SkinManager.getSkinName());
        assertNotNull(SkinInfo.rank_drawable);
        assertNull(SkinInfo.home_drawable);
        assertEquals("reader", SettingEnum.API_USERNAME.value());
        assertEquals(Arrays.asList(3, 1), Arrays.asList(((LinkedHashSet<?>) SettingEnum.NOVEL_SOURCE_OPEN.value()).toArray()));

        SettingEnum.SKIN_INDEX.setValue(null);
        SettingEnum.IS_CACHE.setValue(null);
        assertEquals(SkinManager.SKIN_BLUE, (int) (Integer) SettingEnum.SKIN_INDEX.value());
        assertEquals(true, SettingEnum.IS_CACHE.value());

        // a choice is stored by its key and described by its label
        SettingEnum.AD_SPLASH.setValue(1, "半屏广告");
        assertEquals("半屏广告", SettingEnum.AD_SPLASH.valueDesc());
        assertEquals(1, (int) (Integer) SettingEnum.AD_SPLASH.value());
    }

    @Test
    public void exportedSettingsImportToTheSameSettings() {
        setSome();
        String json = SettingEnum.getSettingsJson();
        BaseApplication.getInstance().getSharedPreferences("setting", Context.MODE_PRIVATE).edit().clear().commit();
        assertEquals(true, SettingEnum.IS_CACHE.value());

        SettingEnum.setSettingsJson(json);
        assertEquals(json, SettingEnum.getSettingsJson());
        assertArrayEquals(new int[]{SkinManager.LOCATION_RANK}, SettingEnum.SKIN_LOCATION_ARR.value());
        assertEquals(SkinManager.SKIN_PINK_ROSE, (int) (Integer) SettingEnum.SKIN_INDEX.value());
    }
}
