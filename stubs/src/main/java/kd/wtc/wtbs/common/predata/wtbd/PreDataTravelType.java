// Stand-in for the attendance base app's preset travel types: the ids of the preset records (wtbd_traveltype).
package kd.wtc.wtbs.common.predata.wtbd;

import java.util.Arrays;
import java.util.List;

public class PreDataTravelType {

    public static final Long PD_1010_S = 1010L;
    public static final Long PD_1020_S = 1020L;
    public static final List<Long> PRESET_ARR = Arrays.asList(PD_1010_S, PD_1020_S);
}
