// Stand-in for the attendance base app's units of an attendance item (its "unit", A to D): the code and the word shown.
package kd.wtc.wtbs.common.enums;

public enum AttitemUnitEnum {
    DAY("A", "days"),
    HOUR("B", "hours"),
    MINUTE("C", "minutes"),
    TIMES("D", "times");

    private final String code;
    private final String description;

    AttitemUnitEnum(String code, String description) {
        this.code = code;
        this.description = description;
    }

    /** The unit of a code, or null. */
    public static AttitemUnitEnum of(String code) {
        for (AttitemUnitEnum unit : values()) {
            if (unit.code.equals(code)) {
                return unit;
            }
        }
        return null;
    }

    public String getDescription() {
        return description;
    }
}
