package com.qc.common.en;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qc.common.skin.SkinManager;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import the.one.base.BaseApplication;

/**
 * The app's settings, each stored in SharedPreferences under its name. value() has the type of the
 * default: Boolean, Integer, String, a LinkedHashSet of Integer (source sets) or an int[]
 * (SKIN_LOCATION_ARR). setValue(null) brings the default back.
 */
public enum SettingEnum {
    API_USERNAME(""),
    API_PASSWORD(""),
    SKIN_INDEX(SkinManager.SKIN_BLUE),
    IS_SKIN_DIY_OPEN(false),
    SKIN_LOCATION_ARR(new int[]{SkinManager.LOCATION_SPLASH, SkinManager.LOCATION_HOME,
            SkinManager.LOCATION_RANK, SkinManager.LOCATION_PERSON}),
    IS_CACHE(true),
    IS_APP_DEV(false),
    IS_AUTO_TIP_BACKUP(true),
    AD_SPLASH(0),
    AD_OPEN(true),
    APK_VERSION_TAG(""),
    COMIC_SOURCE_OPEN(new LinkedHashSet<Integer>()),
    COMIC_SOURCE_TOTAL(new LinkedHashSet<Integer>()),
    NOVEL_SOURCE_OPEN(new LinkedHashSet<Integer>()),
    NOVEL_SOURCE_TOTAL(new LinkedHashSet<Integer>()),
    VIDEO_SOURCE_OPEN(new LinkedHashSet<Integer>()),
    VIDEO_SOURCE_TOTAL(new LinkedHashSet<Integer>());

    private static final String SP_NAME = "setting";

    private final Object defaultValue;

    SettingEnum(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    private static SharedPreferences getSp() {
        return BaseApplication.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    @SuppressWarnings("unchecked")
    public <T> T value() {
        SharedPreferences sp = getSp();
        if (!sp.contains(name())) {
            return (T) copy(defaultValue);
        }
        if (defaultValue instanceof Boolean) {
            return (T) Boolean.valueOf(sp.getBoolean(name(), false));
        } else if (defaultValue instanceof Integer) {
            return (T) Integer.valueOf(sp.getInt(name(), 0));
        } else if (defaultValue instanceof String) {
            return (T) sp.getString(name(), null);
        }
        List<Integer> list = JSON.parseArray(sp.getString(name(), "[]"), Integer.class);
        if (defaultValue instanceof int[]) {
            int[] arr = new int[list.size()];
            for (int i = 0; i < arr.length; i++) {
                arr[i] = list.get(i);
            }
            return (T) arr;
        }
        return (T) new LinkedHashSet<>(list);
    }

    private static Object copy(Object value) {
        if (value instanceof int[]) {
            return ((int[]) value).clone();
        } else if (value instanceof Collection) {
            return new LinkedHashSet<>((Collection<?>) value);
        }
        return value;
    }

    public void setValue(Object value) {
        SharedPreferences.Editor editor = getSp().edit();
        if (value == null) {
            editor.remove(name());
        } else if (defaultValue instanceof Boolean) {
            editor.putBoolean(name(), Boolean.parseBoolean(String.valueOf(value)));
        } else if (defaultValue instanceof Integer) {
            editor.putInt(name(), Integer.parseInt(String.valueOf(value)));
        } else if (defaultValue instanceof String) {
            editor.putString(name(), String.valueOf(value));
        } else {
            // int[], collections and JSON arrays are all kept as JSON text
            editor.putString(name(), JSON.toJSONString(value));
        }
        editor.apply();
    }

    /**
     * Stores the key chosen from getItemMap(); text is its label there.
     */
    public void setValue(Object key, String text) {
        setValue(key);
    }

    /**
     * The labels of the settings that have choices, by their stored values; null for the others.
     */
    public Map getItemMap() {
        if (this == SKIN_INDEX) {
            return SkinManager.getNameMap();
        } else if (this == AD_SPLASH) {
            Map<Integer, String> map = new LinkedHashMap<>();
            map.put(0, "全屏广告");
            map.put(1, "半屏广告");
            return map;
        }
        return null;
    }

    public String valueDesc() {
        Map map = getItemMap();
        Object value = value();
        if (map != null && map.containsKey(value)) {
            return String.valueOf(map.get(value));
        }
        return String.valueOf(value);
    }

    /**
     * All settings as a JSON object of name to value, as a backup carries them.
     */
    public static String getSettingsJson() {
        JSONObject json = new JSONObject(true);
        for (SettingEnum settingEnum : values()) {
            json.put(settingEnum.name(), settingEnum.value());
        }
        return json.toJSONString();
    }

    /**
     * Sets each setting named in the JSON of getSettingsJson; the others keep their values.
     */
    public static void setSettingsJson(String settingsJson) {
        JSONObject json = JSON.parseObject(settingsJson);
        if (json == null) {
            return;
        }
        for (SettingEnum settingEnum : values()) {
            if (json.containsKey(settingEnum.name())) {
                settingEnum.setValue(json.get(settingEnum.name()));
            }
        }
    }
}
