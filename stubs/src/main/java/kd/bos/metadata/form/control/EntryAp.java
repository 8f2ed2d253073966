// Stand-in for the platform's entry grid metadata: whether the grid shows its row add/delete icons and the sequence
// column, turned into the control's metadata for updateControlMetadata.
package kd.bos.metadata.form.control;

import java.util.LinkedHashMap;
import java.util.Map;

public class EntryAp {

    private String key;
    private Boolean hasOperateIcon;
    private Boolean showSeq;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setHasOperateIcon(Boolean hasOperateIcon) {
        this.hasOperateIcon = hasOperateIcon;
    }

    public void setShowSeq(Boolean showSeq) {
        this.showSeq = showSeq;
    }

    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>();
        control.put("hasOperateIcon", hasOperateIcon);
        control.put("showSeq", showSeq);
        return control;
    }
}
