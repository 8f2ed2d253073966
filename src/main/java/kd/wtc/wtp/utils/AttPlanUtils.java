/*
 * Checks shared by the attendance plans that link a versioned rule.
 */
package kd.wtc.wtp.utils;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class AttPlanUtils {

    /**
     * 规则最早生效日期应早于或等于方案的生效日期。rule may be null, then the rule held in the
     * plan's ruleKey field is checked; a plan without a rule or an effective date passes.
     */
    public static boolean validateBesd(DynamicObject plan, DynamicObject rule, String ruleKey) {
        DynamicObject checked = rule == null ? plan.getDynamicObject(ruleKey) : rule;
        Date bsed = plan.getDate("bsed");
        if (checked == null || bsed == null) {
            return true;
        }
        Date firstBsed = checked.getDate("firstbsed");
        return firstBsed == null || !firstBsed.after(bsed);
    }
}
