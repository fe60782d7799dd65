package top.dalnetra.common.util;

import java.util.Map;
import java.util.Objects;

/**
 * Lookups in maps.
 */
public class MapUtil {

    /**
     * The first key whose value equals the given one, or null.
     */
    public static <K, V> K getKeyByValue(Map<K, V> map, V value) {
        for (Map.Entry<K, V> entry : map.entrySet()) {
            if (Objects.equals(entry.getValue(), value)) {
                return entry.getKey();
            }
        }
        return null;
    }
}
