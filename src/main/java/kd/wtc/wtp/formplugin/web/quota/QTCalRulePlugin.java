/*
 * Runs the popup form for editing one quota rule row of a parent form's entry. On opening, it
 * copies the row passed in the show parameters into the model. During editing, it restricts the
 * base-data pickers, fills in the quota type from the chosen generation config and rejects a quota
 * type already used by another parent row. After a successful save, it returns all rule fields,
 * the description and the row index to the parent and closes. The parent view supplies both the
 * business date used for picker filtering and the entry rows used for the duplicate check.
 */
package kd.wtc.wtp.formplugin.web.quota;

import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;

/**
 * @description: 定额规则编辑页
 */
public class QTCalRulePlugin extends HRDynamicFormBasePlugin implements BeforeF7SelectListener, AfterF7SelectListener {

    /**
     * 添加事件监听
     *
     * @param object 事件对象
     */
    @Override
    public void registerListener(EventObject object) {
        super.registerListener(object);
        // Both listeners are added to every field in QT_RULE_ENTRY. Each control is cast to
        // BasedataEdit, so every listed key must be a base-data field.
        QTRuleConstants.QT_RULE_ENTRY.forEach(item -> ((BasedataEdit) this.getControl(item)).addBeforeF7SelectListener(this));
        QTRuleConstants.QT_RULE_ENTRY.forEach(item -> ((BasedataEdit) this.getControl(item)).addAfterF7SelectListener(this));
    }

    /**
     * Unless the field is in the exclude set, only records whose firstbsed is on or before the
     * parent's bsed are offered. The record already in the field is always hidden, so a second
     * pick must choose a different one. Without a parent view, only that second filter applies.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String fieldKey = evt.getProperty().getName();

        // 主页面
        IFormView parentView = this.getView().getParentView();
        if (parentView != null) {
            // 不包含进行添加过滤条件
            if (!QTRuleConstants.F7_CUSTOM_QFILTER_EXCLUDE.contains(fieldKey)) {
                Date bsed = parentView.getModel().getDataEntity().getDate("bsed");
                QFilter filter = new QFilter("firstbsed", "<=", bsed);
                evt.addCustomQFilter(filter);
            }
        }
        // 去除自己的选择
        Object currentValue = this.getModel().getValue(fieldKey);
        if (currentValue != null) {
            Long currentId = ((DynamicObject) currentValue).getLong("id");
            if (currentId != null) {
                evt.addCustomQFilter(new QFilter("id", "!=", currentId));
            }
        }
    }

    @Override
    public void afterF7Select(AfterF7SelectEvent evt) {


    }

    /**
     * The entryRow map and the operation come from the parent's show parameters. For editrow,
     * viewrow and copyrow, every rule field and the description are copied from the row. createorg
     * falls back to the current request's org when the row has none.
     */
    @Override
    public void beforeBindData(EventObject event) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> entryRow = (Map<String, Object>) formShowParameter.getCustomParam("entryRow");
        String operation = (String) formShowParameter.getCustomParam("operation");
        if (HRStringUtils.equals(operation, "editrow") || HRStringUtils.equals(operation, "viewrow")
                || HRStringUtils.equals(operation, "copyrow")) {
            QTRuleConstants.QT_RULE_ENTRY.forEach(fieldKey -> {
                this.getModel().setValue(fieldKey, entryRow.get(fieldKey));
            });
            this.getModel().setValue("ruledesc", entryRow.get("ruledesc"));
        }

        // 新增默认填入管理组织
        Object createOrg = entryRow.get("createorg");
        if (createOrg == null) {
            this.getModel().setValue("createorg", RequestContext.get().getOrgId());
        } else {
            this.getModel().setValue("createorg", createOrg);
        }

        // After clearing, the copy carries no quota type until one is picked, and that pick goes
        // through the duplicate check in propertyChanged.
        if (HRStringUtils.equals(operation, "copyrow")) {
            // 定额类型与定额计算生成规则必填-需要重新指定
            this.getModel().setValue("qttype", null);
            this.getModel().setValue("qtgenconfig", null);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        if (args.isCancel()) {
            return;
        }
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // Save is cancelled if the generation, carry-down or use config is empty, or if
        // checkAttItemUnit returns true. Other operations pass through untouched.
        if ("save".equals(operateKey)) {
            DynamicObject genConfig = this.getModel().getDataEntity().getDynamicObject("qtgenconfig");
            DynamicObject carryDown = this.getModel().getDataEntity().getDynamicObject("qtcarrydown");
            DynamicObject useConfig = this.getModel().getDataEntity().getDynamicObject("qtuseconfig");
            if (genConfig == null || carryDown == null || useConfig == null) {
                args.setCancel(true);
                return;
            }
            if (QTRuleAttItemUnitUtils.checkAttItemUnit(this.getModel().getDataEntity(), this.getView())) {
                args.setCancel(true);
            }
            return;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        if (evt.getSource() instanceof AbstractOperate) {
            AbstractOperate op = (AbstractOperate) evt.getSource();
            String operateKey = op.getOperateKey();
            // 保存
            if ("save".equals(operateKey)) {
                Map<String, Object> returnData = new HashMap<>(16);
                AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
                QTRuleConstants.QT_RULE_ENTRY.forEach(fieldKey -> {
                    returnData.put(fieldKey, model.getValue(fieldKey));
                });
                returnData.put("ruledesc", model.getValue("ruledesc"));

                FormShowParameter formShowParameter = this.getView().getFormShowParameter();
                returnData.put("rowIndex", formShowParameter.getCustomParam("rowIndex"));

                this.getView().returnDataToParent(returnData);
                this.getView().sendFormAction(this.getView().getParentView());
                this.getView().close();
            }

        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String propertyName = args.getProperty().getName();
        // Only the first change's new value is read. A null value, such as a cleared field, ends
        // the handling.
        Object newValue = WTCCollectionIndexUtil.getEleFromArr(args.getChangeSet(), 0).map(ChangeData::getNewValue).orElse(null);
        if (newValue == null) {
            return;
        }
        if ("qtgenconfig".equals(propertyName)) {
            HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_qtgenconfig");
            QFilter[] qFilters = {new QFilter("id", "=", ((DynamicObject) newValue).get("id"))};
            DynamicObject dynamicObject = helper.queryOne("qttype", qFilters);
            DynamicObject qtType = dynamicObject.getDynamicObject("qttype");
            // The generation config's quota type is copied into qttype. When that type's gentype
            // is "B", inconvert and toconvert are emptied.
            this.getModel().setValue("qttype", qtType);
            if ("B".equals(qtType.getString("gentype"))) {
                this.getModel().setValue("inconvert", null);
                this.getModel().setValue("toconvert", null);
            }
        } else if ("qttype".equals(propertyName)) {
            // A quota type already used by another parent row clears both qttype and qtgenconfig
            // and shows a tip.
            if (this.getTypeSet().contains(((DynamicObject) newValue).getLong("id"))) {
                this.getModel().setValue("qtgenconfig", null);
                this.getModel().setValue("qttype", null);
                this.getView().showTipNotification(ResManager.loadKDString("已存在该定额类型的规则，请重新选择。", "QTCalRulePlugin_0", "wtc-wtp-formplugin"));
            }
        }
    }

    /**
     * 看当前已经选择过的定额类型
     */
    private Set<Long> getTypeSet() {
        // Collects the qttype ids of the parent's entryentity rows. seq is 1-based and rowIndex is
        // 0-based, so rowIndex 2 skips the row with seq 3 and the edited row can keep its own
        // type. A null rowIndex checks every row, and with no parent view nothing counts as a
        // duplicate.
        IFormView parentView = this.getView().getParentView();
        if (parentView == null) {
            return Collections.emptySet();
        }
        DynamicObjectCollection entryEntity = parentView.getModel().getEntryEntity("entryentity");
        Integer rowIndex = (Integer) this.getView().getFormShowParameter().getCustomParam("rowIndex");
        Set<Long> typeIds;
        if (rowIndex != null) {
            typeIds = entryEntity.stream().filter(e -> (e.getInt("seq") - 1) != rowIndex).map(e -> e.getLong("qttype.id")).collect(Collectors.toSet());
        } else {
            typeIds = entryEntity.stream().map(e -> e.getLong("qttype.id")).collect(Collectors.toSet());
        }
        return typeIds;
    }
}
