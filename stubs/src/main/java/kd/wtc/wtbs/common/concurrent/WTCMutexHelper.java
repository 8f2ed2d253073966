// Stand-in for the attendance base app's lock helper: takes and releases data locks (DataMutex); a refusal is written
// into the request's message.
package kd.wtc.wtbs.common.concurrent;

import kd.bos.mutex.DataMutex;
import kd.bos.mutex.impl.MutexLockInfo;

public class WTCMutexHelper {

    public static boolean require(WTCMutexLockInfo info) {
        MutexLockInfo lock = info.getLockInfo();
        return require(lock.getDataObjId(), lock.getEntityNumber(), lock.getOperationKey(), info.getErrorMessage());
    }

    /** Takes the lock; when it is held already, writes why into errMsg and returns false. */
    public static boolean require(String dataObjId, String entityNumber, String operationKey, StringBuilder errMsg) {
        boolean taken = DataMutex.create().require(dataObjId, entityNumber, operationKey);
        if (!taken) {
            errMsg.append(lockedMessage(dataObjId, entityNumber, operationKey));
        }
        return taken;
    }

    public static void release(String entityNumber, String operationKey, String dataObjId) {
        DataMutex.create().release(dataObjId, entityNumber, operationKey);
    }

    /** The refusal of a lock that is held already. */
    private static String lockedMessage(String dataObjId, String entityNumber, String operationKey) {
        return "Record " + dataObjId + " of " + entityNumber + " is locked for " + operationKey + " already.";
    }
}
