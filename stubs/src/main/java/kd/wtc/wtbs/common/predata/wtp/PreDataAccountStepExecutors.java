// Stand-in for the attendance base app's ids of its preset account step executors: the preset formula
// calculations, records of wtbs_interfaceimpl with these ids.
package kd.wtc.wtbs.common.predata.wtp;

public class PreDataAccountStepExecutors {

    /** Formula calculation of detail results (time evaluation). */
    public static final Long DEFAULT_DETAIL_FORMULA_CAL = 1211L;
    /** Formula calculation of period summaries (time evaluation). */
    public static final Long DEFAULT_PERIOD_FORMULA_CAL = 1212L;
    /** Formula calculation of quotas. */
    public static final Long DEFAULT_QT_FORMULA_CAL = 1213L;
}
