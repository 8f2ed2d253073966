/*
 * Edits trip base settings. Before binding, and whenever "unit" changes, the "applyspan" combo
 * takes its options from the "applyspanday" combo (unit A) or the "applyspanhour" combo (unit B).
 * Turning one of the three application switches on or off clears its paired number and unit
 * fields. Before any operation an empty "travelminnumber" becomes 0. For save-like operations the
 * minimum must not exceed a nonzero maximum, and empty maximum, advance, late-advance and after
 * numbers are then set to 0.
 */
package kd.wtc.wtp.formplugin.web.busitrip;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;

/**
 * 出差基础参数编辑插件
 */
public class TripBaseSetEdit extends HRDataBaseEdit {

	@Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        initApplySpanComboEdit();
    }
    
    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        String name = evt.getProperty().getName();
        switch (name) {
            case "unit":
            	// The old value is cleared before the options are rebuilt, so an option picked
            	// from the other unit's list cannot remain selected.
            	this.getModel().setValue("applyspan", null);
            	initApplySpanComboEdit();
                break;
            // Each switch change resets its own number/unit pair whatever the new value is, so
            // both fields must be filled in again after turning it on.
            case "isadvanceapple":
                this.getView().getModel().setValue("advancenumber", null);
                this.getView().getModel().setValue("advanceunit", null);
                break;
            case "islateadvanceapple":
                this.getView().getModel().setValue("lateadvancenumber", null);
                this.getView().getModel().setValue("lateadvanceunit", null);
                break;
            case "isafterapple":
                this.getView().getModel().setValue("afternumber", null);
                this.getView().getModel().setValue("afterunit", null);
                break;
        }
    }

    private void initApplySpanComboEdit() {
        String unit = this.getModel().getDataEntity().getString("unit");
        ComboEdit applySpan = this.getControl("applyspan");
        // Any other unit, including null, leaves the combo items exactly as they were.
        if ("A".equals(unit)) {
            ComboEdit applySpanItems = this.getControl("applyspanday");
            ComboProp comboProp = (ComboProp)applySpanItems.getProperty();
            applySpan.setComboItems(this.parseMapToComboItem(comboProp.getComboItems()));
        } else if ("B".equals(unit)) {
            ComboEdit applySpanItems = this.getControl("applyspanhour");
            ComboProp comboProp = (ComboProp)applySpanItems.getProperty();
            applySpan.setComboItems(this.parseMapToComboItem(comboProp.getComboItems()));
        }

    }

    /**
     * Copies each ValueMapItem's value and name into a ComboItem's value and caption, keeping the
     * same order. An empty list gives an empty list.
     */
    private List<ComboItem> parseMapToComboItem(List<ValueMapItem> valueMapItems) {
        List<ComboItem> propertyItems = new ArrayList<>(valueMapItems.size());

        for (ValueMapItem valueMapItem : valueMapItems) {
            ComboItem comboItem = new ComboItem();
            comboItem.setValue(valueMapItem.getValue());
            comboItem.setCaption(valueMapItem.getName());
            propertyItems.add(comboItem);
        }

        return propertyItems;
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        Object min = dataEntity.get("travelminnumber");
        // Runs for every operation key, before the switch below. Because min was read before this
        // default, a null minimum is still null in min, so the min/max comparison below is skipped
        // for that operation.
        if (min == null) {
            dataEntity.set("travelminnumber", 0);
        }
        FormOperate operate = (FormOperate)args.getSource();
        String operateKey = operate.getOperateKey();
        switch (operateKey) {
            case "save":
            case "submit":
            case "saveandnew":
            case "submitandaudit":
            case "confirmchange":
            case "confirmchangenoaudit":
                Object max = dataEntity.get("travelmaxnumber");
                if (max != null && min != null) {
                    BigDecimal minBigDecimal = dataEntity.getBigDecimal("travelminnumber");
                    BigDecimal maxBigDecimal = dataEntity.getBigDecimal("travelmaxnumber");
                    // A zero maximum skips the comparison. For example, min 5 and max 3 cancels
                    // with an error, while min 5 and max 0 passes.
                    if (maxBigDecimal.compareTo(BigDecimal.ZERO) != 0 && minBigDecimal.compareTo(maxBigDecimal) > 0) {
                        this.getView().showErrorNotification(ResManager.loadKDString("“最大{0}时长”必须大于等于“最小{1}时长”。", "TripBaseSetEdit_02", "wtc-wtp-formplugin", BillTypeEnum.EVECTIONBILL.getBillName(), BillTypeEnum.EVECTIONBILL.getBillName()));
                        args.setCancel(true);
                        return;
                    }
                }

                // The maximum is defaulted to 0 only after the comparison has passed, so the
                // default never takes part in the check.
                if (max == null) {
                    dataEntity.set("travelmaxnumber", 0);
                }

                this.setDefault(dataEntity, "advancenumber");
                this.setDefault(dataEntity, "lateadvancenumber");
                this.setDefault(dataEntity, "afternumber");
            // Other operation keys get no further checks here, though the minimum default above
            // still applies to them.
            default:
        }
    }

    /**
     * Writes 0 only when the field is null, so an existing value, including 0, is never
     * overwritten.
     */
    private void setDefault(DynamicObject dataEntity, String key) {
        Object value = dataEntity.get(key);
        if (value == null) {
            dataEntity.set(key, 0);
        }

    }
}
