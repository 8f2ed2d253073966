// Stand-in for the attendance base app's special vacation types, by the value of "specialdaytype".
package kd.wtc.wtbs.common.enums.bill.va;

public enum SpecialVaTypeEnum {

    LACTATION_TYPE("A");

    public final String vaType;

    SpecialVaTypeEnum(String vaType) {
        this.vaType = vaType;
    }
}
