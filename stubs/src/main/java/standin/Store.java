// Host stand-in: the one in-memory store of records of a run, keyed by entity, with ids from a counter.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.query.QFilter;

public class Store {

    private static Store instance = new Store();

    private final Map<String, Map<Long, DynamicObject>> records = new LinkedHashMap<>();
    private final List<String> log = new ArrayList<>();
    private long nextId = 100001L;

    public static Store get() {
        return instance;
    }

    /** Starts an empty store, as a new run does. */
    public static void reset() {
        instance = new Store();
        FormView.PAGES.clear();
    }

    public List<String> getLog() {
        return log;
    }

    public long newId() {
        return nextId++;
    }

    private Map<Long, DynamicObject> table(String entity) {
        return records.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }

    /** The stored record itself, as base data fields refer to it; null when there is none. */
    public DynamicObject find(String entity, Object id) {
        return id == null ? null : table(entity).get(Long.valueOf(id.toString()));
    }

    /** A copy of the stored record, for a form or a helper to work on. */
    public DynamicObject load(String entity, Object id) {
        DynamicObject record = find(entity, id);
        return record == null ? null : copy(record);
    }

    /** Copies of the records that meet every filter, in the given order ("field desc, field"), else in id order. */
    public List<DynamicObject> query(String entity, Collection<QFilter> filters, String orderBy) {
        FormMeta.get(entity);
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject record : table(entity).values()) {
            if (filters == null || QFilter.testAll(record, filters)) {
                result.add(copy(record));
            }
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            Comparator<DynamicObject> order = null;
            for (String part : orderBy.split(",")) {
                String[] words = part.trim().split("\\s+");
                Comparator<DynamicObject> next = Comparator.comparing(r -> (Comparable) r.get(words[0]), Comparator.nullsFirst(Comparator.naturalOrder()));
                if (words.length > 1 && "desc".equalsIgnoreCase(words[1])) {
                    next = next.reversed();
                }
                order = order == null ? next : order.thenComparing(next);
            }
            result.sort(order);
        }
        return result;
    }

    /** Stores a copy of the record, giving it an id when it has none, and returns the id. */
    public long save(DynamicObject record) {
        long id = record.getLong("id");
        if (id == 0L) {
            id = newId();
            record.set("id", id);
        }
        for (IDataEntityProperty property : record.getDataEntityType().getProperties()) {
            if (property instanceof EntryProp) {
                for (DynamicObject row : record.getDynamicObjectCollection(property.getName())) {
                    if (row.getLong("id") == 0L) {
                        row.set("id", newId());
                    }
                }
            }
        }
        DynamicObject stored = copy(record);
        table(record.getDataEntityType().getName()).put(id, stored);
        log.add("saved " + record.getDataEntityType().getName() + " #" + id + ": " + Values.describe(stored));
        return id;
    }

    /** The tables as they stand, for a transaction to go back to; a save stores a new record, so the records stay as they are. */
    public Map<String, Map<Long, DynamicObject>> tables() {
        Map<String, Map<Long, DynamicObject>> tables = new LinkedHashMap<>();
        records.forEach((entity, table) -> tables.put(entity, new LinkedHashMap<>(table)));
        return tables;
    }

    /** Puts the tables back as a transaction found them. */
    public void restore(Map<String, Map<Long, DynamicObject>> tables) {
        records.clear();
        records.putAll(tables);
        log.add("rolled back");
    }

    public boolean delete(String entity, Object id) {
        boolean removed = table(entity).remove(Long.valueOf(id.toString())) != null;
        if (removed) {
            log.add("deleted " + entity + " #" + id);
        }
        return removed;
    }

    /** A copy whose entry rows are copied too; base data values still refer to the stored records. */
    public static DynamicObject copy(DynamicObject source) {
        return copy(source, source.getDataEntityType());
    }

    /** A copy in a type of the same entity, of the properties both have; run-time (db-ignored) values are left out. */
    public static DynamicObject copy(DynamicObject source, DynamicObjectType type) {
        DynamicObject target = new DynamicObject(type);
        target.beginInit();
        for (IDataEntityProperty property : type.getProperties()) {
            if (!source.containsProperty(property.getName()) || ((DynamicProperty) property).isDbIgnore()) {
                continue;
            }
            Object value = source.get(property.getName());
            if (property instanceof EntryProp) {
                DynamicObjectCollection rows = target.getDynamicObjectCollection(property.getName());
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    rows.add(copy(row));
                }
            } else {
                target.set(property.getName(), value);
            }
        }
        target.endInit();
        return target;
    }

    /** Loads seed records from a JSON file: {"entity": [{"id": 1, "field": value, "entry": [{...}]}]}. */
    public void loadSeed(InputStream in) throws IOException {
        JSONObject seed = JSON.parseObject(new String(FormMeta.readAll(in), StandardCharsets.UTF_8));
        List<Object[]> pending = new ArrayList<>();
        for (String entity : seed.keySet()) {
            JSONArray rows = seed.getJSONArray(entity);
            for (int i = 0; i < rows.size(); i++) {
                DynamicObject record = new DynamicObject(FormMeta.get(entity).getEntityType());
                fill(record, rows.getJSONObject(i), pending);
                long id = record.getLong("id") == 0L ? newId() : record.getLong("id");
                record.set("id", id);
                nextId = Math.max(nextId, id + 1);
                table(entity).put(id, record);
            }
        }
        // base data values are set once every record exists, so a record may refer to one seeded after it
        for (Object[] link : pending) {
            ((DynamicObject) link[0]).set((String) link[1], link[2]);
        }
        for (Map<Long, DynamicObject> table : records.values()) {
            for (DynamicObject record : table.values()) {
                record.getDataEntityState().clearChanged();
            }
        }
    }

    /** Loads seed records given as JSON text, in the format of loadSeed. */
    public void seed(String json) {
        try {
            loadSeed(new java.io.ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void fill(DynamicObject record, JSONObject json, List<Object[]> pending) {
        for (String key : json.keySet()) {
            DynamicProperty property = (DynamicProperty) record.getDataEntityType().getProperty(key);
            if (property == null) {
                throw new IllegalArgumentException("entity " + record.getDataEntityType().getName() + " has no field " + key);
            }
            if (property instanceof EntryProp) {
                JSONArray rows = json.getJSONArray(key);
                DynamicObjectCollection entry = record.getDynamicObjectCollection(key);
                for (int i = 0; i < rows.size(); i++) {
                    DynamicObject row = entry.addNew();
                    fill(row, rows.getJSONObject(i), pending);
                    row.set("seq", i + 1);
                    if (row.getLong("id") == 0L) {
                        row.set("id", newId());
                    }
                }
            } else if (property instanceof BasedataProp) {
                pending.add(new Object[]{record, key, json.get(key)});
            } else {
                record.set(key, json.get(key));
            }
        }
    }
}
