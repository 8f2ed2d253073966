/*
 * Drives the quota scheme edit form so that the quota rule field follows the chosen rule-setting
 * way. The editable "setruleway" field mirrors the stored "srw" field: binding copies srw into it,
 * and each operation copies it back. ruleAreLinkage makes "rule" mandatory only for way "1" and
 * clears it otherwise. It runs on load and whenever setruleway changes. For way "1", save-type
 * operations also require a rule and pass checkFirstBSED, and rule lookups go through a shared
 * check before the F7 list opens.
 */
package kd.wtc.wtp.formplugin.web.quota.scheme;

import java.util.EventObject;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.SaveAndNew;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtp.common.constants.QTSchemeConstants;
import kd.wtc.wtp.formplugin.web.ex.common.ExCommonViewService;
import kd.wtc.wtp.formplugin.web.quota.QTAttItemFilterUtils;
import kd.wtc.wtp.formplugin.web.quota.QTAttItemTypeEnum;

public class QTSchemeEdit extends HRDataBaseEdit implements BeforeF7SelectListener, QTSchemeConstants {
    /**
     * Pairs the "rule" field with the RULE item type; checkFirstBSED receives this array to
     * validate the selected rule against the record.
     */
    private static final QTAttItemFilterUtils.QTControlInfo[] ctrlArr = {
            new QTAttItemFilterUtils.QTControlInfo("rule", QTAttItemTypeEnum.RULE)
    };
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Runs before controls bind, so the editable setruleway field already shows the stored srw
        // value when the form appears.
        Object srw = this.getModel().getValue("srw");
        this.getModel().setValue("setruleway", srw);
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // Reads srw rather than setruleway; after beforeBindData both hold the same value, so the
        // linkage matches what was loaded.
        String setRuleWayVal = dataEntity.getString("srw");
        ruleAreaLinkage(setRuleWayVal,this.getView());
    }

    /**
     * 字段值改变事件
     *
     * @param evt
     */
    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String prop = evt.getProperty().getName();
        //设置规则方式，定额规则联动
        if (StringUtils.equalsAny(prop, "setruleway")) {
            String setRuleWayVal = dataEntity.getString("setruleway");
            ruleAreaLinkage(setRuleWayVal,this.getView());
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String setRuleWayVal = (String) this.getModel().getValue("setruleway");
        // The write-back to srw happens before any check below, so the model keeps the new srw
        // even when the operation is then cancelled; an empty setruleway leaves srw unchanged.
        if(StringUtils.isNotEmpty(setRuleWayVal)){
            this.getModel().setValue("srw",setRuleWayVal);
        }
        // Every check in this method is skipped unless the way is exactly "1", including for a
        // null way.
        if("1".equals(setRuleWayVal)){
            Object rule = this.getModel().getValue("rule");
            if(rule == null || Objects.isNull(rule)){
                getView().showTipNotification(ResManager.loadKDString("请按要求填写“定额规则”。","QTSchemeEdit_2","wtc-wtp-formplugin"));
                args.setCancel(true);
                return;
            }
            Object source = args.getSource();
            // For save-and-new the original operation key is used, so it is validated like the
            // operation it wraps.
            String operateKey = ((FormOperate) source).getOperateKey();
            if (source instanceof SaveAndNew) {
                SaveAndNew opSource = (SaveAndNew) source;
                operateKey = opSource.getOriOperateKey();
            }
            final DynamicObject dataEntity = this.getModel().getDataEntity();
            switch (operateKey) {
                case "save":
                case "saveandnew":
                case "submit":
                case "submitandaudit":
                case "confirmchange":
                case "confirmchangenoaudit":
                    // checkFirstBSED returns null when the rule passes and an error text
                    // otherwise; a text cancels the operation and is shown to the user.
                    final String errMsg = QTAttItemFilterUtils.checkFirstBSED(dataEntity,ctrlArr);
                    if (errMsg != null) {
                        args.setCancel(true);
                        this.getView().showErrorNotification(errMsg);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 设置规则联动配置项的控制
     * @param setRuleWayVal
     * @param view
     */
    private void ruleAreaLinkage(String setRuleWayVal,IFormView view) {
        // Called from afterBindData and propertyChanged. Any value other than "1", null included,
        // makes the rule optional and clears it in the model, so loading a record whose srw is not
        // "1" also drops its rule.
        BasedataEdit ruleCtrl = view.getControl("rule");
        if("1".equals(setRuleWayVal)){
            ruleCtrl.setMustInput(Boolean.TRUE);
        }else{
            ruleCtrl.setMustInput(Boolean.FALSE);
            this.getModel().setValue("rule",null);
        }
    }

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        // Registering this plugin on the rule control is what makes beforeF7Select run for that
        // field.
        BasedataEdit basedataEdit = this.getView().getControl("rule");
        basedataEdit.addBeforeF7SelectListener(this);
    }
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String fieldKey = beforeF7SelectEvent.getProperty().getName();
        // Only the rule lookup is routed through checkBeSdBeforeF7Select, which receives both the
        // view and the event.
        if(StringUtils.equals(fieldKey,"rule")) {
            ExCommonViewService.checkBeSdBeforeF7Select(this.getView(),beforeF7SelectEvent);
        }

    }
}
