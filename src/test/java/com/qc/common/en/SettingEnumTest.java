/*
 * Round-trips each kind of setting value (string, int, boolean, int array and ordered integer set)
 * through the JSON export and import. After exporting, the "setting" preferences are wiped, so the
 * import has to restore the values rather than find them still stored.
 */
package com.qc.common.en;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.qc.common.skin.SkinManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.LinkedHashSet;

import the.one.base.BaseApplication;

/**
 * A restart with saved settings: SkinManagerTest.appStartsWithSavedSkin; a backup's settings
 * through PersonPresenter: BackupTest.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingEnumTest {

    @Test
    public void exportedSettingsImportToTheSameSettings() {
        SettingEnum.API_USERNAME.setValue("reader");
        SettingEnum.SKIN_INDEX.setValue(SkinManager.SKIN_PINK_ROSE);
        SettingEnum.IS_CACHE.setValue(false);
        SettingEnum.SKIN_LOCATION_ARR.setValue(new int[]{SkinManager.LOCATION_RANK});
        SettingEnum.NOVEL_SOURCE_OPEN.setValue(new LinkedHashSet<>(Arrays.asList(3, 1)));
        String json = SettingEnum.getSettingsJson();
        // Clearing the backing preferences and then seeing IS_CACHE read true again shows the
        // values live there, so the later asserts cannot be reading leftovers.
        BaseApplication.getInstance().getSharedPreferences("setting", Context.MODE_PRIVATE).edit().clear().commit();
        assertEquals(true, SettingEnum.IS_CACHE.value());

        SettingEnum.setSettingsJson(json);
        // A second export equal to the first shows the import loses nothing and keeps the order.
        assertEquals(json, SettingEnum.getSettingsJson());
        assertEquals("reader", SettingEnum.API_USERNAME.value());
        assertEquals(SkinManager.SKIN_PINK_ROSE, (int) (Integer) SettingEnum.SKIN_INDEX.value());
        assertEquals(false, SettingEnum.IS_CACHE.value());
        assertArrayEquals(new int[]{SkinManager.LOCATION_RANK}, SettingEnum.SKIN_LOCATION_ARR.value());
        // Insertion order 3, 1 must survive, so the set's order, not a sorted one, goes through
        // the JSON.
        assertEquals(Arrays.asList(3, 1), Arrays.asList(((LinkedHashSet<?>) SettingEnum.NOVEL_SOURCE_OPEN.value()).toArray()));
    }
}
