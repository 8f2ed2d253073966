// Stand-in for the attendance base app's data permission service: the user of the run holds a permission item on an
// entity when the store holds a grant (perm_grant) saying so, in that app or, without an app, in every app.
package kd.wtc.wtbs.business.auth;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class WTCDataPermissionServiceImpl {

    private static final WTCDataPermissionServiceImpl INSTANCE = new WTCDataPermissionServiceImpl();

    public static WTCDataPermissionServiceImpl getInstance() {
        return INSTANCE;
    }

    /** Whether the user holds the permission item on the entity; every record the filters select lies in the user's data rule here. */
    public boolean checkPermissionAndMatchDataRule(String appId, String entityNum, String permItemId, QFilter[] filters, Map<String, Object> option) {
        QFilter[] grant = {new QFilter("user", "=", RequestContext.get().getCurrUserId()), new QFilter("app", "=", appId).or("app", "is null", null),
                new QFilter("entity", "=", entityNum), new QFilter("permitem", "=", permItemId)};
        return new HRBaseServiceHelper("perm_grant").queryOne("id", grant) != null;
    }
}
