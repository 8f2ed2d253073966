// Stand-in for the platform's description of a data lock: the record, its entity and the operation.
package kd.bos.mutex.impl;

public class MutexLockInfo {

    private String entityNumber;
    private String dataObjId;
    private String operationKey;

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getDataObjId() {
        return dataObjId;
    }

    public void setDataObjId(String dataObjId) {
        this.dataObjId = dataObjId;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public void setOperationKey(String operationKey) {
        this.operationKey = operationKey;
    }

    /** The lock group; not kept, a lock is of its record, entity and operation. */
    public void setGroupId(String groupId) {
    }

    /** Strict locking; not kept. */
    public void setStrict(boolean strict) {
    }
}
