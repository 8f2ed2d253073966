/*
 * Message texts shared by the rule forms, each loaded through the resource manager.
 */
package kd.wtc.wtp.business.ex.helper;

import kd.bos.dataentity.resource.ResManager;

public class ExKDStringHelper {

    /**
     * Every text is looked up by its own ExKDStringHelper_n key in this project. Renaming a key
     * loses its translations.
     */
    private static final String PROJECT = "wtc-wtp-business";

    /**
     * 条件中不能使用“等于或下级”
     */
    public static String gradeError() {
        return ResManager.loadKDString("条件不支持“等于或下级”比较，请调整。", "ExKDStringHelper_0", PROJECT);
    }

    /**
     * No placeholder, so it is shown as returned.
     */
    public static String gradeDateError() {
        return ResManager.loadKDString("日期范围不支持“等于或下级”比较，请调整。", "ExKDStringHelper_1", PROJECT);
    }

    public static String gradeLimitError() {
        return ResManager.loadKDString("限定条件不支持“等于或下级”比较，请调整。", "ExKDStringHelper_2", PROJECT);
    }

    /**
     * No placeholder.
     */
    public static String exConfigListError() {
        return ResManager.loadKDString("请填写“异常配置”。", "ExKDStringHelper_3", PROJECT);
    }

    /**
     * No placeholder.
     */
    public static String repeatExAtt() {
        return ResManager.loadKDString("同一考勤项目只能属于一个异常归属，请调整。", "ExKDStringHelper_4", PROJECT);
    }

    /**
     * Text for the case ExRuleService.timeCheck rejects: crossing or duplicated configuration
     * periods under one attribute.
     */
    public static String repeatExDate() {
        return ResManager.loadKDString("同一异常归属下的异常配置生效日期存在交叉，请调整。", "ExKDStringHelper_5", PROJECT);
    }

    /**
     * 参数：行号
     */
    public static String compareValueRow() {
        return ResManager.loadKDString("第%s行：数值应小于最大值。", "ExKDStringHelper_6", PROJECT);
    }

    /**
     * One %s for the row number.
     */
    public static String unitDayCheck() {
        return ResManager.loadKDString("第%s行：指定单位为天时，指定时长应大于0且不大于1。", "ExKDStringHelper_7", PROJECT);
    }

    /**
     * One %s for the row number.
     */
    public static String unitHourCheck() {
        return ResManager.loadKDString("第%s行：指定单位为小时时，指定时长应为1~24的整数。", "ExKDStringHelper_8", PROJECT);
    }

    /**
     * One %s for the row number.
     */
    public static String unitMinuteCheck() {
        return ResManager.loadKDString("第%s行：指定单位为分钟时，指定时长应为1~1440的整数。", "ExKDStringHelper_9", PROJECT);
    }

    /**
     * One %s for the row number.
     */
    public static String valueNotZero() {
        return ResManager.loadKDString("第%s行：比较符为“>=”时数值不能为0。", "ExKDStringHelper_10", PROJECT);
    }

    /**
     * Filled by rowsCheck with the 1-based row index.
     */
    public static String appointUnitMustInput() {
        return ResManager.loadKDString("第%s行：请填写“指定单位”。", "ExKDStringHelper_11", PROJECT);
    }

    /**
     * Filled by rowsCheck with the 1-based row index.
     */
    public static String appointValueMustInput() {
        return ResManager.loadKDString("第%s行：请填写“指定时长”。", "ExKDStringHelper_12", PROJECT);
    }

    /**
     * Filled by ExRuleService.checkAttItems with the row's seq.
     */
    public static String convertItemMustInput() {
        return ResManager.loadKDString("第%s行：请填写“考勤项目”和“结果项目”。", "ExKDStringHelper_13", PROJECT);
    }

    /**
     * 参数：前一行号、行号、考勤项目名称
     */
    public static String convertRangeRepeat() {
        // ExRuleService.checkAttItems passes the earlier range's row, the current seq and the item
        // name, in that order.
        return ResManager.loadKDString("第%s行与第%s行的考勤项目“%s”数值范围存在交叉，请调整。", "ExKDStringHelper_14", PROJECT);
    }

    /**
     * 条件逻辑只能由条件名、且、或及括号组成
     */
    public static String expressTypeError() {
        // No placeholder.
        return ResManager.loadKDString("条件逻辑格式有误，只能用“且”“或”和括号连接条件名，请调整。", "ExKDStringHelper_15", PROJECT);
    }

    /**
     * The number appears only in the text. Nothing here enforces the limit.
     */
    public static String getMaxConditionNum() {
        return ResManager.loadKDString("条件最多可设置10个。", "ExKDStringHelper_16", PROJECT);
    }

    /**
     * Replaces "and" tokens in ExConditionFilterService.getStrOfSettingCondition.
     */
    public static String getAndStr() {
        return ResManager.loadKDString("且", "ExKDStringHelper_17", PROJECT);
    }

    /**
     * Replaces "or" tokens in ExConditionFilterService.getStrOfSettingCondition.
     */
    public static String getPerhapsStr() {
        return ResManager.loadKDString("或", "ExKDStringHelper_18", PROJECT);
    }

    public static String limitConditionDtoError() {
        return ResManager.loadKDString("限定条件设置不完整，请检查。", "ExKDStringHelper_19", PROJECT);
    }

    /**
     * Shown by ExConfigService.dataCheckCategoryA, after the punch content prefix, when no rule
     * rows exist at save.
     */
    public static String noConditionError() {
        return ResManager.loadKDString("请设置例外规则。", "ExKDStringHelper_20", PROJECT);
    }

    public static String entryCheck() {
        return ResManager.loadKDString("每个打卡内容至少需要一条例外规则。", "ExKDStringHelper_21", PROJECT);
    }

    /**
     * Raised by ExConfigService.checkOriginalItemShowTwo.
     */
    public static String orgItemCheck() {
        return ResManager.loadKDString("请填写“原始考勤项目”。", "ExKDStringHelper_22", PROJECT);
    }

    public static String orgItemCheckError() {
        return ResManager.loadKDString("异常状况中存在未填写“原始考勤项目”的行。", "ExKDStringHelper_23", PROJECT);
    }

    public static String resultItemCheckError() {
        return ResManager.loadKDString("请填写“考勤项目”。", "ExKDStringHelper_24", PROJECT);
    }

    public static String cardCheckError() {
        return ResManager.loadKDString("请选择“打卡内容”。", "ExKDStringHelper_25", PROJECT);
    }

    public static String cardReError() {
        return ResManager.loadKDString("异常状况的“打卡内容”不能重复。", "ExKDStringHelper_26", PROJECT);
    }

    public static String repeatCard() {
        return ResManager.loadKDString("各例外规则的“打卡内容”不能重复。", "ExKDStringHelper_27", PROJECT);
    }

    /**
     * 参数：行号
     */
    public static String rowItemError() {
        // Raised first in ExConfigService row checks when a row has no attendance item.
        return ResManager.loadKDString("第%s行：请填写“考勤项目”。", "ExKDStringHelper_28", PROJECT);
    }

    /**
     * Filled by ExConfigService.durationDataCheck with the 1-based number of the later row.
     */
    public static String durationContinueError() {
        return ResManager.loadKDString("第%s行的最小值须等于上一行的最大值。", "ExKDStringHelper_29", PROJECT);
    }
}
