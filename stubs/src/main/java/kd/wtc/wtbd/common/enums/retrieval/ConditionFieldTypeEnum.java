// Stand-in for the attendance base app's kinds of field a retrieval condition compares: a code and its name.
package kd.wtc.wtbd.common.enums.retrieval;

public enum ConditionFieldTypeEnum {
    TEXT("text", "Text"),
    NUMBER("number", "Number"),
    DATE("date", "Date"),
    BASEDATA("basedata", "Base data"),
    COMBO("combo", "Option");

    private final String code;
    private final String desc;

    ConditionFieldTypeEnum(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
