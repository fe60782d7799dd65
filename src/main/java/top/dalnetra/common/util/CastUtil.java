package top.dalnetra.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Casts of stored setting values.
 */
public class CastUtil {

    /**
     * An int array from an int array, a collection or an array of numbers or numeric strings;
     * null gives an empty array.
     */
    public static int[] castIntArr(Object obj) {
        if (obj instanceof int[]) {
            return (int[]) obj;
        }
        List<Object> list = new ArrayList<>();
        if (obj instanceof Collection) {
            list.addAll((Collection<?>) obj);
        } else if (obj instanceof Object[]) {
            list.addAll(Arrays.asList((Object[]) obj));
        }
        int[] arr = new int[list.size()];
        for (int i = 0; i < arr.length; i++) {
            Object o = list.get(i);
            arr[i] = o instanceof Number ? ((Number) o).intValue() : Integer.parseInt(String.valueOf(o));
        }
        return arr;
    }
}
