/*
 * Edits a record whose three limits are each kept twice: a stored numeric field (maxaheadtime,
 * aheadmaxval, maxrepairtime) and a display field with the same key plus "_s". Before binding, the
 * stored values are copied into the display fields. On every save-like operation the display
 * values are copied back, and any limit whose checkbox is off is reset. The checkboxes isahead,
 * isaheadmax and isrepair control panel visibility and required input, both after binding and
 * whenever one of them changes. Before the form closes, the change marks on the three stored
 * fields are cleared.
 */
package kd.wtc.wtp.formplugin.web.swshift.baseset;

import java.util.EventObject;
import java.util.HashSet;

import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * className: SwShiftBaseSetEdit
 * package: kd.wtc.wtp.formplugin.web.swshift.baseset
 */
public class SwShiftBaseSetEdit extends HRDataBaseEdit {

    private final static Log LOG = LogFactory.getLog(SwShiftBaseSetEdit.class);

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        setDataBaseFieldToShow();
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        handleFlexVisible();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        // Only the three checkboxes matter here; any other property change leaves visibility and
        // required flags as they are.
        switch (args.getProperty().getName()) {
            case "isrepair":
            case "isaheadmax":
            case "isahead":
                handleFlexVisible();
                break;
        }
    }
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        // Every operation that persists the record must first move the display values back;
        // otherwise the stored fields keep the values bound at load time. Other operations leave
        // them untouched.
        switch (operate.getOperateKey()) {
            case "save":
            case "submit":
            case "audit":
            case "submitandaudit":
            case "confirmchange":
            case "confirmchangenoaudit":
                setNumberToDataBaseField();
                break;
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent evt) {
        super.beforeClosed(evt);
        // 关闭前清除最大提前时长/最大提前加班时长/最大补卡时长字段的业务变更标记
        HashSet<String> propNames = Sets.newHashSet("maxaheadtime", "aheadmaxval", "maxrepairtime");
        // The state is reset by position, and index i in the property collection is the same index
        // the state object uses, so matching by name selects the right slot.
        DataEntityState dataEntityState = this.getModel().getDataEntity().getDataEntityState();
        DataEntityPropertyCollection properties = this.getModel().getDataEntity().getDataEntityType().getProperties();
        for (int i = 0; i < properties.size(); i++) {
            IDataEntityProperty iDataEntityProperty = properties.get(i);
            String name = iDataEntityProperty.getName();
            if (HRStringUtils.isNotEmpty(name) && propNames.contains(name)) {
                dataEntityState.setBizChanged(i, false);
            }
        }
    }

    /**
     * 展示时把基础数据字段存的数值回填到对应的显示字段。
     */
    private void setDataBaseFieldToShow() {
        // The writes sit between beginInit and endInit on the model and the entity so that they
        // count as initial loading rather than edits.
        this.getModel().beginInit();
        DynamicObject dataEntity = this.getModel().getDataEntity();
        dataEntity.beginInit();

        // A display field is filled only when its checkbox is on. For example, with isahead true
        // and maxaheadtime 45, maxaheadtime_s shows 45; with isahead false it stays empty.
        if (dataEntity.getBoolean("isahead")) {
            this.getModel().setValue("maxaheadtime_s", dataEntity.getInt("maxaheadtime"));
        }
        if (dataEntity.getBoolean("isaheadmax")) {
            this.getModel().setValue("aheadmaxval_s", dataEntity.getInt("aheadmaxval"));
        }
        if (dataEntity.getBoolean("isrepair")) {
            this.getModel().setValue("maxrepairtime_s", dataEntity.getInt("maxrepairtime"));
        }
        dataEntity.endInit();
        this.getModel().endInit();
    }

    /**
     * 保存前，把显示字段的值写回基础数据字段，并根据勾选情况置空。
     */
    private void setNumberToDataBaseField() {
        // Order matters: setNumber copies all three values first, then the unchecked blocks
        // overwrite them, so an unchecked limit always ends at 0 whatever was typed. Example:
        // isahead false and maxaheadtime_s 30 gives maxaheadtime 30, then 0, with maxaheadtime_s
        // set to null and aheadperiod set to a single space.
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        setNumber(dataEntity, "maxaheadtime");
        setNumber(dataEntity, "aheadmaxval");
        setNumber(dataEntity, "maxrepairtime");

        if (!dataEntity.getBoolean("isahead")) {
            this.getModel().setValue("maxaheadtime_s", null);
            this.getModel().setValue("maxaheadtime", 0);
            this.getModel().setValue("aheadperiod", " ");
        }
        if (!dataEntity.getBoolean("isaheadmax")) {
            this.getModel().setValue("aheadmaxval_s", null);
            this.getModel().setValue("aheadmaxval", 0);
            this.getModel().setValue("aheadmaxunit", " ");
        }
        if (!dataEntity.getBoolean("isrepair")) {
            this.getModel().setValue("maxrepairtime_s", null);
            this.getModel().setValue("maxrepairtime", 0);
            this.getModel().setValue("repairperiod", " ");
        }
    }

    /**
     * 处理为数值，没有则置0
     */
    private void setNumber(DynamicObject dataEntity, String numberKey) {
        // Reads the display field named key plus "_s"; an empty display value is stored as 0,
        // never null.
        Object timeObj = dataEntity.get(numberKey + "_s");
        if (timeObj != null) {
            this.getModel().setValue(numberKey, timeObj);
        } else {
            this.getModel().setValue(numberKey, 0);
        }
    }


    private void handleFlexVisible() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // Each checkbox shows or hides its own panel, and the required flag below follows the same
        // checkbox.
        this.getView().setVisible(dataEntity.getBoolean("isrepair"), "isrepairchild");
        this.getView().setVisible(dataEntity.getBoolean("isaheadmax"), "isaheadmaxchild");
        this.getView().setVisible(dataEntity.getBoolean("isahead"), "isaheadchild");
        /*因为隐藏字段，保存时不校验，因此加下面逻辑*/
        setMustInput("maxrepairtime_s",dataEntity.getBoolean("isrepair"));
        setMustInput("aheadmaxval_s",dataEntity.getBoolean("isaheadmax"));
        setMustInput("maxaheadtime_s",dataEntity.getBoolean("isahead"));
    }

    private void setMustInput(String key,boolean isMust){
        // The cast assumes each key names a field control that is a FieldEdit.
        FieldEdit fieldEdit = this.getControl(key);
        fieldEdit.setMustInput(isMust);
    }
}
