/*
 * Drives the edit form of an account step: it resets filterrule on every bind, decides whether the
 * calrule field is shown from accounttype, resulttype and two grayscale formula switches, and
 * narrows the calimpclass lookup. afterBindData and propertyChanged both call setCalRuleVisible,
 * so visibility follows accounttype and resulttype as they change. Whenever calrule is hidden it
 * is forced to "0". When calrule becomes "0", setCalruleChange drops a preset formula class from
 * calimpclass. beforeF7Select reads the same three fields to decide which interfaces and preset
 * formulas the calimpclass lookup offers.
 */
package kd.wtc.wtp.formplugin.web.accountsteps;

import java.util.EventObject;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.predata.wtbs.PreInterfaceRegister;
import kd.wtc.wtbs.common.predata.wtp.PreDataAccountStepExecutors;
import kd.wtc.wtbs.common.util.WTCGrayscaleUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

public class AccountStepsEdit extends HRDataBaseEdit  implements BeforeF7SelectListener {

    /**
     * Preset interface ids used as the "interface" filter of the calimpclass lookup: the first two
     * are added for any non-C account type, the third for type C.
     */
    private static final Long DEFAULT_TIEEVALUATORSTD_ID = PreInterfaceRegister.PD_TIEEVALUATORSTD_ID;
    private static final Long DEFAULT_ATTPERIODSUMMARYSERVICE_ID = PreInterfaceRegister.PD_ATTPERIODSUMMARYSERVICE_ID;
    private static final Long DEFAULT_TIEEVALUATORSTD_QUOTA_ID = PreInterfaceRegister.PD_TIEEVALUATORSTD_QUOTA_ID;

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The cast assumes calimpclass is a base data field on this form; this listener is what
        // makes beforeF7Select run for it.
        BasedataEdit basedataEdit = this.getView().getControl("calimpclass");
        basedataEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterBindData(EventObject evt) {
        // Runs before the parent bind logic and on every bind, so filterrule reads "0" even when
        // an existing record is opened.
        initVaule();
        super.afterBindData(evt);
        // Placed after super.afterBindData so the bound accounttype and resulttype values are
        // read.
        setCalRuleVisible();
        // 如果是系统预置数据，则隐藏修改日志操作按钮
        boolean issyspreset = getModel().getDataEntity().getBoolean("issyspreset");
        if (issyspreset) {
            this.getView().setVisible(Boolean.FALSE, "bar_modifyhis");
        }
    }

    private void setCalRuleVisible() {
        String accountType = (String) getModel().getValue("accounttype");
        String resultType = (String)getModel().getValue("resulttype");
        // accounttype is a comma-separated list, so membership is a substring test; for "A,C" both
        // selTie and selQt are true and selVa is false.
        boolean selTie = StringUtils.contains(accountType,"A");
        boolean selVa = StringUtils.contains(accountType, "B");
        boolean selQt = StringUtils.contains(accountType, "C");
        boolean retItem = HRStringUtils.equals(resultType,"0");
        boolean tieFormulaOpen = WTCGrayscaleUtils.isFormulaOpen();
        boolean qtTieFormulaOpen = WTCGrayscaleUtils.isQTFormulaOpen();
        // 仅含类型A and【结果类型】=项目值 + 灰度开关打开后才可见
        boolean justShowForTie = (selTie && retItem && !selVa && !selQt);
        if (justShowForTie && tieFormulaOpen) {
            this.getView().setVisible(Boolean.TRUE, "calrule");
            return;
        }
        // 仅含类型C + 灰度开关打开后才可见
        boolean justShowForQT = selQt && !selTie && !selVa;
        if( justShowForQT && qtTieFormulaOpen) {
            this.getView().setVisible(Boolean.TRUE, "calrule");
            return;
        }
        // 混合逻辑：含类型A和C（不含B）and【结果类型】=项目值 + 两个灰度开关都打开后才可见
        boolean showForQtAndTie = (selTie && retItem && selQt && !selVa);
        if(showForQtAndTie && tieFormulaOpen && qtTieFormulaOpen){
            this.getView().setVisible(Boolean.TRUE, "calrule");
            return;
        }
        // 如果不在三种情况下，隐藏且取值替换为“0”
        this.getView().setVisible(Boolean.FALSE, "calrule");
        this.getModel().setValue("calrule", "0");
    }


    /**
     * When calrule goes back to "0", a calimpclass pointing at one of the three preset formula
     * classes is cleared, because beforeF7Select only offers those classes while calrule is "1";
     * any other selected class is kept.
     */
    private void setCalruleChange() {
        DynamicObject dynamicObject = this.getModel().getDataEntity();
        if (HRStringUtils.equals(dynamicObject.getString("calrule"),"0")) {
            Long calImpClassId= dynamicObject.getLong("calimpclass.id");
            List<Long> defaultFormula = Lists.<Long>newArrayListWithExpectedSize(16);
            defaultFormula.add(PreDataAccountStepExecutors.DEFAULT_DETAIL_FORMULA_CAL);
            defaultFormula.add(PreDataAccountStepExecutors.DEFAULT_PERIOD_FORMULA_CAL);
            defaultFormula.add(PreDataAccountStepExecutors.DEFAULT_QT_FORMULA_CAL);
            if (defaultFormula.contains(calImpClassId)){
                this.getModel().setValue("calimpclass", null);
            }
        }
    }

    /**
     * 补卡过滤规则 filterrule 默认设为 "0"
     */
    private void initVaule(){
        // Called from afterBindData only.
        getModel().setValue("filterrule", "0");
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        // calrule changes clear a preset formula class; accounttype and resulttype changes
        // re-evaluate calrule visibility.
        if (HRStringUtils.equals(args.getProperty().getName(), "calrule")) {
            this.setCalruleChange();
        }else if (HRStringUtils.equals(args.getProperty().getName(), "accounttype")) {
            this.setCalRuleVisible();
        } else if (HRStringUtils.equals(args.getProperty().getName(), "resulttype")) {
            this.setCalRuleVisible();
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // Becomes false only when accounttype is empty, which also blocks the preset formula
        // exception further down.
        boolean isAddFormula = true;
        if (HRStringUtils.equals("calimpclass",
                beforeF7SelectEvent.getProperty().getName())) {
            Set<Long> filterIdSet = Sets.newHashSetWithExpectedSize(16);
            String accountType = getModel().getDataEntity().getString("accounttype");
            if (HRStringUtils.isEmpty(accountType)) {
                filterIdSet.add(DEFAULT_TIEEVALUATORSTD_ID);
                filterIdSet.add(DEFAULT_ATTPERIODSUMMARYSERVICE_ID);
                filterIdSet.add(DEFAULT_TIEEVALUATORSTD_QUOTA_ID);
                // 口径类型为空时，不加载预置数据
                isAddFormula = false;
            } else {
                // Example: "A,C" adds the first two interface ids for A and the quota id for C;
                // "B" adds only the first two; empty segments from stray commas are skipped.
                String[] accountSplit = accountType.split(",");
                for (String account : accountSplit) {
                    if (!HRStringUtils.isEmpty(account)) {
                        if (!HRStringUtils.equals("C", account)) {
                            filterIdSet.add(DEFAULT_TIEEVALUATORSTD_ID);
                            filterIdSet.add(DEFAULT_ATTPERIODSUMMARYSERVICE_ID);
                        } else {
                            filterIdSet.add(DEFAULT_TIEEVALUATORSTD_QUOTA_ID);
                        }
                    }
                }
            }
            // The set can still be empty, for instance when accounttype is only commas; then no
            // interface filter is added at all.
            if (!CollectionUtils.isEmpty(filterIdSet)){
                QFilter filter = new QFilter("interface", "in", filterIdSet);
                beforeF7SelectEvent.addCustomQFilter(filter);
            }

            // 计算公式-参照时-过滤预置数据，结果类型为项目值且计算规则为"1"时放开对应的预置公式
            QFilter isSysPresetFilter = new QFilter("issyspreset", "=", "0");
            String resultType = (String)getModel().getValue("resulttype");
            String calRule = (String)getModel().getValue("calrule");
            if (isAddFormula && HRStringUtils.equals(resultType, "0") && HRStringUtils.equals(calRule, "1")) {
                List<Long> defalutFormula = Lists.<Long>newArrayListWithExpectedSize(16);
                if (WTCStringUtils.isNotEmpty(accountType) && accountType.contains("A")) {
                    defalutFormula.add(PreDataAccountStepExecutors.DEFAULT_DETAIL_FORMULA_CAL);
                    defalutFormula.add(PreDataAccountStepExecutors.DEFAULT_PERIOD_FORMULA_CAL);
                }
                if (WTCStringUtils.isNotEmpty(accountType) && accountType.contains("C")) {
                    defalutFormula.add(PreDataAccountStepExecutors.DEFAULT_QT_FORMULA_CAL);
                }
                isSysPresetFilter.or(new QFilter("id", "in", defalutFormula));
            }
            beforeF7SelectEvent.addCustomQFilter(isSysPresetFilter);
        }
    }
}
