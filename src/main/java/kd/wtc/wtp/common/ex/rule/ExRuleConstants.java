/*
 * Constants of the exception rule form.
 */
package kd.wtc.wtp.common.ex.rule;

import java.math.BigDecimal;

public interface ExRuleConstants {

    /** 编辑异常转换明细的回调标识，后接行号 */
    String EXRULEDETAIL_EDIT = "exruledetail_edit";

    /** 未填写最大值时存储的最大值 */
    BigDecimal NO_MAX_VALUE = BigDecimal.valueOf(86401);
}
