// Stand-in for the attendance base app's business data permission service: the organisations the user's grants
// (perm_grant) on an entity reach; a grant without an organisation reaches all.
package kd.wtc.wtbs.business.auth;

import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.permission.api.HasPermOrgResult;

public class WTCBizDataPermissionServiceImpl {

    private static final WTCBizDataPermissionServiceImpl INSTANCE = new WTCBizDataPermissionServiceImpl();

    public static WTCBizDataPermissionServiceImpl getInstance() {
        return INSTANCE;
    }

    public HasPermOrgResult getAllPermOrgs(String appId, String entityNum) {
        HasPermOrgResult orgs = WTCDataPermissionServiceImpl.grantOrgs(RequestContext.get().getCurrUserId(), appId, entityNum, null);
        return new HasPermOrgResult(orgs.hasAllOrgPerm(), orgs.getHasPermOrgs().stream().distinct().collect(Collectors.toList()));
    }
}
