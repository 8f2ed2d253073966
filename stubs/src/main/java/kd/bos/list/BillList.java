// Stand-in for the platform's list control of a list form: reloads the list's rows and clears its selection.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import standin.ListView;

public class BillList extends Control {

    public BillList(String key, IFormView view) {
        super(key, view);
    }

    public void refresh() {
        ((ListView) view).refresh();
    }

    public void clearSelection() {
        ((ListView) view).select();
    }

    public ListSelectedRowCollection getSelectedRows() {
        return ((ListView) view).getSelectedRows();
    }
}
