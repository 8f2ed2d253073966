/*
 * Number checks for the quota calculation and the forms that show its values.
 */
package kd.wtc.wtp.business.cumulate.calculate.util;

import java.math.BigDecimal;

public class CheckUtils {

    /**
     * 为空或等于 0
     */
    public static boolean isZero(BigDecimal value) {
        return value == null || value.signum() == 0;
    }
}
