// Stand-in for the attendance base app's ids of its preset extension interfaces: implementations
// (wtbs_interfaceimpl) name the interface they serve in "interface".
package kd.wtc.wtbs.common.predata.wtbs;

public class PreInterfaceRegister {

    /** Recipients of exception pushes. */
    public static final Long PD_EXPUSHRECIPIENTSERVICE = 1101L;
    /** Data ranges of exception pushes. */
    public static final Long PD_EXPUSHDATARANGE = 1102L;
}
