// Stand-in for the platform's flex panel metadata: a panel built at run time, turned into a control for a container.
package kd.bos.metadata.form.container;

import java.util.HashMap;
import java.util.Map;

import kd.bos.metadata.form.Style;

public class FlexPanelAp {

    private String key;
    private Style style;
    private String direction;
    private String alignItems;
    private int shrink = 1;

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

    /** The control's metadata, as a container inserts it. */
    public Map<String, Object> createControl() {
        Map<String, Object> control = new HashMap<>();
        control.put("key", key);
        control.put("style", style);
        control.put("direction", direction);
        control.put("alignItems", alignItems);
        control.put("shrink", shrink);
        return control;
    }
}
