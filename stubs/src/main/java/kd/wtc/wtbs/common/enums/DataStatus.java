// Stand-in for the attendance base app's data status of base data ("status"): C audited.
package kd.wtc.wtbs.common.enums;

public enum DataStatus {
    AUDIT("C");

    private final String code;

    DataStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
