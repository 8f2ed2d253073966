/*
 * Lists the kinds of quota attendance item, each pairing a stored code with a multi-language
 * display name that is resolved when requested. getDesc() returns a constant's localized name. The
 * static getDesc(String) looks a code up among ConditionFieldTypeEnum values and returns the
 * description of the matching constant.
 */
package kd.wtc.wtp.formplugin.web.quota;

import kd.wtc.wtbd.common.enums.retrieval.ConditionFieldTypeEnum;
import kd.wtc.wtbs.common.MultiLangEnumBridge;

/***
 * @description: 考勤品类枚举值
 */
public enum QTAttItemTypeEnum {
    /** 定额规则 */
    RULE("rule", new MultiLangEnumBridge("“定额规则”", "QTSchemeEdit_1", "wtc-wtp-formplugin")),

    /** 定额冻结时长 */
    FREEZE("freeze", new MultiLangEnumBridge("“定额冻结时长”", "QTUseConfigEdit_4", "wtc-wtp-formplugin")),

    /** 定额使用时长 */
    USEDURATION("useduration", new MultiLangEnumBridge("“定额使用时长”", "QTUseConfigEdit_3", "wtc-wtp-formplugin")),

    /** 定额标准透支时长 */
    RAWODVALUE("rawodvalue", new MultiLangEnumBridge("“定额标准透支时长”", "QTOverdrawEdit_3", "wtc-wtp-formplugin")),

    /** 定额透支时长 */
    ODVALUE("odvalue", new MultiLangEnumBridge("“定额透支时长”", "QTOverdrawEdit_4", "wtc-wtp-formplugin")),

    /** 定额可透支时长 */
    CANODVALUE("canodvalue", new MultiLangEnumBridge("“定额可透支时长”", "QTOverdrawEdit_5", "wtc-wtp-formplugin")),

    /** 定额透支失效时长 */
    ODINVALIVALUE("odinvalivalue", new MultiLangEnumBridge("“定额透支失效时长”", "QTOverdrawEdit_6", "wtc-wtp-formplugin")),

    /** 离职时长 */
    DEPARTDURATION("departduration", new MultiLangEnumBridge("“离职时长”", "QTCarryDownEdit_7", "wtc-wtp-formplugin")),

    /** 跨考勤管理组织结算时长 */
    KEY_SLMENTATTITEM("key_slmentattitem", new MultiLangEnumBridge("“跨考勤管理组织结算时长”", "QTCarryDownEdit_8", "wtc-wtp-formplugin")),

    /** 结转时长 */
    CDDURATION("cdduration", new MultiLangEnumBridge("“结转时长”", "QTCarryDownEdit_5", "wtc-wtp-formplugin")),

    /** 过期时长 */
    PASTDURATION("pastduration", new MultiLangEnumBridge("“过期时长”", "QTCarryDownEdit_4", "wtc-wtp-formplugin")),

    /** 结转至薪资时长 */
    KEY_CDSALARYDURATION("key_cdsalaryduration", new MultiLangEnumBridge("“结转至薪资时长”", "QTCarryDownEdit_10", "wtc-wtp-formplugin"));

    /**
     * Key that identifies the constant in stored data; it is set once by the constructor.
     */
    private String code;
    /**
     * Holds the default text, resource key and project, so the display text is loaded on request
     * rather than fixed when the enum is initialized.
     */
    private MultiLangEnumBridge name;


    private QTAttItemTypeEnum(String code, MultiLangEnumBridge name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public MultiLangEnumBridge getName() {
        return name;
    }

    /**
     * 转换枚举代码
     */
    public static String getDesc(String code) {
        // A null code returns null at once, without scanning.
        if (code == null) {
            return null;
        }
        ConditionFieldTypeEnum[] valueArr = ConditionFieldTypeEnum.values();
        for (ConditionFieldTypeEnum fieldTypeEnum : valueArr) {
            // The first matching code wins; a code with no match falls through to return null.
            if (fieldTypeEnum.getCode().equals(code)) {
                return fieldTypeEnum.getDesc();
            }
        }
        return null;
    }

    public String getDesc() {
        // Resolved on every call rather than cached.
        return name.loadKDString();
    }

}
