// Stand-in for the platform's image control metadata: an image built at run time to replace a control's metadata.
package kd.bos.metadata.form.control;

import java.util.LinkedHashMap;
import java.util.Map;

public class ImageAp {

    private final Map<String, Object> settings = new LinkedHashMap<>();

    public String getKey() {
        return (String) settings.get("key");
    }

    public void setKey(String key) {
        settings.put("key", key);
    }

    public void setImageKey(String imageKey) {
        settings.put("imageKey", imageKey);
    }

    public void setFontSize(int fontSize) {
        settings.put("fontSize", fontSize);
    }

    /** The control's metadata, as the view takes it. */
    public Map<String, Object> createControl() {
        return new LinkedHashMap<>(settings);
    }
}
