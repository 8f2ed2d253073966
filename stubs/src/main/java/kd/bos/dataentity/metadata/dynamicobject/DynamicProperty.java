// Stand-in for the platform's entity property: a field of a given type that converts the values set into it.
package kd.bos.dataentity.metadata.dynamicobject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {

    private String name;
    private final String type;
    private Object defaultValue;
    private String displayName;
    private int ordinal;
    private boolean dbIgnore;

    public DynamicProperty(String name, String type) {
        this.name = name;
        this.type = type;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** Whether the value stays out of the store (a run-time property). */
    public boolean isDbIgnore() {
        return dbIgnore;
    }

    public void setDbIgnore(boolean dbIgnore) {
        this.dbIgnore = dbIgnore;
    }

    @Override
    public int getOrdinal() {
        return ordinal;
    }

    void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }

    /** The caption of the field, else its key. */
    @Override
    public LocaleString getDisplayName() {
        return new LocaleString(displayName == null ? name : displayName);
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /** The field type of the metadata: text, integer, decimal, boolean, date, combo, basedata, entry... */
    public String getType() {
        return type;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public Object getDefaultValue() {
        if ("now".equals(defaultValue) && "date".equals(type)) {
            return new Date();
        }
        return convert(defaultValue);
    }

    /** Converts a value set into this property to the property's own type. */
    public Object convert(Object value) {
        if (value == null) {
            return "boolean".equals(type) ? Boolean.FALSE : null;
        }
        switch (type) {
            case "integer":
                if (value instanceof String) {
                    return ((String) value).trim().isEmpty() ? null : Integer.valueOf(((String) value).trim());
                }
                return ((Number) value).intValue();
            case "long":
                return value instanceof String ? Long.valueOf((String) value) : ((Number) value).longValue();
            case "decimal":
                if (value instanceof String) {
                    return ((String) value).trim().isEmpty() ? null : new BigDecimal(((String) value).trim());
                }
                return value instanceof BigDecimal ? value : new BigDecimal(value.toString());
            case "boolean":
                if (value instanceof String) {
                    return "true".equalsIgnoreCase((String) value) || "1".equals(value);
                }
                return value instanceof Number ? ((Number) value).intValue() != 0 : value;
            case "date":
                return value instanceof String ? parseDate((String) value) : value instanceof Number ? new Date(((Number) value).longValue()) : value;
            case "multilangtext":
                return value instanceof OrmLocaleValue ? value : new OrmLocaleValue(value.toString());
            case "text":
            case "largetext":
            case "combo":
            case "mulcombo":
                return value instanceof String ? value : value.toString();
            default:
                return value;
        }
    }

    private static Date parseDate(String text) {
        if (text.trim().isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + text, e);
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
