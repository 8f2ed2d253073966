/*
 * Texts of the condition filters of the rule forms.
 */
package kd.wtc.wtp.business.ex;

import kd.bos.dataentity.resource.ResManager;

public class ExConditionFilterService {

    /**
     * 没有条件时展示的文本
     */
    public static String getUnLimitStr() {
        return ResManager.loadKDString("不限", "ExConditionFilterService_0", "wtc-wtp-business");
    }
}
