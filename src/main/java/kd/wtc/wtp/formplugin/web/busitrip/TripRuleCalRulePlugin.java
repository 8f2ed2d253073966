/*
 * Backs the edit form for one travel calculation rule row that a parent form opens from its
 * "entryentity" list. Before binding, it copies values from the "createorg" and "model" custom
 * parameters into the model, then replaceText loads the two rule-condition controls. On save, it
 * rejects a travel type already used by another parent row and checks the date-range and limit
 * condition JSON. It then writes each condition and its readable preview back into the model, and
 * afterDoOperation returns the entity to the parent. Lookup filters restrict the F7 choices, and
 * picking a preset travel type fills its default attendance items.
 */
package kd.wtc.wtp.formplugin.web.busitrip;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;
import kd.bos.ext.hr.ruleengine.utils.RuleValidateUtil;
import kd.bos.form.IFormView;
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
import kd.wtc.wtbs.common.enums.WTCCommonMessages;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.predata.wtbd.PreDataAttItem;
import kd.wtc.wtbs.common.predata.wtbd.PreDataOtTimeSource;
import kd.wtc.wtbs.common.predata.wtbd.PreDataTravelType;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.formplugin.util.WTCFormUtils;
import kd.wtc.wtbs.formplugin.web.WTCDateRangeNohisEdit;
import kd.wtc.wtbs.wtbd.common.attitem.AttItemItemType;
import kd.wtc.wtbs.wtbd.common.attitem.AttItmeDataTypeEnum;
import kd.wtc.wtp.business.ex.helper.ExKDStringHelper;
import kd.wtc.wtp.business.ruleenging.RulePreviewUtil;
import kd.wtc.wtp.formplugin.utils.WTPMultiLangUtils;

/**
 * desc: 出差规则计算规则-编辑界面
 */
public class TripRuleCalRulePlugin extends HRDynamicFormBasePlugin implements BeforeF7SelectListener {

    /**
     * Condition service for the "customcontrolap" control, which holds the date-range condition;
     * replaceText fills it from "daterangecondition" and save reads it back.
     */
    private RuleConditionService ruleConditionService = RuleConditionService.getInstance("customcontrolap");
    /**
     * Second condition service, for the "customcontrollimit" control, which holds the limit-scope
     * condition stored in "limitscope".
     */
    private RuleConditionService ruleConditionLimitService = RuleConditionService.getInstance("customcontrollimit");
    /**
     * Maps each preset travel type id to its default items for the "originalprj" and "resultprj"
     * fields; the static block fills it once and only handleChangeType reads it.
     */
    private static final Map<Long, Map<String, Long>> TRAVEL_TYPE_MAPPING = Maps.newHashMapWithExpectedSize(2);

    static {
        // The two keys double as model field names, because handleChangeType uses each one both to
        // look up the map and to set the field.
        Map<String, Long> inCountry = new HashMap<>(16);
        inCountry.put("originalprj", PreDataAttItem.PD_BT_1010_S);
        inCountry.put("resultprj", PreDataAttItem.PD_BT_1020_S);
        Map<String, Long> outCountry = new HashMap<>(16);
        outCountry.put("originalprj", PreDataAttItem.PD_BT_1030_S);
        outCountry.put("resultprj", PreDataAttItem.PD_BT_1040_S);
        TRAVEL_TYPE_MAPPING.put(PreDataTravelType.PD_1010_S, inCountry);
        TRAVEL_TYPE_MAPPING.put(PreDataTravelType.PD_1020_S, outCountry);
    }

    /**
     * A non-blank "createorg" string is parsed with Long.valueOf, which throws on non-numeric
     * text; when a "model" JSON is also passed, its createorg overwrites that value.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        String createOrgId = (String) this.getView().getFormShowParameter().getCustomParam("createorg");
        if (StringUtils.isNotBlank(createOrgId)) {
            this.getModel().setValue("createorg", Long.valueOf(createOrgId));
        }

        JSONObject model = (JSONObject) this.getView().getFormShowParameter().getCustomParam("model");
        if (Objects.nonNull(model)) {
            this.getModel().setValue("createorg", model.get("createorg"));
            // Basedata values in the JSON are nested objects, so getBaseDataId extracts their
            // "id". Some keys differ from the field they fill: "originalatt" goes to originalprj,
            // "roundrule" to bfroundingrule and "roundatt" to resultprj.
            this.getModel().setValue("traveltype", this.getBaseDataId(model, "traveltype"));
            this.getModel().setValue("travelmeter", this.getBaseDataId(model, "travelmeter"));
            this.getModel().setValue("travelchange", this.getBaseDataId(model, "travelchange"));
            this.getModel().setValue("travelsystem", this.getBaseDataId(model, "travelsystem"));
            this.getModel().setValue("calculname", model.get("calculname"));
            this.getModel().setValue("calculdes", model.get("calculdes"));
            this.getModel().setValue("limitscope", model.get("limitscope"));
            this.getModel().setValue("daterangecondition", model.getString("daterangecondition"));
            this.getModel().setValue("originalprj", this.getBaseDataId(model, "originalatt"));
            this.getModel().setValue("tripsource", this.getBaseDataId(model, "tripsource"));
            this.getModel().setValue("bfroundingrule", this.getBaseDataId(model, "roundrule"));
            this.getModel().setValue("resultprj", this.getBaseDataId(model, "roundatt"));
            // Runs after limitscope and daterangecondition are set, because replaceText pushes
            // those stored strings into the condition controls.
            this.replaceText();
        }
    }

    /**
     * Save checks run in this order: travel type present, no duplicate type, date-range JSON, date
     * validation, limit JSON, then validation and write-back of both conditions. Each early
     * failure cancels the save and returns.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        super.beforeDoOperation(evt);
        if ("save".equals(((AbstractOperate) evt.getSource()).getOperateKey())) {
            boolean haveSame = false;
            Object tpType = this.getModel().getValue("traveltype");
            // With no travel type chosen, the save is cancelled without any tip.
            if (tpType == null) {
                evt.setCancel(true);
                return;
            }
            long travelTypeId = ((DynamicObject) this.getModel().getValue("traveltype")).getLong("id");
            // Any action other than "editrow" adds a new row, so every travel type already chosen
            // in the parent is a duplicate. Example: the parent holds types [A, B]; choosing B
            // sets haveSame.
            if (!"editrow".equals(this.getView().getFormShowParameter().getCloseCallBack().getActionId())) {
                Long[] chosenIds = WTCFormUtils.getChosenIds(this.getView().getParentView(), "traveltype");
                if (Arrays.stream(chosenIds).anyMatch((id) -> {
                    return id.longValue() == travelTypeId;
                })) {
                    haveSame = true;
                }
            } else if ("editrow".equals(this.getView().getFormShowParameter().getCloseCallBack().getActionId())) {
                // When editing, the edited row is skipped, so a row may keep its own type.
                // editIndex may arrive as an Integer or a String; any other type leaves the index
                // null and no duplicate check runs.
                Object editIndexObj = this.getView().getFormShowParameter().getCustomParam("editIndex");
                if (editIndexObj != null) {
                    List<Long> list = Lists.newArrayListWithExpectedSize(4);
                    Integer entryCurrentRowIndex = null;
                    if (editIndexObj instanceof Integer) {
                        entryCurrentRowIndex = (Integer) editIndexObj;
                    } else if (editIndexObj instanceof String) {
                        entryCurrentRowIndex = Integer.parseInt((String) editIndexObj);
                    }

                    IFormView parentView = this.getView().getParentView();
                    if (parentView != null && entryCurrentRowIndex != null) {
                        DynamicObjectCollection entryEntity = parentView.getModel().getEntryEntity("entryentity");

                        // Example: rows [A, B, C] with editIndex 1 give list [A, C]; choosing B
                        // passes, choosing C is rejected.
                        for (int i = 0; i < entryEntity.size(); ++i) {
                            if (i != entryCurrentRowIndex) {
                                list.add(entryEntity.get(i).getDynamicObject("traveltype").getLong("id"));
                            }
                        }

                        if (list.contains(travelTypeId)) {
                            haveSame = true;
                        }
                    }
                }
            }

            if (haveSame) {
                evt.setCancel(true);
                this.getView().showTipNotification(WTPMultiLangUtils.loadKDString("已存在该{0}类型的规则，请重新选择。", "TravelRuleEdit_3", BillTypeEnum.EVECTIONBILL.getBillName()));
            } else {
                // An empty date condition skips the length and marker checks but still reaches
                // validCondition below.
                String dateConditionJson = this.ruleConditionService.setView(this.getView()).getValue();
                if (WTCStringUtils.isNotEmpty(dateConditionJson)) {
                    // The limit counts characters of the serialized JSON, matching the [0,2000]
                    // range named in the tip.
                    if (dateConditionJson.length() > 2000) {
                        this.getView().showTipNotification(WTPMultiLangUtils.loadKDString("字段“日期范围”输入长度超出限定范围[0,2000]。", "TravelRuleEdit_5"));
                        evt.setCancel(true);
                        return;
                    }

                    // Any condition text containing "is_or_isSub" is refused with the shared
                    // date-range error message.
                    if (dateConditionJson.contains("is_or_isSub")) {
                        this.getView().showTipNotification(ExKDStringHelper.gradeDateError());
                        evt.setCancel(true);
                        return;
                    }
                }

                // The helper receives evt. When it returns false, this method stops before the
                // limit checks and the write-back.
                boolean validConditionResult = WTCDateRangeNohisEdit.validCondition(this.getView(), evt, dateConditionJson);
                if (!validConditionResult) {
                    return;
                }

                // The limit-scope condition goes through the same length and marker checks, with
                // its own tips.
                String conditionJson = this.ruleConditionLimitService.setView(this.getView()).getValue();
                if (WTCStringUtils.isNotEmpty(conditionJson)) {
                    if (conditionJson.length() > 2000) {
                        this.getView().showTipNotification(WTPMultiLangUtils.loadKDString("字段“限定条件”输入长度超出限定范围[0,2000]。", "TravelRuleEdit_6"));
                        evt.setCancel(true);
                        return;
                    }

                    if (conditionJson.contains("is_or_isSub")) {
                        this.getView().showTipNotification(ExKDStringHelper.gradeLimitError());
                        evt.setCancel(true);
                        return;
                    }
                }

                // These labels prefix validation messages so the user can tell which of the two
                // conditions failed.
                String limitScopeTip = ResManager.loadKDString("限定条件：", "CalculRuleEditPlugin_0", "wtc-wtp-formplugin");
                String dateRangeTip = ResManager.loadKDString("日期范围：", "OverWorkRuleEdit_12", "wtc-wtp-formplugin");
                // The limit preview is written to "calculdes" and the date preview to
                // "calculname". Both calls run even if the first one cancels, so two tips can
                // appear.
                this.synToJsonCondition(conditionJson, evt, limitScopeTip, "limitscope", "calculdes");
                this.synToJsonCondition(dateConditionJson, evt, dateRangeTip, "daterangecondition", "calculname");
            }
        }
    }

    /**
     * Only after a successful save is the whole data entity handed to the parent form; failed
     * saves and other operations return nothing.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        if (args.getOperationResult() != null && args.getOperationResult().isSuccess() && "save".equals(operateKey)) {
            this.getView().returnDataToParent(this.getModel().getDataEntity());
        }
    }

    @Override
    public void registerListener(EventObject e) {
        // These five controls are cast and used directly, so they must exist on the form. Only
        // tripsource is fetched through the view and null-checked.
        super.registerListener(e);
        ((BasedataEdit) this.getControl("travelmeter")).addBeforeF7SelectListener(this);
        ((BasedataEdit) this.getControl("travelchange")).addBeforeF7SelectListener(this);
        ((BasedataEdit) this.getControl("travelsystem")).addBeforeF7SelectListener(this);
        ((BasedataEdit) this.getControl("originalprj")).addBeforeF7SelectListener(this);
        ((BasedataEdit) this.getControl("resultprj")).addBeforeF7SelectListener(this);
        BasedataEdit tripSource = this.getView().getControl("tripsource");
        if (tripSource != null) {
            tripSource.addBeforeF7SelectListener(this);
        }

    }

    /**
     * Narrows each lookup by field key: tripsource to two preset time sources, and the
     * attendance-item fields to duration items not already chosen. Fields tied to a date are
     * limited to records effective by the "bsed" parameter, and travelsystem is limited to type
     * "TP".
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        String key = ((Control) event.getSource()).getKey();
        if (HRStringUtils.equals("tripsource", key)) {
            List<Long> ids = new ArrayList<>(2);
            ids.add(PreDataOtTimeSource.PD_1010_S);
            ids.add(PreDataOtTimeSource.PD_1020_S);
            QFilter qFilter = new QFilter("id", "in", ids);
            event.addCustomQFilter(qFilter);
        } else {
            QFilter qFilter;
            if (StringUtils.equalsAny(key, new CharSequence[]{"originalprj", "resultprj"})) {
                DynamicObject oriAttItem = this.getModel().getDataEntity().getDynamicObject("originalprj");
                DynamicObject resAttItem = this.getModel().getDataEntity().getDynamicObject("resultprj");
                // Example: with originalprj = X and resultprj = Y, both lookups exclude X and Y,
                // so one item cannot fill both fields; an empty field adds nothing to the list.
                List<Long> ids = new ArrayList<>(4);
                if (Objects.nonNull(oriAttItem)) {
                    ids.add((Long) oriAttItem.getPkValue());
                }

                if (Objects.nonNull(resAttItem)) {
                    ids.add((Long) resAttItem.getPkValue());
                }

                event.addCustomQFilter(new QFilter("id", "not in", ids));
                if (StringUtils.equals(key, "originalprj")) {
                    // For originalprj, the item must be a duration item and either saved with a
                    // detail or detail-sum item type, or not saved at all; resultprj below allows
                    // only the saved case with one of those item types.
                    qFilter = AttItemFilterHelper.dataTypeFilter(Collections.singletonList(AttItmeDataTypeEnum.DUTATION.typeVal)).and(AttItemFilterHelper.issaveQFilter(true).and(AttItemFilterHelper.itemtypeQFilter(new String[]{AttItemItemType.DETAIL_ITEM.type, AttItemItemType.DETAIL_SUM_ITEM.type})).or(AttItemFilterHelper.issaveQFilter(false)));
                } else {
                    qFilter = AttItemFilterHelper.dataTypeFilter(Collections.singletonList(AttItmeDataTypeEnum.DUTATION.typeVal)).and(AttItemFilterHelper.issaveQFilter(true)).and(AttItemFilterHelper.itemtypeQFilter(new String[]{AttItemItemType.DETAIL_ITEM.type, AttItemItemType.DETAIL_SUM_ITEM.type}));
                }

                event.addCustomQFilter(qFilter);
            }

            if (StringUtils.equalsAny(key, new CharSequence[]{"travelmeter", "travelchange", "originalprj", "resultprj"})) {
                // The "bsed" parameter is parsed as a date; when it is missing or unparsable, the
                // lookup is cancelled with a tip.
                Date date = WTCDateUtils.str2Date((String) this.getView().getFormShowParameter().getCustomParam("bsed"), null);
                if (date == null) {
                    this.getView().showTipNotification(WTCCommonMessages.BSED_EMPTY.load());
                    event.setCancel(true);
                    return;
                }

                // Also excludes the field's current value and keeps only records whose firstbsed
                // falls on or before bsed.
                List<QFilter> filters = Arrays.asList(new QFilter("id", "!=", this.getBaseDataId(this.getModel(), key)), new QFilter("firstbsed", "<=", date));
                event.getCustomQFilters().addAll(filters);
            } else if ("travelsystem".equals(key)) {
                // The travel-system lookup only shows records of type "TP".
                List<QFilter> filters = Collections.singletonList(new QFilter("type", "=", "TP"));
                event.setCustomQFilters(filters);
            }
        }

    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String name = args.getProperty().getName();
        // Only a change to traveltype triggers further handling here.
        if ("traveltype".equals(name)) {
            this.handleChangeType(args);
        }

    }

    /**
     * Reads the new value from the first change-set entry. A cleared type returns early, and a
     * type outside PreDataTravelType.PRESET_ARR keeps the current items; only preset types
     * overwrite both attendance fields from TRAVEL_TYPE_MAPPING.
     */
    private void handleChangeType(PropertyChangedArgs args) {
        if (args.getChangeSet() != null && args.getChangeSet().length > 0) {
            DynamicObject newValue = (DynamicObject) args.getChangeSet()[0].getNewValue();
            if (newValue == null) {
                return;
            }

            Long type = newValue.getLong("id");
            if (PreDataTravelType.PRESET_ARR.contains(type)) {
                Map<String, Long> attendItem = TRAVEL_TYPE_MAPPING.get(type);
                this.getModel().setValue("originalprj", attendItem.get("originalprj"));
                this.getModel().setValue("resultprj", attendItem.get("resultprj"));
            }
        }

    }

    /**
     * Returns null when the key has no nested object; otherwise returns that object's "id" as a
     * Long.
     */
    private Long getBaseDataId(JSONObject model, String key) {
        JSONObject object = model.getJSONObject(key);
        return object == null ? null : object.getLong("id");
    }

    /**
     * Reads the same id from the form's own data entity; beforeF7Select uses it to exclude a
     * field's current value.
     */
    private Long getBaseDataId(IDataModel model, String key) {
        DynamicObject object = model.getDataEntity().getDynamicObject(key);
        return object == null ? null : object.getLong("id");
    }

    /**
     * Registers text replacements on both condition controls, then loads their stored JSON with
     * setValue. The date map swaps the travel date-range path for the standard one. The limit map
     * points each "limitscope.wtp_limitscope" path at a field of another entity, for example
     * entrydate at "trialperiod.hrpi_trialperiod.entrydate".
     */
    private void replaceText() {
        Map<String, String> replaceMap = Maps.newHashMapWithExpectedSize(2);
        replaceMap.put("daterange.wtp_traveldaterangestd", "daterange.wtbd_stddaterange");
        this.ruleConditionService.setView(this.getView()).setReplaceText(replaceMap);
        Map<String, String> replaceLimitMap = Maps.newHashMapWithExpectedSize(2);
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
        this.ruleConditionLimitService.setView(this.getView()).setReplaceText(replaceLimitMap);
        this.ruleConditionLimitService.setView(this.getView()).setValue((String) this.getModel().getValue("limitscope"));
        this.ruleConditionService.setView(this.getView()).setValue((String) this.getModel().getValue("daterangecondition"));
    }

    /**
     * A valid condition has its preview written to keyDesc and its JSON to keyJson. An invalid one
     * cancels the save, shows a tip and leaves both fields unchanged. An empty condition clears
     * both.
     */
    private void synToJsonCondition(String conditionJson, BeforeDoOperationEventArgs evt, String showTip, String keyJson, String keyDesc) {
        if (WTCStringUtils.isNotEmpty(conditionJson)) {
            RuleValidateInfo info = RuleValidateUtil.validCondition(conditionJson, true);
            if (this.showErrorNotification(this.getView(), evt, info, showTip)) {
                String conditionPreviewStr = RulePreviewUtil.getConditionPreviewStr(conditionJson);
                this.getModel().setValue(keyDesc, conditionPreviewStr);
                this.getModel().setValue(keyJson, conditionJson);
            }
        } else {
            this.getModel().setValue(keyDesc, "");
            this.getModel().setValue(keyJson, null);
        }
    }

    /**
     * Returns info.isSuccess(). On failure it cancels args when given and shows one tip: the label
     * followed by all messages, joined by the common separator symbol.
     */
    private boolean showErrorNotification(IFormView view, BeforeDoOperationEventArgs args, RuleValidateInfo info, String tipFix) {
        if (!info.isSuccess()) {
            List<String> msgList = info.getMsgList();
            if (args != null) {
                args.setCancel(true);
            }

            view.showTipNotification(tipFix + String.join(WTCSymbolMultiLanguageUtil.getCommonSymbol(), msgList));
        }

        return info.isSuccess();
    }

}
