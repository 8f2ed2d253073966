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
}
