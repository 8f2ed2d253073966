// Stand-in for the platform's query condition: a comparison on a property path, chained with and/or,
// evaluated against in-memory records (paths run through base data and entry rows).
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Evaluates conditions against in-memory records: test takes this comparison, then folds in each
 * chained condition left to right with no precedence, so a.and(b).or(c) means (a and b) or c. A
 * dotted path is followed through base data and every entry row, and the condition holds if any
 * value found meets it; a base data value compares by its primary key. Numbers compare with
 * numbers or numeric strings as decimals, booleans by truth, dates by time, anything else as text,
 * and null equals only null; the property "1" compared by "=" tests only the value.
 */
public class QFilter {

    private String property;
    private String cp;
    private Object value;
    private final List<QFilterNest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new QFilterNest("and", filter));
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new QFilterNest("or", filter));
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }

    /** The conditions chained to this one, in order; with subNests, each followed by the ones chained to it. */
    public List<QFilterNest> getNests(boolean subNests) {
        List<QFilterNest> result = new ArrayList<>();
        for (QFilterNest nest : nests) {
            result.add(nest);
            if (subNests) {
                result.addAll(nest.filter.getNests(true));
            }
        }
        return result;
    }

    /** Rewrites the condition in place: its property, comparison and value. */
    public void __setProperty(String property) {
        this.property = property;
    }

    public void __setCP(String cp) {
        this.cp = cp.trim().toLowerCase();
    }

    public void __setValue(Object value) {
        this.value = value;
    }

    /** A condition chained to another by "and" or "or". */
    public static class QFilterNest {

        private final String op;
        private final QFilter filter;

        QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public QFilter getFilter() {
            return filter;
        }
    }

    /** Whether the record meets this condition and its chained ones, taken left to right. */
    public boolean test(DynamicObject record) {
        boolean result = testSelf(record);
        for (QFilterNest nest : nests) {
            boolean next = nest.filter.test(record);
            result = "and".equals(nest.op) ? result && next : result || next;
        }
        return result;
    }

    public static boolean testAll(DynamicObject record, Collection<QFilter> filters) {
        for (QFilter filter : filters) {
            if (filter != null && !filter.test(record)) {
                return false;
            }
        }
        return true;
    }

    private boolean testSelf(DynamicObject record) {
        if ("1".equals(property) && "=".equals(cp)) {
            return Integer.valueOf(1).equals(value) || "1".equals(String.valueOf(value));
        }
        List<Object> actuals = new ArrayList<>();
        collect(record, property, actuals);
        for (Object actual : actuals) {
            if (compare(actual)) {
                return true;
            }
        }
        return false;
    }

    private static void collect(Object current, String path, List<Object> out) {
        if (current instanceof Collection) {
            for (Object row : (Collection<?>) current) {
                collect(row, path, out);
            }
            return;
        }
        if (!(current instanceof DynamicObject)) {
            out.add(null);
            return;
        }
        DynamicObject object = (DynamicObject) current;
        int dot = path.indexOf('.');
        String head = dot < 0 ? path : path.substring(0, dot);
        if (!object.containsProperty(head)) {
            // a path may name the entity itself first, as "wtp_attperiod.id"
            if (dot >= 0 && head.equals(object.getDataEntityType().getName())) {
                collect(object, path.substring(dot + 1), out);
                return;
            }
            throw new IllegalArgumentException("entity " + object.getDataEntityType().getName() + " has no property " + head);
        }
        Object value = object.get(head);
        if (dot < 0) {
            out.add(value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
        } else {
            collect(value, path.substring(dot + 1), out);
        }
    }

    private boolean compare(Object actual) {
        switch (cp) {
            case "is null":
                return actual == null || "".equals(actual);
            case "is not null":
                return actual != null && !"".equals(actual);
            case "in":
                return contains(actual);
            case "not in":
                return !contains(actual);
            case "like":
                return actual != null && like(actual.toString());
            case "not like":
                return actual == null || !like(actual.toString());
            case "=":
                return cmp(actual, value) == 0;
            case "!=":
            case "<>":
                return cmp(actual, value) != 0;
            default:
                if (actual == null || value == null) {
                    return false;
                }
                int c = cmp(actual, value);
                return ">".equals(cp) ? c > 0 : ">=".equals(cp) ? c >= 0 : "<".equals(cp) ? c < 0 : "<=".equals(cp) && c <= 0;
        }
    }

    private boolean contains(Object actual) {
        Collection<?> options = value instanceof Collection ? (Collection<?>) value
                : value instanceof Object[] ? Arrays.asList((Object[]) value)
                : value instanceof long[] ? Arrays.asList(Arrays.stream((long[]) value).boxed().toArray())
                : Collections.singletonList(value);
        for (Object option : options) {
            if (cmp(actual, option) == 0) {
                return true;
            }
        }
        return false;
    }

    private boolean like(String actual) {
        String pattern = String.valueOf(value);
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return actual.matches(regex.toString());
    }

    private static int cmp(Object a, Object b) {
        if (a instanceof DynamicObject) {
            a = ((DynamicObject) a).getPkValue();
        }
        if (b instanceof DynamicObject) {
            b = ((DynamicObject) b).getPkValue();
        }
        if (a == null || b == null) {
            return a == b ? 0 : 1;
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return truth(a) == truth(b) ? 0 : 1;
        }
        if (a instanceof Number && (b instanceof Number || b instanceof String)) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString().trim()));
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        return a.toString().compareTo(b.toString());
    }

    private static boolean truth(Object o) {
        return o instanceof Boolean ? (Boolean) o : "1".equals(o.toString()) || "true".equalsIgnoreCase(o.toString());
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(property + " " + cp + " " + value);
        for (QFilterNest nest : nests) {
            text.insert(0, "(").append(") ").append(nest.op).append(" (").append(nest.filter).append(")");
        }
        return text.toString();
    }
}
