// Stand-in for the platform's data entity: property values of one record, read by name or dotted path.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DynamicObject extends DataEntityBase {

    private final DynamicObjectType type;
    private Object[] values;
    private final DataEntityState state;
    private boolean initializing;

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        this.values = new Object[type.getProperties().size()];
        this.state = new DataEntityState(values.length);
        for (IDataEntityProperty property : type.getProperties()) {
            values[property.getOrdinal()] = ((DynamicProperty) property).getDefaultValue();
        }
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DataEntityState getDataEntityState() {
        return state;
    }

    public void beginInit() {
        initializing = true;
    }

    public void endInit() {
        initializing = false;
    }

    @Override
    public Object getPkValue() {
        return type.getProperty("id") == null ? null : get("id");
    }

    public boolean containsProperty(String name) {
        return type.getProperty(name) != null;
    }

    private DynamicProperty property(String name) {
        IDataEntityProperty property = type.getProperty(name);
        if (property == null) {
            throw noProperty(name);
        }
        return (DynamicProperty) property;
    }

    private IllegalArgumentException noProperty(String name) {
        return new IllegalArgumentException("entity " + type.getName() + " has no property " + name);
    }

    /**
     * Reads a property, a dotted path through base data such as "vacationtype.id" (a property named so, as a query row
     * has, comes first), or a base data field's id ("attitem_id").
     */
    public Object get(String name) {
        IDataEntityProperty property = type.getProperty(name);
        if (property != null) {
            return get(property.getOrdinal());
        }
        int dot = name.indexOf('.');
        if (dot < 0 && name.endsWith("_id")) {
            Object head = get(name.substring(0, name.length() - 3));
            return head instanceof DynamicObject ? ((DynamicObject) head).getPkValue() : null;
        }
        if (dot < 0) {
            throw noProperty(name);
        }
        Object head = get(name.substring(0, dot));
        return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
    }

    /** A property registered on the type after this record was made reads null until it is set. */
    public Object get(int index) {
        return index < values.length ? values[index] : null;
    }

    public void set(String name, Object value) {
        DynamicProperty property = property(name);
        if (property.getOrdinal() >= values.length) {
            values = Arrays.copyOf(values, type.getProperties().size());
        }
        values[property.getOrdinal()] = property.convert(value);
        if (!initializing) {
            state.setBizChanged(property.getOrdinal(), true);
        }
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public int getInt(String name) {
        Object value = get(name);
        return value == null ? 0 : ((Number) value).intValue();
    }

    public long getLong(String name) {
        Object value = get(name);
        return value == null ? 0L : value instanceof String ? Long.parseLong((String) value) : ((Number) value).longValue();
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        return value != null && (Boolean) value;
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        return value == null || value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public LocaleString getLocaleString(String name) {
        return new LocaleString(getString(name));
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    @Override
    public String toString() {
        Object name = type.getProperty("name") == null ? null : get("name");
        return name != null ? name.toString() : type.getName() + "#" + getPkValue();
    }
}
