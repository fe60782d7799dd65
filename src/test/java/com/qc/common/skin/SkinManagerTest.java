/*
 * Checks the skin system: the colours of every built-in skin, restoring the saved skin at app
 * start, recolouring screens registered for skin changes, custom background pictures per location,
 * and checkSkin resetting skins. Skins are applied through ApiTestUtil.skin, which stores
 * SKIN_INDEX, calls changeSkin and idles the looper; results are read from SkinInfo's static
 * fields. Screens register in the static LISTENER_MAP, so tearDown clears it after each test to
 * keep one test's dead screens from being recoloured in the next.
 */
package com.qc.common.skin;

import static com.qc.common.ApiTestUtil.open;
import static com.qc.common.ApiTestUtil.skin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.ColorUtils;

import com.qc.common.MyBaseApplication;
import com.qc.common.en.SettingEnum;
import com.qc.common.en.data.Data;
import com.qc.common.ui.activity.LauncherActivity;
import com.qc.common.ui.fragment.LoginFragment;
import com.qc.common.ui.fragment.PersonPassFragment;
import com.qc.mycomic.R;
import com.qmuiteam.qmui.util.QMUIResHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SkinManagerTest {

    @After
    public void tearDown() {
        SkinManager.LISTENER_MAP.clear();
    }

    /**
     * Relative luminance on a 0 to 1 scale, 0 for black and 1 for white.
     */
    private static double luminance(int color) {
        return ColorUtils.calculateLuminance(color);
    }

    @Test
    public void everySkinIsReadableAndLightOrDark() {
        // Walks every index from SKIN_BLUE through SKIN_MINT_DARK inclusive, so every skin
        // numbered between those two constants is checked.
        for (int index = SkinManager.SKIN_BLUE; index <= SkinManager.SKIN_MINT_DARK; index++) {
            skin(index);
            String name = SkinManager.getNameMap().get(index);
            // The test requires even indices to be dark skins and odd ones light; a dark
            // background must be under 0.1 luminance and a light one over 0.7.
            boolean dark = index % 2 == 0;
            assertEquals(name, dark, SkinManager.isDark());
            assertTrue(name, dark ? luminance(SkinInfo.bg_color) < 0.1 : luminance(SkinInfo.bg_color) > 0.7);
            // Contrast ratios run from 1 to 21: 7 is the WCAG AAA level for normal text, 3 the
            // level for large text and interface parts, and 1.5 only asks that the primary colour
            // stands apart from the page.
            assertTrue(name, ColorUtils.calculateContrast(SkinInfo.text_color, SkinInfo.bg_color) >= 7);
            assertTrue(name, ColorUtils.calculateContrast(SkinInfo.text_color_select, SkinInfo.primary_color) >= 3);
            assertTrue(name, ColorUtils.calculateContrast(SkinInfo.primary_color, SkinInfo.bg_color) >= 1.5);
            assertEquals(name, SkinInfo.primary_color, SkinInfo.border_color);
            assertEquals(Color.TRANSPARENT, SkinInfo.transparent_color);
            assertNotNull(name, SkinInfo.dialog_drawable);
            // An opaque top bar is required only for skins where isRipple is false.
            if (!SkinManager.isRipple()) {
                assertTrue(name, Color.alpha(SkinInfo.top_bar_color) == 255);
            }
        }
    }

    @Test
    public void appStartsWithSavedSkin() {
        // Saving the index and rerunning onCreate plays a restart, so the skin must come from the
        // stored setting at app creation.
        SettingEnum.SKIN_INDEX.setValue(SkinManager.SKIN_PINK_ROSE_DARK);
        ((MyBaseApplication) RuntimeEnvironment.getApplication()).onCreate();
        LauncherActivity activity = Robolectric.setupActivity(LauncherActivity.class);
        // Checks both the style id and the attribute colours resolved from the activity's theme,
        // so the theme applied to the activity agrees with SkinInfo.
        assertEquals(R.style.AppTheme_DarkTheme_PinkRoseDarkTheme, SkinManager.getThemeInfo().getStyle());
        assertEquals(activity.getColor(R.color.skin_pink_rose_dark), SkinInfo.primary_color);
        assertEquals(SkinInfo.primary_color, QMUIResHelper.getAttrColor(activity.getTheme(), R.attr.app_skin_primary_color));
        assertEquals(SkinInfo.bg_color, QMUIResHelper.getAttrColor(activity.getTheme(), R.attr.app_skin_background_color_1));
        assertTrue(SkinManager.isDark());
    }

    @Test
    public void changeSkinRecoloursRegisteredScreens() {
        LoginFragment login = open(new LoginFragment());
        PersonPassFragment pass = new PersonPassFragment();
        // commitNow adds the second screen synchronously on top of the login screen, so both views
        // exist and both are registered before the skin changes.
        login.getParentFragmentManager().beginTransaction().add(R.id.fragment_container, pass).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        skin(SkinManager.SKIN_PINK_ROSE_DARK);
        int darkBg = SkinInfo.bg_color;
        // Both screens are checked, so a screen lying under another must be recoloured too.
        for (View root : new View[]{login.getView(), pass.getView()}) {
            assertEquals(darkBg, background(root));
            // a dark skin paints the top bar in the page colour
            assertEquals(darkBg, background(((ViewGroup) root).getChildAt(0)));
        }
        // Switches to the light skin of the same colour to check the recolouring works in the
        // other direction.
        skin(SkinManager.SKIN_PINK_ROSE);
        for (View root : new View[]{login.getView(), pass.getView()}) {
            assertEquals(SkinInfo.bg_color, background(root));
            assertEquals(SkinInfo.top_bar_color, background(((ViewGroup) root).getChildAt(0)));
        }
        // The light page must be at least 0.5 luminance brighter than the dark one.
        assertTrue(luminance(SkinInfo.bg_color) > luminance(darkBg) + 0.5);
    }

    /**
     * The cast throws if the background is not a plain colour, so any other drawable fails the
     * test.
     */
    private static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /**
     * A 4 x 4 JPEG is enough: the test depends only on a picture file with this name existing in
     * the app path.
     */
    private static void writePicture(String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(Data.getAppPath(), name))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * Native graphics mode is needed for the bitmap to be encoded into a real JPEG.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void customBackgroundGoesToChosenLocations() throws Exception {
        LoginFragment login = open(new LoginFragment());
        // Only home and person are chosen, so the splash and rank drawables must stay null.
        SettingEnum.IS_SKIN_DIY_OPEN.setValue(true);
        SettingEnum.SKIN_LOCATION_ARR.setValue(new int[]{SkinManager.LOCATION_HOME, SkinManager.LOCATION_PERSON});
        writePicture("bg.jpg");
        skin(SkinManager.SKIN_BLUE);
        assertNotNull(SkinInfo.home_drawable);
        assertNotNull(SkinInfo.person_drawable);
        assertNull(SkinInfo.splash_drawable);
        assertNull(SkinInfo.rank_drawable);
        // the page and its top bar take the see-through colours of the custom scheme
        assertEquals(DiyInfo.getColor("main_bg"), background(login.getView()));
        assertTrue(Color.alpha(DiyInfo.getColor("top_bar")) < 255);

        // a dark skin needs bg_dark.jpg; without it every location stays plain
        skin(SkinManager.SKIN_BLUE_DARK);
        assertNull(SkinInfo.home_drawable);
        assertNull(SkinInfo.person_drawable);
        writePicture("bg_dark.jpg");
        skin(SkinManager.SKIN_BLUE_DARK);
        assertNotNull(SkinInfo.home_drawable);
    }

    /**
     * A dark pink-rose skin is kept by checkSkin while the custom background is switched off;
     * lavender is reset to blue and the theme follows.
     */
    @Test
    public void checkSkinResetsVipSkinAndTurnsCustomBackgroundOff() {
        SettingEnum.IS_SKIN_DIY_OPEN.setValue(true);
        skin(SkinManager.SKIN_PINK_ROSE_DARK);
        SkinManager.checkSkin();
        assertEquals(SkinManager.SKIN_PINK_ROSE_DARK, (int) (Integer) SettingEnum.SKIN_INDEX.value());
        assertEquals(false, SettingEnum.IS_SKIN_DIY_OPEN.value());

        skin(SkinManager.SKIN_LAVENDER);
        SkinManager.checkSkin();
        assertEquals(SkinManager.SKIN_BLUE, (int) (Integer) SettingEnum.SKIN_INDEX.value());
        assertEquals(R.style.AppTheme_BlueTheme, SkinManager.getThemeInfo().getStyle());
    }
}
