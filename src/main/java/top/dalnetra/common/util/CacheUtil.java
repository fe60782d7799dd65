package top.dalnetra.common.util;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON text to and from objects and lists.
 */
public class CacheUtil {

    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }

    /**
     * Null or empty text gives null.
     */
    public static <T> T toObject(String json, Class<T> clazz) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        return JSON.parseObject(json, clazz);
    }

    /**
     * Null or empty text gives an empty list.
     */
    public static <T> List<T> toArray(String json, Class<T> clazz) {
        if (json == null || json.isEmpty()) {
            return new ArrayList<>();
        }
        return JSON.parseArray(json, clazz);
    }
}
