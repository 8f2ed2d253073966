// Stand-in for the attendance base app's enable flag of base data ("enable"): 1 enabled, 0 disabled.
package kd.wtc.wtbs.common.enums;

public enum DataEnable {
    ENABLED("1"),
    DISABLED("0");

    private final String code;

    DataEnable(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
