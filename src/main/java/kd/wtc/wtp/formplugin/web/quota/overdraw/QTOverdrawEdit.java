/*
 * Drives the edit form for an overdraw quota detail, where an overdraw is given either as a fixed
 * amount or as a percentage. The stored fields value and percent are copied into the display
 * fields svalue and spercent before binding. Then only the input that matches overdrawtype "A" or
 * "B" is shown and made required. The four item lookups are filtered by the effective date bsed.
 * Before a save-like operation, the display fields are written back to value and percent, and the
 * item fields are checked for being empty, for the date rule and for duplicates.
 */
package kd.wtc.wtp.formplugin.web.quota.overdraw;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.SaveAndNew;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtp.business.cumulate.calculate.util.CheckUtils;
import kd.wtc.wtp.formplugin.web.quota.QTAttItemFilterUtils;
import kd.wtc.wtp.formplugin.web.quota.QTAttItemTypeEnum;
import kd.wtc.wtp.formplugin.web.quota.QTAttitemService;

/**
 *
 * 透支额度明细面板
 */
public class QTOverdrawEdit extends HRDataBaseEdit implements BeforeF7SelectListener {

    /**
     * 必填，且不填写反生效日期控制参数
     */
    private static final QTAttItemFilterUtils.QTControlInfo[] ctrlArr =
        {new QTAttItemFilterUtils.QTControlInfo("rawodvalue", QTAttItemTypeEnum.RAWODVALUE),
            new QTAttItemFilterUtils.QTControlInfo("odvalue", QTAttItemTypeEnum.ODVALUE),
            new QTAttItemFilterUtils.QTControlInfo("canodvalue", QTAttItemTypeEnum.CANODVALUE),};

    /**
     * 必填，但可以填写反生效日期控制参数
     */
    private static final QTAttItemFilterUtils.QTControlInfo[] notReqCtrlArr =
        {new QTAttItemFilterUtils.QTControlInfo("odinvalivalue", QTAttItemTypeEnum.ODINVALIVALUE),};

    /**
     * These are the three required item fields. They are used for the empty check and also as the
     * base list for the duplicate check. The list is shared by all instances, so beforeDoOperation
     * copies it before adding to it.
     */
    private static final List<String> pros = new ArrayList<String>() {
        {
            add("rawodvalue");
            add("canodvalue");
            add("odvalue");
        }
    };

    @Override
    public void registerListener(EventObject e) {
        // All four lookups use this plugin as their listener. beforeF7Select only reacts to these
        // four property names.
        BasedataEdit rawOdValue = getControl("rawodvalue");
        rawOdValue.addBeforeF7SelectListener(this);
        BasedataEdit odValue = getControl("odvalue");
        odValue.addBeforeF7SelectListener(this);
        BasedataEdit canOdValue = getControl("canodvalue");
        canOdValue.addBeforeF7SelectListener(this);
        BasedataEdit odInvalidValue = getControl("odinvalivalue");
        odInvalidValue.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        // 数据绑定前，将 value/ percent 的值赋值给显示控件 svalue、spercent，值为 0 时不显示
        BigDecimal value = this.getModel().getDataEntity().getBigDecimal("value");
        // A zero amount is shown as a blank field. For example, a value of 0 gives svalue null,
        // and a value of 5 gives svalue 5. beforeDoOperation reverses this when saving.
        this.getModel().setValue("svalue", CheckUtils.isZero(value) ? null : value);
        BigDecimal percent = this.getModel().getDataEntity().getBigDecimal("percent");
        this.getModel().setValue("spercent", CheckUtils.isZero(percent) ? null : percent);
    }

    @Override
    public void afterBindData(EventObject evt) {
        // 绑定完数据后，判断显示 透支额度/百分比，并激活相应显示控件设置输入必录项
        String overdrawType = this.getModel().getDataEntity().getString("overdrawtype");
        // This only shows the matching control and never hides the other one. Any type other than
        // "A" or "B" leaves both controls as they are.
        if ("A".equals(overdrawType)) {
            this.showValueControl();
        } else if ("B".equals(overdrawType)) {
            this.showPercentControl();
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String propertyName = evt.getProperty().getName();
        // 为 F7的控件 增加按生效日期的过滤条件
        if ("rawodvalue".equals(propertyName)
            || "odvalue".equals(propertyName)
            || "canodvalue".equals(propertyName)
            || "odinvalivalue".equals(propertyName)) {
            Date startDate = this.getModel().getDataEntity().getDate("bsed"); // 生效日期
            // The lookup filter depends on the effective date. Without a date, the lookup is
            // cancelled and an error message is shown.
            if (startDate == null) {
                this.getView().showErrorNotification(
                    ResManager.loadKDString("请按要求填写“生效日期”。", "QTOverdrawEdit_1", "wtc-wtp-formplugin"));
                evt.setCancel(true);
                return;
            }
            // 增加过滤条件，按生效日期过滤数据
            QFilter qFilter = QTAttItemFilterUtils.getQTConfigItemFilter(startDate);
            // This sets the lookup's custom filters to just this one date filter.
            evt.setCustomQFilters(Collections.singletonList(qFilter));
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String propertyName = args.getProperty().getName();
        // The current control is hidden before the other one is shown. Hiding clears its value and
        // its required flag, so only one of svalue and spercent stays filled and required.
        if ("overdrawtype".equals(propertyName)) {
            String overdrawType = this.getModel().getDataEntity().getString("overdrawtype");
            if ("A".equals(overdrawType)) {
                this.hidePercentControl();
                this.showValueControl();
            } else if ("B".equals(overdrawType)) {
                this.hideValueControl();
                this.showPercentControl();
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {

        Object source = args.getSource();
        // For a SaveAndNew source, the key is replaced with its original operate key. That
        // original key is what the switch below matches on.
        String operateKey = ((FormOperate)source).getOperateKey();
        if (source instanceof SaveAndNew) {
            SaveAndNew opSource = (SaveAndNew)source;
            operateKey = opSource.getOriOperateKey();
        }

        DynamicObject dataEntity = this.getModel().getDataEntity();
        switch (operateKey) {
            case "save":
            case "saveandnew":
            case "submit":
            case "submitandaudit":
            case "confirmchange":
            case "confirmchangenoaudit":
                // 重新将显示的 svalue & spercent 赋值给 value & percent，用于保存到DB
                Object sValue = dataEntity.get("svalue");
                // A blank display field is saved as 0. For example, when type "A" is chosen,
                // spercent is null, so percent is stored as 0.
                this.getModel().setValue("value", sValue == null ? 0 : sValue);
                Object sPercent = dataEntity.get("spercent");
                this.getModel().setValue("percent", sPercent == null ? 0 : sPercent);
                // 如果 rawodvalue, odvalue, canodvalue 未填写，不能保存
                if (QTAttitemService.checkAttitemEmpty(dataEntity, this.getView(), pros)) {
                    args.setCancel(true);
                    return;
                }
                // 生效日期作为参数过滤出来的项目 rawodvalue, odvalue, canodvalue 必须要填写
                String errMsg = QTAttItemFilterUtils.checkFirstBSED(dataEntity, ctrlArr);
                // A date error cancels the operation but does not return. The checks below still
                // run and may show their own messages.
                if (errMsg != null) {
                    args.setCancel(true);
                    this.getView().showErrorNotification(errMsg);
                }
                // 项目 odinvalivalue 可以不填写，填写时需要检查
                Object odInvaliValue = dataEntity.get("odinvalivalue");
                // A new list is filled from pros. This way, adding odinvalivalue never changes the
                // shared static list.
                List<String> needCheckPros = Lists.newArrayListWithExpectedSize(16);
                needCheckPros.addAll(pros);
                if (odInvaliValue != null) {
                    // 已填写时进行日期控制检查
                    String itemErrMsg = QTAttItemFilterUtils.checkFirstBSED(dataEntity, notReqCtrlArr);
                    if (itemErrMsg != null) {
                        args.setCancel(true);
                        this.getView().showErrorNotification(itemErrMsg);
                    }
                    // odinvalivalue is optional, so it joins the duplicate check only when it has
                    // been filled.
                    needCheckPros.add("odinvalivalue");
                }
                // rawodvalue,odvalue,canodvalue,odinvalivalue 四个值如果有两个值相同，不让保存
                if (QTAttitemService.checkAttitemEqual(dataEntity, this.getView(), needCheckPros)) {
                    args.setCancel(true);
                    return;
                }
                break;
            default:
                break;
        }

    }

    /**
     * 点击单选框时，对应初始化录入控件
     */
    private void showValueControl() {
        // 激活文本录入框
        ((FieldEdit)this.getControl("svalue")).setMustInput(true);
        // After this, the value field is shown and must be filled before the form can be saved.
        this.getView().setVisible(Boolean.TRUE, "svalue");
    }

    /**
     * 点击单选框时，对应初始化录入控件
     */
    private void hideValueControl() {
        // 取消必录项
        ((FieldEdit)this.getControl("svalue")).setMustInput(false);
        // 清空已录入的数据
        this.getModel().setValue("svalue", null);
        // The field is cleared before it is hidden. Otherwise, a hidden amount left from type "A"
        // would still be written to value at save.
        this.getView().setVisible(Boolean.FALSE, "svalue");
    }

    /**
     * 点击单选框时，对应初始化录入控件
     */
    private void showPercentControl() {
        // 激活文本录入框
        ((FieldEdit)this.getControl("spercent")).setMustInput(true);
        // After this, the percentage field is shown and must be filled before the form can be
        // saved.
        this.getView().setVisible(Boolean.TRUE, "spercent");
    }

    /**
     * 点击单选框时，对应初始化录入控件
     */
    private void hidePercentControl() {
        // 取消必录项
        ((FieldEdit)this.getControl("spercent")).setMustInput(false);
        // 清空已录入的数据
        this.getModel().setValue("spercent", null);
        // As with svalue, clearing spercent makes a switch to type "A" save percent as 0.
        this.getView().setVisible(Boolean.FALSE, "spercent");
    }

}
