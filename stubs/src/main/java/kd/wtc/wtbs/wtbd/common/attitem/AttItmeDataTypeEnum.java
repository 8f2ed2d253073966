// Stand-in for the attendance base app's attendance item data types, by the value of "datatype".
package kd.wtc.wtbs.wtbd.common.attitem;

public enum AttItmeDataTypeEnum {

    DUTATION("1");

    public final String typeVal;

    AttItmeDataTypeEnum(String typeVal) {
        this.typeVal = typeVal;
    }
}
