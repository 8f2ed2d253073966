// Stand-in for the attendance base app's dates shown to the user: one time zone and the format yyyy-MM-dd here.
package kd.wtc.wtbs.common.util;

import java.util.Date;

public class WTCInteDateUtil {

    public static String formatDateBySysTzAndUserFmt(Date date) {
        return WTCDateUtils.date2Str(date, "yyyy-MM-dd");
    }
}
