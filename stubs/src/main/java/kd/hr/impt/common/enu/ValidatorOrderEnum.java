// Stand-in for the HR layer's validator roles: when a validator runs among the import's checks.
package kd.hr.impt.common.enu;

public enum ValidatorOrderEnum {
    AFTER
}
