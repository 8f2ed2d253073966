// Stand-in for the platform's field layout metadata: a field's control, as plug-ins build it at run time.
package kd.bos.metadata.form.control;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.entity.commonfield.CheckBoxField;

public class FieldAp {

    private final Map<String, Object> settings = new LinkedHashMap<>();

    public void setId(String id) {
        settings.put("id", id);
    }

    public void setKey(String key) {
        settings.put("key", key);
    }

    public void setName(LocaleString name) {
        settings.put("name", name.toString());
    }

    public void setBackColor(String backColor) {
        settings.put("backColor", backColor);
    }

    public void setFireUpdEvt(boolean fireUpdEvt) {
        settings.put("fireUpdEvt", fireUpdEvt);
    }

    public void setField(CheckBoxField field) {
        settings.put("field", field.createEditor());
    }

    /** The control's metadata map. */
    public Map<String, Object> createControl() {
        return new LinkedHashMap<>(settings);
    }

    /** The control of the field, not bound to a view yet. */
    public Control buildRuntimeControl() {
        return new FieldEdit((String) settings.get("key"), null);
    }
}
