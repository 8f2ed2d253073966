// Stand-in for the attendance base app's organisation helpers: a list's default organisation is the session's.
package kd.wtc.wtbs.business.util;

import kd.bos.context.RequestContext;
import kd.bos.mvc.list.ListView;

public class WTCOrgUtils {

    /** The session's organisation, 0 when there is none. */
    public static long getDefaultOrgIdOfList(ListView listView) {
        return RequestContext.get().getOrgId();
    }
}
