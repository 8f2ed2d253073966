// Stand-in for the platform's base data field control: its lookup (F7) fires the listeners before it opens and after a pick;
// its detail view opens the record it holds.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectListener;
import standin.FormView;

public class BasedataEdit extends FieldEdit {

    private final List<BeforeF7SelectListener> listeners = new ArrayList<>();
    private final List<AfterF7SelectListener> afterListeners = new ArrayList<>();

    public BasedataEdit(String key, IFormView view) {
        super(key, view);
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        listeners.add(listener);
    }

    public List<BeforeF7SelectListener> getBeforeF7SelectListeners() {
        return listeners;
    }

    public void addAfterF7SelectListener(AfterF7SelectListener listener) {
        afterListeners.add(listener);
    }

    public List<AfterF7SelectListener> getAfterF7SelectListeners() {
        return afterListeners;
    }

    /** Opens the record the field holds (in the entry row "rowKey", if given) in its form, for viewing, as a child. */
    public void viewDetail(Map<String, Object> params) {
        Object row = params.get("rowKey");
        DynamicObject record = (DynamicObject) view.getModel().getValue(getKey(), row == null ? -1 : (Integer) row);
        if (record != null) {
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId(((BasedataProp) getProperty()).getBaseEntityId());
            parameter.setPkId(record.getPkValue());
            parameter.setStatus(OperationStatus.VIEW);
            view.showForm(parameter);
        }
    }

    /** Whether picking several records in the lookup fills several entry rows. */
    public void setF7BatchFill(boolean batchFill) {
        ((FormView) view).setState("f7batchfill", getKey(), batchFill);
    }

    /** Clicking the field opens its lookup list. */
    public void click() {
        ((FormView) view).openLookup(getKey(), -1);
    }
}
