// Stand-in for the platform's flex panel metadata: a panel built at run time, with the field controls in it, turned
// into a control for a container.
package kd.bos.metadata.form.container;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.control.FieldAp;

public class FlexPanelAp {

    private String key;
    private final List<FieldAp> items = new ArrayList<>();

    public void setKey(String key) {
        this.key = key;
    }

    /** The panel's style, direction, alignment and shrink; the host lays out nothing, so they are not kept. */
    public void setStyle(Style style) {
    }

    public void setDirection(String direction) {
    }

    public void setAlignItems(String alignItems) {
    }

    public void setShrink(int shrink) {
    }

    public List<FieldAp> getItems() {
        return items;
    }

    /** The control's metadata, as a container inserts it: its key and the maps of its items. */
    public Map<String, Object> createControl() {
        Map<String, Object> control = new HashMap<>();
        control.put("key", key);
        List<Map<String, Object>> itemMaps = new ArrayList<>();
        for (FieldAp item : items) {
            itemMaps.add(item.createControl());
        }
        control.put("items", itemMaps);
        return control;
    }

    /** The panel's container control with a control for each item, not bound to a view yet. */
    public Control buildRuntimeControl() {
        Container container = new Container(key, null);
        for (FieldAp item : items) {
            container.getItems().add(item.buildRuntimeControl());
        }
        return container;
    }
}
