/*
 * Registers a fixed set of numbered QMUI skin styles, applies the one stored in settings, and
 * caches colors and drawables from the active theme in static SkinInfo fields that the rest of the
 * UI reads. install must run first: it fills THEME_MAP, gives each style to QMUISkinManager and
 * calls changeSkin, and other methods depend on manager and curIndex being set. changeSkin then
 * notifies every listener in LISTENER_MAP. Views register through addSkinChangeListener and also
 * get one callback posted to them right away. The changeBackground and changeBorder helpers
 * recolor single views from the cached SkinInfo values.
 */
package com.qc.common.skin;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.qc.common.MyBaseApplication;
import com.qc.common.en.SettingEnum;
import com.qc.common.en.data.Data;
import com.qc.common.util.ImageUtil;
import com.qc.mycomic.R;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.util.QMUIResHelper;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundLinearLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundRelativeLayout;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import the.one.base.util.QMUIStatusBarHelper;

import top.dalnetra.common.util.CastUtil;
import top.dalnetra.common.util.StringUtil;

public class SkinManager {

    /**
     * Per-view callback. In both places that call it, onSkinChange runs first, then exactly one of
     * onSkinOpen or onSkinClose, depending on whether the DIY skin setting is on.
     */
    public interface OnSkinChangeListener {
        void onSkinChange(boolean isDiy);

        default void onSkinOpen() {
        }

        default void onSkinClose() {
        }

        /**
         * DIY mode takes its colors from DiyInfo under "main_bg" and "top_bar". Otherwise the
         * theme background is used, and dark skins reuse that background color for the top bar
         * instead of the top bar color. changeBackground(int) skips every view while a ripple skin
         * is active.
         */
        default void onCommonChange(boolean isDiy, View main, View topBar) {
            if (isDiy) {
                changeBackground(DiyInfo.getColor("main_bg"), main);
                changeBackground(DiyInfo.getColor("top_bar"), topBar);
            } else {
                changeBackground(SkinInfo.bg_color, main);
                int topColor = isDark() ? SkinInfo.bg_color : SkinInfo.top_bar_color;
                changeBackground(topColor, topBar);
            }
        }
    }

    /**
     * Ids come in pairs: each odd id is a light skin and the next even id is its dark variant.
     * These keys index THEME_MAP and are passed to QMUISkinManager.
     */
    public static final int SKIN_BLUE = 1;
    public static final int SKIN_BLUE_DARK = 2;

    public static final int SKIN_RIPPLE = 3;
    public static final int SKIN_RIPPLE_DARK = 4;

    public static final int SKIN_PINK_ROSE = 5;
    public static final int SKIN_PINK_ROSE_DARK = 6;

    public static final int SKIN_LAVENDER = 7;
    public static final int SKIN_LAVENDER_DARK = 8;

    public static final int SKIN_SUNFLOWER = 9;
    public static final int SKIN_SUNFLOWER_DARK = 10;

    public static final int SKIN_GRASS = 11;
    public static final int SKIN_GRASS_DARK = 12;

    public static final int SKIN_MINT = 13;
    public static final int SKIN_MINT_DARK = 14;

    /**
     * Values stored in SettingEnum.SKIN_LOCATION_ARR; each equals the index of its label in
     * getLocations, and they pick which screens receive the DIY background image.
     */
    public static final int LOCATION_SPLASH = 0;
    public static final int LOCATION_HOME = 1;
    public static final int LOCATION_RANK = 2;
    public static final int LOCATION_PERSON = 3;

    private static QMUISkinManager manager;

    /**
     * LinkedHashMap keeps insertion order, which sets the order of QMUI registration and of the
     * entries in getNameMap.
     */
    private static final Map<Integer, ThemeInfo> THEME_MAP = new LinkedHashMap<>();
    private static final Map<Integer, String> NAME_MAP = new LinkedHashMap<>();
    /**
     * Keyed by view, so addSkinChangeListener stores at most one listener per view.
     */
    public static final Map<View, OnSkinChangeListener> LISTENER_MAP = new LinkedHashMap<>();

    /**
     * Stays -1 until changeSkin first runs; until then getThemeInfo finds no entry.
     */
    private static int curIndex = -1;

    /**
     * Must run before the other methods. The VIP flags are cleared and DiyInfo is initialised
     * before changeSkin, which reads the settings and THEME_MAP through isDark.
     */
    public static void install(Context context) {
        THEME_MAP.put(SKIN_BLUE, new ThemeInfo(R.style.AppTheme_BlueTheme, "经典蓝"));
        THEME_MAP.put(SKIN_BLUE_DARK, new ThemeInfo(R.style.AppTheme_DarkTheme_BlueTheme, "经典蓝", true));

        THEME_MAP.put(SKIN_PINK_ROSE, new ThemeInfo(R.style.AppTheme_PinkRoseTheme, "玫瑰粉"));
        THEME_MAP.put(SKIN_PINK_ROSE_DARK, new ThemeInfo(R.style.AppTheme_DarkTheme_PinkRoseDarkTheme, "玫瑰粉", true));

        THEME_MAP.put(SKIN_RIPPLE, new ThemeInfo(R.style.AppTheme_RippleTheme, "渐变"));
        THEME_MAP.put(SKIN_RIPPLE_DARK, new ThemeInfo(R.style.AppTheme_DarkTheme_RippleThemeDark, "渐变", true));

        THEME_MAP.put(SKIN_LAVENDER, new ThemeInfo(R.style.AppTheme_LavenderTheme, "薰衣草"));
        THEME_MAP.put(SKIN_LAVENDER_DARK, new ThemeInfo(R.style.AppTheme_DarkTheme_LavenderDarkTheme, "薰衣草", true));

        THEME_MAP.put(SKIN_SUNFLOWER, new ThemeInfo(R.style.AppTheme_SunflowerTheme, "向日葵"));
        THEME_MAP.put(SKIN_SUNFLOWER_DARK, new ThemeInfo(R.style.AppTheme_DarkTheme_SunflowerDarkTheme, "向日葵", true));

        THEME_MAP.put(SKIN_GRASS, new ThemeInfo(R.style.AppTheme_GrassTheme, "草坪青"));
        THEME_MAP.put(SKIN_GRASS_DARK, new ThemeInfo(R.style.AppTheme_DarkTheme_GrassDarkTheme, "草坪青", true));

        THEME_MAP.put(SKIN_MINT, new ThemeInfo(R.style.AppTheme_MintTheme, "薄荷绿"));
        THEME_MAP.put(SKIN_MINT_DARK, new ThemeInfo(R.style.AppTheme_DarkTheme_MintDarkTheme, "薄荷绿", true));

        // these skins are available without VIP
        for (int freeSkin : new Integer[]{SKIN_BLUE, SKIN_BLUE_DARK, SKIN_PINK_ROSE, SKIN_PINK_ROSE_DARK}) {
            // The two shorter ThemeInfo constructors leave isVip true, so only these four skins
            // are marked free.
            THEME_MAP.get(freeSkin).setVip(false);
        }

        DiyInfo.init();

        // Each id is registered with its style resource so that later QMUISkinManager.changeSkin
        // calls can switch skins by id.
        manager = QMUISkinManager.defaultInstance(context);
        for (Map.Entry<Integer, ThemeInfo> entry : THEME_MAP.entrySet()) {
            manager.addSkin(entry.getKey(), entry.getValue().getStyle());
        }

        changeSkin(context);
    }

    public static String[] getLocations() {
        return new String[]{"启动页背景", "首页背景", "排行榜背景", "个人页背景"};
    }

    /**
     * Built lazily and only while empty, so a call before install returns an empty map and the
     * next call tries again. Example: SKIN_LAVENDER_DARK becomes "深色·薰衣草【VIP专属】", while the free
     * SKIN_BLUE becomes "浅色·经典蓝".
     */
    public static Map<Integer, String> getNameMap() {
        if (NAME_MAP.isEmpty()) {
            for (Map.Entry<Integer, ThemeInfo> entry : THEME_MAP.entrySet()) {
                ThemeInfo info = entry.getValue();
                String darkLabel = info.isDark() ? "深色·" : "浅色·";
                String vipLabel = info.isVip() ? "【VIP专属】" : "";
                NAME_MAP.put(entry.getKey(), darkLabel + THEME_MAP.get(entry.getKey()).getName() + vipLabel);
            }
        }
        return NAME_MAP;
    }

    /**
     * Uses the application instance when the caller has no context.
     */
    public static void changeSkin() {
        changeSkin(MyBaseApplication.getInstance());
    }

    public static void changeSkin(Context context) {
        int skinIndex = (Integer) SettingEnum.SKIN_INDEX.value();
        // For ripple skins each registered view loses its background first. changeBackground(int)
        // then leaves views alone while ripple is active, so no earlier color or drawable stays on
        // them.
        if (SkinManager.isRipple(skinIndex)) {
            for (View view : LISTENER_MAP.keySet()) {
                if (view != null) {
                    view.setBackground(null);
                }
            }
        }

        // curIndex is set before the theme lookup so that isDark and isRipple below report the new
        // skin.
        curIndex = skinIndex;
        manager.changeSkin(curIndex);
        // If no theme comes back, SkinInfo and the listeners are left untouched.
        Resources.Theme theme = manager.getTheme(curIndex);
        if (theme != null) {
            SkinInfo.primary_color = QMUIResHelper.getAttrColor(theme, R.attr.app_skin_primary_color);
            SkinInfo.top_bar_color = QMUIResHelper.getAttrColor(theme, the.one.base.R.attr.diy_top_bar_bg);
            SkinInfo.text_color = QMUIResHelper.getAttrColor(theme, the.one.base.R.attr.app_skin_text_color_1);
            SkinInfo.bg_color = QMUIResHelper.getAttrColor(theme, R.attr.app_skin_background_color_1);

            SkinInfo.border_color = QMUIResHelper.getAttrColor(theme, R.attr.my_border_color);
            SkinInfo.text_color_select = QMUIResHelper.getAttrColor(theme, R.attr.my_text_color_select);
            // The selected background has no attribute of its own; it follows the primary color.
            SkinInfo.bg_color_select = SkinInfo.primary_color;
            SkinInfo.transparent_color = context.getColor(R.color.qmui_config_color_transparent);

            SkinInfo.dialog_drawable = QMUIResHelper.getAttrDrawable(context, theme, R.attr.my_dialog_bg);

            // Reset on every call so that turning DIY off, or dropping a location, clears the old
            // image.
            SkinInfo.splash_drawable = null;
            SkinInfo.home_drawable = null;
            SkinInfo.rank_drawable = null;
            SkinInfo.person_drawable = null;

            boolean isDiy = (Boolean) SettingEnum.IS_SKIN_DIY_OPEN.value();
            if (isDiy) {
                // One image is shared by every chosen location: bg_dark.jpg for dark skins, bg.jpg
                // for light ones, loaded from the app path. If no drawable comes back, all four
                // stay null.
                Drawable drawable = ImageUtil.getDrawable(new File(Data.getAppPath(), isDark() ? "bg_dark.jpg" : "bg.jpg"));
                if (drawable != null) {
                    // Location values other than the four constants are ignored.
                    for (int location : CastUtil.castIntArr(SettingEnum.SKIN_LOCATION_ARR.value())) {
                        if (location == LOCATION_SPLASH) {
                            SkinInfo.splash_drawable = drawable;
                        } else if (location == LOCATION_HOME) {
                            SkinInfo.home_drawable = drawable;
                        } else if (location == LOCATION_RANK) {
                            SkinInfo.rank_drawable = drawable;
                        } else if (location == LOCATION_PERSON) {
                            SkinInfo.person_drawable = drawable;
                        }
                    }
                }
            }

            // Runs after SkinInfo is refreshed, so listeners read the new colors.
            for (OnSkinChangeListener listener : LISTENER_MAP.values()) {
                listener.onSkinChange(isDiy);
                if (isDiy) {
                    listener.onSkinOpen();
                } else {
                    listener.onSkinClose();
                }
            }
        }
    }

    public static void setStatusBarMode(Activity activity) {
        if (getThemeInfo().isDark()) {
            QMUIStatusBarHelper.setStatusBarDarkMode(activity);
        } else {
            QMUIStatusBarHelper.setStatusBarLightMode(activity);
        }
    }

    /**
     * Looks up the setting's item label for curIndex and strips the VIP tag from it.
     */
    public static String getSkinName() {
        String name = (String) SettingEnum.SKIN_INDEX.getItemMap().get(curIndex);
        return StringUtil.remove(name, "【VIP专属】");
    }

    public static boolean isDark() {
        return getThemeInfo().isDark();
    }

    /**
     * index must be a registered skin id, or THEME_MAP.get finds nothing.
     */
    public static boolean isVip(int index) {
        return THEME_MAP.get(index).isVip();
    }

    public static boolean isRipple() {
        return isRipple(curIndex);
    }

    /**
     * Fallback chain: the given drawable, else the theme's dialog drawable, else the plain
     * background color. Null views are skipped.
     */
    public static void changeBackground(Drawable drawable, View... views) {
        for (View view : views) {
            if (view != null) {
                if (drawable != null) {
                    view.setBackground(drawable);
                } else if (SkinInfo.dialog_drawable != null) {
                    view.setBackground(SkinInfo.dialog_drawable);
                } else {
                    view.setBackgroundColor(SkinInfo.bg_color);
                }
            }
        }
    }

    /**
     * Skips every view while a ripple skin is active. On QMUI round backgrounds only the fill
     * color is replaced, so corners and stroke stay. Other views have their background cleared and
     * set to the plain color.
     */
    public static void changeBackground(int color, View... views) {
        for (View view : views) {
            if (view != null && !isRipple()) {
                Drawable drawable = view.getBackground();
                if (drawable instanceof QMUIRoundButtonDrawable) {
                    ((QMUIRoundButtonDrawable) drawable).setBgData(ColorStateList.valueOf(color));
                } else {
                    view.setBackground(null);
                    view.setBackgroundColor(color);
                }
            }
        }
    }

    public static void changeBackgroundPrimary(View... views) {
        changeBackground(SkinInfo.primary_color, views);
    }

    public static void changeBorder(View... views) {
        changeBorder(ColorStateList.valueOf(SkinInfo.border_color), views);
    }

    /**
     * Only QMUIRoundLinearLayout and QMUIRoundRelativeLayout get a new stroke color; other views
     * are skipped.
     */
    public static void changeBorder(ColorStateList colorStateList, View... views) {
        for (View view : views) {
            if (view != null) {
                if (view instanceof QMUIRoundLinearLayout || view instanceof QMUIRoundRelativeLayout) {
                    // The cast relies on these layouts holding a QMUIRoundButtonDrawable as their
                    // background.
                    QMUIRoundButtonDrawable drawable = (QMUIRoundButtonDrawable) view.getBackground();
                    drawable.setStrokeColors(colorStateList);
                }
            }
        }
    }

    /**
     * Null while curIndex has no entry, for example before the first changeSkin.
     */
    public static ThemeInfo getThemeInfo() {
        return THEME_MAP.get(curIndex);
    }

    /**
     * If the current skin is VIP, the skin index setting is given null. DIY is always turned off,
     * then the skin is applied again from the updated settings.
     */
    public static void checkSkin() {
        if (getThemeInfo().isVip()) {
            SettingEnum.SKIN_INDEX.setValue(null);
        }
        SettingEnum.IS_SKIN_DIY_OPEN.setValue(false);
        SkinManager.changeSkin();
    }

    public static boolean isRipple(int index) {
        return index == SKIN_RIPPLE || index == SKIN_RIPPLE_DARK;
    }

    /**
     * The first listener for a view wins; later calls for the same view are ignored. The posted
     * callback reads the DIY setting when it runs on the view's queue, not at registration time.
     */
    public static void addSkinChangeListener(View view, OnSkinChangeListener listener) {
        if (!LISTENER_MAP.containsKey(view)) {
            LISTENER_MAP.put(view, listener);
            view.post(() -> {
                boolean isDiy = (Boolean) SettingEnum.IS_SKIN_DIY_OPEN.value();
                listener.onSkinChange(isDiy);
                if (isDiy) {
                    listener.onSkinOpen();
                } else {
                    listener.onSkinClose();
                }
            });
        }
    }
}
