/*
 * Backs an editor dialog for one vacation duration-conversion rule row that a parent form opens
 * and then receives back. Before binding, it loads the row passed in custom parameters, feeds the
 * stored condition JSON into two rule-condition services (the date range and the limiting scope),
 * and sets which fields are required. As fields change, it fills default attendance items from
 * static vacation-type maps and keeps quota-related flags consistent. Save is checked in a fixed
 * order in beforeDoOperation; after a successful save, every property value is sent back to the
 * parent, which the dialog then notifies before closing.
 */
package kd.wtc.wtp.formplugin.web.vacation;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;
import kd.bos.ext.hr.ruleengine.utils.RuleValidateUtil;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.business.rulecontrol.RuleConditionService;
import kd.wtc.wtbs.business.web.attitem.AttItemFilterHelper;
import kd.wtc.wtbs.common.predata.wtbd.PreDataAttItem;
import kd.wtc.wtbs.common.predata.wtbd.PreDataVacationType;
import kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.wtbd.common.attitem.AttItemItemType;
import kd.wtc.wtbs.wtbd.common.attitem.AttItmeDataTypeEnum;
import kd.wtc.wtp.business.ex.helper.ExKDStringHelper;
import kd.wtc.wtp.business.ruleenging.RulePreviewUtil;

/**
 * 功能：假期转换时长规则编辑插件
 */
public class VaCalculateRuleEdit extends HRDynamicFormBasePlugin implements BeforeF7SelectListener {

    /**
     * Drives the date-range condition editor; every use first calls setView with the current view,
     * so the same instance is rebound each time before values are read or written.
     */
    private RuleConditionService dateRangeRuleConditionService = RuleConditionService.getInstance("cusdrconditionap");
    /**
     * Drives the limiting-scope (applicable employee) condition editor; its JSON is stored in the
     * "limitscope" field and previewed into "calculdes".
     */
    private RuleConditionService targetConditionService = RuleConditionService.getInstance("cuslimitconditionap");
    /* 假期类型Map */
    private static final Map<Long, Long> VATYPE_MAP = new HashMap<>();
    /**
     * Default result item per vacation type, keyed by the same types as VATYPE_MAP;
     * propertyChanged only reads it after VATYPE_MAP.containsKey passes, so the two maps must keep
     * the same keys.
     */
    private static final Map<Long, Long> RESULT_MAP;

    /**
     * Conversion-time item used when the selected base setting's timecalctype is "A"; it covers
     * only some vacation types, and any other type yields null, which clears the conversion
     * fields.
     */
    private static final Map<Long, Long> VATYPE_SHIFT_MAP;
    /**
     * Conversion-time item used when timecalctype is "B"; its keys do not overlap with
     * VATYPE_SHIFT_MAP's.
     */
    private static final Map<Long, Long> VATYPE_DAY_MAP;
    /**
     * Keys of the base-data fields whose F7 lookups this plugin filters; registerListener attaches
     * to the control of each key, so every entry must name a BasedataEdit control on this form.
     */
    private static final Set<String> PROPERTY_SET;

    static {
        // 假期类型对应的考勤项目
        VATYPE_MAP.put(PreDataVacationType.PD_1010_S, PreDataAttItem.PD_LE_1010_S);
        VATYPE_MAP.put(PreDataVacationType.PD_1020_S, PreDataAttItem.PD_LE_1030_S);
        VATYPE_MAP.put(PreDataVacationType.PD_1030_S, PreDataAttItem.PD_LE_1020_S);
        VATYPE_MAP.put(PreDataVacationType.PD_1040_S, PreDataAttItem.PD_LE_1040_S);
        VATYPE_MAP.put(PreDataVacationType.PD_1050_S, PreDataAttItem.PD_LE_1050_S);
        VATYPE_MAP.put(PreDataVacationType.PD_1060_S, PreDataAttItem.PD_LE_1070_S);
        VATYPE_MAP.put(PreDataVacationType.PD_1070_S, PreDataAttItem.PD_LE_1060_S);
        VATYPE_MAP.put(PreDataVacationType.PD_1080_S, PreDataAttItem.PD_LE_1080_S);
        VATYPE_MAP.put(PreDataVacationType.PD_1090_S, PreDataAttItem.PD_LE_1250_S);

        RESULT_MAP = new HashMap<>();
        RESULT_MAP.put(PreDataVacationType.PD_1010_S, PreDataAttItem.PD_LE_1170_S);
        RESULT_MAP.put(PreDataVacationType.PD_1020_S, PreDataAttItem.PD_LE_1190_S);
        RESULT_MAP.put(PreDataVacationType.PD_1030_S, PreDataAttItem.PD_LE_1180_S);
        RESULT_MAP.put(PreDataVacationType.PD_1040_S, PreDataAttItem.PD_LE_1200_S);
        RESULT_MAP.put(PreDataVacationType.PD_1050_S, PreDataAttItem.PD_LE_1210_S);
        RESULT_MAP.put(PreDataVacationType.PD_1060_S, PreDataAttItem.PD_LE_1230_S);
        RESULT_MAP.put(PreDataVacationType.PD_1070_S, PreDataAttItem.PD_LE_1220_S);
        RESULT_MAP.put(PreDataVacationType.PD_1080_S, PreDataAttItem.PD_LE_1240_S);
        RESULT_MAP.put(PreDataVacationType.PD_1090_S, PreDataAttItem.PD_LE_1270_S);

        VATYPE_SHIFT_MAP = Maps.newHashMap();
        // 适用于按班次计算
        VATYPE_SHIFT_MAP.put(PreDataVacationType.PD_1010_S, PreDataAttItem.PD_LE_1280_S);
        VATYPE_SHIFT_MAP.put(PreDataVacationType.PD_1020_S, PreDataAttItem.PD_LE_1300_S);
        VATYPE_SHIFT_MAP.put(PreDataVacationType.PD_1030_S, PreDataAttItem.PD_LE_1290_S);
        VATYPE_SHIFT_MAP.put(PreDataVacationType.PD_1040_S, PreDataAttItem.PD_LE_1310_S);
        VATYPE_SHIFT_MAP.put(PreDataVacationType.PD_1090_S, PreDataAttItem.PD_LE_1360_S);

        VATYPE_DAY_MAP = Maps.newHashMap();
        // 适用于按日历天计算
        VATYPE_DAY_MAP.put(PreDataVacationType.PD_1050_S, PreDataAttItem.PD_LE_1320_S);
        VATYPE_DAY_MAP.put(PreDataVacationType.PD_1060_S, PreDataAttItem.PD_LE_1340_S);
        VATYPE_DAY_MAP.put(PreDataVacationType.PD_1070_S, PreDataAttItem.PD_LE_1330_S);
        VATYPE_DAY_MAP.put(PreDataVacationType.PD_1080_S, PreDataAttItem.PD_LE_1350_S);

        PROPERTY_SET = new HashSet<>(16);
        PROPERTY_SET.add("vabasesetid");
        PROPERTY_SET.add("vachangesetid");
        PROPERTY_SET.add("vaitem");
        PROPERTY_SET.add("roundruleitem");
        PROPERTY_SET.add("resultitem");
        PROPERTY_SET.add("deductrule");
    }

    /**
     * 限定条件校验不通过时取消操作并提示
     *
     * @return 校验是否通过
     */
    private static boolean showErrorNotification(IFormView view, BeforeDoOperationEventArgs args, RuleValidateInfo info) {
        // On failure, cancels the operation only when args is non-null, then shows one tip with
        // the prefix and all messages joined by the common symbol; the return value lets the
        // caller continue only on success.
        if (!info.isSuccess()) {
            List<String> msgList = info.getMsgList();
            if (args != null) {
                args.setCancel(true);
            }
            String limitScope = ResManager.loadKDString("限定条件：", "AttCalculrulePlugin_2",
                    "wtc-wtp-formplugin");
            view.showTipNotification(limitScope + String.join(WTCSymbolMultiLanguageUtil.getCommonSymbol(), msgList));
        }
        return info.isSuccess();
    }

    @Override
    public void beforeBindData(EventObject e) {
        // These pairs map paths under this form's fields to paths on other entities, handed to
        // each condition service through setReplaceText before any stored value is loaded into it.
        Map<String, String> replaceMap = Maps.newHashMapWithExpectedSize(2);
        // 设置一下日期范围
        replaceMap.put("daterange.wtp_vadaterangestd", "daterange.wtbd_stddaterange");
        dateRangeRuleConditionService.setView(getView()).setReplaceText(replaceMap);
        // 适用员工
        Map<String, String> replaceLimitMap = Maps.newHashMapWithExpectedSize(2);
        // Each limitscope attribute is paired with a person, trial-period, employment, job or
        // attendance-file path; a key added to the limit condition must be paired here as well.
        replaceLimitMap.put("limitscope.wtp_limitscope.age", "pernontsprop.hrpi_pernontsprop.age");
        replaceLimitMap.put("limitscope.wtp_limitscope.gender.id", "pernontsprop.hrpi_pernontsprop.gender.id");
        replaceLimitMap.put("limitscope.wtp_limitscope.beginservicedate", "pernontsprop.hrpi_pernontsprop.beginservicedate");
        replaceLimitMap.put("limitscope.wtp_limitscope.entrydate", "trialperiod.hrpi_trialperiod.entrydate");
        replaceLimitMap.put("limitscope.wtp_limitscope.regulardate", "trialperiod.hrpi_trialperiod.realregulardate");
        replaceLimitMap.put("limitscope.wtp_limitscope.laborrelstatus.id", "empentrel.hrpi_empentrel.laborrelstatus.id");
        replaceLimitMap.put("limitscope.wtp_limitscope.joblevel.id", "empjobrel.hrpi_empjobrel.joblevel.id");
        replaceLimitMap.put("limitscope.wtp_limitscope.jobgrade.id", "empjobrel.hrpi_empjobrel.jobgrade.id");
        replaceLimitMap.put("limitscope.wtp_limitscope.obseq.id", "empjobrel.hrpi_empjobrel.jobseq.id");
        replaceLimitMap.put("limitscope.wtp_limitscope.dependencytype.id", "attfilebase.wtp_attfilebase.dependencytype.id");
        replaceLimitMap.put("limitscope.wtp_limitscope.workplace.id", "attfilebase.wtp_attfilebase.workplace.id");
        targetConditionService.setView(getView()).setReplaceText(replaceLimitMap);

        // The custom parameters come from the parent page; "singleInfo" holds the row being
        // edited, and only keys that are non-null and exist as properties on this model are
        // copied, so unknown keys are ignored.
        JSONObject jsonObject = new JSONObject(getView().getFormShowParameter().getCustomParams());
        // 写入单条数据的值
        if (jsonObject.containsKey("singleInfo")) {
            JSONObject info = jsonObject.getJSONObject("singleInfo");
            if (info != null) {
                for (String key : info.keySet()) {
                    Object obj = info.get(key);
                    if (obj != null && getModel().getProperty(key) != null) {
                        getModel().setValue(key, obj);
                    }
                }
                String dataStatus = jsonObject.getString("datastatus");
                String isEditRow = jsonObject.getString("editrow");
                // copyrow为-3不需要控制
                // 编辑时假期类型不可编辑
                if (Objects.equals(isEditRow, "editrow") && !"-3".equals(dataStatus)) {
                    this.getView().setEnable(Boolean.FALSE, "vatype");
                }
                // 设置适用范围和目标对象
                dateRangeRuleConditionService.setView(getView()).setValue((String) this.getModel().getValue("daterange"));
                targetConditionService.setView(getView()).setValue((String) this.getModel().getValue("limitscope"));
            }
        }
        // 设置了舍入规则时，舍入后结果项必填
        ((BasedataEdit) this.getControl("roundruleitem"))
                .setMustInput(this.getModel().getDataEntity().getDynamicObject("roundrule") != null);
        // 只有勾选了定额假，才需要填写定额假扣减规则
        boolean isQuota = getModel().getDataEntity().getBoolean("isquota");
        ((BasedataEdit) this.getControl("deductrule")).setMustInput(isQuota);
    }

    /**
     * after bind data
     *
     * @param e EventObject
     */
    @Override
    public void afterBindData(EventObject e) {
        // Reloads the scope condition after binding and refreshes its control. Resetting
        // "bar_change" to false here clears any change flag raised while the form was loading, so
        // only later edits count as changes.
        super.afterBindData(e);
        // 页面加载完成后触发
        targetConditionService.setView(this.getView()).setValue((String) this.getModel().getValue("limitscope"));
        this.getView().updateView("targetconditionap");
        getPageCache().put("bar_change", String.valueOf(Boolean.FALSE));
    }

    /**
     * register listener
     *
     * @param event event
     */
    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        // A key in PROPERTY_SET whose control is missing from the view would fail here, as each
        // key's control is used directly.
        for (String propertyKey : PROPERTY_SET) {
            BasedataEdit basedataEdit = getView().getControl(propertyKey);
            basedataEdit.addBeforeF7SelectListener(this);
        }
    }

    /**
     * before f7 select
     *
     * @param event event
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        // Events from controls outside PROPERTY_SET are ignored, although only those controls are
        // registered.
        String key = ((Control) event.getSource()).getKey();
        if (!PROPERTY_SET.contains(key)) {
            return;
        }
        // The three attendance-item fields are limited to duration-type items. Other keys skip
        // this and get only the effective-date filter below.
        if (StringUtils.equalsAny(key, "vaitem", "roundruleitem", "resultitem")) {
            // 只取时长类型的考勤项目
            QFilter qFilter;
            // For "resultitem", the or-branch beside saved detail or detail-sum items also accepts
            // unsaved items, both of duration type; the other two fields accept only saved detail
            // or detail-sum duration items.
            if (StringUtils.equals(key, "resultitem")) {
                // 结果项：明细或明细汇总的保存项目，或非保存项目
                qFilter = AttItemFilterHelper.dataTypeFilter(Collections.singletonList(AttItmeDataTypeEnum.DUTATION.typeVal))
                        .and(AttItemFilterHelper.issaveQFilter(true).and(
                                AttItemFilterHelper.itemtypeQFilter(new String[]{AttItemItemType.DETAIL_ITEM.type, AttItemItemType.DETAIL_SUM_ITEM.type}))
                        .or(AttItemFilterHelper.issaveQFilter(false)));
            } else {
                // 其他项目：明细或明细汇总的保存项目
                qFilter = AttItemFilterHelper.dataTypeFilter(Collections.singletonList(AttItmeDataTypeEnum.DUTATION.typeVal))
                        .and(AttItemFilterHelper.issaveQFilter(true)).and(AttItemFilterHelper.itemtypeQFilter(new String[]{AttItemItemType.DETAIL_ITEM.type, AttItemItemType.DETAIL_SUM_ITEM.type}));
            }
            event.addCustomQFilter(qFilter);
        }

        // 只取首次生效日期不晚于上层页面生效日期的数据
        IFormView parentView = this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
        if (parentView != null) {
            // Every field in PROPERTY_SET, including the base settings and the deduct rule, is
            // limited to records whose "firstbsed" is on or before the parent's "bsed".
            Date bsed = parentView.getModel().getDataEntity().getDate("bsed");
            QFilter filter = new QFilter("firstbsed", "<=", bsed);
            event.addCustomQFilter(filter);
        }
    }

    /**
     * before do operation
     *
     * @param evt BeforeDoOperationEventArgs
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        // Save checks run in order: the conversion-time item, the condition JSON, a duplicate
        // vacation type, then the deduct rule. Each later check is skipped once an earlier one has
        // cancelled.
        super.beforeDoOperation(evt);
        if (evt.getSource() instanceof AbstractOperate) {
            AbstractOperate op = (AbstractOperate) evt.getSource();
            String operateKey = op.getOperateKey();
            // 在实际保存数据前对数据进行处理
            if ("save".equals(operateKey)) {
                // The conversion-time item is checked first and returns at once, so none of the
                // other checks or flag updates run when it is empty.
                if (getModel().getValue("timebyshiftitem") == null) {
                    this.getView().showErrorNotification(
                            ResManager.loadKDString("请填写“班次/日历天转换时长”。",
                                    "VaCalculateRuleEdit_2", "wtc-wtp-formplugin"));
                    evt.setCancel(true);
                    return;
                }
                validateJSON(evt);
                validateVaType(evt);
                // validateDeductRule runs only when nothing has cancelled yet, and its result
                // decides the cancel flag directly.
                if (!evt.isCancel()) {
                    evt.setCancel(!validateDeductRule());
                }
                // 设置定额相关标志
                setQuotaValues();
                validateUnitTimes();
            }
        }
    }

    /**
     * 校验定额假扣减规则
     *
     * @return boolean
     */
    private boolean validateDeductRule() {
        // Rejects a special-holiday base setting when a deduct rule is set and isquota is checked.
        // A zero "deductrule.id" is taken as no rule, as in setQuotaValues. From propertyChanged,
        // the result is ignored and only the tip shows.
        DynamicObject dataEntity = getModel().getDataEntity();
        if (dataEntity.getBoolean("vabasesetid.isspecialholiday")
                && dataEntity.getLong("deductrule.id") != 0L
                && dataEntity.getBoolean("isquota")) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("定额假不能为特殊假，请调整。",
                            "VaCalculateRuleEdit_1", "wtc-wtp-formplugin"));
            return false;
        }
        return true;
    }

    /**
     * 校验假期类型是否已存在规则
     *
     * @param evt BeforeDoOperationEventArgs
     */
    private void validateVaType(BeforeDoOperationEventArgs evt) {
        // 前序校验不通过，此方法不再需要执行
        if (evt.isCancel()) {
            return;
        }
        // "vatypeset" in the row passed by the parent lists vacation type ids that already have a
        // rule; with no list or no selected type, nothing is checked.
        JSONObject customParams = new JSONObject(getView().getFormShowParameter().getCustomParams());
        JSONObject info = customParams.getJSONObject("singleInfo");
        if (info != null && info.containsKey("vatypeset")) {
            JSONArray jsonArray = info.getJSONArray("vatypeset");
            if (jsonArray == null) {
                return;
            }
            DynamicObject dy = getModel().getDataEntity().getDynamicObject("vatype");
            if (dy == null) {
                return;
            }
            // Each matching id shows a tip and cancels; the loop keeps going after a match.
            for (Object value : jsonArray) {
                if (dy.getPkValue().equals(value)) {
                    this.getView().showTipNotification(
                            ResManager.loadKDString("已存在该休假类型的规则。",
                                    "VaCalculateRuleEdit_0", "wtc-wtp-formplugin"));
                    evt.setCancel(true);
                }
            }
        }
    }

    /**
     * Skipped when already cancelled. Checks and stores the scope condition first, then the
     * date-range condition, and finally rejects a scope containing "is_or_isSub".
     */
    private void validateJSON(BeforeDoOperationEventArgs evt) {
        if (evt.isCancel()) {
            return;
        }
        // 先进行一些校验后再往数据库写数据
        // 1. 限定对象
        String conditionJson = targetConditionService.setView(this.getView()).getValue();
        // The scope counts as empty if the JSON is blank or its parsed condition has an empty
        // expression string; in both cases the description and the stored scope are cleared.
        boolean isEmpty = HRStringUtils.isEmpty(conditionJson);
        if (!isEmpty) {
            RuleConditionInfo ruleConditionInfo = SerializationUtils.fromJsonString(conditionJson, RuleConditionInfo.class);
            isEmpty = StringUtils.isEmpty(ruleConditionInfo.getConditionExpressStr());
        }
        if (!isEmpty) {
            // A scope that passes validation writes its preview text into "calculdes" and its JSON
            // into "limitscope"; on failure, showErrorNotification cancels and the model keeps its
            // previous values.
            RuleValidateInfo info = RuleValidateUtil.validCondition(conditionJson, true);
            if (showErrorNotification(this.getView(), evt, info)) {
                String conditionPreviewStr = RulePreviewUtil.getConditionPreviewStr(conditionJson);
                this.getModel().setValue("calculdes", conditionPreviewStr);
                this.getModel().setValue("limitscope", conditionJson);
            }
        } else {
            this.getModel().setValue("calculdes", null);
            this.getModel().setValue("limitscope", null);
        }
        // 2. 日期范围设置
        String dateRangeConditionJson = dateRangeRuleConditionService.setView(this.getView()).getValue();
        // Any date-range JSON containing "is_or_isSub" is rejected with the gradeError message
        // before it is validated.
        if (dateRangeConditionJson != null && dateRangeConditionJson.contains("is_or_isSub")) {
            this.getView().showTipNotification(ExKDStringHelper.gradeError());
            evt.setCancel(true);
            return;
        }
        // The date range is validated with false as the second argument, where the scope used
        // true; a failure cancels with the joined messages, without the "限定条件：" prefix.
        RuleValidateInfo info = RuleValidateUtil.validCondition(dateRangeConditionJson, false);
        if (!info.isSuccess()) {
            evt.setCancel(true);
            this.getView().showTipNotification(String.join(WTCSymbolMultiLanguageUtil.getCommonSymbol(), info.getMsgList()));
            return;
        }
        // Read again from the service and stored with its preview in "calculname", so the parent
        // gets the same JSON in "daterange".
        String dateRangeJson = dateRangeRuleConditionService.setView(this.getView()).getValue();
        this.getModel().setValue("calculname", RulePreviewUtil.getConditionPreviewStr(dateRangeJson));
        this.getModel().setValue("daterange", dateRangeJson);

        // By this point "limitscope" may already have been written to the model; this check only
        // cancels the save.
        String targetConditionJson = targetConditionService.setView(this.getView()).getValue();
        if (!HRStringUtils.isEmpty(targetConditionJson) && targetConditionJson.contains("is_or_isSub")) {
            this.getView().showTipNotification(ExKDStringHelper.gradeError());
            evt.setCancel(true);
        }

    }

    /**
     * after do operation
     *
     * @param args AfterDoOperationEventArgs
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        // Runs only after a successful "save". Every property value is copied by name; "daterange"
        // is also copied under "daterangecondition", and putIfAbsent keeps the first value for any
        // name.
        super.afterDoOperation(args);
        if (args.getSource() instanceof AbstractOperate && args.getOperationResult() != null
                && args.getOperationResult().isSuccess() && "save".equals(args.getOperateKey())) {
            Map<String, Object> returnData = new HashMap<>(16);
            // 回传所有属性的值给父页面
            DataEntityPropertyCollection properties = getModel().getDataEntityType().getProperties();
            for (IDataEntityProperty property : properties) {
                returnData.putIfAbsent(property.getName(), getModel().getValue(property.getName()));
                if (StringUtils.equals(property.getName(), "daterange")) {
                    returnData.putIfAbsent("daterangecondition", getModel().getValue(property.getName()));
                }
            }
            returnData.put("bar_change", getPageCache().get("bar_change"));
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            // "rowIndex" comes from the parent's custom parameters and goes back unchanged, so the
            // parent knows which row to update; it is null if the parent did not pass it.
            Integer rowIndex = (Integer) formShowParameter.getCustomParam("rowIndex");
            returnData.put("rowIndex", rowIndex);
            this.getView().returnDataToParent(returnData);
            this.getView().sendFormAction(this.getView().getParentView());
            this.getView().close();
        }
    }

    /**
     * property changed
     *
     * @param args PropertyChangedArgs
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {

        // A property change with an empty change set is ignored. Every other change sets
        // "bar_change" to true, including fields not handled in the switch.
        String name = args.getProperty().getName();
        if (args.getChangeSet() == null || args.getChangeSet().length <= 0) {
            return;
        }
        Object newValue = args.getChangeSet()[0].getNewValue();
        getPageCache().put("bar_change", String.valueOf(Boolean.TRUE));
        switch (name) {
            case "vatype":
                DynamicObject dy = (DynamicObject) newValue;
                // A cleared vacation type becomes id 0L, which is not a key of VATYPE_MAP, so the
                // current items stay as they are.
                Long vaTypeId = 0L;
                if (dy != null) {
                    vaTypeId = (Long) dy.getPkValue();
                }
                boolean containsKey = VATYPE_MAP.containsKey(vaTypeId);
                // 假期类型有预置对应项目时，默认带出考勤项目和结果项
                if (containsKey) {
                    // Example: a type found in VATYPE_MAP sets "vaitem" and "resultitem" from
                    // VATYPE_MAP and RESULT_MAP, then recalculates the conversion-time item from
                    // the base setting.
                    getModel().setValue("vaitem", VATYPE_MAP.get(vaTypeId));
                    getModel().setValue("resultitem", RESULT_MAP.get(vaTypeId));
                    setShiftCalendarAttItems();
                }
                break;
            // 舍入规则为空时，舍入结果项清空且非必填
            case "roundrule":
                // Clearing the rounding rule also clears its result item and makes that item
                // optional; setting a rule makes it required.
                boolean roundRuleIsNotNull = getModel().getDataEntity().getDynamicObject("roundrule") != null;
                if (!roundRuleIsNotNull) {
                    getModel().setValue("roundruleitem", null);
                }
                ((BasedataEdit) this.getControl("roundruleitem")).setMustInput(roundRuleIsNotNull);
                break;
            case "vabasesetid":
                // Changing the base setting can change timecalctype, so the conversion-time item
                // is recalculated; both checks here only show messages.
                validateDeductRule();
                setShiftCalendarAttItems();
                validateUnitTimes();
                break;
            case "isquota":
                // 必须为定额假，才可以配置定额扣减规则
                boolean isQuota = getModel().getDataEntity().getBoolean("isquota");
                if (!isQuota) {
                    getModel().setValue("isdisposable", Boolean.FALSE);
                }
                ((BasedataEdit) this.getControl("deductrule")).setMustInput(isQuota);
                break;
            case "deductrule":
                // 当定额假扣减规则为空时，勾选非定额申请
                if (newValue == null) {
                    // Written straight on the data entity rather than through the model's
                    // setValue; a non-null new rule leaves the flag as it is.
                    this.getModel().getDataEntity().set("isnonquotaapply", true);
                }
                break;
            // 班次/日历天转换时长
            case "timebyshiftitem":
                // Keeps "timebydayitem" equal to "timebyshiftitem", the same pairing
                // setShiftCalendarAttItems writes.
                getModel().getDataEntity().set("timebydayitem", newValue);
                break;
            default:
                break;
        }
    }

    /**
     * 定额假校验休假基础配置单位时长
     */
    private void validateUnitTimes() {
        // 休假基础配置单位时长不为空时，单位时长扣减规则也不为空，需要提示以哪个为准
        DynamicObject vaBaseSet = getModel().getDataEntity().getDynamicObject("vabasesetid");
        // Nothing is shown unless the base setting exists and has "isapplyspan" checked.
        DynamicObject deductRule = getModel().getDataEntity().getDynamicObject("deductrule");
        //开启跨度值时才会提示
        if (vaBaseSet == null || !vaBaseSet.getBoolean("isapplyspan")) {
            return;
        }
        // Example: lowerlimit 0.5 shows the OK-only message; null, 0 or 0.00 shows nothing,
        // because compareTo treats 0.00 as equal to zero.
        if (deductRule != null && deductRule.getBigDecimal("lowerlimit") != null
                && BigDecimal.ZERO.compareTo(deductRule.getBigDecimal("lowerlimit")) != 0) {
            this.getView().showConfirm(
                    ResManager.loadKDString("休假基础配置和定额扣减规则都设置了单位时长，系统将按定额扣减规则的单位时长进行校验。",
                            "VaCalculateRuleEdit_4", "wtc-wtp-formplugin"),
                    MessageBoxOptions.OK
            );
        }
    }

    /**
     * 按班次或日历天计算时设置考勤字段
     */
    private void setShiftCalendarAttItems() {
        // The writes happen between beginInit and endInit, and only "timebyshiftitem" is refreshed
        // afterward.
        getModel().beginInit();
        DynamicObject vaBaseSet = getModel().getDataEntity().getDynamicObject("vabasesetid");
        if (vaBaseSet != null) {
            String timeCalcType = vaBaseSet.getString("timecalctype");
            // Example: timecalctype "A" with type PD_1020_S gives PD_LE_1300_S; "B" with the same
            // type gives null, as it is not in VATYPE_DAY_MAP; any other timecalctype gives null
            // as well.
            boolean byShift = "A".equals(timeCalcType);
            boolean byCalendar = "B".equals(timeCalcType);
            long vaTypeId = getModel().getDataEntity().getLong("vatype.id");
            Long conversionItemId = null;
            if (byShift) {
                conversionItemId = VATYPE_SHIFT_MAP.get(vaTypeId);
            } else if (byCalendar) {
                conversionItemId = VATYPE_DAY_MAP.get(vaTypeId);
            }
            // 按计算方式带出班次/日历天转换时长项目
            getModel().setValue("timebyshiftitem", conversionItemId);
            getModel().setValue("timebydayitem", conversionItemId);
        }
        getModel().endInit();
        getView().updateView("timebyshiftitem");

    }

    /**
     * 设置定额相关标志
     */
    private void setQuotaValues() {
        // Example: not quota with no rule (id 0) clears "issplit" and "isdisposable"; not quota
        // with a rule clears only "isdisposable"; quota clears "isnonquotaapply".
        DynamicObject dataEntity = getModel().getDataEntity();
        boolean isQuota = dataEntity.getBoolean("isquota");
        long deductRuleId = dataEntity.getLong("deductrule.id");
        if (!isQuota) {
            // 非定额假且没有扣减规则时取消拆分
            if (deductRuleId == 0L) {
                this.getModel().setValue("issplit", Boolean.FALSE);
            }
            this.getModel().setValue("isdisposable", Boolean.FALSE);
        } else {
            this.getModel().setValue("isnonquotaapply", Boolean.FALSE);
        }
    }

}
