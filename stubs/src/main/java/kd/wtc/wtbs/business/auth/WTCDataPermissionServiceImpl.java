// Stand-in for the attendance base app's data permission service: the user holds a permission item on an entity when a
// grant (perm_grant) says so; a grant limited to an organisation ("org") matches only records of that organisation.
package kd.wtc.wtbs.business.auth;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class WTCDataPermissionServiceImpl {

    private static final WTCDataPermissionServiceImpl INSTANCE = new WTCDataPermissionServiceImpl();

    public static WTCDataPermissionServiceImpl getInstance() {
        return INSTANCE;
    }

    /** The user's grants on the entity in the app, of the permission item when one is given. */
    public static DynamicObject[] grants(long userId, String appId, String entityNum, String permItemId) {
        QFilter filter = new QFilter("user", "=", userId).and("app", "=", appId).and("entity", "=", entityNum);
        if (permItemId != null) {
            filter.and("permitem", "=", permItemId);
        }
        return new HRBaseServiceHelper("perm_grant").query("id", filter.toArray());
    }

    /**
     * The organisations of the user's grants, one for each grant in order (0 for a grant without one), and whether a grant
     * without one reaches every organisation.
     */
    public static HasPermOrgResult grantOrgs(long userId, String appId, String entityNum, String permItemId) {
        DynamicObject[] grants = grants(userId, appId, entityNum, permItemId);
        return new HasPermOrgResult(Arrays.stream(grants).anyMatch(grant -> grant.get("org") == null),
                Arrays.stream(grants).map(grant -> grant.getLong("org.id")).collect(Collectors.toList()));
    }

    /** Whether the user holds the item and every record meeting the filters lies in an organisation the grants reach. */
    public boolean checkPermissionAndMatchDataRule(String appId, String entityNum, String permItemId, QFilter[] filters, Map<String, Object> params) {
        HasPermOrgResult orgs = grantOrgs(RequestContext.get().getCurrUserId(), appId, entityNum, permItemId);
        return !orgs.getHasPermOrgs().isEmpty() && (orgs.hasAllOrgPerm()
                || Arrays.stream(new HRBaseServiceHelper(entityNum).query("id", filters)).allMatch(record -> reaches(orgs, record)));
    }

    /** The same check for each record id on its own. */
    public Map<Object, Boolean> checkPermissionAndMatchDataRule(String appId, String entityNum, String permItemId, Object[] ids, Map<String, Object> params) {
        HasPermOrgResult orgs = grantOrgs(RequestContext.get().getCurrUserId(), appId, entityNum, permItemId);
        DynamicObject[] records = new HRBaseServiceHelper(entityNum).query("id", new QFilter("id", "in", ids).toArray());
        Map<Object, Boolean> result = new HashMap<>(ids.length);
        for (Object id : ids) {
            result.put(id, !orgs.getHasPermOrgs().isEmpty()
                    && Arrays.stream(records).filter(new QFilter("id", "=", id)::test).allMatch(record -> reaches(orgs, record)));
        }
        return result;
    }

    /** Whether the record lies in an organisation the grants reach. */
    private static boolean reaches(HasPermOrgResult orgs, DynamicObject record) {
        return orgs.hasAllOrgPerm() || orgs.getHasPermOrgs().contains(record.containsProperty("org") ? record.getLong("org.id") : 0L);
    }
}
