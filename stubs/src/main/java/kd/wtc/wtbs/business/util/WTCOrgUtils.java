// Stand-in for the attendance base app's organisation helpers: a list's default organisation is the session's,
// when the store holds it.
package kd.wtc.wtbs.business.util;

import kd.bos.context.RequestContext;
import kd.bos.mvc.list.ListView;
import standin.Store;

public class WTCOrgUtils {

    /** The session's organisation, or 0 when the store holds no such bos_org record. */
    public static long getDefaultOrgIdOfList(ListView listView) {
        long orgId = RequestContext.get().getOrgId();
        return Store.get().find("bos_org", orgId) == null ? 0L : orgId;
    }
}
