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
    private Style style;
    private String direction;
    private String alignItems;
    private int shrink = 1;
    private final List<FieldAp> items = new ArrayList<>();

    public void setKey(String key) {
        this.key = key;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setAlignItems(String alignItems) {
        this.alignItems = alignItems;
    }

    public void setShrink(int shrink) {
        this.shrink = shrink;
    }

    public List<FieldAp> getItems() {
        return items;
    }

    /** The control's metadata, as a container inserts it: its key, style and the maps of its items. */
    public Map<String, Object> createControl() {
        Map<String, Object> control = new HashMap<>();
        control.put("key", key);
        control.put("style", style);
        control.put("direction", direction);
        control.put("alignItems", alignItems);
        control.put("shrink", shrink);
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
