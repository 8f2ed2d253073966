/*
 * The attendance items an exception attribute refers to by default: the original item its
 * durations come from and the item its result is counted into.
 */
package kd.wtc.wtp.business.ex.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ExRefConfigHelper {

    private static final HRBaseServiceHelper EX_ATTRIBUTE_HELPER = new HRBaseServiceHelper("wtbd_exattribute");

    /**
     * 例外类型默认的原始考勤项目id，未配置时为 0
     */
    public static Long getOriItemId(long exAttributeId) {
        return getItemId(exAttributeId, "originalitem");
    }

    /**
     * 例外类型默认的结果考勤项目id，未配置时为 0
     */
    public static Long getResultItemId(long exAttributeId) {
        return getItemId(exAttributeId, "resultitem");
    }

    private static Long getItemId(long exAttributeId, String itemKey) {
        DynamicObject exAttribute = EX_ATTRIBUTE_HELPER.loadSingle(exAttributeId);
        return exAttribute == null ? 0L : exAttribute.getLong(itemKey + ".id");
    }
}
