/*
 * View checks shared by the rule and configuration forms that hang on the effective date "bsed":
 * lookups and row operations need it filled first.
 */
package kd.wtc.wtp.formplugin.web.ex.common;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.field.events.BeforeF7SelectEvent;

public class ExCommonViewService {

    /**
     * 生效日期未填写时提示，返回 false
     */
    public static boolean checkBeSd(IFormView view) {
        if (view.getModel().getValue("bsed") == null) {
            view.showTipNotification(ResManager.loadKDString("请先填写“生效日期”。", "ExCommonViewService_0", "wtc-wtp-formplugin"));
            return false;
        }
        return true;
    }

    /**
     * F7 打开前校验生效日期，未填写时取消打开
     */
    public static boolean checkBeSdBeforeF7Select(IFormView view, BeforeF7SelectEvent evt) {
        if (!checkBeSd(view)) {
            evt.setCancel(true);
            return false;
        }
        return true;
    }
}
