// Stand-in for the attendance base app's history-version service: a record in approval or audited
// (status B or C) is locked against direct edits; the history action comes in the "his_action" parameter.
package kd.wtc.wtbs.business.history.service;

import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

public class WTCHisService {

    public static boolean isLock(IFormView view) {
        DynamicObject record = view.getModel().getDataEntity();
        return record.containsProperty("status") && ("B".equals(record.getString("status")) || "C".equals(record.getString("status")));
    }

    /** The bill status of a record's status: B submitted, C audited, else edit. */
    public static BillOperationStatus transStatusToBillStaus(String status) {
        return "B".equals(status) ? BillOperationStatus.SUBMIT : "C".equals(status) ? BillOperationStatus.AUDIT : BillOperationStatus.EDIT;
    }

    public static String getHisAction(FormShowParameter parameter) {
        return parameter.getCustomParam("his_action");
    }
}
