// Stand-in for the platform's checkbox field metadata, as plug-ins build it at run time.
package kd.bos.metadata.entity.commonfield;

import java.util.LinkedHashMap;
import java.util.Map;

public class CheckBoxField {

    private final Map<String, Object> settings = new LinkedHashMap<>();

    public void setId(String id) {
        settings.put("id", id);
    }

    public void setKey(String key) {
        settings.put("key", key);
    }

    public void setShowStyle(int showStyle) {
        settings.put("showStyle", showStyle);
    }

    /** The field's settings, as the form's metadata carries them. */
    public Map<String, Object> createEditor() {
        Map<String, Object> editor = new LinkedHashMap<>(settings);
        editor.put("type", "checkbox");
        return editor;
    }
}
