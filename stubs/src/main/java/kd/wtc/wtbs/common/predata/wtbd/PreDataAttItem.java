// Stand-in for the attendance base app's preset attendance items: the ids of the preset records (wtbd_attitem).
package kd.wtc.wtbs.common.predata.wtbd;

public class PreDataAttItem {

    public static final Long PD_BT_1010_S = 11010L;
    public static final Long PD_BT_1020_S = 11020L;
    public static final Long PD_BT_1030_S = 11030L;
    public static final Long PD_BT_1040_S = 11040L;
}
