// Stand-in for the attendance base app's form helpers.
package kd.wtc.wtbs.formplugin.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.history.service.WTCHisService;
import kd.wtc.wtbs.business.rulecontrol.RuleConditionService;
import standin.FormMeta;
import standin.FormView;

public class WTCFormUtils {

    private static final List<String> SAVE_KEYS = Arrays.asList("save", "saveandnew", "submit", "submitandaudit",
            "confirmchange", "confirmchangenoaudit", "bar_save", "bar_saveandnew", "bar_submit");

    /** Whether the operation saves the record. */
    public static boolean isSave(BeforeDoOperationEventArgs args) {
        return isSave(((FormOperate) args.getSource()).getOperateKey());
    }

    public static boolean isSave(String operateKey) {
        return SAVE_KEYS.contains(operateKey);
    }

    /** Marks the fields that the user must fill in first ("warning" in what the view shows). */
    public static void showFieldEmptyWarning(IFormView view, String[] keys) {
        for (String key : keys) {
            ((FormView) view).setState("warning", key, true);
        }
    }

    /** A rule-condition control only shows its condition in a form shown for viewing or on a locked record. */
    public static void lockCondition(IFormView view, String key) {
        boolean lock = view.getFormShowParameter().getStatus() == OperationStatus.VIEW || WTCHisService.isLock(view);
        RuleConditionService.getInstance(key).setView(view).setPageState(lock ? "view" : "edit");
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
        for (String entryKey : entriesHolding(view.getModel(), key)) {
            ids.addAll(getChosenIds(view.getModel(), entryKey, key));
        }
        return ids.toArray(new Long[0]);
    }

    /** The keys of the model's entries whose rows hold the field. */
    private static List<String> entriesHolding(IDataModel model, String key) {
        List<String> entryKeys = new ArrayList<>();
        for (IDataEntityProperty property : model.getDataEntityType().getProperties()) {
            if (property instanceof EntryProp && ((EntryProp) property).getItemType().getProperty(key) != null) {
                entryKeys.add(property.getName());
            }
        }
        return entryKeys;
    }

    /** The ids of the base data chosen in a field across the rows of one entry. */
    public static List<Long> getChosenIds(IDataModel model, String entryKey, String key) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject row : model.getEntryEntity(entryKey)) {
            if (row.getDynamicObject(key) != null) {
                ids.add(row.getLong(key + ".id"));
            }
        }
        return ids;
    }

    /**
     * A multi-select list of the records that an entry's base data field refers to, with a filter and caption when
     * given; the records picked come back to the plug-in under the field's key (see addEntryClosedCallBack).
     */
    public static ListShowParameter getListShowParameterAddEntry(AbstractFormPlugin plugin, String key, QFilter filter, String caption) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_listf7");
        parameter.setBillFormId(((BasedataProp) plugin.getModel().getProperty(key)).getBaseEntityId());
        parameter.setLookUp(true);
        parameter.setMultiSelect(true);
        parameter.getListFilterParameter().setFilter(filter);
        parameter.setCaption(caption);
        parameter.setCloseCallBack(new CloseCallBack(plugin, key));
        return parameter;
    }

    /** Puts the records picked in a list under the field's key into the entry's rows of the field: empty rows first, then new ones. */
    public static void addEntryClosedCallBack(IFormView view, String key, ClosedCallBackEvent event) {
        if (!key.equals(event.getActionId()) || !(event.getReturnData() instanceof ListSelectedRowCollection)) {
            return;
        }
        IDataModel model = view.getModel();
        for (String entryKey : entriesHolding(model, key)) {
            for (ListSelectedRow picked : (ListSelectedRowCollection) event.getReturnData()) {
                List<DynamicObject> rows = model.getEntryEntity(entryKey);
                int row = 0;
                while (row < rows.size() && rows.get(row).get(key) != null) {
                    row++;
                }
                model.setValue(key, picked.getPrimaryKeyValue(), row < rows.size() ? row : model.createNewEntryRow(entryKey));
            }
        }
    }
}
