// Stand-in for the attendance base app's organisation helpers: the organisations the user's grants (perm_grant) reach;
// a list's default organisation is the session's.
package kd.wtc.wtbs.business.util;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.bos.context.RequestContext;
import kd.bos.mvc.list.ListView;
import kd.bos.permission.api.HasPermOrgResult;
import kd.wtc.wtbs.business.auth.WTCDataPermissionServiceImpl;

public class WTCOrgUtils {

    /** The organisations the user's grants on the entity in the app reach; every one (bos_org) for a grant without one. */
    public static List<Long> getAllPermOrgs(String entityNum, String appId) {
        HasPermOrgResult orgs = WTCDataPermissionServiceImpl.grantOrgs(RequestContext.get().getCurrUserId(), appId, entityNum, null);
        if (!orgs.hasAllOrgPerm()) {
            return orgs.getHasPermOrgs();
        }
        return Arrays.stream(new HRBaseServiceHelper("bos_org").query("id", null)).map(org -> org.getLong("id")).collect(Collectors.toList());
    }

    /** The session's organisation, 0 when there is none. */
    public static long getDefaultOrgIdOfList(ListView listView) {
        return RequestContext.get().getOrgId();
    }
}
