// Stand-in for the platform's list data provider: loads a page of a list's rows from the store, as rows of a query
// type of their own, to which a plug-in may add properties.
package kd.bos.mvc.list;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.query.QFilter;
import standin.FormMeta;
import standin.Store;

public class ListDataProvider {

    private String entity;
    private List<QFilter> filters;
    private String orderBy;

    /** The host sets what the list loads: its entity, the conditions of its filter event and its order. */
    public void setQuery(String entity, List<QFilter> filters, String orderBy) {
        this.entity = entity;
        this.filters = filters;
        this.orderBy = orderBy;
    }

    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectType rowType = new DynamicObjectType(entity);
        for (IDataEntityProperty property : FormMeta.get(entity).getEntityType().getProperties()) {
            rowType.addProperty((DynamicProperty) property);
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(rowType);
        List<DynamicObject> records = Store.get().query(entity, filters, orderBy);
        for (DynamicObject record : records.subList(Math.min(start, records.size()), (int) Math.min(records.size(), (long) start + limit))) {
            rows.add(Store.copy(record, rowType));
        }
        return rows;
    }
}
