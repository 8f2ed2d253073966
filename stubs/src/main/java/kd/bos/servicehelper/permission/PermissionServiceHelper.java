// Stand-in for the platform's permission service: a user holds a permission item on a form of an app when the store
// holds a grant (perm_grant) saying so.
package kd.bos.servicehelper.permission;

import kd.wtc.wtbs.business.auth.WTCDataPermissionServiceImpl;

public class PermissionServiceHelper {

    public static boolean checkPermission(long userId, String appId, String entityNum, String permItemId) {
        return WTCDataPermissionServiceImpl.grants(userId, appId, entityNum, permItemId).length > 0;
    }
}
