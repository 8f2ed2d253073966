/*
 * Message texts of the period cut-off rule, each loaded through the resource manager.
 */
package kd.wtc.wtp.common.kdstring;

import kd.bos.dataentity.resource.ResManager;

public class PeriodDeadLineRuleKDString {

    /**
     * Each key below is resolved within this resource project.
     */
    private static final String PROJECT = "wtc-wtp-common";

    /**
     * 截止时间分录为空
     */
    public static String getErrMsg() {
        return ResManager.loadKDString("截止时间分录不能为空，请先批量生成。", "PeriodDeadLineRuleKDString_0", PROJECT);
    }

    public static String choosePeriod() {
        return ResManager.loadKDString("请先选择考勤周期。", "PeriodDeadLineRuleKDString_1", PROJECT);
    }

    /**
     * The wording asks for the time in HH:mm, the pattern that the time input is expected to
     * follow.
     */
    public static String fillFloat() {
        return ResManager.loadKDString("请先填写浮动值、单位和时间（HH:mm）。", "PeriodDeadLineRuleKDString_2", PROJECT);
    }

    /**
     * {0} 最大浮动值
     */
    public static String floatValueRange(int max) {
        // max is inserted as the upper bound of the range named in the text, with 0 as the lower
        // bound.
        return ResManager.loadKDString("浮动值须在0到{0}之间。", "PeriodDeadLineRuleKDString_3", PROJECT, max);
    }

    /**
     * {0} 行号
     */
    public static String cutOffBeforeBegin(int row) {
        // row is shown exactly as passed, so a caller that counts rows from 0 must add 1 before
        // calling.
        return ResManager.loadKDString("第{0}行：截止日期不能早于期间开始日期。", "PeriodDeadLineRuleKDString_4", PROJECT, row);
    }
}
