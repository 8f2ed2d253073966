// Stand-in for the platform's base data field property: holds a record of another entity, set by record or by id.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public class BasedataProp extends FieldProp {

    private final String baseEntityId;

    public BasedataProp(String name, String baseEntityId) {
        this(name, "basedata", baseEntityId);
    }

    protected BasedataProp(String name, String type, String baseEntityId) {
        super(name, type);
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    @Override
    public Object convert(Object value) {
        if (value == null || value instanceof DynamicObject) {
            return value;
        }
        long id = value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
        return id == 0L ? null : Store.get().find(baseEntityId, id);
    }
}
