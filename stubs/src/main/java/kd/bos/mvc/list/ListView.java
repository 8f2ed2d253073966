// Stand-in for the platform's list view: an open list form, and the bill form whose records it lists
// ("billFormId" in the list's metadata, else the form itself). The host's standin.ListView does the work.
package kd.bos.mvc.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.list.IListView;
import standin.FormView;

public abstract class ListView extends FormView implements IListView {

    protected ListView(FormShowParameter parameter, FormView parent) {
        super(parameter, parent, true);
    }

    public String getBillFormId() {
        String billFormId = getMeta().getJson().getString("billFormId");
        return billFormId == null ? getMeta().getId() : billFormId;
    }

    /** Every row the list shows. */
    public abstract ListSelectedRowCollection getCurrentListAllRowCollection();
}
