/*
 * A quota qualification as the mobile pages show it: its limit method and limit values, taken from
 * the record by changToMobile, and the readable result built around a condition text.
 */
package kd.wtc.wtp.constants.mobile.quota;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtp.enums.quota.QTLimitMethodEnum;

public class QTQualificationInfo {

    private String limitMethod;
    private BigDecimal limitQuantity;
    private BigDecimal limitPercentage;

    /**
     * 从考勤资格记录取出限定方式和限定值
     */
    public void changToMobile(DynamicObject qualification) {
        limitMethod = qualification.getString("limitmethodm");
        limitQuantity = qualification.getBigDecimal("limitquatitym");
        limitPercentage = qualification.getBigDecimal("limitprecentgm");
    }

    /**
     * 条件结果描述：满足条件时额度的限定
     *
     * @param condStr 条件的展示文本
     */
    public String getInspectRangDescV2(String condStr) {
        if (QTLimitMethodEnum.FIXED_VALE.getCode().equals(limitMethod)) {
            return ResManager.loadKDString("满足{0}时，额度限定为{1}。", "QTQualificationInfo_0", "wtc-wtp-common", condStr, plain(limitQuantity));
        }
        return ResManager.loadKDString("满足{0}时，额度限定为计算值的{1}%。", "QTQualificationInfo_1", "wtc-wtp-common", condStr, plain(limitPercentage));
    }

    private static String plain(BigDecimal value) {
        return value == null ? "0" : value.stripTrailingZeros().toPlainString();
    }
}
