// Stand-in for the HR permission service: the data rule of a base data property is the user's grants on the entity
// (perm_grant): records of the organisations ("adminorg") they reach, all when one reaches every organisation.
package kd.wtc.wtbs.business.auth;

import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;

public class HRAuthService {

    private static final HRAuthService INSTANCE = new HRAuthService();

    public static HRAuthService getInstance() {
        return INSTANCE;
    }

    public QFilter getDataRuleForBdProp(long userId, String appId, String entityNum, String propKey, String permItemId, Map<String, Object> params) {
        HasPermOrgResult orgs = WTCDataPermissionServiceImpl.grantOrgs(userId, appId, entityNum, permItemId);
        if (orgs.getHasPermOrgs().isEmpty()) {
            return new QFilter("id", "=", 0L);
        }
        if (orgs.hasAllOrgPerm()) {
            return new QFilter("id", "!=", 0L);
        }
        return new QFilter("adminorg", "in", orgs.getHasPermOrgs());
    }
}
