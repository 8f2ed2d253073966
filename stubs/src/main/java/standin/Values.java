// Host stand-in: how values are written for the user, in the runner's output and in messages.
package standin;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;

public final class Values {

    private Values() {
    }

    public static String format(Object value) {
        if (value == null) {
            return "(empty)";
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).stripTrailingZeros().toPlainString();
        }
        if (value instanceof Date) {
            String text = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
            return text.endsWith(" 00:00:00") ? text.substring(0, 10) : text;
        }
        if (value instanceof DynamicObject && ((DynamicObject) value).containsProperty("fbasedataid")) {
            return format(((DynamicObject) value).get("fbasedataid"));
        }
        if (value instanceof DynamicObject) {
            DynamicObject object = (DynamicObject) value;
            if (object.getPkValue() == null) {
                return "{" + describe(object) + "}";
            }
            return "#" + object.getPkValue() + (object.containsProperty("name") && object.get("name") != null ? " " + object.get("name") : "");
        }
        if (value instanceof Collection) {
            List<String> items = new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                items.add(format(item));
            }
            return items.toString();
        }
        if (value instanceof String && ((String) value).trim().isEmpty()) {
            return "\"" + value + "\"";
        }
        return writesItself(value) ? value.toString() : JSON.toJSONStringWithDateFormat(value, "yyyy-MM-dd");
    }

    /** Whether the value's class has a toString of its own; other objects (value objects) are written as JSON. */
    private static boolean writesItself(Object value) {
        try {
            return value.getClass().getMethod("toString").getDeclaringClass() != Object.class;
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The filled fields of a record, entry rows included ("field=value, entry[0].field=value"), or of a map. */
    public static String describe(Object record) {
        List<String> parts = new ArrayList<>();
        if (record instanceof DynamicObject) {
            describe((DynamicObject) record, "", parts);
        } else if (record instanceof Map) {
            for (Map.Entry<?, ?> entry : new TreeMap<>((Map<?, ?>) record).entrySet()) {
                if (filled(entry.getKey().toString(), entry.getValue())) {
                    parts.add(entry.getKey() + "=" + format(entry.getValue()));
                }
            }
        } else {
            return format(record);
        }
        return String.join(", ", parts);
    }

    private static boolean filled(String name, Object value) {
        return value != null && !"id".equals(name) && !"seq".equals(name) && !"".equals(value) && !Boolean.FALSE.equals(value)
                && !(value instanceof Collection && ((Collection<?>) value).isEmpty());
    }

    private static void describe(DynamicObject record, String prefix, List<String> parts) {
        for (IDataEntityProperty property : record.getDataEntityType().getProperties()) {
            Object value = record.get(property.getOrdinal());
            String name = property.getName();
            if (property instanceof EntryProp) {
                int i = 0;
                for (Object row : (Collection<?>) value) {
                    describe((DynamicObject) row, prefix + name + "[" + i++ + "].", parts);
                }
            } else if (filled(name, value)) {
                parts.add(prefix + name + "=" + format(value));
            }
        }
    }
}
