// Stand-in for the platform's base data field control: its lookup (F7) fires the listeners before it opens and after a pick.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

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

    /** Whether picking several records in the lookup fills several entry rows. */
    public void setF7BatchFill(boolean batchFill) {
        ((FormView) view).setState("f7batchfill", getKey(), batchFill);
    }

    /** Clicking the field opens its lookup list. */
    public void click() {
        ((FormView) view).openLookup(getKey(), -1);
    }
}
