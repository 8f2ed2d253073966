/*
 * Constants of the attendance file validators: the validation type whose steps serve every type.
 */
package kd.wtc.wtp.constants.attfile;

public interface ValidateConst {

    /** The preset general validation type (wtp_validatetype). */
    Long GENERAL_VALIDATETYPE_ID = 1010L;
}
