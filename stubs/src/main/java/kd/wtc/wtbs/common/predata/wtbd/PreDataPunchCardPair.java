// Stand-in for the attendance base app's ids of the preset punch-card pairs (wtbd_punchcardpair).
package kd.wtc.wtbs.common.predata.wtbd;

public class PreDataPunchCardPair {

    public static final Long PD_1010_S = 61010L;
}
