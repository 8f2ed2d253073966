/*
 * The condition panel of the custom attendance time form: a grid (conditionpanel) whose rows each pick an
 * attendance item that exists (condexistatt) and one that then is not counted (condnocountatt). Building
 * the panel marks no change of the record, which keeps its conditions in condentity
 * (AttConfigEditUtils.saveAttCusTime).
 */
package kd.wtc.wtp.formplugin.web.attconfig.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;

public class ConditionPanelUtils {

    static final String PANEL = "conditionpanel";
    static final String EXIST_ATT = "condexistatt";
    static final String NO_COUNT_ATT = "condnocountatt";

    private ConditionPanelUtils() {
    }

    /** Adds a condition row; params give the pk values of its existatt and nocountatt, or are null for an empty row. */
    public static void addConditionRow(IFormView view, Map<String, Object> params) {
        IDataModel model = view.getModel();
        model.beginInit();
        int row = model.createNewEntryRow(PANEL);
        if (params != null) {
            model.setValue(EXIST_ATT, params.get("existatt"), row);
            model.setValue(NO_COUNT_ATT, params.get("nocountatt"), row);
        }
        model.endInit();
    }

    public static void deleteAllConditions(IFormView view) {
        IDataModel model = view.getModel();
        model.beginInit();
        model.deleteEntryData(PANEL);
        model.endInit();
    }

    /** Deletes the condition rows selected in the panel. */
    public static void deleteCondition(IFormView view) {
        int[] rows = ((EntryGrid) view.getControl(PANEL)).getSelectRows();
        if (rows.length > 0) {
            view.getModel().deleteEntryRows(PANEL, rows);
        }
    }

    /** The attendance items picked in the conditions, each once, in the order of the rows. */
    public static List<DynamicObject> getChosenConditionDys(IFormView view) {
        List<DynamicObject> items = new ArrayList<>();
        List<Long> ids = new ArrayList<>();
        for (DynamicObject row : view.getModel().getEntryEntity(PANEL)) {
            for (String key : new String[]{EXIST_ATT, NO_COUNT_ATT}) {
                DynamicObject item = row.getDynamicObject(key);
                if (item != null && !ids.contains(item.getLong("id"))) {
                    ids.add(item.getLong("id"));
                    items.add(item);
                }
            }
        }
        return items;
    }

    public static List<Long> getChosenConditionIds(IFormView view) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject item : getChosenConditionDys(view)) {
            ids.add(item.getLong("id"));
        }
        return ids;
    }
}
