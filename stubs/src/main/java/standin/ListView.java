// Host stand-in: an open list form. Its rows come from the store through the plug-ins' filter and order; the user
// selects rows, runs operations on them and clicks hyperlinks in them, which open the record as the plug-ins set.
package standin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;

public class ListView extends kd.bos.mvc.list.ListView {

    private List<DynamicObject> rows = new ArrayList<>();
    private ListSelectedRowCollection selected = new ListSelectedRowCollection();

    ListView(FormShowParameter parameter, FormView parent) {
        super(parameter, parent);
    }

    /** Opens the list form of an entity. */
    public static ListView openList(String formId) {
        FormShowParameter parameter = new ListShowParameter();
        parameter.setFormId(formId);
        return openList(parameter);
    }

    /** Opens the list form of an entity with the custom parameters of the opening parameter. */
    public static ListView openList(FormShowParameter parameter) {
        ListView view = new ListView(parameter, null);
        view.fire(p -> p.registerListener(new EventObject(view)));
        view.bind();
        view.refresh();
        return view;
    }

    /** Opens the list that a list control of a form shows: the list form its metadata names in "billFormId". */
    public static ListView embed(FormView form, String key) {
        ListView list = openList(form.meta.controls.get(key).getString("billFormId"));
        form.lists.put(key, list);
        return list;
    }

    /** The records a lookup (F7) of an entity lists: those meeting the conditions and its list plug-ins' filter, in their order. */
    static List<DynamicObject> lookup(String entity, List<QFilter> filters) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(entity);
        parameter.setPageId("lookup-" + entity);
        parameter.setLookUp(true);
        ListView view = new ListView(parameter, null);
        FormView.PAGES.remove(view.getPageId());
        SetFilterEvent event = new SetFilterEvent(view);
        event.getQFilters().addAll(filters);
        view.fire(p -> {
            if (p instanceof AbstractListPlugin) {
                ((AbstractListPlugin) p).setFilter(event);
            }
        });
        return Store.get().query(entity, event.getQFilters(), event.getOrderBy());
    }

    /** Loads the rows again: the plug-ins set the filter and order, the store gives the records. */
    public void refresh() {
        SetFilterEvent event = new SetFilterEvent(this);
        fire(p -> {
            if (p instanceof AbstractListPlugin) {
                ((AbstractListPlugin) p).setFilter(event);
            }
        });
        rows = Store.get().query(meta.getEntity(), event.getQFilters(), event.getOrderBy());
        selected = new ListSelectedRowCollection();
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
    protected boolean deleteSelected() {
        boolean deleted = !selected.isEmpty();
        for (ListSelectedRow row : selected) {
            deleted &= Store.get().delete(meta.getEntity(), row.getPrimaryKeyValue());
        }
        refresh();
        return deleted;
    }

    /** Clicks the hyperlink of a field in a row: the list plug-ins hear it; unless one cancels, the record opens. */
    @Override
    public void clickHyperLink(String field, int row) {
        Object pk = rows.get(row).getPkValue();
        HyperLinkClickArgs args = new HyperLinkClickArgs(new BillListHyperLinkClickEvent(this, field, row, new ListSelectedRow(pk)));
        fire(p -> {
            if (p instanceof AbstractListPlugin) {
                ((AbstractListPlugin) p).billListHyperLinkClick(args);
            }
        });
        if (!args.isCancel()) {
            BillShowParameter show = new BillShowParameter();
            show.setFormId(getBillFormId());
            show.setPkId(pk);
            BeforeShowBillFormEvent event = new BeforeShowBillFormEvent(this, show);
            fire(p -> {
                if (p instanceof AbstractListPlugin) {
                    ((AbstractListPlugin) p).beforeShowBill(event);
                }
            });
            showForm(show);
        }
    }

    @Override
    public java.util.Map<String, String> snapshot() {
        java.util.Map<String, String> seen = new java.util.LinkedHashMap<>();
        List<String> columns = meta.listColumns();
        for (int i = 0; i < rows.size(); i++) {
            List<String> cells = new ArrayList<>();
            for (IDataEntityProperty property : rows.get(i).getDataEntityType().getProperties()) {
                if (columns == null ? !(property instanceof EntryProp) : columns.contains(property.getName())) {
                    cells.add(property.getName() + "=" + Values.format(rows.get(i).get(property.getOrdinal())));
                }
            }
            seen.put("row " + i, String.join(", ", cells));
        }
        seen.put("rows", String.valueOf(rows.size()));
        seen.put("selected", selected.toString());
        return seen;
    }
}
