// Stand-in for the HR layer's kinds of import validators; a plug-in sets or replaces the validator of a kind.
package kd.hr.impt.common.enu;

public enum ValidatorEnum {
    CONTROLLED_BD_PERM_VALIDATOR
}
