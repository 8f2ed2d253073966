// Stand-in for the attendance base app's ids of its preset extension interfaces: implementations
// (wtbs_interfaceimpl) name the interface they serve in "interface".
package kd.wtc.wtbs.common.predata.wtbs;

public class PreInterfaceRegister {

    /** Recipients of exception pushes. */
    public static final Long PD_EXPUSHRECIPIENTSERVICE = 1101L;
    /** Data ranges of exception pushes. */
    public static final Long PD_EXPUSHDATARANGE = 1102L;
    /** Time evaluation of details, the executors of account steps of type A and B. */
    public static final Long PD_TIEEVALUATORSTD_ID = 1201L;
    /** Period summaries, the executors of account steps of type A and B. */
    public static final Long PD_ATTPERIODSUMMARYSERVICE_ID = 1202L;
    /** Time evaluation of quotas, the executors of account steps of type C. */
    public static final Long PD_TIEEVALUATORSTD_QUOTA_ID = 1203L;
    /** Entry and exit services of attendance configurations. */
    public static final Long PD_IATTEND_CONFIG_ENTRY_AND_EXIT_SERVICE = 1110L;
}
