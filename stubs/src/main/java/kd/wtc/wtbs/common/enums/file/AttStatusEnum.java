// Stand-in for the attendance base app's attendance statuses of a file's attendance tag (atttag.attendstatus).
package kd.wtc.wtbs.common.enums.file;

public enum AttStatusEnum {

    ATT_NORMAL("1");

    private final String code;

    AttStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
