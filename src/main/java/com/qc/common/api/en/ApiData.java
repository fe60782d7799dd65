/*
 * Acts as a process-wide key-value store filled by Api.init. Info entries go into both a data map
 * and a description map; the other response fields, such as user and ad, go only into the data
 * map. Readers call getValue with the type they expect. The string constants name keys expected
 * from the info list. The maps are plain HashMaps shared through static methods.
 */
package com.qc.common.api.en;

import com.qc.common.api.model.Info;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiData {

    public static final String APP_UPDATE_FORCE = "APP_UPDATE_FORCE";
    public static final String APP_UPDATE_FORCE_DEV = "APP_UPDATE_FORCE_DEV";
    public static final String APP_VERSION = "APP_VERSION";
    public static final String APP_VERSION_DEV = "APP_VERSION_DEV";
    public static final String APP_VERSION_DEV_URL = "APP_VERSION_DEV_URL";
    public static final String APP_VERSION_URL = "APP_VERSION_URL";
    public static final String DB_TYPE_AUTO = "DB_TYPE_AUTO";
    public static final String DB_TYPE_MANUAL = "DB_TYPE_MANUAL";
    public static final String FILE_DB_AUTO_TIME_FORMAT = "FILE_DB_AUTO_TIME_FORMAT";
    public static final String FILE_DB_TIME_FORMAT = "FILE_DB_TIME_FORMAT";
    public static final String TIP_CONTENT_APP = "TIP_CONTENT_APP";
    public static final String TIP_CONTENT_DEV = "TIP_CONTENT_DEV";
    public static final String TIP_CONTENT_NOTICE = "TIP_CONTENT_NOTICE";
    public static final String TIP_CONTENT_QQ = "TIP_CONTENT_QQ";
    public static final String TIP_TITLE_NOTICE = "TIP_TITLE_NOTICE";
    public static final String TIP_TITLE_QQ = "TIP_TITLE_QQ";
    public static final String TIP_VALUE_HOME = "TIP_VALUE_HOME";
    public static final String VALUE_INFO_JSON = "VALUE_INFO_JSON";
    public static final String VALUE_INFO_VERSION = "VALUE_INFO_VERSION";

    private static final Map<String, Object> DATA_MAP = new HashMap<>();
    private static final Map<String, String> DESC_MAP = new HashMap<>();

    public static void init(List<Info> infoList) {
        for (Info info : infoList) {
            // Entries with any status other than NORMAL, such as DISABLE, are dropped. For a
            // repeated key the last entry wins.
            if (info.getStatus() == ApiConst.NORMAL) {
                DATA_MAP.put(info.getInfoKey(), info.getInfoValue());
                // DESC_MAP gets the same value, but addDataMap and setValue later change only
                // DATA_MAP, so getDesc keeps returning the info value.
                DESC_MAP.put(info.getInfoKey(), info.getInfoValue());
            }
        }
    }

    public static void addDataMap(Map<String, Object> map) {
        DATA_MAP.putAll(map);
    }

    public static <T> T getValue(String key) {
        return getValue(key, null);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getValue(String key, T defaultValue) {
        try {
            Object value = DATA_MAP.get(key);
            if (value != null) {
                return (T) value;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public static String getDesc(String key) {
        return getDesc(key, null);
    }

    public static String getDesc(String key, String defaultValue) {
        String value = DESC_MAP.get(key);
        return value == null ? defaultValue : value;
    }

    /**
     * Writes only the data map; getDesc is unaffected.
     */
    public static void setValue(String key, Object value) {
        DATA_MAP.put(key, value);
    }
}
