/*
 * Message texts of the quota forms, each loaded through the resource manager.
 */
package kd.wtc.wtp.business.quota;

import kd.bos.dataentity.resource.ResManager;

public class QTKDStringHelper {

    /**
     * Same resource project as the increase/decrease texts; each key carries the class name as
     * prefix to stay apart.
     */
    private static final String PROJECT = "wtc-wtp-business";

    /**
     * 考勤资格没有任何限定条件
     */
    public static String qtQualificationEntity() {
        return ResManager.loadKDString("请至少设置一个限定条件。", "QTKDStringHelper_0", PROJECT);
    }

    public static String qtQualificationCondattitem() {
        // Field captions rather than sentences, suited to the {1} slot of qtQualificationIndex.
        return ResManager.loadKDString("考勤项目", "QTKDStringHelper_1", PROJECT);
    }

    public static String qtQualificationCondrel() {
        return ResManager.loadKDString("关系", "QTKDStringHelper_2", PROJECT);
    }

    public static String qtQualificationCondVal() {
        return ResManager.loadKDString("条件值", "QTKDStringHelper_3", PROJECT);
    }

    /**
     * 多个未填字段之间的分隔符
     */
    public static String qtQualificationSpliStr() {
        return ResManager.loadKDString("、", "QTKDStringHelper_4", PROJECT);
    }

    /**
     * {0} 行号，{1} 未填的字段
     */
    public static String qtQualificationIndex() {
        // No arguments are passed, so {0} and {1} stay in the returned pattern for the caller to
        // fill.
        return ResManager.loadKDString("第{0}行：请填写{1}。", "QTKDStringHelper_5", PROJECT);
    }
}
