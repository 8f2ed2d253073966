// Stand-in for the attendance base app's array helpers.
package kd.wtc.wtbs.common.util.third.util;

public class ArrayUtils {

    public static boolean isEmpty(int[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isNotEmpty(Object[] array) {
        return array != null && array.length > 0;
    }
}
