/*
 * Stores the trip base settings' applicable date range as rule-condition JSON in the
 * "daterangecondition" field, edited through a condition control reached by a RuleConditionService
 * bound to "customcontrolap". A new record clears both the control and the field. Before binding,
 * a text replacement is registered and the stored JSON is loaded into the control. After binding,
 * and after a successful workflow operation, the control's page state follows the history lock.
 * Changing "bsed" passes that date to the "targetconditionap" control. On save the control's JSON
 * is checked and only then copied back into the field, and every service call first re-binds it to
 * the current view.
 */
package kd.wtc.wtp.formplugin.web.busitrip;

import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;
import kd.bos.ext.hr.ruleengine.utils.RuleValidateUtil;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.history.service.WTCHisService;
import kd.wtc.wtbs.business.rulecontrol.RuleConditionService;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.formplugin.util.WTCFormUtils;
import kd.wtc.wtp.business.ex.helper.ExKDStringHelper;

/**
 * 出差基础参数适用日期范围编辑插件
 */
public class TripBaseSetDataRangeEdit extends HRDataBaseEdit {
    /**
     * One service instance is shared by all handlers, and each use calls setView first so it acts
     * on this plugin's view.
     */
    private RuleConditionService ruleConditionService = RuleConditionService.getInstance("customcontrolap");

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        String hisAction = (String) customParams.get("his_action");
        // Only a plain new page (no "his_action", or an empty one) or the history insert-new-data
        // action resets the condition. Other history actions keep the condition data they arrive
        // with.
        if (HRStringUtils.isEmpty(hisAction) || HRStringUtils.equals("open_insert_new_data_page", hisAction)) {
            ruleConditionService.setView(this.getView()).setValue("");
            this.getModel().setValue("daterangecondition", null);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        String name = evt.getProperty().getName();
        // Only "bsed" is handled, and every other property change does nothing here.
        switch (name) {
            case "bsed":
                updateDateRangeDate();
                break;
        }
    }

    /**
     * 更新日期范围控件
     */
    private void updateDateRangeDate() {
        Date bsed = (Date) this.getModel().getValue("bsed");
        // A null effective date clears the target control's date instead of formatting it as
        // yyyy-MM-dd.
        if (bsed != null) {
            ((TargetCondition)this.getView().getControl("targetconditionap")).setDate(HRDateTimeUtils.format(bsed, "yyyy-MM-dd"));
        } else {
            ((TargetCondition)this.getView().getControl("targetconditionap")).setDate((String)null);
        }
    }

    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);

        Map<String, String> replaceMap = Maps.newHashMapWithExpectedSize(2);
        // Registers one replacement, from the travel date-range key to the standard date-range
        // key, before the stored value is loaded into the control.
        replaceMap.put("simpledaterange.wtp_travelsimpledaterange", "simpledaterange.wtbd_stddaterange");
        ruleConditionService.setView(this.getView()).setReplaceText(replaceMap);

        // 适用日期范围
        String dateRangeConditionJson = this.getModel().getDataEntity().getString("daterangecondition");
        // A blank stored value leaves the control untouched, so a new record keeps the empty value
        // set in afterCreateNewData.
        if (StringUtils.isNotBlank(dateRangeConditionJson)) {
            ruleConditionService.setView(this.getView()).setValue(dateRangeConditionJson);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Runs after binding so the page state reflects the lock status of the record just loaded.
        lockCondition();
    }

    /**
     * 保存时，验证适用日期范围是否设置有效
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Only save operations are checked, and all other operations pass through unchanged.
        if (WTCFormUtils.isSave(args)) {
            String dateRangeConditionJson = ruleConditionService.setView(this.getView()).getValue();
            // A condition containing "is_or_isSub" is rejected with the gradeError message before
            // general validation runs. A null value skips this check and goes straight to
            // validCondition.
            if (dateRangeConditionJson != null && dateRangeConditionJson.contains("is_or_isSub")) {
                this.getView().showTipNotification(ExKDStringHelper.gradeError());
                args.setCancel(true);
                return;
            }
            // 如果规则控件验证未通过，以错误提示返回
            RuleValidateInfo info = RuleValidateUtil.validCondition(dateRangeConditionJson, false);
            // Validation messages are joined with commas after the prefix. For example, messages
            // "a" and "b" show as "适用日期范围:a,b".
            if (!info.isSuccess()) {
                List<String> msgList = info.getMsgList();
                args.setCancel(true);
                String dateRangeTip = ResManager.loadKDString("适用日期范围:", "TripBaseSetDataRangeEdit_01", "wtc-wtp-formplugin");
                this.getView().showTipNotification(dateRangeTip + String.join(",", msgList));
                return;
            }
            // The field is written only after both checks pass, so a cancelled save leaves the
            // stored condition as it was.
            this.getModel().setValue("daterangecondition", dateRangeConditionJson);
        }
    }

    /**
     * 操作成功后，按历史版本状态重新锁定条件控件
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // A null or failed result leaves the control's page state untouched.
        if (operationResult != null && operationResult.isSuccess()) {
            String operateKey = afterDoOperationEventArgs.getOperateKey();
            // Only these workflow operations trigger a re-lock, because they can change the
            // record's lock status.
            if (Lists.newArrayList("submit", "unsubmit", "audit", "unaudit", "confirmchange").contains(operateKey)) {
                lockCondition();
            }
        }
    }

    /**
     * 锁定条件控件
     */
    private void lockCondition() {
        // A locked record makes the condition control read-only ("view"), and any other record
        // makes it editable ("edit").
        String pageState = WTCHisService.isLock(this.getView()) ? "view" : "edit";
        ruleConditionService.setView(this.getView()).setPageState(pageState);
    }
}
