// Stand-in for the attendance base app's history helpers: the end date of a version that has no end.
package kd.wtc.wtbs.business.history.service;

import java.util.Date;

import kd.wtc.wtbs.common.util.WTCDateUtils;

public class WTCHisServiceHelper {

    /** 2999-12-31. */
    public static Date getMaxEndDate() {
        return WTCDateUtils.str2Date("2999-12-31", null);
    }
}
