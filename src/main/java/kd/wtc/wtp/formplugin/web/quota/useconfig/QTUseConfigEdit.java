/*
 * Edits the quota usage-period configuration: start and end date options, optional start and end
 * delays, and two attendance-item lookups. Stored int delays (startdelay, enddelay) are shown
 * through display fields (sstartdelay, senddelay) that blank out zero. beforeDoOperation writes
 * those display fields back, treating blank as zero. Delay flags toggle visibility and whether the
 * delay fields are required. The usestartdate value limits which useenddate options are offered.
 * Item lookups need an effective date to build their filter. Save-type operations run a fixed
 * chain of checks, and the first failure cancels the operation.
 */
package kd.wtc.wtp.formplugin.web.quota.useconfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.SaveAndNew;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtp.formplugin.web.quota.QTAttItemFilterUtils;
import kd.wtc.wtp.formplugin.web.quota.QTAttItemTypeEnum;
import kd.wtc.wtp.formplugin.web.quota.QTAttitemService;

/**
 * description:使用周期配置表单插件
 */
public class QTUseConfigEdit extends HRDataBaseEdit implements BeforeF7SelectListener {
    /**
     * Pairs each attendance item field with its item type for checkFirstBSED during save-type
     * operations.
     */
    private static final QTAttItemFilterUtils.QTControlInfo[] ctrlArr = {
            new QTAttItemFilterUtils.QTControlInfo("useduration", QTAttItemTypeEnum.USEDURATION),
            new QTAttItemFilterUtils.QTControlInfo("freeze",QTAttItemTypeEnum.FREEZE)
    };
    /**
     * Uses the same two field keys as ctrlArr and is passed to checkAttitemEmpty and
     * checkAttitemEqual; the double-brace form builds an anonymous ArrayList subclass.
     */
    private static final List<String> pros = new ArrayList<String>(){
        {
            add("useduration");
            add("freeze");
        }
    };

    @Override
    public void registerListener(EventObject event) {
        // One listener serves both lookups; beforeF7Select tells them apart by property name.
        BasedataEdit useDuration = this.getControl("useduration");
        useDuration.addBeforeF7SelectListener(this);
        BasedataEdit freeze = this.getControl("freeze");
        freeze.addBeforeF7SelectListener(this);
    }

    /**
     * 数据填充前的事件。
     * 将延迟时间填入显示字段，为0时显示为空
     *
     * @param evt 事件参数
     */
    @Override
    public void beforeBindData(EventObject evt) {
        // Zero is shown as blank: startdelay 0 gives sstartdelay null, and 3 gives 3.
        // beforeDoOperation maps null back to 0, so a zero delay survives the round trip.
        int startDelay = this.getModel().getDataEntity().getInt("startdelay");
        Integer showStartDelay = startDelay == 0? null : startDelay;
        this.getModel().setValue("sstartdelay", showStartDelay);
        int endDelay = this.getModel().getDataEntity().getInt("enddelay");
        Integer showEndDelay = endDelay == 0? null : endDelay;
        this.getModel().setValue("senddelay", showEndDelay);
    }

    /**
     * 数据填充后的事件。
     * 启用延期时显示延期时间单位、延期时间
     * 控制结束时间
     *
     * @param event 事件参数
     */
    @Override
    public void afterBindData(EventObject event) {
        // Controls are only shown here; with a flag off, nothing in this method hides or clears
        // them.
        if (this.getModel().getDataEntity().getBoolean("sdelay")) {
            showStartDelayControls();
        }
        if (this.getModel().getDataEntity().getBoolean("edelay")) {
            showEndDelayControls();
        }
        // Rebuilds the end-date options for the loaded usestartdate and may clear an "A" end date
        // when the start is "B".
        updateEndDateControls();
        // The setValue calls in beforeBindData and updateEndDateControls would otherwise mark a
        // freshly opened record as modified.
        this.getModel().setDataChanged(false);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String propertyName = evt.getProperty().getName();
        if ("useduration".equals(propertyName) || "freeze".equals(propertyName)) {
            // bsed is the date the lookup filter is built from; without it the lookup is cancelled
            // with an error.
            final Date startDate = this.getModel().getDataEntity().getDate("bsed");
            if(startDate == null){
                this.getView().showErrorNotification(ResManager.loadKDString("请按要求填写“生效日期”。", "QTUseConfigEdit_1", "wtc-wtp-formplugin"));
                evt.setCancel(true);
                return;
            }
            final QFilter qFilter = QTAttItemFilterUtils.getQTConfigItemFilter(startDate);
            // Supplies a single custom filter built by getQTConfigItemFilter from the effective
            // date.
            evt.setCustomQFilters(Collections.singletonList(qFilter));
        }
    }

    /**
     * 值改变事件。
     * 是否启用延期将调整延期时间、延期时间单位的显隐
     * 使用开始日期的改变会影响结束日期的选项
     *
     * @param args
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String propertyName = args.getProperty().getName();
        // This is a separate if, not part of the else-if chain, so a usestartdate change always
        // refreshes the end-date options.
        if ("usestartdate".equals(propertyName)) {
            updateEndDateControls();
        }
        if ("sdelay".equals(propertyName)) {
            if (this.getModel().getDataEntity().getBoolean("sdelay")) {
                showStartDelayControls();
            } else {
                // Turning a delay off also clears its value and unit, so at save a hidden blank
                // delay is written back as 0.
                hideStartDelayControls();
            }
        }else if("edelay".equals(propertyName)){
            if(this.getModel().getDataEntity().getBoolean("edelay")){
                showEndDelayControls();
            }else{
                hideEndDelayControls();
            }
        }
    }

    /**
     * 更新结束日期的下拉值
     * 使用开始日期为B时，结束日期不可选A
     */
    private void updateEndDateControls(){
        // Starts from the full option list. When usestartdate is "B", a current "A" end date is
        // reset to "" and "A" is dropped from the options. For example, start B with end A becomes
        // start B with an empty end and no A choice.
        final ComboEdit comboEdit = getControl("useenddate");
        List<ComboItem> items = getComboItems(Boolean.TRUE);
        if ("B".equals(this.getModel().getDataEntity().getString("usestartdate"))) {
            String useEndDate = (String) this.getModel().getValue("useenddate");
            if ("A".equals(useEndDate)){
                this.getModel().setValue("useenddate","");
            }
            items = getComboItems(Boolean.FALSE);
        }
        // An empty list, as when useenddate is not a combo property, leaves the control's current
        // options untouched.
        if(WTCCollections.isNotEmpty(items)) {
            comboEdit.setComboItems(items);
            this.getView().updateView("useenddate");
        }
    }
    /**
     * 显示启用延期时间的控件
     */
    private void showStartDelayControls() {
        ((FieldEdit) getControl("sstartdelay")).setMustInput(true);
        ((FieldEdit) getControl("startdelayunit")).setMustInput(true);
        this.getView().setVisible(Boolean.TRUE, "sstartdelay","startdelayunit");
    }

    /**
     * 隐藏启用延期时间的一系列相关控件
     */
    private void hideStartDelayControls() {
        ((FieldEdit) getControl("sstartdelay")).setMustInput(false);
        ((FieldEdit) getControl("startdelayunit")).setMustInput(false);
        // Values are cleared along with the required flags so hidden fields cannot carry stale
        // delays into save.
        this.getModel().setValue("sstartdelay",null);
        this.getModel().setValue("startdelayunit",null);
        this.getView().setVisible(Boolean.FALSE, "sstartdelay","startdelayunit");
    }


    /**
     * 显示结束延期时间的相关控件
     */
    private void showEndDelayControls() {
        ((FieldEdit)getControl("senddelay")).setMustInput(true);
        ((FieldEdit)getControl("enddelayunit")).setMustInput(true);
        this.getView().setVisible(Boolean.TRUE, "senddelay", "enddelayunit");
    }

    /**
     * 隐藏结束延期时间的一系列相关控件
     */
    private void hideEndDelayControls() {
        ((FieldEdit)getControl("senddelay")).setMustInput(false);
        ((FieldEdit)getControl("enddelayunit")).setMustInput(false);
        // Mirrors hideStartDelayControls for the end delay pair.
        this.getModel().setValue("senddelay",null);
        this.getModel().setValue("enddelayunit",null);
        this.getView().setVisible(Boolean.FALSE, "senddelay","enddelayunit");
    }

    /**
     * 操作事件。
     * 将显示的延期时间写回延期时间字段，为空时写入0
     * 校验保存时的结束时间是否比开始时间早
     * @param args 包含事件的源，表单标识，操作标识的参数
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        Object source = args.getSource();
        // For save-and-new the original key is used, so it passes through the same checks as the
        // wrapped operation.
        String operateKey = ((FormOperate)source).getOperateKey();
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
                // The checks run in a fixed order: empty items, delay write-back, checkFirstBSED,
                // item equality, then use-date order. Each failure cancels and returns. The
                // write-back changes the model even if a later check cancels.
                if (QTAttitemService.checkAttitemEmpty(dataEntity, this.getView(), pros)) {
                    args.setCancel(true);
                    return;
                }
                final Object sStartDelay = dataEntity.get("sstartdelay");
                // A blank display delay is stored as 0, the reverse of the mapping in
                // beforeBindData.
                this.getModel().setValue("startdelay", sStartDelay == null ? 0 : sStartDelay);
                final Object sEndDelay = dataEntity.get("senddelay");
                this.getModel().setValue("enddelay", sEndDelay == null ? 0 : sEndDelay);
                final String errMsg = QTAttItemFilterUtils.checkFirstBSED(dataEntity, ctrlArr);
                if (errMsg != null) {
                    args.setCancel(true);
                    this.getView().showErrorNotification(errMsg);
                    return;
                }
                // Both checkAttitem helpers receive the view; this method shows no message of its
                // own for them.
                if (QTAttitemService.checkAttitemEqual(dataEntity, this.getView(), pros)) {
                    args.setCancel(true);
                    return;
                }
                String useDateErrMsg = checkUseDate(dataEntity);
                if(useDateErrMsg != null){
                    args.setCancel(true);
                    this.getView().showErrorNotification(useDateErrMsg);
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 保存时的结束时间是否比开始时间早
     * @param dataEntity
     */
    private String checkUseDate(DynamicObject dataEntity) {
        String usestartdate = dataEntity.getString("usestartdate");
        String useEnddate = dataEntity.getString("useenddate");
        //两者相等的情况下判断延期时间
        if(usestartdate.equals(useEnddate)){
            Date startDate = WTCDateUtils.getDayBegin();
            Date endDate = WTCDateUtils.getDayBegin();
            boolean sdlay = dataEntity.getBoolean("sdelay");
            if(sdlay){
                // Unit "A" gives field 5 and "B" gives 2 for WTCDateUtils.add; any other unit
                // leaves the date unshifted. For example, a start delay of 2 and an end delay of
                // 1, both in unit A, put the start after the end and fail.
                int timeUnit = -1;
                if("A".equals(dataEntity.getString("startdelayunit"))){
                    timeUnit = 5;
                }
                if("B".equals(dataEntity.getString("startdelayunit"))){
                    timeUnit = 2;
                }
                if(timeUnit != -1){
                    startDate = WTCDateUtils.add(startDate,timeUnit,dataEntity.getInt("sstartdelay"));
                }
            }
            boolean enddlay = dataEntity.getBoolean("edelay");
            if(enddlay){
                int timeUnit = -1;
                if("A".equals(dataEntity.getString("enddelayunit"))){
                    timeUnit = 5;
                }
                if("B".equals(dataEntity.getString("enddelayunit"))){
                    timeUnit = 2;
                }
                if(timeUnit != -1){
                    endDate = WTCDateUtils.add(endDate,timeUnit,dataEntity.getInt("senddelay"));
                }
            }
            // after is strict, so equal dates pass; with no delays at all both stay at the day
            // start and the check passes.
            if(startDate.after(endDate)){
                return ResManager.loadKDString("使用开始时间应早于等于结束时间，请调整“使用周期配置”。", "QTUseConfigEdit_5", "wtc-wtp-formplugin");
            }
        }
        return null;
    }

    /**
     * Builds the options from the useenddate property's value map; when isNeedStartDate is false
     * the "A" entry is left out.
     */
    private List<ComboItem> getComboItems(boolean isNeedStartDate) {
        List<ComboItem> useEndDateComboItems = Lists.newArrayListWithExpectedSize(16);
        final IDataEntityProperty iDataEntityProperty = getModel().getDataEntity().getDataEntityType().getProperties().get("useenddate");
        if (iDataEntityProperty instanceof ComboProp) {
            List<ValueMapItem> comboProps = ((ComboProp) iDataEntityProperty).getComboItems();
            for (ValueMapItem valueMapItem : comboProps) {
                if (!isNeedStartDate && "A".equals(valueMapItem.getValue())) {
                    continue;
                }
                // Each option keeps the name and value from the property's value map.
                useEndDateComboItems.add(new ComboItem(valueMapItem.getName(), valueMapItem.getValue()));
            }
        }
        return useEndDateComboItems;
    }
}
