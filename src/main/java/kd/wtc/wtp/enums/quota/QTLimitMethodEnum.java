/*
 * How a quota qualification limits the quota (its limitmethodm): a fixed value; any other method
 * limits it by a percentage.
 */
package kd.wtc.wtp.enums.quota;

public enum QTLimitMethodEnum {
    FIXED_VALE("A");

    private final String code;

    QTLimitMethodEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
