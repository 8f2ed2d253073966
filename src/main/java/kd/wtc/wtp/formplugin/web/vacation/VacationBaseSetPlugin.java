/*
 * Runs the edit form for a vacation base-setting record (entity wtp_vabaseset). It keeps display
 * fields such as maxaheadtime, maxrepairtime, excessval and aheadmaxvalfield in step with their
 * stored counterparts: stored values are copied into the display fields in afterBindData, and
 * edits are copied back in propertyChanged, updateval and beforeDoOperation. Switch fields decide
 * which dependent fields must be filled in, and beforeDoOperation blocks save-type operations
 * whose settings are incomplete. Two entries are kept consistent by row index: wtp_vabasesetbreast
 * (babynum equals row number) and vatypeentry, which is rebuilt from a multi-select F7 list
 * through beforeF7Select and closedCallBack. validateSave's set of operation keys is shared by the
 * before and after operation hooks.
 */
package kd.wtc.wtp.formplugin.web.vacation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.MulComboEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.history.service.WTCHisService;
import kd.wtc.wtbs.common.enums.bill.va.SpecialVaTypeEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.ArrayUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtp.business.vacation.VaBaseSetService;
import kd.wtc.wtp.formplugin.web.vacation.common.VaBaseSetConstants;

/**
 * <p>假期基础配置单据表单插件</p>
 */
public class VacationBaseSetPlugin extends HRDataBaseEdit implements BeforeF7SelectListener{

    /**
     * Model field keys. Each *_REAL key holds the stored value that its plain key displays:
     * afterBindData copies *_REAL into the plain field, and propertyChanged and updateval copy
     * edits back.
     */
    private static final String IS_HEAD = "isahead";
    private static final String IS_REPAIR = "isrepair";
    private static final String AHEAD_PERIOD = "aheadperiod";
    private static final String EXCESSVAL_REAL = "excessval_real";
    private static final String EXCESSVAL = "excessval";

    private static final String MAX_AHEAD_TIME = "maxaheadtime";
    private static final String MAX_AHEAD_TIME_REAL = "maxaheadtime_real";
    private static final String AHEADMAXVALFIELD = "aheadmaxvalfield";
    private static final String REPAIR_PERIOD = "repairperiod";
    private static final String MAX_REPAIR_TIME = "maxrepairtime";
    private static final String MAX_REPAIR_TIME_REAL = "maxrepairtime_real";

    /**
     * Used both as the F7 control key and as the close-callback action id, which is how
     * closedCallBack recognises the returned selection.
     */
    private static final String FIELD_OVERLAPVATYPE = "overlapvatype";
    private static final String NEWTYPEENTRY = "newtypeentry";

    /**
     * True for the save, submit, audit and change-confirm keys, with or without the bar_ prefix.
     * Any other key, including null, gives false because the literal is always the receiver of
     * equals.
     */
    private static boolean validateSave(String operateKey) {
        return ("bar_saveandnew".equals(operateKey) || "bar_save".equals(operateKey) || "bar_submit"
                .equals(operateKey) || "bar_submitandaudit".equals(operateKey) || "confirmchange"
                .equals(operateKey) || "bar_audit".equals(operateKey) || "save".equals(operateKey)
                || "submit".equals(operateKey) || "submitandaudit".equals(operateKey));
    }

    /**
     * One listener instance serves both base-data controls; beforeF7Select tells them apart by the
     * source control's key.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit bddControl = this.getView().getControl(FIELD_OVERLAPVATYPE);
        bddControl.addBeforeF7SelectListener(this);

        BasedataEdit control = this.getView().getControl("vacationtype");
        control.addBeforeF7SelectListener(this);

    }

    /**
     * Runs after the model is bound. It rewrites personinfo through replaceText, fills the
     * personinfo multi-combo from parseVaSceneRule (map key becomes the item value, map value the
     * caption), moves stored values into display fields, sets required flags from the switches,
     * and locks isspecialholiday on history pages when the stored record already has it on.
     * Finally it clears the data-changed flag so these programmatic writes are not counted as user
     * edits.
     */
    @Override
    public void afterBindData(EventObject e) {
        MulComboEdit control = this.getView().getControl("personinfo");
        List<ComboItem> items = Lists.newArrayListWithCapacity(10);
        DynamicObject entityDy = this.getModel().getDataEntity();
        String personInfoCondition = replaceText();
        this.getModel().setValue("personinfo",personInfoCondition);
        VaBaseSetService vaBaseSetService = new VaBaseSetService();
        Map<String, LocaleString> tuples = vaBaseSetService.parseVaSceneRule();
        for (Map.Entry<String, LocaleString> tuple : tuples.entrySet()) {
            ComboItem item = new ComboItem(tuple.getValue(), tuple.getKey());
            items.add(item);
        }
        control.setComboItems(items);
        //处理整除的时候excessVal原值为0.000000的bug
        int excessVal = entityDy.getInt(EXCESSVAL_REAL);
        if (excessVal != 0) {
            this.getModel().setValue(EXCESSVAL, this.getModel().getValue(EXCESSVAL_REAL));
        }

        // Set outside init, so propertyChanged fires for maxaheadtime and updateval writes its int
        // value back into maxaheadtime_real, provided isahead is on and aheadperiod is filled.
        getModel().setValue(MAX_AHEAD_TIME, getModel().getValue(MAX_AHEAD_TIME_REAL));
        // Wrapping this write in beginInit/endInit keeps it out of change handling, so updateval
        // does not run for maxrepairtime. The explicit updateView then pushes the value to the
        // client.
        getModel().beginInit();
        int maxRepair = entityDy.getInt(MAX_REPAIR_TIME_REAL);

        this.getModel().setValue(MAX_REPAIR_TIME, maxRepair);
        getModel().endInit();
        this.getView().updateView(MAX_REPAIR_TIME);

        // aheadmaxval is the stored field and aheadmaxvalfield is its editable display;
        // beforeDoOperation copies the display value back before saving.
        if (entityDy.getBoolean("isaheadmax")) {
            this.getModel().setValue(AHEADMAXVALFIELD, this.getModel().getValue("aheadmaxval"));
        }
        //根据开关设置必录
        toControlField(isTrue(IS_HEAD),AHEAD_PERIOD,MAX_AHEAD_TIME_REAL);
        toControlField(isTrue("isaheadmax"),"aheadmaxunit",AHEADMAXVALFIELD);

        toControlField(isTrue(IS_REPAIR),REPAIR_PERIOD,MAX_REPAIR_TIME);
        // enclosurelimit is a combo, not a boolean: excessval is required only when its value is
        // "condition".
        toControlField(isEnumTrue("enclosurelimit"),EXCESSVAL);
        toControlField(isTrue("isspecialholiday"), "specialdaytype", "breastdaytype", "breasttime", "offtimeperday");

        // 修正单位精度未绑定的情况
        Object oldValue = getModel().getValue("timecalctype");
        // Setting null and then the old value raises two timecalctype changes. The null pass stops
        // at propertyChanged's null check, and the second pass rebuilds the halfdaytype items.
        getModel().setValue("timecalctype", null);
        getModel().setValue("timecalctype", oldValue);

        // 历史维度能看到历史数据，不能编辑，新增能编辑且能保存
        FormShowParameter params = this.getView().getFormShowParameter();
        String hisAction = WTCHisService.getHisAction(params);
        // Only these history actions look up the stored record. The key is boid, or currentDataId
        // when boid is absent.
        if (StringUtils.equalsAny(hisAction, "open_insert_new_data_page", "open_insert_data_page",
                                  "open_edit_data_page", "open_copy_his_data_page", "open_data_page",
                                  "revise")) {
            Object pkId = Optional.ofNullable(params.getCustomParam("boid"))
                    .orElseGet(() -> params.getCustomParam("currentDataId"));
            DynamicObject dy = new HRBaseServiceHelper("wtp_vabaseset")
                    .loadSingle(pkId);
            // Once a stored record has isspecialholiday on, the switch cannot be turned off on
            // these pages.
            if (dy.getBoolean("isspecialholiday")) {
                this.getView().setEnable(Boolean.FALSE, "isspecialholiday");
                // 若是变更新增，需要设置传递字段值
                if ("open_insert_new_data_page".equals(hisAction)) {
                    // unit is set before isspecialholiday, so propertyChanged's unit check for the
                    // special holiday sees the stored unit ("B") and does not revert the switch.
                    // Setting unit also clears applyspan and rebuilds its items.
                    getModel().setValue("unit", dy.get("unit"));
                    getModel().setValue("isspecialholiday", dy.get("isspecialholiday"));
                }
            }
        }
        // A blank specialdaytype defaults to "A", both on new records and on stored ones saved
        // without it.
        if (StringUtils.isBlank((String) getModel().getValue("specialdaytype"))) {
            getModel().setValue("specialdaytype", "A");
        }
        // 清空首次设置模型默认值改变标记
        getModel().setDataChanged(false);
    }

    /**
     * True only when the stored string equals "condition"; any other value gives false.
     */
    private boolean isEnumTrue(String fieldKey) {
        return HRStringUtils.equals(this.getModel().getDataEntity().getString(fieldKey), "condition");
    }

    /**
     * Applies the same required flag to every listed key. Keys with no matching field control on
     * the form are skipped without error.
     */
    private void toControlField(boolean mustInput, String... fieldKey){
        for (String key : fieldKey){
            FieldEdit control = getControl(key);
            if (control != null){
                control.setMustInput(mustInput);
            }
        }
    }

    /**
     * Reads the model value; null or anything other than Boolean.TRUE counts as off.
     */
    private boolean isTrue(String fieldKey){
       return Boolean.TRUE.equals(this.getModel().getValue(fieldKey));
    }

    /**
     * Prepares the form before binding. applyspan gets the item list for the current unit, and
     * three fields become required according to their switches. afterBindData later re-applies
     * required flags to a wider set of fields.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 初始化组合文本
        this.initApplySpanComboEdit();

        // 设置必录
        setFieldMustInput(IS_HEAD, MAX_AHEAD_TIME);
        setFieldMustInput("isaheadmax", AHEADMAXVALFIELD);
        setFieldMustInput(IS_REPAIR,MAX_REPAIR_TIME);
    }

    /**
     * Reacts to single field edits. Switch changes clear their dependent values and reset required
     * flags. Edits to display fields are copied into their stored counterparts. The
     * special-holiday switch adds or removes the breast-feeding entry rows, and timecalctype or
     * unit changes rebuild combo item lists.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String evtKey = args.getProperty().getName();
        // Ignores notifications that carry no changed rows.
        if (args.getChangeSet() == null || args.getChangeSet().length <= 0) {
            return;
        }
        switch (evtKey) {
            case IS_HEAD:
                //提前申请期限
                toControlField(isTrue(IS_HEAD),AHEAD_PERIOD,MAX_AHEAD_TIME);
                // Turning the switch either way clears the time and the period and resets the
                // stored time to 0, so a switched-off value never survives. These writes re-enter
                // propertyChanged through the maxaheadtime and aheadperiod cases.
                getModel().setValue(MAX_AHEAD_TIME,null);
                getModel().setValue(MAX_AHEAD_TIME_REAL, 0);
                getModel().setValue(AHEAD_PERIOD, null);
                setFieldMustInput(IS_HEAD, MAX_AHEAD_TIME);
                break;
            // Same reset pattern for the ahead-maximum pair: clearing both fields means a
            // re-enabled switch starts empty.
            case "isaheadmax":
                toControlField(isTrue("isaheadmax"),AHEADMAXVALFIELD,"aheadmaxunit");
                getModel().setValue("aheadmaxunit", null);
                getModel().setValue(AHEADMAXVALFIELD, null);
                // 设置必录
                setFieldMustInput("isaheadmax", AHEADMAXVALFIELD);
                break;
            // Same reset pattern for the repair pair, with maxrepairtime_real reset to 0.
            case IS_REPAIR:
                //补打卡
                toControlField(isTrue(IS_REPAIR),REPAIR_PERIOD,MAX_REPAIR_TIME);
                getModel().setValue(MAX_REPAIR_TIME,null);
                getModel().setValue(MAX_REPAIR_TIME_REAL, 0);
                getModel().setValue(REPAIR_PERIOD, null);
                setFieldMustInput(IS_REPAIR, MAX_REPAIR_TIME);
                break;
            case "enclosurelimit":
                //超期附件
                toControlField(isEnumTrue("enclosurelimit"),EXCESSVAL);
                break;
            // Mirrors the raw new value of the first changed row into excessval_real, with no
            // switch or period check.
            case EXCESSVAL:
                //累计时间
                this.getModel().setValue(EXCESSVAL_REAL, args.getChangeSet()[0].getNewValue());
                break;
            // Any change to the time or to its period recomputes the stored value through
            // updateval, so editing the period alone also refreshes maxaheadtime_real.
            case MAX_AHEAD_TIME:
            case AHEAD_PERIOD:
                updateval(MAX_AHEAD_TIME,AHEAD_PERIOD,IS_HEAD);
                break;
            case AHEADMAXVALFIELD:
            case  "aheadmaxunit":
                updateval(AHEADMAXVALFIELD, "aheadmaxunit","isaheadmax");
                break;
            case MAX_REPAIR_TIME:
            case REPAIR_PERIOD:
                updateval(MAX_REPAIR_TIME,REPAIR_PERIOD,IS_REPAIR);
                break;
            // Special holiday needs unit "B". Otherwise the switch is set back to false and the
            // method returns; that write raises a second change with false, which clears the
            // required flags and deletes the breast-feeding rows.
            case "isspecialholiday":
                boolean isSpecialHoliday = isTrue("isspecialholiday");
                if (isSpecialHoliday && !"B".equals(getModel().getValue("unit"))) {
                    getModel().setValue("isspecialholiday", Boolean.FALSE);
                    this.getView().showTipNotification(VaBaseSetConstants.RES6.loadKDString());
                    return;
                }
                toControlField(isSpecialHoliday, "specialdaytype", "breastdaytype", "breasttime",
                               "offtimeperday");
                DynamicObjectCollection entity = getModel().getEntryEntity("wtp_vabasesetbreast");
                if (isSpecialHoliday) {
                    // isapplyspan is forced off whenever the special holiday is turned on.
                    getModel().setValue("isapplyspan", false);
                    // Three rows are seeded only when the entry is empty; they get offtimeperday
                    // 1, 2 and 3. Existing rows keep their offtimeperday.
                    if (entity.isEmpty()) {
                        getModel().batchCreateNewEntryRow("wtp_vabasesetbreast", 3);
                        entity = getModel().getEntryEntity("wtp_vabasesetbreast");
                        IntStream.range(0, entity.size())
                                .forEach(i -> getModel().setValue("offtimeperday", i + 1, i));
                    }
                    // 哺乳期行号对应宝宝个数
                    IntStream.range(0, entity.size())
                            .forEach(i -> getModel().setValue("babynum", i + 1, i));
                } else {
                    // Turning the switch off drops every breast-feeding row.
                    getModel().deleteEntryData("wtp_vabasesetbreast");
                }
                break;
            case "timecalctype":
                // Read from the data entity rather than from the change set; it is null on the
                // first pass of the null-then-value write in afterBindData.
                String timeCalcType = getModel().getDataEntity().getString("timecalctype");
                // 解决当精度未绑定的情况下，timeCalcType为空，需要判空逻辑
                if (timeCalcType == null) {
                    return;
                }
                // 缩减半天类型的值和初始化数据时的halfdaytype一致
                getModel().beginInit();
                Set<String> searchStrings;
                // "A" keeps the halfdaytype items with values A and B; any other type keeps only
                // C. The items are filtered from the field's metadata and copied, so the metadata
                // list itself is not edited.
                if ("A".equals(timeCalcType)) {
                    // 半天
                    searchStrings = Sets.newHashSet("A", "B");
                } else {
                    // 小时
                    searchStrings = Sets.newHashSet("C");
                }
                ComboEdit halfDayType = getControl("halfdaytype");
                // 半天固定是上下午，不需要区分上下班时间，小时是自定义的时间，所以选择元数据已有数据
                List<ComboItem> comboItems = ((ComboProp) halfDayType.getProperty())
                        .getComboItems().stream()
                        .filter(item -> searchStrings.contains(item.getValue()))
                        .map(item -> new ComboItem(item.getName(), item.getValue()))
                        .collect(Collectors.toList());
                halfDayType.setComboItems(comboItems);
                String halfDayTypeVal = (String) getModel().getValue("halfdaytype");
                // If the current halfdaytype is not in the kept set, type "A" falls back to "A"
                // and type "B" to "C"; any other type keeps the current value. Inside init, this
                // write does not trigger further change handling.
                if ("A".equals(timeCalcType) && !searchStrings.contains(halfDayTypeVal)) {
                    // 当前设置为半天，默认选择上下午
                    getModel().setValue("halfdaytype", "A");
                } else if ("B".equals(timeCalcType) && !searchStrings.contains(halfDayTypeVal)) {
                    // 当前设置为小时，默认选择上下撤
                    getModel().setValue("halfdaytype", "C");
                }
                getModel().endInit();
                this.getView().updateView("halfdaytype");
                break;
            case "unit":
                // 初始化组合文本
                getModel().setValue("applyspan", null);
                this.initApplySpanComboEdit();
                break;
            default:
        }

    }

    /**
     * 根据当前单位来初始化组合文本
     */
    private void initApplySpanComboEdit() {
        String unit = this.getModel().getDataEntity().getString("unit");
        ComboEdit applySpan = this.getControl("applyspan");
        if ("A".equals(unit)) {
            ComboEdit applySpanItems = this.getControl("applyspanday");
            ComboProp comboProp = (ComboProp) applySpanItems.getProperty();
            applySpan.setComboItems(this.parseMapToComboItem(comboProp.getComboItems()));
        } else if ("B".equals(unit)) {
            ComboEdit applySpanItems = this.getControl("applyspanhour");
            ComboProp comboProp = (ComboProp) applySpanItems.getProperty();
            applySpan.setComboItems(this.parseMapToComboItem(comboProp.getComboItems()));
        }

    }

    /**
     * 把ValueMapItem转换为ComboItem
     */
    private List<ComboItem> parseMapToComboItem(List<ValueMapItem> valueMapItems){
        if(CollectionUtils.isEmpty(valueMapItems)){
            return Collections.emptyList();
        }
        List<ComboItem> propertyItems = new ArrayList<>(valueMapItems.size());
        for(ValueMapItem valueMapItem : valueMapItems){
            ComboItem comboItem = new ComboItem();
            comboItem.setValue(valueMapItem.getValue());
            comboItem.setCaption(valueMapItem.getName());
            propertyItems.add(comboItem);
        }
        return propertyItems;
    }

    /**
     * 保存时间
     */
    private void updateval(String timeValKey,String periodKey, String switchKey) {
        DynamicObject dynamicObject = this.getModel().getDataEntity();
        boolean switchOn = dynamicObject.getBoolean(switchKey);
        String period = this.getModel().getDataEntity().getString(periodKey);
        if (switchOn && WTCStringUtils.isNotEmpty(period)) {
            BigDecimal timeVal = this.getModel().getDataEntity().getBigDecimal(timeValKey);
            if (timeVal != null){
                if (StringUtils.equals(MAX_REPAIR_TIME,timeValKey)) {
                    getModel().setValue(MAX_REPAIR_TIME_REAL, timeVal.intValue());
                }
                if (StringUtils.equals(MAX_AHEAD_TIME,timeValKey)){
                    getModel().setValue(MAX_AHEAD_TIME_REAL, timeVal.intValue());
                }
            }
        }
    }

    /**
     * For save-type keys it first copies aheadmaxvalfield into aheadmaxval, then runs its checks
     * in order. The first failing check shows a tip, cancels the operation and returns. Entry-row
     * limits and the overlap F7 trigger are then handled by operation key.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        String operateKey = ((FormOperate) args.getSource()).getOperateKey();
        // 提交、保存、变更、审核校验
        if (validateSave(operateKey)) {
            DynamicObject dynamicObject = this.getModel().getDataEntity(true);
            boolean isAhead = dynamicObject.getBoolean(IS_HEAD);
            boolean isRepair = dynamicObject.getBoolean(IS_REPAIR);
            String aheadPeriod = dynamicObject.getString(AHEAD_PERIOD);
            String repairPeriod = dynamicObject.getString(REPAIR_PERIOD);

            boolean isAheadMax = dynamicObject.getBoolean("isaheadmax");
            Object aheadMaxValueFieldObj = dynamicObject.get(AHEADMAXVALFIELD);
            // The copy is made on the data entity before any check runs, so it stays in place even
            // when a later check cancels the operation.
            if (isAheadMax && aheadMaxValueFieldObj != null){
                int aheadMaxValField = dynamicObject.getInt(AHEADMAXVALFIELD);
                dynamicObject.set("aheadmaxval", aheadMaxValField);
            }
            if(isAhead && HRStringUtils.isEmpty(aheadPeriod)){
                this.getView().showTipNotification(VaBaseSetConstants.RES0.loadKDString());
                args.setCancel(true);
                return;
            }
            // A repair switch without a repair period blocks the save, just as the ahead switch
            // does without its period.
            if(isRepair			&& HRStringUtils.isEmpty(repairPeriod)){
                this.getView().showTipNotification( VaBaseSetConstants.RES2.loadKDString());
                args.setCancel(true);
                return;
            }
            // Repeats the unit rule from propertyChanged, since unit can change after the switch
            // was turned on.
            if (isTrue("isspecialholiday")
                    && !"B".equals(getModel().getValue("unit"))) {
                this.getView().showTipNotification(VaBaseSetConstants.RES6.loadKDString());
                args.setCancel(true);
                return;
            }
            // 乳期假允许重叠时，重叠假期类型分录不能为空
            boolean isSpecialHoliday = dynamicObject.getBoolean("isspecialholiday");
            String specialVaType = dynamicObject.getString("specialdaytype");
            // Only a special holiday whose type matches the lactation code is checked here;
            // allowing overlap then needs at least one vatypeentry row.
            if (isSpecialHoliday && SpecialVaTypeEnum.LACTATION_TYPE.vaType.equals(specialVaType)) {
                boolean isAllowOverlap = dynamicObject.getBoolean("isallowoverlap");
                DynamicObjectCollection vaTypeEntries = dynamicObject.getDynamicObjectCollection("vatypeentry");
                if (isAllowOverlap && WTCCollections.isEmpty(vaTypeEntries)) {
                    this.getView().showTipNotification(VaBaseSetConstants.RES8.loadKDString());
                    args.setCancel(true);
                    return;
                }
            }
        }
        // Runs for every operation key once the save checks have passed or were not needed.
        switch (operateKey) {
            case "newentry":
                // 宝宝数目不能大于10
                int size = getModel().getEntryEntity("wtp_vabasesetbreast").size();
                // Cancels when 10 rows already exist, so the entry never grows past 10 through
                // this operation.
                if (size >= 10) {
                    this.getView().showTipNotification(VaBaseSetConstants.RES5.loadKDString());
                    args.setCancel(true);
                    return;
                }
                break;
            case "deleteentry":
                int[] selectRows =  ((EntryGrid) this.getView().getControl("wtp_vabasesetbreast")).getSelectRows();
                // With no row selected the operation goes ahead without a tip.
                if(ArrayUtils.isEmpty(selectRows)){
                    return;
                }
                int rowCount = getModel().getEntryEntity("wtp_vabasesetbreast").size();
                // Only the single last row may be deleted, which keeps babynum equal to row
                // number. With 3 rows, selecting index 2 passes, while selecting index 1 or two
                // rows cancels.
                if(selectRows.length > 1 || selectRows[0] != (rowCount - 1)){
                    this.getView().showTipNotification(VaBaseSetConstants.RES4.loadKDString());
                    args.setCancel(true);
                }
                break;
            case NEWTYPEENTRY:
                // Clicking the overlapvatype control opens its F7 list, which leads into
                // beforeF7Select and then closedCallBack.
                BasedataEdit control = this.getView().getControl(FIELD_OVERLAPVATYPE);
                control.click();
                break;
            default:
                break;
        }
    }

    /**
     * After an operation finishes it numbers a newly added breast-feeding row and refreshes the
     * view for submit, unsubmit and save-type keys.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        if ("newentry".equals(afterDoOperationEventArgs.getOperateKey())){
            // The new row is the last one, so it gets the row count as both babynum and
            // offtimeperday; a fourth row gets 4.
            int size = this.getModel().getEntryEntity("wtp_vabasesetbreast").size();
            this.getModel().setValue("babynum", size, size-1);
            this.getModel().setValue("offtimeperday", size, size-1);
        }
        // 提交、撤回后，需要更新页面
        if (StringUtils.equalsAny(afterDoOperationEventArgs.getOperateKey(), "submit", "unsubmit")) {
            this.getView().updateView();
        }

        // 保存、提交等操作后刷新相关字段
        if (validateSave(afterDoOperationEventArgs.getOperateKey())) {
            OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
            if (operationResult != null && operationResult.isSuccess()) {
                // 业务规则那里可能会清空数据，需更新页面
                boolean isSpecialHoliday = (boolean)this.getModel().getValue("isspecialholiday");
                String specialVaType = (String)this.getModel().getValue("specialdaytype");
                boolean isAllowOverlap = (boolean)this.getModel().getValue("isallowoverlap");
                // 非乳期假或不允许重叠时刷新重叠假期类型分录
                if (!isSpecialHoliday || !SpecialVaTypeEnum.LACTATION_TYPE.vaType.equals(specialVaType) || !isAllowOverlap) {
                    this.getView().updateView("vatypeentry");
                    this.getView().updateView("isallowoverlap");
                }
            }
            this.getView().updateView("personinfo");
        }
    }

    /**
     * Walks the entity's properties by index and marks the three *_REAL properties as not
     * business-changed, so values written by this plugin are not counted as edits when the form
     * closes.
     */
    @Override
    public void beforeClosed(BeforeClosedEvent beforeClosedEvent) {
        super.beforeClosed(beforeClosedEvent);
        DataEntityPropertyCollection properties = this.getModel().getDataEntity().getDataEntityType().getProperties();
        DataEntityState dataEntityState = this.getModel().getDataEntity().getDataEntityState();
        for (int i = 0; i < properties.size(); i++) {
            IDataEntityProperty property = properties.get(i);
            if(EXCESSVAL_REAL.equals(property.getName()) || MAX_AHEAD_TIME_REAL.equals(property.getName()) || MAX_REPAIR_TIME_REAL.equals(property.getName())){
                dataEntityState.setBizChanged(i, false);
            }
        }

    }

    /**
     * Collects the vacationtype ids already in vatypeentry. For overlapvatype it opens a
     * multi-select list with those ids preselected and a callback keyed by the control. For
     * vacationtype it allows a single choice and filters those ids out of the list, which also
     * hides the current row's own value.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String sourceKey = ((BasedataEdit)beforeF7SelectEvent.getSource()).getKey();
        ListShowParameter formShowParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
        // 获取已选的假期类型，过滤掉已选的假期类型
        DynamicObjectCollection typeEntryEntity = this.getModel().getEntryEntity("vatypeentry");
        List<Long> entryVaTypeIds = typeEntryEntity.stream().map(entryDy -> {
            return entryDy.getLong("vacationtype.id");
        }).collect(Collectors.toList());

        if (WTCStringUtils.equals(sourceKey, FIELD_OVERLAPVATYPE)) {
            formShowParameter.setCloseCallBack(new CloseCallBack(this, sourceKey));
            formShowParameter.setMultiSelect(true);
            formShowParameter.setSelectedRows(entryVaTypeIds.toArray(new Long[0]));
        } else if (WTCStringUtils.equals(sourceKey, "vacationtype")) {
            formShowParameter.setMultiSelect(false);
            beforeF7SelectEvent.addCustomQFilter(new QFilter("id", "not in", entryVaTypeIds));
        }
    }

    /**
     * Only callbacks keyed by overlapvatype are handled; an empty selection leaves vatypeentry
     * unchanged.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if (WTCStringUtils.equals(actionId, FIELD_OVERLAPVATYPE)) {
            ListSelectedRowCollection returnData = (ListSelectedRowCollection)closedCallBackEvent.getReturnData();
            if (WTCCollections.isNotEmpty(returnData)) {
                this.setSelectedRows(returnData);
            }
        }
    }

    /**
     * Resizes vatypeentry to the selection size and then assigns vacationtype by position. For
     * example, 5 rows and 3 selected deletes rows 3 and 4 and overwrites rows 0 to 2. The work
     * runs inside beginInit/endInit so per-row writes do not raise change handling, and updateView
     * shows the result.
     */
    private void setSelectedRows(ListSelectedRowCollection selectedRows){
        IDataModel model = this.getView().getModel();
        model.beginInit();
        DynamicObjectCollection entity = model.getEntryEntity("vatypeentry");
        if (entity.size() > selectedRows.size()) {
            model.deleteEntryRows("vatypeentry",
                IntStream.range(selectedRows.size(), entity.size()).toArray());
        } else if (entity.size() < selectedRows.size()) {
            model.batchCreateNewEntryRow("vatypeentry",
                selectedRows.size() - entity.size());
        }
        for (int i = 0; i < selectedRows.size(); i++) {
            model.setValue("vacationtype", selectedRows.get(i).getPrimaryKeyValue(), i);
        }
        model.endInit();
        this.getView().updateView("vatypeentry");
    }

    /**
     * Replaces each listed field path inside the personinfo text with its fixed numeric string. A
     * null or empty value is returned unchanged.
     */
    private String replaceText() {
        String personInfoCondition = this.getModel().getDataEntity().getString("personinfo");
        if(WTCStringUtils.isNotEmpty(personInfoCondition)){
            // The map must be modifiable because entries are added right after it is created.
            Map<String, Long> defaultKeys = WTCCollections.<String, Long>modifiableEmptyMap();
            defaultKeys.put("hrpi_pernontspro.marriageregistdate",1800047119101350912L);
            defaultKeys.put("hrpi_pernontspro.beginservicedate",1827472773874839552L);
            defaultKeys.put("hrpi_fertilityinfo.procreatmode",1800059372273946624L);
            defaultKeys.put("hrpi_fertilityinfo.childrennumber",1800059470915589120L);
            defaultKeys.put("hrpi_fertilityinfo.birthday",1800059615736517632L);
            for(Map.Entry<String,Long> entry: defaultKeys.entrySet()){
                personInfoCondition = personInfoCondition.replace(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return personInfoCondition;
    }

    /**
     * 设置条件字段必填
     * @param conditionField 条件字段
     * @param opField 操作字段
     */
    private void setFieldMustInput(String conditionField, String opField) {
        DynamicObject dataEntity = getModel().getDataEntity(true);
        FieldEdit control = getControl(opField);
        if(control != null) {
            control.setMustInput(dataEntity.getBoolean(conditionField));
        }
    }

}
