// Stand-in for the platform's container control (a panel): whether it shows collapsed, the controls it holds, and panels
// inserted into it at run time (shown as its "controls" state) and removed again, together with the forms shown in them.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import standin.FormView;

public class Container extends Control {

    private final List<Control> items = new ArrayList<>();

    public Container(String key, IFormView view) {
        super(key, view);
    }

    public List<Control> getItems() {
        return items;
    }

    public void setCollapse(boolean collapse) {
        ((FormView) view).setState("collapse", getKey(), collapse);
    }

    @SuppressWarnings("unchecked")
    private List<String> children() {
        Object keys = ((FormView) view).getState("controls", getKey());
        return keys == null ? new ArrayList<>() : new ArrayList<>((List<String>) keys);
    }

    /** Inserts controls (as FlexPanelAp.createControl gives them) at a position among the container's children. */
    public void insertControls(int index, List<Map<String, Object>> controls) {
        List<String> keys = children();
        for (Map<String, Object> control : controls) {
            keys.add(Math.min(index++, keys.size()), (String) control.get("key"));
        }
        ((FormView) view).setState("controls", getKey(), keys);
    }

    /** Adds controls at the end of the container's children. */
    public void addControls(List<Map<String, Object>> controls) {
        insertControls(children().size(), controls);
    }

    public void deleteControls(String... keys) {
        List<String> children = children();
        children.removeAll(Arrays.asList(keys));
        ((FormView) view).setState("controls", getKey(), children);
        for (String key : keys) {
            ((FormView) view).closeIn(key);
        }
    }
}
