// Stand-in for the platform's multi-select base data field property: holds records of another entity, set by records,
// by ids or by the rows of another such value.
package kd.bos.entity.property;

import java.util.Collection;
import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MulBasedataProp extends BasedataProp {

    private final DynamicObjectType itemType;

    public MulBasedataProp(String name, String baseEntityId) {
        super(name, baseEntityId);
        itemType = new DynamicObjectType(name);
        itemType.addProperty(new BasedataProp("fbasedataid", baseEntityId));
    }

    @Override
    public Object convert(Object value) {
        MulBasedataDynamicObjectCollection rows = new MulBasedataDynamicObjectCollection(itemType);
        Collection<?> items = value == null ? Collections.emptyList() : value instanceof Collection ? (Collection<?>) value : Collections.singletonList(value);
        for (Object item : items) {
            boolean isRow = item instanceof DynamicObject && ((DynamicObject) item).containsProperty("fbasedataid");
            rows.addNew().set("fbasedataid", isRow ? ((DynamicObject) item).get("fbasedataid") : super.convert(item));
        }
        return rows;
    }
}
