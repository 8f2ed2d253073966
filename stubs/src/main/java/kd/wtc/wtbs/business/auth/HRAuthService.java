// Stand-in for the HR permission service: the data rule of a base data property is the user's grants on the entity
// (perm_grant): records of the organisations ("adminorg") they reach, all when one reaches every organisation.
package kd.wtc.wtbs.business.auth;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class HRAuthService {

    private static final HRAuthService INSTANCE = new HRAuthService();

    public static HRAuthService getInstance() {
        return INSTANCE;
    }

    public QFilter getDataRuleForBdProp(long userId, String appId, String entityNum, String propKey, String permItemId, Map<String, Object> params) {
        DynamicObject[] grants = WTCDataPermissionServiceImpl.grants(userId, appId, entityNum, permItemId);
        if (grants.length == 0) {
            return new QFilter("id", "=", 0L);
        }
        if (Arrays.stream(grants).anyMatch(grant -> grant.get("org") == null)) {
            return new QFilter("id", "!=", 0L);
        }
        return new QFilter("adminorg", "in", Arrays.stream(grants).map(grant -> grant.getLong("org.id")).collect(Collectors.toList()));
    }
}
