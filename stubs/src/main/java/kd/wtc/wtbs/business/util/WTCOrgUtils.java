// Stand-in for the attendance base app's organisation helpers: the organisations the user's grants (perm_grant) reach;
// a list's default organisation is the session's.
package kd.wtc.wtbs.business.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.bos.context.RequestContext;
import kd.bos.mvc.list.ListView;
import kd.wtc.wtbs.business.auth.WTCDataPermissionServiceImpl;

public class WTCOrgUtils {

    /** The organisations the user's grants on the entity in the app reach; every one (bos_org) for a grant without one. */
    public static List<Long> getAllPermOrgs(String entityNum, String appId) {
        List<Long> orgIds = new ArrayList<>();
        for (DynamicObject grant : WTCDataPermissionServiceImpl.grants(RequestContext.get().getCurrUserId(), appId, entityNum, null)) {
            if (grant.get("org") == null) {
                orgIds.clear();
                for (DynamicObject org : new HRBaseServiceHelper("bos_org").query("id", null)) {
                    orgIds.add(org.getLong("id"));
                }
                return orgIds;
            }
            orgIds.add(grant.getLong("org.id"));
        }
        return orgIds;
    }

    /** The session's organisation, 0 when there is none. */
    public static long getDefaultOrgIdOfList(ListView listView) {
        return RequestContext.get().getOrgId();
    }
}
