// Stand-in for the attendance base app's bill view helpers: takes a record's data lock (DataMutex) for an operation.
package kd.wtc.wtbs.formplugin.util;

import kd.wtc.wtbs.common.concurrent.WTCMutexHelper;

public class WTCBillViewUtils {

    /** Takes the lock; when it is held already, writes why into errMsg and returns false. */
    public static boolean requireMutex(String dataObjId, String entityNumber, String operationKey, StringBuilder errMsg) {
        return WTCMutexHelper.require(dataObjId, entityNumber, operationKey, errMsg);
    }
}
