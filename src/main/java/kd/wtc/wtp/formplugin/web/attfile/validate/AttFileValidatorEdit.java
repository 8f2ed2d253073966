/*
 * Configures a validator-step entry list whose picks always depend on the validation type already
 * chosen on the form. Both step pickers are filtered to enabled steps of that type or of the
 * general type, and steps already listed are left out. The add-row operation opens the
 * validatorclassf7 picker instead of adding a blank row. Its selections come back through
 * closedCallBack, which adds one row per picked step. Changing the validation type empties the
 * list, because the listed steps were filtered for the old type.
 */
package kd.wtc.wtp.formplugin.web.attfile.validate;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtp.constants.attfile.ValidateConst;

/**
 * 考勤档案校验器
 */
public class AttFileValidatorEdit extends HRDataBaseEdit implements BeforeF7SelectListener, ValidateConst {

    /**
     * Handles both registered pickers the same way; a picker for any other field opens unfiltered.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent args) {
        IDataEntityProperty property = args.getProperty();
        String key = property.getName();
        if ("validatestep".equalsIgnoreCase(key) || "validatorclassf7".equalsIgnoreCase(key)) {
            DynamicObject validateTypeDy = getModel().getDataEntity().getDynamicObject("validatetype");
            // Without a type the filter below has no value to use, so the picker is cancelled
            // rather than shown unfiltered.
            if (validateTypeDy == null) {
                getView().showTipNotification(ResManager.loadKDString("请先选择校验类型。", "AttFileValidatorEdit_1", "wtc-wtp-formplugin"));
                args.setCancel(true);
                return;
            }
            List<QFilter> filterList = args.getCustomQFilters();
            // The type filter accepts two values: the chosen type's primary key and
            // GENERAL_VALIDATETYPE_ID. Steps of either type are offered.
            QFilter validateTypeFilter = new QFilter("validatetype", "in", Arrays.asList(validateTypeDy.getPkValue(), GENERAL_VALIDATETYPE_ID));
            validateTypeFilter.and(new QFilter("enable", "=", Boolean.TRUE));
            filterList.add(validateTypeFilter);
            // 排除已选的校验器
            DynamicObjectCollection entryEntity = getModel().getEntryEntity("entryentity");
            // This check skips the exclusion filter when no rows exist yet; rows whose step is
            // still empty are dropped before their ids are collected.
            if (WTCCollections.isNotEmpty(entryEntity)) {
                Set<Long> validateStepIdSet = entryEntity.stream().filter(dy -> dy.getDynamicObject("validatestep") != null).map(dy -> dy.getLong("validatestep.id")).collect(Collectors.toSet());
                filterList.add(new QFilter("id", "not in", validateStepIdSet));
            }
            // Only the header picker gets a close callback, so only its selections reach
            // closedCallBack; a pick in a row's own step cell fills that cell directly.
            if ("validatorclassf7".equalsIgnoreCase(key)) {
                args.getFormShowParameter().setCloseCallBack(new CloseCallBack(this, key));
            }
        }
    }

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        BasedataEdit validateStepEdit = this.getControl("validatestep");
        // Both controls must be registered here, or beforeF7Select never runs for them and their
        // pickers open without the type filter.
        validateStepEdit.addBeforeF7SelectListener(this);

        BasedataEdit validateStepF7Edit = this.getControl("validatorclassf7");
        validateStepF7Edit.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs event) {
        AbstractOperate op = (AbstractOperate) event.getSource();
        String operateKey = op.getOperateKey();
        switch (operateKey) {
            case "addentry":
                BasedataEdit validatorClassF7 = this.getView().getControl("validatorclassf7");
                // Clicking the picker runs beforeF7Select first, so a missing validation type
                // stops the add with a tip; the rows come from the picked steps alone, so the
                // operation adds no blank row. Other operation keys fall through unchanged.
                validatorClassF7.click();
                event.setCancel(true);
                break;
            default:
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        // The action id equals the key given to CloseCallBack in beforeF7Select, so only the
        // header picker's result is handled here.
        if (HRStringUtils.equals("validatorclassf7", event.getActionId())) {
            doValidatorClassF7CloseCallback(event);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);

        String key = args.getProperty().getName();
        if ("validatetype".equalsIgnoreCase(key)) {
            ChangeData[] changeSet = args.getChangeSet();
            // Only the first change record is read; an empty change set returns below without
            // touching the rows.
            ChangeData changeData = WTCCollectionIndexUtil.getEleFromArr(changeSet, 0).orElse(null);

            if (changeData == null) {
                return;
            }

            if (changeData.getOldValue() != null || changeData.getNewValue() == null || !Objects.equals(changeData.getNewValue(), changeData.getOldValue())) {
                // Clears every validator row and refreshes the grid so the removal shows at once.
                this.getModel().deleteEntryData("entryentity");
                this.getView().updateView("entryentity");
            }
        }

    }

    private void doValidatorClassF7CloseCallback(ClosedCallBackEvent event) {
        ListSelectedRowCollection returnData = (ListSelectedRowCollection) event.getReturnData();
        // A closed picker with no selection returns empty data, and nothing is added.
        if (CollectionUtils.isEmpty(returnData)) {
            return;
        }

        // 添加新行
        for (ListSelectedRow returnDatum : returnData) {
            // Each selected row becomes a new entry row holding its primary key. For example,
            // picking three steps appends three rows in selection order.
            int entryRow = getModel().createNewEntryRow("entryentity");
            getModel().setValue("validatestep", returnDatum.getPrimaryKeyValue(), entryRow);
        }
        getView().updateView("entryentity");
        // Resets the picker field so the next add starts empty; propertyChanged only acts on
        // validatetype, so this does not clear the rows just added.
        getModel().setValue("validatorclassf7", null);
    }

}
