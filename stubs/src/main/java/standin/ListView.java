// Host stand-in: an open list form. Its rows come from the store through the plug-ins' filter and order.
package standin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;

public class ListView extends FormView {

    private List<DynamicObject> rows = new ArrayList<>();

    ListView(FormShowParameter parameter, FormView parent) {
        super(parameter, parent, true);
    }

    /** Opens the list form of an entity. */
    public static ListView openList(String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        ListView view = new ListView(parameter, null);
        view.fire(p -> p.registerListener(new EventObject(view)));
        view.bind();
        view.refresh();
        return view;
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
    }

    public List<DynamicObject> getRows() {
        return rows;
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
        return seen;
    }
}
