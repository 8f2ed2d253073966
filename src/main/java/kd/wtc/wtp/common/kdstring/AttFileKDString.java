/*
 * Message texts of the attendance file pages, each loaded through the resource manager.
 */
package kd.wtc.wtp.common.kdstring;

import kd.bos.dataentity.resource.ResManager;

public class AttFileKDString {

    /**
     * Each text is looked up by its key within this resource project, so a key needs to be unique
     * only here.
     */
    private static final String PROJECT = "wtc-wtp-common";

    /**
     * Tells the user that a discarded attendance file can only be viewed.
     */
    public static String getDiscardTips() {
        return ResManager.loadKDString("考勤档案已作废，只能查看。", "AttFileKDString_0", PROJECT);
    }

    /**
     * Refuses a revision of a version that was deleted.
     */
    public static String getAdjustDeleteVersionTips() {
        return ResManager.loadKDString("已删除的版本不能修订。", "AttFileKDString_1", PROJECT);
    }

    /**
     * Refuses a revision of a version that was discarded.
     */
    public static String getAdjustDiscardVersionTips() {
        return ResManager.loadKDString("已作废的版本不能修订。", "AttFileKDString_2", PROJECT);
    }

    /**
     * Refuses a revision once attendance after the employment start date has been settled.
     */
    public static String getAdjustHaveBeenSettledTips() {
        return ResManager.loadKDString("任职开始日期之后的考勤数据已结算，不能修订。", "AttFileKDString_3", PROJECT);
    }

    public static String getPositionEmptyTips() {
        return ResManager.loadKDString("请选择“岗位”。", "AttFileKDString_4", PROJECT);
    }

    /**
     * bsed is the file's effective date, already formatted by the caller, and it fills the %s.
     */
    public static String getAdminOrgReviseStartDateTips(String bsed) {
        return ResManager.loadKDString("所选任职的开始日期不能晚于考勤档案的生效日期%s。", "AttFileKDString_5", PROJECT, bsed);
    }

    /**
     * bsled is the file's expiry date as text, and it fills the %s.
     */
    public static String getAdminOrgReviseEndDateDateTips(String bsled) {
        return ResManager.loadKDString("所选任职的结束日期不能早于考勤档案的失效日期%s。", "AttFileKDString_6", PROJECT, bsled);
    }

    public static String getNoFileTips() {
        return ResManager.loadKDString("考勤档案不存在。", "AttFileKDString_7", PROJECT);
    }

    /**
     * count is the number of records before the new effective date that will be deleted or cut
     * short.
     */
    public static String getScheduleCutTips(int count) {
        return ResManager.loadKDString("新的生效日期之前有%s条数据，将被删除或截断。", "AttFileKDString_8", PROJECT, count);
    }

    public static String getScheduleAheadTips(String bsed) {
        return ResManager.loadKDString("最早的数据将提前至%s生效。", "AttFileKDString_9", PROJECT, bsed);
    }

    /**
     * The positional markers tie count to %1$s and bsed to %2$s, so a translation may put them in
     * either order.
     */
    public static String getScheduleSyncFailTips(int count, String bsed) {
        return ResManager.loadKDString("有%1$s条数据在%2$s之前已失效，无法同步调整。", "AttFileKDString_10", PROJECT, count, bsed);
    }
}
