package com.qc.common.en;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.qc.common.skin.SkinManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.LinkedHashSet;

import the.one.base.BaseApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class SettingEnumTest {

    private void setSome() {
        SettingEnum.API_USERNAME.setValue("reader");
        SettingEnum.SKIN_INDEX.setValue(SkinManager.SKIN_MINT);
        SettingEnum.IS_CACHE.setValue(false);
        SettingEnum.SKIN_LOCATION_ARR.setValue(new int[]{SkinManager.LOCATION_RANK});
        SettingEnum.NOVEL_SOURCE_OPEN.setValue(new LinkedHashSet<>(Arrays.asList(3, 1)));
    }

    @Test
    public void settingsAreStoredTypedAndFallBackToTheirDefault() {
        setSome();
        // another read of the stored preferences, as after a restart, holds them
        assertEquals("reader", BaseApplication.getInstance()
                .getSharedPreferences("setting", Context.MODE_PRIVATE).getString("API_USERNAME", null));
        assertEquals("reader", SettingEnum.API_USERNAME.value());
        assertEquals(SkinManager.SKIN_MINT, (int) (Integer) SettingEnum.SKIN_INDEX.value());
        assertEquals(false, SettingEnum.IS_CACHE.value());
        assertArrayEquals(new int[]{SkinManager.LOCATION_RANK}, SettingEnum.SKIN_LOCATION_ARR.value());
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
        assertEquals(SkinManager.SKIN_MINT, (int) (Integer) SettingEnum.SKIN_INDEX.value());
    }
}
