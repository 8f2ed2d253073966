// Stand-in for the platform's panel layout metadata: a panel and the field controls in it, built at run time.
package kd.bos.metadata.form.container;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.metadata.form.control.FieldAp;

public class FlexPanelAp {

    private String key;
    private final List<FieldAp> items = new ArrayList<>();

    public void setKey(String key) {
        this.key = key;
    }

    public List<FieldAp> getItems() {
        return items;
    }

    /** The panel's metadata map: its key and the maps of its items. */
    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>();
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
