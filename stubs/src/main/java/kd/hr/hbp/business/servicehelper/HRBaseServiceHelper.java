// Stand-in for the HR layer's data helper of one entity, working on the in-memory store.
package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    /** The records that meet the filters; every field is read, whatever fields are asked for. */
    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        List<DynamicObject> rows = Store.get().query(entityName, filters == null ? null : Arrays.asList(filters), null);
        return rows.toArray(new DynamicObject[0]);
    }

    public DynamicObject loadSingle(Object pk) {
        return Store.get().load(entityName, pk);
    }
}
