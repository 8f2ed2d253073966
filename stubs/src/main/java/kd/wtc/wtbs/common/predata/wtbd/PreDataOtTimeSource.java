// Stand-in for the attendance base app's preset time sources: the ids of the preset records (wtbd_timesource).
package kd.wtc.wtbs.common.predata.wtbd;

public class PreDataOtTimeSource {

    public static final Long PD_1010_S = 21010L;
    public static final Long PD_1020_S = 21020L;
}
