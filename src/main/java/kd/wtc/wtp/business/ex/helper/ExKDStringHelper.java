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

    /**
     * 条件逻辑只能由条件名、且、或及括号组成
     */
    public static String expressTypeError() {
        return ResManager.loadKDString("条件逻辑格式有误，只能用“且”“或”和括号连接条件名，请调整。", "ExKDStringHelper_3", PROJECT);
    }

    public static String getMaxConditionNum() {
        return ResManager.loadKDString("条件最多可设置10个。", "ExKDStringHelper_4", PROJECT);
    }

    public static String getAndStr() {
        return ResManager.loadKDString("且", "ExKDStringHelper_5", PROJECT);
    }

    public static String getPerhapsStr() {
        return ResManager.loadKDString("或", "ExKDStringHelper_6", PROJECT);
    }
}
