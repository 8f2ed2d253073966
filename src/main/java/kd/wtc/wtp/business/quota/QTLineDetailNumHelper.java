/*
 * Display numbers of the quota line details, which keep no number of their own.
 */
package kd.wtc.wtp.business.quota;

public class QTLineDetailNumHelper {

    /**
     * 定额明细编号：明细id的36进制大写形式，如 46655 -> "ZZZ"
     */
    public static String convertNum(long id) {
        return Long.toString(id, Character.MAX_RADIX).toUpperCase();
    }
}
