// Stand-in for the attendance base app's ids of the preset attendance items (wtbd_attitem).
package kd.wtc.wtbs.common.predata.wtbd;

public class PreDataAttItem {

    public static final Long PD_BT_1010_S = 11010L;
    public static final Long PD_BT_1020_S = 11020L;
    public static final Long PD_BT_1030_S = 11030L;
    public static final Long PD_BT_1040_S = 11040L;
    public static final Long PD_LE_1010_S = 31010L;
    public static final Long PD_LE_1020_S = 31020L;
    public static final Long PD_LE_1030_S = 31030L;
    public static final Long PD_LE_1040_S = 31040L;
    public static final Long PD_LE_1050_S = 31050L;
    public static final Long PD_LE_1060_S = 31060L;
    public static final Long PD_LE_1070_S = 31070L;
    public static final Long PD_LE_1080_S = 31080L;
    public static final Long PD_LE_1170_S = 31170L;
    public static final Long PD_LE_1180_S = 31180L;
    public static final Long PD_LE_1190_S = 31190L;
    public static final Long PD_LE_1200_S = 31200L;
    public static final Long PD_LE_1210_S = 31210L;
    public static final Long PD_LE_1220_S = 31220L;
    public static final Long PD_LE_1230_S = 31230L;
    public static final Long PD_LE_1240_S = 31240L;
    public static final Long PD_LE_1250_S = 31250L;
    public static final Long PD_LE_1270_S = 31270L;
    public static final Long PD_LE_1280_S = 31280L;
    public static final Long PD_LE_1290_S = 31290L;
    public static final Long PD_LE_1300_S = 31300L;
    public static final Long PD_LE_1310_S = 31310L;
    public static final Long PD_LE_1320_S = 31320L;
    public static final Long PD_LE_1330_S = 31330L;
    public static final Long PD_LE_1340_S = 31340L;
    public static final Long PD_LE_1350_S = 31350L;
    public static final Long PD_LE_1360_S = 31360L;
}
