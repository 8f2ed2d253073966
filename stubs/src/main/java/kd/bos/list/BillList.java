// Stand-in for the platform's list control: the rows of a list form, or of the list of another form's records that a
// form shows ("billFormId" of the control in the form's metadata). The host's standin.ListView holds the rows; the
// control reloads them and clears the selection.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import standin.FormView;
import standin.ListView;

public class BillList extends Control {

    private final ListView list;

    public BillList(String key, IFormView view) {
        super(key, view);
        list = view instanceof ListView ? (ListView) view : ListView.embed((FormView) view, key);
    }

    public ListSelectedRowCollection getSelectedRows() {
        return list.getSelectedRows();
    }

    public void refresh() {
        list.refresh();
    }

    public void clearSelection() {
        list.select();
    }

    /** Ticks the rows of these records, in this order. */
    public void putSelectedRows(ListSelectedRowCollection rows) {
        list.select(rows);
    }

    /** Loads the rows again; the ticked rows stay ticked. */
    public void refreshData() {
        ListSelectedRowCollection ticked = list.getSelectedRows();
        list.refresh();
        list.select(ticked);
    }
}
