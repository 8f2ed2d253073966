/*
 * Talks to the condition-logic custom control of the quota qualification form. Before a save in
 * attendance-item mode QTQualificationEdit cancels it and asks the control for its data through
 * sendGetDataEvent; the control's answer (its condition JSON) is stored in conditionstr, IS_SYN marks
 * it as fetched, and the operation that asked runs again.
 */
package kd.wtc.wtp.formplugin.web.quota.qulification;

import java.util.Collections;

import kd.bos.form.IFormView;
import kd.bos.form.control.CustomControl;
import kd.bos.form.events.CustomEventArgs;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public class QTQualificationCusEdit extends HRDataBaseEdit {

    private static final String GET_DATA = "getData";
    private static final String OPERATE_KEY = "cus_operatekey";

    /**
     * 向自定义控件请求条件数据，应答后重新执行该操作
     */
    public static void sendGetDataEvent(IFormView view, String operateKey, String controlType) {
        view.getPageCache().put(OPERATE_KEY, operateKey);
        CustomControl control = view.getControl(controlType);
        control.setData(Collections.singletonMap("method", GET_DATA));
    }

    @Override
    public void customEvent(CustomEventArgs args) {
        String operateKey = getPageCache().get(OPERATE_KEY);
        if (!GET_DATA.equals(args.getEventName()) || operateKey == null) {
            return;
        }
        getPageCache().remove(OPERATE_KEY);
        getModel().setValue("conditionstr", args.getEventArgs());
        getPageCache().put("IS_SYN", "true");
        getView().invokeOperation(operateKey);
    }
}
