// Stand-in for the HR rule engine's target-condition control: its condition JSON (the view's state "condition"),
// the date its conditions are shown for, the statuses it is locked in and its page state; clearing empties it.
package kd.bos.ext.hr.ruleengine.controls;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import standin.FormView;

public class TargetCondition extends Control {

    public TargetCondition(String key, IFormView view) {
        super(key, view);
    }

    public String getValue() {
        return (String) ((FormView) view).getState("condition", getKey());
    }

    public void setValue(String json) {
        ((FormView) view).setState("condition", getKey(), json);
    }

    public void clear() {
        ((FormView) view).setState("condition", getKey(), null);
    }

    /** The statuses the control is locked in ("lock" of the control in the metadata, such as "view,submit"). */
    public String getLock() {
        return (String) ((FormView) view).getState("lock", getKey());
    }

    public void setPageState(String pageState) {
        ((FormView) view).setState("pagestate", getKey(), pageState);
    }

    public void setDate(String date) {
        ((FormView) view).setState("date", getKey(), date);
    }
}
