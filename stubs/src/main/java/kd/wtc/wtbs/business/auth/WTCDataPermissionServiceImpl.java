// Stand-in for the attendance base app's data permission service: the user holds a permission item on an entity when a
// grant (perm_grant) says so; a grant limited to an organisation ("org") matches only records of that organisation.
package kd.wtc.wtbs.business.auth;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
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

    /** Whether the user holds the item and every record meeting the filters lies in an organisation the grants reach. */
    public boolean checkPermissionAndMatchDataRule(String appId, String entityNum, String permItemId, QFilter[] filters, Map<String, Object> params) {
        DynamicObject[] grants = grants(RequestContext.get().getCurrUserId(), appId, entityNum, permItemId);
        if (grants.length == 0) {
            return false;
        }
        if (Arrays.stream(grants).anyMatch(grant -> grant.get("org") == null)) {
            return true;
        }
        for (DynamicObject record : new HRBaseServiceHelper(entityNum).query("id", filters)) {
            long orgId = record.containsProperty("org") ? record.getLong("org.id") : 0L;
            if (Arrays.stream(grants).noneMatch(grant -> grant.getLong("org.id") == orgId)) {
                return false;
            }
        }
        return true;
    }

    /** The same check for each record id on its own. */
    public Map<Object, Boolean> checkPermissionAndMatchDataRule(String appId, String entityNum, String permItemId, Object[] ids, Map<String, Object> params) {
        Map<Object, Boolean> result = new HashMap<>(ids.length);
        for (Object id : ids) {
            result.put(id, checkPermissionAndMatchDataRule(appId, entityNum, permItemId, new QFilter("id", "=", id).toArray(), params));
        }
        return result;
    }
}
