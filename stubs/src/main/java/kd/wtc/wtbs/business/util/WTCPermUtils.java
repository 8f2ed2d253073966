// Stand-in for the attendance base app's permission helpers: a record the user may not view is refused with a message.
package kd.wtc.wtbs.business.util;

import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.auth.WTCDataPermissionServiceImpl;

public class WTCPermUtils {

    /** The view permission item, checked when no other is given. */
    private static final String VIEW_PERM_ITEM = "47150e89000000ac";

    /** True, after an error on the view, when the user lacks the permission item (by default: view) on the record. */
    public static boolean noDataPermission(long id, String entityNum, String appId, IFormView view, String permItemId) {
        boolean hasPerm = WTCDataPermissionServiceImpl.getInstance().checkPermissionAndMatchDataRule(appId, entityNum,
                permItemId == null ? VIEW_PERM_ITEM : permItemId, new QFilter[]{new QFilter("id", "=", id)}, null);
        if (!hasPerm) {
            view.showErrorNotification("No permission on " + entityNum + " #" + id + ".");
        }
        return !hasPerm;
    }
}
