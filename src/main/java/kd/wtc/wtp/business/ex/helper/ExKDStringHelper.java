/*
 * Message texts shared by the rule forms, each loaded through the resource manager.
 */
package kd.wtc.wtp.business.ex.helper;

import kd.bos.dataentity.resource.ResManager;

public class ExKDStringHelper {

    private static final String PROJECT = "wtc-wtp-business";

    /**
     * 条件中不能使用“等于或下级”
     */
    public static String gradeError() {
        return ResManager.loadKDString("条件不支持“等于或下级”比较，请调整。", "ExKDStringHelper_0", PROJECT);
    }

    public static String gradeDateError() {
        return ResManager.loadKDString("日期范围不支持“等于或下级”比较，请调整。", "ExKDStringHelper_1", PROJECT);
    }

    public static String gradeLimitError() {
        return ResManager.loadKDString("限定条件不支持“等于或下级”比较，请调整。", "ExKDStringHelper_2", PROJECT);
    }

    public static String limitConditionDtoError() {
        return ResManager.loadKDString("限定条件设置不完整，请检查。", "ExKDStringHelper_3", PROJECT);
    }

    public static String noConditionError() {
        return ResManager.loadKDString("请设置例外规则。", "ExKDStringHelper_4", PROJECT);
    }

    public static String entryCheck() {
        return ResManager.loadKDString("每个打卡内容至少需要一条例外规则。", "ExKDStringHelper_5", PROJECT);
    }

    public static String orgItemCheck() {
        return ResManager.loadKDString("请填写“原始考勤项目”。", "ExKDStringHelper_6", PROJECT);
    }

    public static String orgItemCheckError() {
        return ResManager.loadKDString("异常状况中存在未填写“原始考勤项目”的行。", "ExKDStringHelper_7", PROJECT);
    }

    public static String resultItemCheckError() {
        return ResManager.loadKDString("请填写“考勤项目”。", "ExKDStringHelper_8", PROJECT);
    }

    public static String cardCheckError() {
        return ResManager.loadKDString("请选择“打卡内容”。", "ExKDStringHelper_9", PROJECT);
    }

    public static String cardReError() {
        return ResManager.loadKDString("异常状况的“打卡内容”不能重复。", "ExKDStringHelper_10", PROJECT);
    }

    public static String repeatCard() {
        return ResManager.loadKDString("各例外规则的“打卡内容”不能重复。", "ExKDStringHelper_11", PROJECT);
    }

    /**
     * 第%s行：...（参数为行号）
     */
    public static String rowItemError() {
        return ResManager.loadKDString("第%s行：请填写“考勤项目”。", "ExKDStringHelper_12", PROJECT);
    }

    public static String rowRangeError() {
        return ResManager.loadKDString("第%s行：最大值须大于最小值。", "ExKDStringHelper_13", PROJECT);
    }

    public static String rowAppointError() {
        return ResManager.loadKDString("第%s行：按指定值处理时须填写指定值及单位。", "ExKDStringHelper_14", PROJECT);
    }

    public static String durationContinueError() {
        return ResManager.loadKDString("第%s行的最小值须等于上一行的最大值。", "ExKDStringHelper_15", PROJECT);
    }

    public static String beSdError() {
        return ResManager.loadKDString("“%1$s”在%2$s的生效日期尚未生效，请调整。", "ExKDStringHelper_16", PROJECT);
    }

    public static String getAndStr() {
        return ResManager.loadKDString("且", "ExKDStringHelper_17", PROJECT);
    }

    public static String getPerhapsStr() {
        return ResManager.loadKDString("或", "ExKDStringHelper_18", PROJECT);
    }
}
