// Stand-in for the HR rule engine's target-condition control: its condition JSON (the view's state "condition")
// and the date its conditions are shown for; clearing empties it.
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

    public void setDate(String date) {
        ((FormView) view).setState("date", getKey(), date);
    }
}
