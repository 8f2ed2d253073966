// Stand-in for the attendance base app's form helpers.
package kd.wtc.wtbs.formplugin.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import standin.FormMeta;
import standin.FormView;

public class WTCFormUtils {

    private static final List<String> SAVE_KEYS = Arrays.asList("save", "saveandnew", "submit", "submitandaudit",
            "confirmchange", "confirmchangenoaudit", "bar_save", "bar_saveandnew", "bar_submit");

    /** Whether the operation saves the record. */
    public static boolean isSave(BeforeDoOperationEventArgs args) {
        return SAVE_KEYS.contains(((FormOperate) args.getSource()).getOperateKey());
    }

    /** Shows a tip under each field (the view's state "tip"). */
    public static void showFieldTips(IFormView view, String tip, String... keys) {
        for (String key : keys) {
            ((FormView) view).setState("tip", key, tip);
        }
    }

    /** Shows the tips the metadata of the entity gives its fields ("tip"). */
    public static void setTips(IFormView view, String entityNum) {
        FormMeta.get(entityNum).getJson().getJSONArray("fields").forEach(field -> {
            String tip = ((JSONObject) field).getString("tip");
            if (tip != null) {
                showFieldTips(view, tip, ((JSONObject) field).getString("key"));
            }
        });
    }

    public static void hideFieldTips(IFormView view, String... keys) {
        showFieldTips(view, null, keys);
    }

    /** Opens the stored record with that id in its form, for viewing, as a child of the view. */
    public static void showDetailView(IFormView view, String formId, Object id) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(id);
        parameter.setStatus(OperationStatus.VIEW);
        view.showForm(parameter);
    }

    /** The ids of the base data chosen in a field across the rows of the view's entries. */
    public static Long[] getChosenIds(IFormView view, String key) {
        List<Long> ids = new ArrayList<>();
        for (IDataEntityProperty property : view.getModel().getDataEntityType().getProperties()) {
            if (property instanceof EntryProp && ((EntryProp) property).getItemType().getProperty(key) != null) {
                for (DynamicObject row : view.getModel().getEntryEntity(property.getName())) {
                    if (row.getDynamicObject(key) != null) {
                        ids.add(row.getLong(key + ".id"));
                    }
                }
            }
        }
        return ids.toArray(new Long[0]);
    }
}
