// Stand-in for the attendance base app's grey switches: a switch is open when the store holds a record of
// wtbs_grayswitch with its number and "open" ticked.
package kd.wtc.wtbs.common.util;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.bos.orm.query.QFilter;

public class WTCGrayscaleUtils {

    public static boolean isElastictityOpen() {
        return isOpen("elasticity");
    }

    private static boolean isOpen(String number) {
        return new HRBaseServiceHelper("wtbs_grayswitch").queryOne("open",
                new QFilter("number", "=", number).and(new QFilter("open", "=", true)).toArray()) != null;
    }
}
