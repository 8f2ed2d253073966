/*
 * View checks shared by the rule and configuration forms that hang on the effective date "bsed":
 * lookups and row operations need it filled first.
 */
package kd.wtc.wtp.formplugin.web.ex.common;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.hr.hbp.common.util.HRDateTimeUtils;

public class ExCommonViewService {

    /**
     * 生效日期未填写时提示，返回 false
     */
    public static boolean checkBeSd(IFormView view) {
        // Reads the effective date "bsed" from this form's own model.
        return checkBeSd(view.getModel().getValue("bsed"), view, null);
    }

    /**
     * F7 打开前校验生效日期，未填写时取消打开
     */
    public static boolean checkBeSdBeforeF7Select(IFormView view, BeforeF7SelectEvent evt) {
        // Same check as above, but an empty date also cancels the lookup that is about to open.
        return checkBeSd(view.getModel().getValue("bsed"), view, evt);
    }

    /**
     * F7 打开前校验给定的生效日期（如分录所在单据的生效日期），未填写时提示并取消打开
     */
    public static boolean checkBeSdBeforeF7Select(Date beSd, IFormView view, BeforeF7SelectEvent evt) {
        // For a date that is not the form's own field, such as the effective date of the bill that
        // an entry row belongs to.
        return checkBeSd(beSd, view, evt);
    }

    /**
     * 生效日期未填写时提示，有 F7 事件时取消打开，返回 false
     */
    private static boolean checkBeSd(Object beSd, IFormView view, BeforeF7SelectEvent evt) {
        // Only null counts as missing. Any filled date passes.
        if (beSd != null) {
            return true;
        }
        view.showTipNotification(ResManager.loadKDString("请先填写“生效日期”。", "ExCommonViewService_0", "wtc-wtp-formplugin"));
        // Without an event the check only shows a tip, so the caller has to stop on false itself.
        if (evt != null) {
            evt.setCancel(true);
        }
        return false;
    }

    /**
     * 基础资料在生效日期已生效（首次生效日期或生效日期不晚于它）且未失效（失效日期不早于它），否则提示并返回 false。
     * billType 是调用方单据的类别（3 异常规则，4 异常配置），校验不区分。
     */
    public static boolean validateBeSd(IFormView view, Date beSd, int billType, DynamicObject baseData) {
        // With no date or no base data there is nothing to compare against, so the check passes.
        if (beSd == null || baseData == null) {
            return true;
        }
        // The lower bound is firstbsed if the object has that property, otherwise bsed. With
        // neither, there is no lower bound.
        Date start = baseData.containsProperty("firstbsed") ? baseData.getDate("firstbsed")
                : baseData.containsProperty("bsed") ? baseData.getDate("bsed") : null;
        Date end = baseData.containsProperty("bsled") ? baseData.getDate("bsled") : null;
        // Both bounds are inclusive: a start date equal to beSd passes and one a day later fails;
        // an end date equal to beSd passes and one a day earlier fails.
        if ((start == null || !start.after(beSd)) && (end == null || !end.before(beSd))) {
            return true;
        }
        // The tip names the base data and gives beSd as yyyy-MM-dd.
        view.showTipNotification(ResManager.loadKDString("“{0}”在生效日期{1}未生效，请调整。", "ExCommonViewService_1",
                "wtc-wtp-formplugin", baseData.getString("name"), HRDateTimeUtils.format(beSd, "yyyy-MM-dd")));
        return false;
    }

    /**
     * 多选基础资料的每一项按 validateBeSd 校验，遇到第一个未生效的即返回 false
     */
    public static boolean validateBeSdBeforeSave(IFormView view, Date beSd, DynamicObjectCollection baseDataRows, int billType) {
        // Checks the base data of each row in fbasedataid and stops at the first failure, so only
        // one tip shows. An empty collection passes.
        for (DynamicObject row : baseDataRows) {
            if (!validateBeSd(view, beSd, billType, row.getDynamicObject("fbasedataid"))) {
                return false;
            }
        }
        return true;
    }
}
