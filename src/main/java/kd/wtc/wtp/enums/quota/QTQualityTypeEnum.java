/*
 * Where the conditions of a quota qualification come from (its qualitytypem): the attendance-item
 * entry or the variable rule control.
 */
package kd.wtc.wtp.enums.quota;

public enum QTQualityTypeEnum {
    ATTITEM("A"),
    CONDITION("B");

    private final String code;

    QTQualityTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
