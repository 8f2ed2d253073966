/*
 * Binds a rule-condition control to the date-range condition JSON held in "daterangecondition".
 * Before binding, the stored JSON is loaded into the control along with a text-replacement map. On
 * save, the control's JSON is checked, validated and written back to the model. Changing "bsed"
 * passes that date to the control, and new records start with an empty condition. After binding
 * and after any operation, the control is set to view or edit state according to the history lock.
 */
package kd.wtc.wtp.formplugin.web.vacation;

import java.util.Date;
import java.util.EventObject;
import java.util.Map;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;
import kd.bos.ext.hr.ruleengine.utils.RuleValidateUtil;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.history.service.WTCHisService;
import kd.wtc.wtbs.business.rulecontrol.RuleConditionService;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.formplugin.util.WTCFormUtils;
import kd.wtc.wtp.business.ex.helper.ExKDStringHelper;

/**
 * 假期类别-基础资料-可选日期范围（范围条件控件）
 *
 */
public class VaBaseSetDataRangeEdit extends HRDataBaseEdit {

    /**
     * One instance is shared by all handlers, so every call first binds it to the current view
     * with setView.
     */
    private RuleConditionService dateRangeRuleConditionService = RuleConditionService.getInstance("customcontrolap");
    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        String name = evt.getProperty().getName();
        switch (name) {
            // Only "bsed" is forwarded to the control; other changes do nothing here.
            case "bsed":
                updateDateRangeDate();
                break;
            default:
                break;
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        String hisAction = (String)customParams.get("his_action");
        // A missing history action and the insert-new-data action both count as a fresh record, so
        // the control and the stored condition are cleared. Other actions keep whatever the model
        // already holds.
        if(HRStringUtils.isEmpty(hisAction) || HRStringUtils.equals("open_insert_new_data_page", hisAction)) {
            dateRangeRuleConditionService.setView(getView()).setValue("");
            getModel().setValue("daterangecondition",null);
        }
    }

    private void updateDateRangeDate(){
        Date bsed = (Date) getModel().getValue("bsed");
        if(bsed != null){
            // The date is sent as a yyyy-MM-dd string; a cleared bsed sends null so the control
            // has no date.
            dateRangeRuleConditionService.setView(getView()).setDate(HRDateTimeUtils.format(bsed,"yyyy-MM-dd"));
        }else {
            dateRangeRuleConditionService.setView(getView()).setDate(null);
        }
    }

    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);

        String dateRangeConditionJson = getModel().getDataEntity().getString("daterangecondition");
        // A blank stored condition leaves the control untouched. The replace map is set before
        // setValue so that it is already in place when the JSON is loaded.
        if (StringUtils.isNotBlank(dateRangeConditionJson)){
            Map<String, String> replaceMap = WTCCollections.modifiableEmptyMap();
            replaceMap.put("simpledaterange.wtp_vasimpledaterange","daterange.wtbd_stddaterange");
            dateRangeRuleConditionService.setView(getView()).setReplaceText(replaceMap);
            dateRangeRuleConditionService.setView(getView()).setValue(dateRangeConditionJson);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        this.lockCondition();
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        if (WTCFormUtils.isSave(args)){
            String dateRangeConditionJson = dateRangeRuleConditionService.setView(getView()).getValue();
            // A condition containing "is_or_isSub" is refused before validation: a tip is shown
            // and the save is cancelled.
            if(dateRangeConditionJson!=null && dateRangeConditionJson.contains("is_or_isSub")){
                getView().showTipNotification(ExKDStringHelper.gradeError());
                args.setCancel(true);
                return;
            }
            // 可选日期范围规则规范化保存
            RuleValidateInfo info = RuleValidateUtil.validCondition(dateRangeConditionJson, false);
            if (!info.isSuccess()){
                args.setCancel(true);
                getView().showTipNotification(String.join(WTCSymbolMultiLanguageUtil.getCommonSymbol(), info.getMsgList()));
                return;
            }
            // Only a condition that passes both checks reaches the model field that gets saved.
            getModel().setValue("daterangecondition", dateRangeConditionJson);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        this.lockCondition();
    }

    /**
     * 锁定规则
     */
    private void lockCondition(){
        // A locked history record gets a read-only control, and all others are editable. This runs
        // after binding and after every operation, so the state follows any lock change an
        // operation makes.
        String pageState = WTCHisService.isLock(getView()) ? "view" : "edit";
        dateRangeRuleConditionService.setView(getView()).setPageState(pageState);
        getView().updateView("targetconditionap");
    }
}
