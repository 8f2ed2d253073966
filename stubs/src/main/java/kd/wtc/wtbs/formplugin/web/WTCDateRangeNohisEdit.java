// Stand-in for the attendance base app's date-range condition edit: its check of a date-range condition before save.
package kd.wtc.wtbs.formplugin.web;

import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;
import kd.bos.ext.hr.ruleengine.utils.RuleValidateUtil;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;

public class WTCDateRangeNohisEdit {

    /** Checks the condition and its expression; a faulty one cancels the operation with a tip and gives false. */
    public static boolean validCondition(IFormView view, BeforeDoOperationEventArgs args, String conditionJson) {
        RuleValidateInfo info = RuleValidateUtil.validCondition(conditionJson, true);
        if (!info.isSuccess()) {
            args.setCancel(true);
            view.showTipNotification("Date range: " + String.join(", ", info.getMsgList()));
        }
        return info.isSuccess();
    }
}
