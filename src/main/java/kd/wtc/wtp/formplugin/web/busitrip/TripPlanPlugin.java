/*
 * Edits trip plans that link a trip rule ("triprule") chosen through an F7 picker. The picker
 * requires an effective date "bsed" and lists only rules whose "firstbsed" is on or before that
 * date. Changing "bsed" re-queries the selected rule and clears it when no qualifying version
 * exists. A "setruleway" of "2" makes the rule optional and clears it, and the history-insert
 * option makes the rule required. Before operations, way "1" needs a rule for save-like keys, and
 * every key is checked with AttPlanUtils.validateBesd.
 */
package kd.wtc.wtp.formplugin.web.busitrip;

import java.util.Date;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.enums.WTCCommonMessages;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtp.formplugin.utils.WTPMultiLangUtils;
import kd.wtc.wtp.utils.AttPlanUtils;

/**
 * 出差方案编辑插件
 */
public class TripPlanPlugin extends HRDataBaseEdit implements BeforeF7SelectListener {
    /**
     * Query helper for the "wtp_tarvelrule" entity. It is used only to re-check the selected rule
     * after "bsed" changes.
     */
    private static final HRBaseServiceHelper RULEHELPER = new HRBaseServiceHelper("wtp_tarvelrule");

    @Override
    public void registerListener(EventObject e) {
        this.getView().<BasedataEdit>getControl("triprule").addBeforeF7SelectListener(this);
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        String addVision = (String) this.getView().getFormShowParameter().getCustomParam("option");
        if (HRStringUtils.equals("insertdata_his", addVision)) {
            ((BasedataEdit)this.getView().getControl("triprule")).setMustInput(true);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        // An empty or missing change set is ignored, and only the first change entry's new value
        // is read.
        if (args.getChangeSet() != null && args.getChangeSet().length > 0) {
            if ("setruleway".equals(args.getProperty().getName())) {
                String newValue = (String) args.getChangeSet()[0].getNewValue();
                // Any value other than "2", including null, makes the rule required again and
                // keeps the current rule.
                boolean isEngineSetWay = "2".equals(newValue);
                ((BasedataEdit)this.getView().getControl("triprule")).setMustInput(!isEngineSetWay);
                if (isEngineSetWay) {
                    this.getModel().setValue("triprule", null);
                }
            }

            if ("bsed".equals(args.getProperty().getName())) {
                DynamicObject dataEntity = this.getModel().getDataEntity();
                DynamicObject ruleDy = dataEntity.getDynamicObject("triprule");
                if (ruleDy == null) {
                    return;
                }

                Date bsed = dataEntity.getDate("bsed");
                // Matches rule rows by the selected rule's boid with data status "0" or "1" and a
                // first effective date no later than the new "bsed". One such row is enough to
                // keep the rule.
                QFilter qFilter = new QFilter("datastatus", "in", Lists.newArrayList(new String[]{"0", "1"}));
                qFilter.and(new QFilter("boid", "=", ruleDy.getLong("id")));
                qFilter.and(new QFilter("firstbsed", "<=", bsed));
                DynamicObject[] ruleRows = RULEHELPER.query(WTCStringUtils.joinOnComma(new String[]{"bsed", "datastatus"}), qFilter.toArray());
                // With no matching row the rule is cleared, so the plan never keeps a rule that
                // first takes effect after the plan does.
                if (ruleRows == null || ruleRows.length == 0) {
                    this.getModel().setValue("triprule", null);
                }
                return;
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        String operateKey = operate.getOperateKey();
        switch (operateKey) {
            case "save":
            case "submit":
            case "saveandnew":
            case "submitandaudit":
            case "confirmchange":
            case "confirmchangenoaudit":
                DynamicObject dataEntity = this.getModel().getDataEntity(true);
                if (HRStringUtils.equals("1", dataEntity.getString("setruleway")) && dataEntity.get("triprule") == null) {
                    this.getView().showTipNotification(WTPMultiLangUtils.loadKDString("请按要求填写“出差规则”。", "TripPlanPlugin_0"));
                    args.setCancel(true);
                    return;
                }
            // Save-like keys that pass the rule check fall through to here, so validateBesd runs
            // for every operation key.
            default:
                if (!AttPlanUtils.validateBesd(this.getModel().getDataEntity(), null, "triprule")) {
                    this.getView().showTipNotification(WTPMultiLangUtils.loadKDString("规则最早生效日期应早于或等于方案的生效日期。", "VacationPlanPlugin_2"));
                    args.setCancel(true);
                }
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        Date bsed = this.getModel().getDataEntity().getDate("bsed");
        // Without an effective date there is nothing to filter by, so the picker is not opened.
        if (bsed == null) {
            this.getView().showTipNotification(WTCCommonMessages.BSED_EMPTY.load());
            beforeF7SelectEvent.setCancel(true);
        } else {
            // Same date condition as the "bsed" re-check, so the picker offers only rules that
            // would survive a later date check.
            beforeF7SelectEvent.addCustomQFilter(new QFilter("firstbsed", "<=", bsed));
        }

    }
}
