/*
 * Save helpers of the attendance configuration forms.
 */
package kd.wtc.wtp.formplugin.web.attconfig.utils;

import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.wtc.wtp.common.attend.AttConfigRes;

public class AttConfigEditUtils {

    private AttConfigEditUtils() {
    }

    /**
     * Keeps the rows of the condition panel in condentity (existatt, nocountatt), from which the form rebuilds the
     * panel when it opens; a row with only one of its two items refuses the save.
     */
    public static void saveAttCusTime(IFormView view, BeforeDoOperationEventArgs args) {
        IDataModel model = view.getModel();
        DynamicObjectCollection panel = model.getEntryEntity(ConditionPanelUtils.PANEL);
        for (int i = 0; i < panel.size(); i++) {
            if (panel.get(i).getDynamicObject(ConditionPanelUtils.EXIST_ATT) == null
                    || panel.get(i).getDynamicObject(ConditionPanelUtils.NO_COUNT_ATT) == null) {
                args.setCancel(true);
                view.showTipNotification(String.format(Locale.ROOT, AttConfigRes.COND_INCOMPLETE.load(), i + 1));
                return;
            }
        }
        DynamicObjectCollection conditions = model.getEntryEntity("condentity");
        conditions.clear();
        for (DynamicObject row : panel) {
            DynamicObject condition = conditions.addNew();
            condition.set("seq", conditions.size());
            condition.set("existatt", row.getDynamicObject(ConditionPanelUtils.EXIST_ATT));
            condition.set("nocountatt", row.getDynamicObject(ConditionPanelUtils.NO_COUNT_ATT));
        }
    }
}
