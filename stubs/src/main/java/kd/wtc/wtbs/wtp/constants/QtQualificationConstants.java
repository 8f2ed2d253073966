// Stand-in for the attendance base app's preset ids of the quota qualification: the scene field settings
// (wtbd_scenefieldcfg) of entry service length (3601), service length (3602) and age (3603).
package kd.wtc.wtbs.wtp.constants;

public interface QtQualificationConstants {
    Long PD_3601_S = 3601L;
    Long PD_3602_S = 3602L;
    Long PD_3603_S = 3603L;
}
