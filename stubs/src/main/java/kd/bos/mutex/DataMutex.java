// Stand-in for the platform's data mutex: the lock of a record for an operation is a bos_datamutex record of the
// store, taken when no one holds it and dropped on release.
package kd.bos.mutex;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class DataMutex {

    private final HRBaseServiceHelper locks = new HRBaseServiceHelper("bos_datamutex");

    public static DataMutex create() {
        return new DataMutex();
    }

    /** Takes the lock of the record for the operation; false when it is held already. */
    public boolean require(String dataObjId, String entityNumber, String operationKey) {
        if (locks.queryOne("id", lock(dataObjId, entityNumber, operationKey)) != null) {
            return false;
        }
        DynamicObject lock = locks.generateEmptyDynamicObject();
        lock.set("dataid", dataObjId);
        lock.set("entity", entityNumber);
        lock.set("operation", operationKey);
        locks.saveOne(lock);
        return true;
    }

    /** Drops the lock; false when it was not held. */
    public boolean release(String dataObjId, String entityNumber, String operationKey) {
        QFilter[] lock = lock(dataObjId, entityNumber, operationKey);
        boolean held = locks.queryOne("id", lock) != null;
        locks.deleteByFilter(lock);
        return held;
    }

    private static QFilter[] lock(String dataObjId, String entityNumber, String operationKey) {
        return new QFilter("dataid", "=", dataObjId).and("entity", "=", entityNumber).and("operation", "=", operationKey).toArray();
    }
}
