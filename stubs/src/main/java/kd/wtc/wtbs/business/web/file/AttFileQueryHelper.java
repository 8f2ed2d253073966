// Stand-in for the attendance base app's attendance file conditions: the files in organisations the user may reach.
package kd.wtc.wtbs.business.web.file;

import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.util.WTCOrgUtils;

public class AttFileQueryHelper {

    public static QFilter getAttFileAuthQFilter() {
        return new QFilter("org", "in", WTCOrgUtils.getAllPermOrgs("wtp_attfilebase", "wtam"));
    }
}
