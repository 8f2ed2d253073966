// Stand-in for the HR layer's data helper of one entity, working on the in-memory store.
package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.query.QFilter;
import standin.FormMeta;
import standin.Store;

public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    /** The records that meet the filters; every field is read, whatever fields are asked for. */
    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return rows(filters, null).toArray(new DynamicObject[0]);
    }

    /**
     * Plain rows of the records that meet the filters, with the fields asked for ("a, b.c") as properties of those
     * names (base data as ids); a field of an entry ("entry.field") gives one row for each row of that entry.
     */
    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters, String orderBy) {
        String[] fields = selectFields.replace(" ", "").split(",");
        DynamicObjectType rowType = new DynamicObjectType(entityName);
        String entry = null;
        for (String field : fields) {
            rowType.addProperty(new DynamicProperty(field, "value"));
            String head = field.contains(".") ? field.substring(0, field.indexOf('.')) : field;
            if (FormMeta.get(entityName).getEntityType().getProperty(head) instanceof EntryProp) {
                entry = head;
            }
        }
        DynamicObjectCollection result = new DynamicObjectCollection(rowType);
        for (DynamicObject record : rows(filters, orderBy)) {
            for (DynamicObject entryRow : entry == null ? Collections.singletonList(record) : record.getDynamicObjectCollection(entry)) {
                DynamicObject row = result.addNew();
                for (String field : fields) {
                    Object value = entry != null && field.startsWith(entry + ".") ? entryRow.get(field.substring(entry.length() + 1)) : record.get(field);
                    row.set(field, value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
                }
            }
        }
        return result;
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
        return query(selectFields, filters);
    }

    /** The records that meet the filters, in the given order ("field desc, field"). */
    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters, String orderBy) {
        return rows(filters, orderBy).toArray(new DynamicObject[0]);
    }

    private List<DynamicObject> rows(QFilter[] filters, String orderBy) {
        return Store.get().query(entityName, filters == null ? null : Arrays.asList(filters), orderBy);
    }

    public DynamicObject queryOriginalOne(String selectFields, Object pk) {
        return loadSingle(pk);
    }

    /** The records that meet the filters, as a collection. */
    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection(FormMeta.get(entityName).getEntityType());
        rows.addAll(Arrays.asList(query(selectFields, filters)));
        return rows;
    }

    /** The first record that meets the filters, or null; every field is read. */
    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        DynamicObject[] rows = query(selectFields, filters);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject queryOne(String selectFields, QFilter filter) {
        return queryOne(selectFields, new QFilter[]{filter});
    }

    public DynamicObject queryOriginalOne(String selectFields, QFilter filter) {
        return queryOne(selectFields, filter);
    }

    public DynamicObject queryOne(Object pk) {
        return loadSingle(pk);
    }

    public DynamicObject loadSingle(Object pk) {
        return Store.get().load(entityName, pk);
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        return queryOne("", filters);
    }

    public DynamicObject loadDynamicObject(QFilter filter) {
        return loadDynamicObject(new QFilter[]{filter});
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return query("", filters);
    }

    /** A new record of the entity, not stored yet. */
    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(FormMeta.get(entityName).getEntityType());
    }

    public Object saveOne(DynamicObject record) {
        return Store.get().save(record);
    }

    public void updateOne(DynamicObject record) {
        Store.get().save(record);
    }

    public void save(DynamicObjectCollection records) {
        records.forEach(Store.get()::save);
    }

    public void deleteByFilter(QFilter[] filters) {
        for (DynamicObject record : query("", filters)) {
            Store.get().delete(entityName, record.getPkValue());
        }
    }
}
