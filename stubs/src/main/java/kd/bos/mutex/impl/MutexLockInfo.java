// Stand-in for the platform's description of a data lock: the record, its entity, the operation and the lock group.
package kd.bos.mutex.impl;

public class MutexLockInfo {

    private String entityNumber;
    private String dataObjId;
    private String operationKey;
    private String groupId;
    private boolean strict;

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

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setStrict(boolean strict) {
        this.strict = strict;
    }
}
