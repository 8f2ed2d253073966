// Stand-in for the platform's after-lookup event: a record picked in a base data lookup (F7) was set into the field.
package kd.bos.form.field.events;

import java.util.EventObject;

import kd.bos.entity.datamodel.ListSelectedRow;

public class AfterF7SelectEvent extends EventObject {

    private final ListSelectedRow listSelectedRow;

    public AfterF7SelectEvent(Object source, ListSelectedRow listSelectedRow) {
        super(source);
        this.listSelectedRow = listSelectedRow;
    }

    /** The row picked (the first, when several were). */
    public ListSelectedRow getListSelectedRow() {
        return listSelectedRow;
    }
}
