/*
 * Keeps a shift condition control (shiftcondition) in step with the hidden field
 * shiftconditionjson_tag: the stored JSON is loaded into the control before binding and copied
 * back before every save. Save clicks are checked first when attenddays is "A" or attenddaysse is
 * "A" or "B": any is_or_isSub operator is rejected, and so is any condition RuleValidateUtil
 * reports invalid. Mandatory flags and zero-to-default resets are recomputed after binding and on
 * every property change. The customplugin picker lists only one registered interface.
 */
package kd.wtc.wtp.formplugin.web.attconfig;

import java.math.BigDecimal;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.SaveAndNew;
import kd.bos.entity.property.DecimalProp;
import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;
import kd.bos.ext.hr.ruleengine.utils.RuleValidateUtil;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.predata.wtbs.PreInterfaceRegister;
import kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.formplugin.util.WTCFormUtils;

/**
 * 出勤配置 表单插件
 */
public class AttendConfigEdit extends HRDataBaseEdit implements BeforeF7SelectListener {

    /**
     * The control is filled before binding, so afterBindData locks it with the stored value in
     * place; a blank tag leaves the control untouched.
     */
    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);
        // 重新赋值条件
        String shiftConditionJson = this.getModel().getDataEntity().getString("shiftconditionjson_tag");
        if (StringUtils.isNotBlank(shiftConditionJson)) {
            TargetCondition targetCon = this.getControl("shiftcondition");
            targetCon.setValue(shiftConditionJson);
        }
    }

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        setMustInput();
        // The condition is locked after every bind and again after every operation in
        // afterDoOperation.
        WTCFormUtils.lockCondition(this.getView(),"shiftcondition");
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        DynamicObject entity = this.getModel().getDataEntity();
        // These checks run at click time, before beforeDoOperation copies the JSON into the model;
        // other attenddays and attenddaysse codes skip both checks.
        if(WTCFormUtils.isSave(evt.getOperationKey())&& ("A".equals(entity.getString("attenddays")) || "A".equals(entity.getString("attenddaysse")) || "B".equals(entity.getString("attenddaysse")))){
            /*下级校验*/
            String shiftConditionJson = ((TargetCondition) this.getView().getControl("shiftcondition")).getValue();
            // A plain substring test on the raw JSON, so any condition using that operator blocks
            // the save.
            if(HRStringUtils.isNotEmpty(shiftConditionJson) && shiftConditionJson.contains("is_or_isSub")){
                this.getView().showTipNotification(ResManager.loadKDString("暂不支持“等于/...的下级”，请重新选择其他选项。", "ExPushRulePlugin_6", "wtc-wtp-formplugin"));
                evt.setCancel(true);
                return;
            }
            /*条件参数合法性校验*/
            RuleValidateInfo result = RuleValidateUtil.validCondition(shiftConditionJson,false);
            if(!result.isSuccess()){
                this.getView().showTipNotification(String.join(WTCSymbolMultiLanguageUtil.getCommonSymbol(),result.getMsgList()));
                evt.setCancel(true);
                return;
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        if (WTCFormUtils.isSave(args)) {
            // 保存条件的json数据，加入隐藏字段
            String shiftConditionJson = ((TargetCondition) this.getView().getControl("shiftcondition")).getValue();
            // The copy is made on every save, whether or not the click-time checks applied.
            this.getModel().setValue("shiftconditionjson_tag", shiftConditionJson);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        WTCFormUtils.lockCondition(this.getView(),"shiftcondition");
        //保存并新增操作成功后进行清除
        if (args.getSource() instanceof SaveAndNew && args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
            TargetCondition condition = this.getControl("shiftcondition");
            condition.clear();
        }
    }

    /**
     * Any property change, not only the code fields, recomputes the flags and defaults.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        // 根据取值设置必录
        this.setMustInput();
    }

    /**
     * The setValue calls sit between beginInit and endInit, and both number fields are then
     * refreshed explicitly with updateView.
     */
    private void setMustInput() {
        IDataModel model = this.getModel();
        model.getDataEntity().beginInit();
        ((FieldEdit) this.getControl("fixdays")).setMustInput("B".equals(model.getValue("attenddays")));
        ((FieldEdit) this.getControl("fixdaysse")).setMustInput("C".equals(model.getValue("attenddaysse")));
        ((FieldEdit) this.getControl("customplugin")).setMustInput("D".equals(model.getValue("attenddaysse")));

        // A zero value is replaced with the property's default; compareTo is used, so a value such
        // as 0.00 also counts as zero.
        if (BigDecimal.ZERO.compareTo(model.getDataEntity().getBigDecimal("fixdays")) == 0) {
            model.setValue("fixdays", ((DecimalProp) ((FieldEdit) this.getControl("fixdays")).getProperty()).getDefValue());
        }
        if (BigDecimal.ZERO.compareTo(model.getDataEntity().getBigDecimal("fixdaysse")) == 0) {
            model.setValue("fixdaysse", ((DecimalProp) ((FieldEdit) this.getControl("fixdaysse")).getProperty()).getDefValue());
        }

        model.getDataEntity().endInit();
        this.getView().updateView("fixdays");
        this.getView().updateView("fixdaysse");
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addItemClickListeners("tbmain");
        BasedataEdit customPlugin = this.getView().getControl("customplugin");
        customPlugin.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String key = ((BasedataEdit) beforeF7SelectEvent.getSource()).getKey();
        if (HRStringUtils.equals(key, "customplugin")) {
            // Only plugins registered for PD_IATTEND_CONFIG_ENTRY_AND_EXIT_SERVICE are offered.
            beforeF7SelectEvent.addCustomQFilter(new QFilter("interface", "=", PreInterfaceRegister.PD_IATTEND_CONFIG_ENTRY_AND_EXIT_SERVICE));
        }

    }

}
