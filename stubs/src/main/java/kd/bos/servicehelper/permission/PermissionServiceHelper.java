// Stand-in for the platform's permission service: a user holds a permission item on a form of an app when the store
// holds a grant (perm_grant) saying so.
package kd.bos.servicehelper.permission;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class PermissionServiceHelper {

    public static boolean checkPermission(long userId, String appId, String entityNum, String permItemId) {
        QFilter[] grant = {new QFilter("user", "=", userId), new QFilter("app", "=", appId),
                new QFilter("entity", "=", entityNum), new QFilter("permitem", "=", permItemId)};
        return new HRBaseServiceHelper("perm_grant").queryOne("id", grant) != null;
    }
}
