// Host stand-in: an open list form. Its rows come from the store through the filter panel, the plug-ins' filter and
// order and the data provider; the user filters, selects rows, runs operations on them and clicks hyperlinks in them,
// which open the record as the plug-ins set. Each cell is packaged for the plug-ins, an operation column's items too.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.entity.property.EntryProp;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.list.IListColumn;
import kd.bos.list.ListColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class ListView extends kd.bos.mvc.list.ListView {

    private List<DynamicObject> rows = new ArrayList<>();
    private ListSelectedRowCollection selected = new ListSelectedRowCollection();
    private List<IListColumn> columns = new ArrayList<>();
    private final List<FilterColumn> filterColumns = new ArrayList<>();
    /** The values chosen in the filter panel, by filter column. */
    private final Map<String, List<Object>> filterValues = new LinkedHashMap<>();
    private ListDataProvider dataProvider = new ListDataProvider();
    /** The items of the operation columns ("operationColumns" in the metadata) in each row, by column key. */
    private final List<Map<String, List<OperationColItem>>> operationItems = new ArrayList<>();
    private Object focusRowPkId;

    ListView(FormShowParameter parameter, FormView parent) {
        super(parameter, parent);
    }

    /** Opens the list form of an entity. */
    public static ListView openList(String formId) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(formId);
        return openList(parameter);
    }

    public static ListView openList(FormShowParameter parameter) {
        return openList(parameter, null);
    }

    /** Opens a list form with its parameter (custom parameters): columns, bind, filter panel (its defaults are the first
     * values), rows. */
    public static ListView openList(FormShowParameter parameter, FormView parent) {
        ListView view = new ListView(parameter, parent);
        if (parameter instanceof ListShowParameter) {
            ((ListShowParameter) parameter).setBillFormId(view.getBillFormId());
        }
        view.fire(p -> p.registerListener(new EventObject(view)));
        List<String> keys = view.meta.listColumns() != null ? view.meta.listColumns() : view.meta.getEntityType().getProperties().stream()
                .filter(p -> !(p instanceof EntryProp)).map(IDataEntityProperty::getName).collect(Collectors.toList());
        BeforeCreateListColumnsArgs columnsArgs = new BeforeCreateListColumnsArgs(keys.stream().map(ListColumn::new).collect(Collectors.toList()));
        view.fireList(p -> p.beforeCreateListColumns(columnsArgs));
        view.columns = columnsArgs.getListColumns();
        view.bind();
        JSONArray filterDefs = view.meta.getJson().getJSONArray("filterColumns");
        for (int i = 0; filterDefs != null && i < filterDefs.size(); i++) {
            FilterColumn column = new CommonFilterColumn(filterDefs.getJSONObject(i).getString("key"));
            JSONArray defaults = filterDefs.getJSONObject(i).getJSONArray("default");
            column.setDefaultValues(defaults == null ? null : defaults.toArray());
            view.filterColumns.add(column);
        }
        FilterContainerInitArgs initArgs = new FilterContainerInitArgs(new FilterContainerInitEvent(view, view.filterColumns));
        view.fireList(p -> p.filterContainerInit(initArgs));
        for (FilterColumn column : view.filterColumns) {
            view.filterValues.put(column.getFieldName(), Arrays.asList(column.getDefaultValues()));
        }
        BeforeCreateListDataProviderArgs providerArgs = new BeforeCreateListDataProviderArgs();
        view.fireList(p -> p.beforeCreateListDataProvider(providerArgs));
        if (providerArgs.getListDataProvider() != null) {
            view.dataProvider = providerArgs.getListDataProvider();
        }
        view.refresh();
        return view;
    }

    /** Opens the list that a list control of a form shows: the list form its metadata names in "billFormId". */
    public static ListView embed(FormView form, String key) {
        ListView list = openList(form.meta.controls.get(key).getString("billFormId"));
        form.lists.put(key, list);
        return list;
    }

    /**
     * The records a lookup (F7) of an entity lists: those meeting the conditions, the lookup parameter's filters, the
     * base data of its use organisation and its list plug-ins' filter, in the parameter's order or theirs.
     */
    static List<DynamicObject> lookup(String entity, List<QFilter> conditions, ListShowParameter lookup) {
        List<QFilter> filters = new ArrayList<>(conditions);
        if (lookup.getUseOrgId() != null) {
            filters.add(BaseDataServiceHelper.getBaseDataFilter(entity, lookup.getUseOrgId()));
        }
        filters.add(lookup.getListFilterParameter().getFilter());
        filters.addAll(lookup.getListFilterParameter().getQFilters());
        String orderBy = lookup.getListFilterParameter().getOrderBy();
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(entity);
        parameter.setPageId("lookup-" + entity);
        parameter.setLookUp(true);
        ListView view = new ListView(parameter, null);
        FormView.PAGES.remove(view.getPageId());
        SetFilterEvent event = new SetFilterEvent(view);
        event.getQFilters().addAll(filters);
        event.setOrderBy(orderBy);
        view.fireList(p -> p.setFilter(event));
        return Store.get().query(entity, event.getQFilters(), event.getOrderBy());
    }

    private void fireList(Consumer<AbstractListPlugin> event) {
        fire(p -> {
            if (p instanceof AbstractListPlugin) {
                event.accept((AbstractListPlugin) p);
            }
        });
    }

    /** Loads the rows again: the filter panel's conditions, the plug-ins' filter and order, a list parameter's filter, then the data provider. */
    public void refresh() {
        SetFilterEvent event = new SetFilterEvent(this);
        event.getQFilters().addAll(filterPanelConditions());
        fireList(p -> p.setFilter(event));
        if (getFormShowParameter() instanceof ListShowParameter && ((ListShowParameter) getFormShowParameter()).getListFilterParameter().getFilter() != null) {
            event.getQFilters().add(((ListShowParameter) getFormShowParameter()).getListFilterParameter().getFilter());
        }
        dataProvider.setQuery(meta.getEntity(), event.getQFilters(), event.getOrderBy());
        rows = dataProvider.getData(0, Integer.MAX_VALUE);
        selected = new ListSelectedRowCollection();
        operationItems.clear();
        JSONObject operationColumns = meta.getJson().getJSONObject("operationColumns");
        for (DynamicObject row : rows) {
            Map<String, List<OperationColItem>> items = new LinkedHashMap<>();
            for (IListColumn column : columns) {
                String key = column.getListFieldKey();
                Object value = null;
                if (operationColumns != null && operationColumns.containsKey(key)) {
                    value = operationColumns.getJSONArray(key).stream().map(item -> new OperationColItem((String) item)).collect(Collectors.toList());
                    items.put(key, (List<OperationColItem>) value);
                } else {
                    value = row.get(key);
                }
                PackageDataEvent cell = new PackageDataEvent(new ColumnDesc(key), row, value);
                fireList(p -> p.packageData(cell));
            }
            operationItems.add(items);
        }
    }

    /** The lookup of a filter of the filter panel: the plug-ins limit the records of the entity its field refers to. */
    @Override
    public boolean openLookup(String key, int row) {
        SetFilterEvent options = new SetFilterEvent(this, key);
        fireList(p -> p.filterColumnSetFilter(options));
        BeforeFilterF7SelectEvent event = new BeforeFilterF7SelectEvent(this, key);
        fireList(p -> p.filterContainerBeforeF7Select(event));
        List<QFilter> filters = new ArrayList<>(options.getQFilters());
        filters.addAll(event.getQfilters());
        String entity = ((kd.bos.entity.property.BasedataProp) getModel().getProperty(key.substring(0, key.indexOf('.')))).getBaseEntityId();
        getMessages().add("lookup " + key + ": " + Values.format(Store.get().query(entity, filters, null)));
        return true;
    }

    /**
     * A filter with values gives field = value (in, for several values); a "daterange" filter gives
     * field >= from, and field < the day after to.
     */
    private List<QFilter> filterPanelConditions() {
        List<QFilter> conditions = new ArrayList<>();
        for (Map.Entry<String, List<Object>> filter : filterValues.entrySet()) {
            String key = filter.getKey();
            List<Object> values = filter.getValue();
            if (values.isEmpty()) {
                continue;
            }
            if ("daterange".equals(filterDefinition(key).getString("type"))) {
                DynamicProperty date = new DynamicProperty(key, "date");
                conditions.add(new QFilter(key, ">=", date.convert(values.get(0)))
                        .and(new QFilter(key, "<", WTCDateUtils.addDays((java.util.Date) date.convert(values.get(values.size() - 1)), 1))));
            } else {
                conditions.add(values.size() == 1 ? new QFilter(key, "=", values.get(0)) : new QFilter(key, "in", values));
            }
        }
        return conditions;
    }

    private JSONObject filterDefinition(String key) {
        JSONArray filterDefs = meta.getJson().getJSONArray("filterColumns");
        for (int i = 0; filterDefs != null && i < filterDefs.size(); i++) {
            if (key.equals(filterDefs.getJSONObject(i).getString("key"))) {
                return filterDefs.getJSONObject(i);
            }
        }
        throw new IllegalArgumentException("list " + meta.getId() + " has no filter " + key);
    }

    /** Sets the values of a filter in the filter panel and clicks search: the plug-ins hear it, the rows load again. */
    public void search(String key, List<Object> values) {
        filterDefinition(key);
        filterValues.put(key, values);
        List<Map<String, List<Object>>> customFilter = new ArrayList<>();
        for (Map.Entry<String, List<Object>> filter : filterValues.entrySet()) {
            Map<String, List<Object>> value = new HashMap<>();
            value.put("FieldName", Collections.singletonList(filter.getKey()));
            value.put("Value", new ArrayList<>(filter.getValue()));
            customFilter.add(value);
        }
        Map<String, List<Map<String, List<Object>>>> all = new HashMap<>();
        all.put("customfilter", customFilter);
        FilterContainerSearchClickArgs args = new FilterContainerSearchClickArgs(new SearchClickEvent(this, all));
        fireList(p -> p.filterContainerSearchClick(args));
        refresh();
    }

    /** The organisations chosen in the filter marked "mainOrg" in the metadata. */
    public List<Long> getSelectedMainOrgIds() {
        List<Long> ids = new ArrayList<>();
        for (Map.Entry<String, List<Object>> filter : filterValues.entrySet()) {
            if (filterDefinition(filter.getKey()).getBooleanValue("mainOrg")) {
                filter.getValue().forEach(value -> ids.add(Long.valueOf(value.toString())));
            }
        }
        return ids;
    }

    public List<DynamicObject> getRows() {
        return rows;
    }

    /** Selects the rows with these indexes, as the user ticks them. */
    public void select(int... indexes) {
        selected = new ListSelectedRowCollection();
        for (int index : indexes) {
            selected.add(new ListSelectedRow(rows.get(index).getPkValue()));
        }
        focusRowPkId = selected.isEmpty() ? null : selected.get(0).getPrimaryKeyValue();
    }

    @Override
    public Object getFocusRowPkId() {
        return focusRowPkId;
    }

    @Override
    public ListSelectedRowCollection getCurrentListAllRowCollection() {
        ListSelectedRowCollection all = new ListSelectedRowCollection();
        rows.forEach(row -> all.add(new ListSelectedRow(row.getPkValue())));
        return all;
    }

    /** Selects the rows of these records, in this order. */
    public void select(ListSelectedRowCollection rows) {
        selected = new ListSelectedRowCollection();
        selected.addAll(rows);
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selected;
    }

    /** Deletes the selected rows' records; the list loads its rows again. */
    @Override
    protected boolean deleteSelected(List<Object> deletedIds) {
        boolean deleted = !selected.isEmpty();
        for (ListSelectedRow row : selected) {
            if (Store.get().delete(meta.getEntity(), row.getPrimaryKeyValue())) {
                deletedIds.add(row.getPrimaryKeyValue());
            } else {
                deleted = false;
            }
        }
        refresh();
        return deleted;
    }

    /** Stores "enable" (1 enabled, 0 disabled) on the selected rows' records. */
    @Override
    protected boolean enableSelected(String enable) {
        for (ListSelectedRow row : selected) {
            DynamicObject record = Store.get().load(meta.getEntity(), row.getPrimaryKeyValue());
            record.set("enable", enable);
            Store.get().save(record);
        }
        return !selected.isEmpty();
    }

    /**
     * Clicks the hyperlink of a field in a row: the list plug-ins hear it; unless one cancels, the record opens (an error
     * when it is no longer stored).
     */
    @Override
    public void clickHyperLink(String field, int row) {
        Object pk = rows.get(row).getPkValue();
        focusRowPkId = pk;
        HyperLinkClickArgs args = new HyperLinkClickArgs(new BillListHyperLinkClickEvent(this, field, row, new ListSelectedRow(pk)));
        fireList(p -> p.billListHyperLinkClick(args));
        if (!args.isCancel() && Store.get().find(meta.getEntity(), pk) == null) {
            showErrorNotification("The record no longer exists.");
        } else if (!args.isCancel()) {
            BillShowParameter show = new BillShowParameter();
            show.setFormId(getBillFormId());
            show.setPkId(pk);
            BeforeShowBillFormEvent event = new BeforeShowBillFormEvent(this, show);
            fireList(p -> p.beforeShowBill(event));
            showForm(show);
        }
    }

    @Override
    public Map<String, String> snapshot() {
        Map<String, String> seen = new LinkedHashMap<>();
        for (FilterColumn column : filterColumns) {
            seen.put("filter " + column.getFieldName(), Values.format(filterValues.get(column.getFieldName()))
                    + " (default " + Values.format(Arrays.asList(column.getDefaultValues())) + ")");
        }
        for (int i = 0; i < rows.size(); i++) {
            List<String> cells = new ArrayList<>();
            for (IListColumn column : columns) {
                List<OperationColItem> items = operationItems.get(i).get(column.getListFieldKey());
                cells.add(column.getListFieldKey() + "=" + (items == null ? Values.format(rows.get(i).get(column.getListFieldKey()))
                        : items.stream().filter(OperationColItem::isVisible).map(OperationColItem::getOperationKey).collect(Collectors.toList())));
            }
            seen.put("row " + i, String.join(", ", cells));
        }
        seen.put("rows", String.valueOf(rows.size()));
        seen.put("selected", selected.toString());
        List<String> fixed = columns.stream().filter(c -> c instanceof ListColumn && ((ListColumn) c).isFixed())
                .map(IListColumn::getListFieldKey).collect(Collectors.toList());
        if (!fixed.isEmpty()) {
            seen.put("fixed columns", fixed.toString());
        }
        return seen;
    }
}
