// Stand-in for the attendance base app's access to a rule-condition control of a form: its condition JSON,
// the field paths it swaps between the form's entity and the stored condition, its page state and its date.
package kd.wtc.wtbs.business.rulecontrol;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IFormView;
import standin.FormView;

public class RuleConditionService {

    private final String controlKey;
    private IFormView view;
    private Map<String, String> replaceText = new HashMap<>();

    private RuleConditionService(String controlKey) {
        this.controlKey = controlKey;
    }

    public static RuleConditionService getInstance(String controlKey) {
        return new RuleConditionService(controlKey);
    }

    public RuleConditionService setView(IFormView view) {
        this.view = view;
        return this;
    }

    /** Paths of the form's entity (keys) and the paths the stored condition uses for them (values). */
    public void setReplaceText(Map<String, String> replaceText) {
        this.replaceText = replaceText;
    }

    /** Shows a stored condition in the control. */
    public void setValue(String json) {
        String shown = json;
        for (Map.Entry<String, String> entry : replaceText.entrySet()) {
            shown = shown == null ? null : shown.replace(entry.getValue(), entry.getKey());
        }
        ((FormView) view).setState("condition", controlKey, shown);
    }

    /** The condition the user set in the control, in the stored form. */
    public String getValue() {
        String json = (String) ((FormView) view).getState("condition", controlKey);
        for (Map.Entry<String, String> entry : replaceText.entrySet()) {
            json = json == null ? null : json.replace(entry.getKey(), entry.getValue());
        }
        return json;
    }

    /** "view" makes the control read-only, "edit" editable. */
    public void setPageState(String pageState) {
        ((FormView) view).setState("pagestate", controlKey, pageState);
    }

    public void setDate(String date) {
        ((FormView) view).setState("date", controlKey, date);
    }
}
