// Stand-in for the platform's multi-select base data field property: rows whose "fbasedataid" holds a chosen record,
// set by ids, records, arrays or collections of them.
package kd.bos.entity.property;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MulBasedataProp extends BasedataProp {

    private final DynamicObjectType rowType;

    public MulBasedataProp(String name, String baseEntityId) {
        super(name, "mulbasedata", baseEntityId);
        rowType = new DynamicObjectType(name);
        rowType.addProperty(new BasedataProp("fbasedataid", baseEntityId));
    }

    @Override
    public Object convert(Object value) {
        Collection<?> items = value == null ? Collections.emptyList() : value instanceof Object[] ? Arrays.asList((Object[]) value)
                : value instanceof Collection ? (Collection<?>) value : Collections.singletonList(value);
        MulBasedataDynamicObjectCollection rows = new MulBasedataDynamicObjectCollection(rowType);
        for (Object item : items) {
            Object record = item instanceof DynamicObject && ((DynamicObject) item).containsProperty("fbasedataid")
                    ? ((DynamicObject) item).get("fbasedataid") : super.convert(item);
            if (record != null) {
                rows.addNew().set("fbasedataid", record);
            }
        }
        return rows;
    }
}
