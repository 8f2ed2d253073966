// Stand-in for the attendance base app's period units of bill base settings; PERIOD is the attendance period.
package kd.wtc.wtbs.common.enums.bill;

public enum BaseSetUnitTypeEnum {

    PERIOD("C");

    private final String code;

    BaseSetUnitTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
