/*
 * Message texts of the increase/decrease condition configuration and its condition dialog, each loaded through
 * the resource manager.
 */
package kd.wtc.wtp.business.incrdecrrules;

import java.math.BigDecimal;

import kd.bos.dataentity.resource.ResManager;

public class IncDecConfKDStringHelper {

    /**
     * Resource project of every text here; in each loadKDString call the first argument is the
     * default text and the second the resource key, so a key must stay unique and unchanged for
     * its translations to be found.
     */
    private static final String PROJECT = "wtc-wtp-business";

    /**
     * 条件逻辑中的“或”
     */
    public static String or() {
        // Also used by IncDecConfCondService to join condition texts and to recognise a connector
        // token in a logic string, so its translation is matched as one whitespace-free token.
        return ResManager.loadKDString("或", "IncDecConfKDStringHelper_0", PROJECT);
    }

    /**
     * 条件逻辑中的“且”
     */
    public static String and() {
        // Matched the same way as or() when a logic string is checked.
        return ResManager.loadKDString("且", "IncDecConfKDStringHelper_1", PROJECT);
    }

    public static String bsed() {
        // Messages without placeholders need no arguments; only itemBsEd, triggerVal, logicStr and
        // rowError fill in values.
        return ResManager.loadKDString("请先填写“生效日期”。", "IncDecConfKDStringHelper_2", PROJECT);
    }

    public static String emptyEntry() {
        return ResManager.loadKDString("请至少添加一条增减条件。", "IncDecConfKDStringHelper_3", PROJECT);
    }

    public static String itemBsEd(String itemName) {
        // {0} takes the item name; IncDecConfService.checkRow returns this when the item's
        // firstbsed lies after the configuration's bsed.
        return ResManager.loadKDString("考勤项目“{0}”的首个生效日期晚于配置的生效日期，请修改。", "IncDecConfKDStringHelper_4", PROJECT, itemName);
    }

    public static String dateRange() {
        return ResManager.loadKDString("设置了日期范围条件时，增减条件不能启用序列限制。", "IncDecConfKDStringHelper_5", PROJECT);
    }

    public static String haveRefRule() {
        return ResManager.loadKDString("该配置存在启用序列限制的增减条件，请注意核对。", "IncDecConfKDStringHelper_6", PROJECT);
    }

    public static String result() {
        return ResManager.loadKDString("请至少添加一条增减结果。", "IncDecConfKDStringHelper_7", PROJECT);
    }

    public static String resultItem() {
        return ResManager.loadKDString("请填写结果考勤项目。", "IncDecConfKDStringHelper_8", PROJECT);
    }

    public static String indecRel() {
        return ResManager.loadKDString("请填写增减关系。", "IncDecConfKDStringHelper_9", PROJECT);
    }

    public static String value() {
        return ResManager.loadKDString("请填写值。", "IncDecConfKDStringHelper_10", PROJECT);
    }

    public static String incValue() {
        return ResManager.loadKDString("增减值超出允许的范围。", "IncDecConfKDStringHelper_11", PROJECT);
    }

    public static String cond() {
        return ResManager.loadKDString("增减规则条件明细不能为空。", "IncDecConfKDStringHelper_12", PROJECT);
    }

    public static String item() {
        return ResManager.loadKDString("条件考勤项目不能为空。", "IncDecConfKDStringHelper_13", PROJECT);
    }

    public static String rel() {
        return ResManager.loadKDString("增减规则条件关系不能为空。", "IncDecConfKDStringHelper_14", PROJECT);
    }

    public static String maxItem() {
        return ResManager.loadKDString("每条规则条件最多只能选择5个考勤项目。", "IncDecConfKDStringHelper_15", PROJECT);
    }

    public static String sameUnit() {
        return ResManager.loadKDString("该分录条件考勤项目的单位不一致，请修复后再保存。", "IncDecConfKDStringHelper_16", PROJECT);
    }

    public static String condMax() {
        return ResManager.loadKDString("增减规则条件最多只能添加10条。", "IncDecConfKDStringHelper_17", PROJECT);
    }

    public static String triggerVal(int triggerVal, BigDecimal inDecrValue) {
        // {0} receives triggerVal and {1} the increase value, so the text names the value first;
        // toPlainString keeps the value free of exponent notation.
        return ResManager.loadKDString("增减值{1}不能大于触发值{0}。", "IncDecConfKDStringHelper_18", PROJECT,
                String.valueOf(triggerVal), inDecrValue.toPlainString());
    }

    public static String logicStr(String logicStr) {
        // isValidCondition passes the whole logic string as typed.
        return ResManager.loadKDString("条件逻辑“{0}”不正确，只能由条件编号、且、或和括号组成。", "IncDecConfKDStringHelper_19", PROJECT, logicStr);
    }

    public static String regularTime() {
        return ResManager.loadKDString("请填写规定时间。", "IncDecConfKDStringHelper_20", PROJECT);
    }

    public static String rowError(int row, String message) {
        // checkAndSave passes the 1-based row, e.g. 3 for the third cached row, and the first
        // fault checkRow found.
        return ResManager.loadKDString("第{0}行：{1}", "IncDecConfKDStringHelper_21", PROJECT, String.valueOf(row), message);
    }
}
