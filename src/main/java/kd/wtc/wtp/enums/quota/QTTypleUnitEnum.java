/*
 * Maps a quota type's unit code to the unit code of its attendance item and to a unit name loaded
 * in the user's language. getEnumByCode looks a unit up by the quota-type code, and getItemCode
 * and getDesc then read from it.
 */
package kd.wtc.wtp.enums.quota;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

/**
 * 定额类型单位：定额类型的单位编码、对应考勤项目的单位编码和名称
 */
public enum QTTypleUnitEnum {

    /** 天 */
    DAY("A", "A", new MultiLangEnumBridge("天", "QTTypleUnitEnum_0", "wtc-wtp-common")),

    /** 小时 */
    HOUR("B", "B", new MultiLangEnumBridge("小时", "QTTypleUnitEnum_1", "wtc-wtp-common"));

    private final String code;
    /**
     * In both constants this is the same letter as code, but lookups compare only code.
     */
    private final String itemCode;
    private final MultiLangEnumBridge name;

    QTTypleUnitEnum(String code, String itemCode, MultiLangEnumBridge name) {
        this.code = code;
        this.itemCode = itemCode;
        this.name = name;
    }

    public String getItemCode() {
        return itemCode;
    }

    /**
     * The name is loaded each time it is asked for, so it follows the current language.
     */
    public String getDesc() {
        return name.loadKDString();
    }

    /**
     * A linear scan over the two constants. A null or unknown code matches none of them and gives
     * null.
     */
    public static QTTypleUnitEnum getEnumByCode(String code) {
        for (QTTypleUnitEnum unitEnum : values()) {
            if (unitEnum.code.equals(code)) {
                return unitEnum;
            }
        }
        return null;
    }
}
