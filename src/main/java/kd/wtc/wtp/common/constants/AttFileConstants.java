/*
 * Constants of the attendance file and attendance person pages.
 */
package kd.wtc.wtp.common.constants;

public interface AttFileConstants {

    /** Id of the preset labour relation status period of an employee on leave without pay (hbss_labrelstatusprd). */
    Long LABRELSTATUSPRD_STOP_ID = 1010L;
}
