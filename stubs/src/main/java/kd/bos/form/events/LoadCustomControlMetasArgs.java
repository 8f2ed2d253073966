// Stand-in for the platform's event in which plug-ins add run-time controls: each item names a container ("id") and
// the control maps it gets ("items").
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LoadCustomControlMetasArgs {

    private final List<Map<String, Object>> items = new ArrayList<>();

    public List<Map<String, Object>> getItems() {
        return items;
    }
}
