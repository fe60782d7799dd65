package com.qc.common.skin;

import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

/**
 * The colours of the custom background scheme. They are see-through, so the picture of a location
 * shows under the page and its top bar: a white veil under the dark text of a light skin, a black
 * veil under the light text of a dark skin.
 */
public class DiyInfo {

    /**
     * key -> {colour for a light skin, colour for a dark skin}
     */
    private static final Map<String, int[]> COLOR_MAP = new HashMap<>();

    public static void init() {
        COLOR_MAP.put("main_bg", new int[]{0x66FFFFFF, 0x66000000});
        COLOR_MAP.put("top_bar", new int[]{0xAAFFFFFF, 0xAA000000});
    }

    /**
     * Unknown keys are transparent.
     */
    public static int getColor(String key) {
        int[] colors = COLOR_MAP.get(key);
        if (colors == null) {
            return Color.TRANSPARENT;
        }
        return colors[SkinManager.isDark() ? 1 : 0];
    }
}
