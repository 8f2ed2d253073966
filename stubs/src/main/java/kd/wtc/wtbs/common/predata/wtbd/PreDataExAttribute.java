// Stand-in for the attendance base app's ids of the preset exception attributes (wtbd_exattribute).
package kd.wtc.wtbs.common.predata.wtbd;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class PreDataExAttribute {

    public static final Long PD_1010_S = 41010L;
    public static final Long PD_1020_S = 41020L;
    public static final Long PD_1030_S = 41030L;
    public static final Long PD_1040_S = 41040L;
    public static final Long PD_1050_S = 41050L;
    public static final Set<Long> EX_ID_SET = new HashSet<>(Arrays.asList(PD_1010_S, PD_1020_S, PD_1030_S, PD_1040_S, PD_1050_S));
}
