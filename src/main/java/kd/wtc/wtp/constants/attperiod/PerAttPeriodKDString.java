/*
 * Message texts of the attendance period sync, each loaded through the resource manager.
 */
package kd.wtc.wtp.constants.attperiod;

import kd.bos.dataentity.resource.ResManager;

public class PerAttPeriodKDString {

    private static final String PROJECT = "wtc-wtp-common";

    public static String periodSynTaskName() {
        return ResManager.loadKDString("考勤周期同步", "PerAttPeriodKDString_0", PROJECT);
    }

    /**
     * {0} 同步成功的档案数，{1} 生成的人员考勤期间数，{2} 没有考勤周期的档案数
     */
    public static String periodSynResult(int files, int periods, int failed) {
        return ResManager.loadKDString("同步完成：{0}个档案生成{1}条人员考勤期间，{2}个档案没有考勤周期。", "PerAttPeriodKDString_1", PROJECT,
                files, periods, failed);
    }
}
