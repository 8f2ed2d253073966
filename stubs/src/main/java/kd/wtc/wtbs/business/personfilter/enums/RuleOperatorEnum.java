// Stand-in for the attendance base app's operators of a person-filter rule condition: the code and the word shown.
package kd.wtc.wtbs.business.personfilter.enums;

public enum RuleOperatorEnum {
    EQUAL("=", "equal to"),
    NOT_EQUAL("!=", "not equal to"),
    GREATER(">", "greater than"),
    GREATER_EQUAL(">=", "at least"),
    LESS("<", "less than"),
    LESS_EQUAL("<=", "at most"),
    IN("in", "in"),
    NOT_IN("not in", "not in"),
    BETWEEN("between", "between"),
    LIKE("like", "like"),
    IS_NULL("is null", "is empty"),
    IS_NOT_NULL("is not null", "is not empty"),
    IS_OR_IS_SUB("is_or_isSub", "equal to or under");

    private final String code;
    private final String name;

    RuleOperatorEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }

    /** The operator of a code, or null. */
    public static RuleOperatorEnum getEnum(String code) {
        for (RuleOperatorEnum operator : values()) {
            if (operator.code.equals(code)) {
                return operator;
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }
}
