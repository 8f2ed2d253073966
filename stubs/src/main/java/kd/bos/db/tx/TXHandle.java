// Stand-in for the platform's transaction handle: closing the outermost handle keeps the store's writes, or, once a
// rollback is marked, puts the store back as it was when the transaction began.
package kd.bos.db.tx;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public class TXHandle {

    private final Map<String, Map<Long, DynamicObject>> before = Store.get().tables();
    int depth;
    private boolean rollback;

    public void markRollback() {
        rollback = true;
    }

    public void close() {
        if (--depth > 0) {
            return;
        }
        TX.RUNNING.remove();
        if (rollback) {
            Store.get().restore(before);
        }
    }
}
