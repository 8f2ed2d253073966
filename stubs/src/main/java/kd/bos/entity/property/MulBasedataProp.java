// Stand-in for the platform's multi-select base data property: rows whose "fbasedataid" holds the chosen records,
// set by a collection, an array or a single record or id.
package kd.bos.entity.property;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MulBasedataProp extends BasedataProp {

    private final DynamicObjectType itemType;

    public MulBasedataProp(String name, String baseEntityId) {
        super(name, baseEntityId);
        itemType = new DynamicObjectType(name);
        itemType.addProperty(new BasedataProp("fbasedataid", baseEntityId));
    }

    @Override
    public Object getDefaultValue() {
        return convert(null);
    }

    @Override
    public Object convert(Object value) {
        Collection<?> items = value == null ? Collections.emptyList() : value instanceof Collection ? (Collection<?>) value
                : value instanceof Object[] ? Arrays.asList((Object[]) value) : Collections.singletonList(value);
        DynamicObjectCollection rows = new DynamicObjectCollection(itemType);
        for (Object item : items) {
            boolean row = item instanceof DynamicObject && ((DynamicObject) item).containsProperty("fbasedataid");
            Object record = super.convert(row ? ((DynamicObject) item).get("fbasedataid") : item);
            if (record != null) {
                rows.addNew().set("fbasedataid", record);
            }
        }
        return rows;
    }
}
