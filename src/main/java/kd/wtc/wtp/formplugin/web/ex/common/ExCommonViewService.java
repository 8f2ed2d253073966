/*
 * View checks shared by the rule and configuration forms that hang on the effective date "bsed":
 * lookups and row operations need it filled first, and the records they refer to must be in effect
 * by then.
 */
package kd.wtc.wtp.formplugin.web.ex.common;

import java.util.Date;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.wtc.wtp.business.ex.helper.ExKDStringHelper;

public class ExCommonViewService {

    /** 校验类型：例外规则 */
    private static final int TYPE_EX_RULE = 3;

    /**
     * 生效日期未填写时提示，返回 false
     */
    public static boolean checkBeSd(IFormView view) {
        return checkBeSd((Date) view.getModel().getValue("bsed"), view);
    }

    private static boolean checkBeSd(Date beSd, IFormView view) {
        if (beSd == null) {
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

    /**
     * F7 打开前校验给定的生效日期，未填写时取消打开
     */
    public static boolean checkBeSdBeforeF7Select(Date beSd, IFormView view, BeforeF7SelectEvent evt) {
        if (!checkBeSd(beSd, view)) {
            evt.setCancel(true);
            return false;
        }
        return true;
    }

    /**
     * 引用的基础资料须在单据生效日期前已生效（首次生效日期不晚于生效日期），否则提示并返回 false
     * @param type 校验类型：3 例外规则，其余为例外配置
     */
    public static boolean validateBeSd(IFormView view, Date beSd, int type, DynamicObject dy) {
        if (dy == null || beSd == null || !dy.containsProperty("firstbsed") || dy.getDate("firstbsed") == null
                || !dy.getDate("firstbsed").after(beSd)) {
            return true;
        }
        String billName = type == TYPE_EX_RULE ? ResManager.loadKDString("例外规则", "ExCommonViewService_1", "wtc-wtp-formplugin")
                : ResManager.loadKDString("例外配置", "ExCommonViewService_2", "wtc-wtp-formplugin");
        view.showTipNotification(String.format(Locale.ROOT, ExKDStringHelper.beSdError(), dy.getString("name"), billName));
        return false;
    }

    /**
     * 多选基础资料逐个校验生效日期
     */
    public static boolean validateBeSdBeforeSave(IFormView view, Date beSd, DynamicObjectCollection items, int type) {
        if (items == null) {
            return true;
        }
        for (DynamicObject item : items) {
            DynamicObject dy = item.containsProperty("fbasedataid") ? item.getDynamicObject("fbasedataid") : item;
            if (!validateBeSd(view, beSd, type, dy)) {
                return false;
            }
        }
        return true;
    }
}
