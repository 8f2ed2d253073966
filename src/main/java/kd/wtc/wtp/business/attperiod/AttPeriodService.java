/*
 * Checks of the attendance period settings of a cut-off rule.
 */
package kd.wtc.wtp.business.attperiod;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtp.common.kdstring.PeriodDeadLineRuleKDString;

public class AttPeriodService {

    /** An error when the float value is below 0 or above 31 days (744 hours in unit B); else empty. */
    public static String checkFloatValue(DynamicObject rule) {
        Object value = rule.get("floatvalue");
        int max = "B".equals(rule.getString("unit")) ? 744 : 31;
        if (value == null || ((Number) value).intValue() >= 0 && ((Number) value).intValue() <= max) {
            return "";
        }
        return PeriodDeadLineRuleKDString.floatValueRange(max);
    }
}
