// Stand-in for the attendance base app's attendance item data types, as stored in wtbd_attitem's "datatype".
package kd.wtc.wtbs.wtbd.common.attitem;

public enum AttItmeDataTypeEnum {

    DUTATION("A");

    public final String typeVal;

    AttItmeDataTypeEnum(String typeVal) {
        this.typeVal = typeVal;
    }
}
