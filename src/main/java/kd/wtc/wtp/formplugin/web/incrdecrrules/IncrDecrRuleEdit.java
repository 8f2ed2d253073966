/*
 * Keeps two views of the same increase/decrease configs in step on a rule edit form. The saved
 * entry wtp_rulessettingentity holds every linked config in one list. setValToViewEntry splits
 * that list by suittype into a day entry ("1") and a period entry ("2"). Before save-like
 * operations, updateToMainEntry rebuilds the saved entry from those two entries. Adding a row
 * opens a display-only multi-select F7, and its close callback appends the rows; choosing a config
 * fills read-only condition and result text columns through propertyChanged.
 */
package kd.wtc.wtp.formplugin.web.incrdecrrules;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;
import kd.bos.ext.hr.ruleengine.utils.RuleValidateUtil;
import kd.bos.form.CloseCallBack;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCSerializationUtils;
import kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.formplugin.util.WTCFormUtils;
import kd.wtc.wtp.business.incrdecrrules.IncDecRuleService;
import kd.wtc.wtp.business.ruleenging.RulePreviewUtil;

/**
 * Handles F7 opening and hyperlink clicks itself, so registerListener attaches this same instance
 * to each control involved.
 */
public class IncrDecrRuleEdit extends HRDataBaseEdit implements HyperLinkClickListener, BeforeF7SelectListener {
    /**
     * Operation keys that copy the view entries into the saved entry before running, and rebuild
     * the view entries from it after success.
     */
    private static final Set<String> SYN_TO_MAIN_ENTRY = Sets.newHashSet("save", "submit", "confirmchange", "saveandnew", "submitandnew", "confirmchangenoaudit");

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        // 填充，基础资料值同步到单据体
        setValToViewEntry();
        // Rebuilding the view entries calls createNewEntryRow and setValue, which mark the model
        // as changed; resetting the flag keeps a freshly loaded record from counting as modified.
        this.getModel().setDataChanged(false);
    }

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // Both in-row config fields and both display-only inputs share the one beforeF7Select
        // handler, which tells them apart by control key.
        BasedataEdit periodConfigEdit = this.getView().getControl("periodincdecconfig");
        periodConfigEdit.addBeforeF7SelectListener(this);

        BasedataEdit dayConfigEdit = this.getView().getControl("dayincdecconfig");
        dayConfigEdit.addBeforeF7SelectListener(this);

        // 注册主单据体 hyperlink事件
        EntryGrid entryGrid = this.getView().getControl("wtp_rulessettingentity");
        entryGrid.addHyperClickListener(this);

        // periodconfigf7 和 dayconfigf7 用来填充具体多行基础资料数据的f7输入框，仅展示，不存值
        MulBasedataEdit dayConfigF7 = this.getControl("dayconfigf7");
        dayConfigF7.addBeforeF7SelectListener(this);
        MulBasedataEdit periodConfigF7 = this.getControl("periodconfigf7");
        periodConfigF7.addBeforeF7SelectListener(this);

        // 注册 子单据体 hyperlink事件
        EntryGrid dayEntryGrid = this.getControl("daydetailentry");
        EntryGrid periodEntryGrid = this.getControl("periodentry");
        dayEntryGrid.addHyperClickListener(this);
        periodEntryGrid.addHyperClickListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        BasedataEdit edit = (BasedataEdit) beforeF7SelectEvent.getSource();
        String key = edit.getKey();
        // 增减配置相关字段，设置过滤条件
        if (HRStringUtils.equals(key, "periodincdecconfig") || HRStringUtils.equals(key, "dayincdecconfig")
                || HRStringUtils.equals(key, "dayconfigf7") || HRStringUtils.equals(key, "periodconfigf7")) {
            IncDecRuleService ruleService = new IncDecRuleService();
            // Period keys map to the period entry, suit type "2" and filter key
            // periodincdecconfig; every other matched key maps to the day entry and suit type "1".
            // The entry's current rows and the effective date bsed are handed to the service that
            // builds the filters.
            DynamicObjectCollection collection = (HRStringUtils.equals(key, "periodincdecconfig") || HRStringUtils.equals(key, "periodconfigf7")) ? this.getModel().getEntryEntity("periodentry") : this.getModel().getEntryEntity("daydetailentry");
            String suitType = (HRStringUtils.equals(key, "periodincdecconfig") || HRStringUtils.equals(key, "periodconfigf7")) ? "2" : "1";
            String keyForFilter = (HRStringUtils.equals(key, "periodincdecconfig") || HRStringUtils.equals(key, "periodconfigf7")) ? "periodincdecconfig" : "dayincdecconfig";
            List<QFilter> incDecConfCommonFilter = ruleService.getIncDecConfCommonFilter(this.getModel().getDataEntity().getDate("bsed"), collection, keyForFilter, suitType);
            beforeF7SelectEvent.setCustomQFilters(incDecConfCommonFilter);
            if (HRStringUtils.equals(key, "dayconfigf7") || HRStringUtils.equals(key, "periodconfigf7")) {
                // Only the display-only inputs get a close callback, keyed by their own control
                // key; closedCallBack uses that key to decide which entry receives the selection.
                beforeF7SelectEvent.getFormShowParameter().setCloseCallBack(new CloseCallBack(this, key));
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if (HRStringUtils.equals("periodconfigf7", actionId) || HRStringUtils.equals("dayconfigf7", actionId)) {
            ListSelectedRowCollection returnData = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();

            // A cancelled or empty selection adds no rows and leaves the input as it was.
            if (CollectionUtils.isEmpty(returnData)) {
                return;
            }
            // 根据传过来的回调标识，区分是哪个字段选择的值，添加到不同的明细单据体上
            String entryName = HRStringUtils.equals("periodconfigf7", actionId) ? "periodentry" : "daydetailentry";
            String configNameInEntry = HRStringUtils.equals("periodconfigf7", actionId) ? "periodincdecconfig" : "dayincdecconfig";
            // Each selected primary key becomes a new row in selection order, so choosing two
            // configs appends two rows. Setting the config field fires propertyChanged, which
            // fills that row's text columns.
            for (ListSelectedRow selectedRow : returnData) {
                int newEntryRow = this.getModel().createNewEntryRow(entryName);
                this.getModel().setValue(configNameInEntry, selectedRow.getPrimaryKeyValue(), newEntryRow);
            }
            // 选择完，将控件的值置空
            this.getModel().setValue(actionId, null);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        // Only the two in-row config fields are handled; every other property change is ignored.
        String propName = args.getProperty().getName();
        if (StringUtils.equals(propName, "dayincdecconfig") || StringUtils.equals(propName, "periodincdecconfig")) {
            // Only the first change record is read. With an empty change set, newValue is null and
            // the row index falls back to 0.
            DynamicObject newValue = (DynamicObject) (WTCCollectionIndexUtil.getEleFromArr(args.getChangeSet(), 0).isPresent() ? WTCCollectionIndexUtil.getEleFromArr(args.getChangeSet(), 0).get().getNewValue() : null);
            int rowIndex = WTCCollectionIndexUtil.getEleFromArr(args.getChangeSet(), 0).isPresent() ? WTCCollectionIndexUtil.getEleFromArr(args.getChangeSet(), 0).get().getRowIndex() : 0;
            // 新值为空时，将该字段置空; the row's text columns are emptied with it.
            if (newValue == null) {
                this.getModel().setValue(propName, null, rowIndex);
                for (String key : StringUtils.equals(propName, "dayincdecconfig") ? new String[]{"daydetailcondition", "dayconfcondition", "dayresult"}
                        : new String[]{"periodconfcondition", "periodresult"}) {
                    this.getModel().setValue(key, null, rowIndex);
                }
                return;
            }
            // 取条件规则字段
            String json = newValue.getString("conditionjson");
            // The localized "none" placeholder is the default text. getConditionText replaces it
            // with a preview when the config holds a valid condition, or with an empty string when
            // validation fails.
            String text = ResManager.loadKDString("无", "IncDecRuleService_1", "wtc-wtp-formplugin");
            text = getConditionText(json, text);
            String conditionKey = "";
            String confConditionKey = "";
            String confResultKey = "";
            // Only the day entry has a column for the config's own condition. For the period entry
            // conditionKey stays empty, so the condition text is worked out but not written.
            if (StringUtils.equals(propName, "dayincdecconfig")) {
                conditionKey = "daydetailcondition";
                confConditionKey = "dayconfcondition";
                confResultKey = "dayresult";
            } else {
                confConditionKey = "periodconfcondition";
                confResultKey = "periodresult";
            }
            if (HRStringUtils.isNotEmpty(conditionKey)) {
                this.getModel().setValue(conditionKey, text, rowIndex);
            }
            String triggerType = newValue.getString("triggertype");
            DynamicObjectCollection configEntry = newValue.getDynamicObjectCollection("entryentity");
            // Each config sub-row adds its conditionstr and resultstr when they are non-empty. The
            // lists are joined with semicolons, so sub-rows with results A and B give "A;B"; an
            // empty list falls back to the "none" placeholder.
            List<String> confCondition = new ArrayList<>(configEntry.size());
            List<String> result = new ArrayList<>(configEntry.size());
            if (!CollectionUtils.isEmpty(configEntry)) {
                for (DynamicObject configDy : configEntry) {
                    // 触发类型为 C 时，不取配置条件
                    if (!HRStringUtils.equals("C", triggerType)) {
                        String configDyCondition = configDy.getString("conditionstr");
                        if (HRStringUtils.isNotEmpty(configDyCondition)) {
                            confCondition.add(configDyCondition);
                        }
                    }
                    String configDyResult = configDy.getString("resultstr");
                    if (HRStringUtils.isNotEmpty(configDyResult)) {
                        result.add(configDyResult);
                    }
                }
            }
            if (!CollectionUtils.isEmpty(confCondition)) {
                this.getModel().setValue(confConditionKey, String.join(";", confCondition), rowIndex);
            } else {
                this.getModel().setValue(confConditionKey, ResManager.loadKDString("无", "IncDecRuleService_1", "wtc-wtp-formplugin"), rowIndex);
            }
            if (!CollectionUtils.isEmpty(result)) {
                this.getModel().setValue(confResultKey, String.join(";", result), rowIndex);
            } else {
                this.getModel().setValue(confResultKey, ResManager.loadKDString("无", "IncDecRuleService_1", "wtc-wtp-formplugin"), rowIndex);
            }
        }
    }

    /**
     * Returns text unchanged unless json is non-blank, parses to a RuleConditionInfo and holds at
     * least one condition. In that case the json is validated, then either rendered as a preview
     * or reported as a tip whose messages are joined with the common symbol, and the text becomes
     * empty.
     */
    private String getConditionText(String json, String text) {
        if (StringUtils.isNotBlank(json)) {
            RuleConditionInfo ruleConditionInfo = WTCSerializationUtils.fromJsonString(json, RuleConditionInfo.class);
            if (ruleConditionInfo != null) {
                List<ConditionInfo> conditionList = ruleConditionInfo.getConditionList();
                if (conditionList != null && !conditionList.isEmpty()) {
                    RuleValidateInfo info = RuleValidateUtil.validCondition(json, false);
                    if (info.isSuccess()) {
                        text = RulePreviewUtil.getConditionPreviewStr(json);
                    } else {
                        text = "";
                        this.getView().showTipNotification(String.join(WTCSymbolMultiLanguageUtil.getCommonSymbol(), info.getMsgList()));
                    }
                }
            }
        }
        return text;
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs event) {
        // An operation already cancelled by an earlier handler is left alone, so the entries are
        // not rewritten for it.
        if (event.isCancel()) return;
        AbstractOperate op = (AbstractOperate) event.getSource();
        String operateKey = op.getOperateKey();
        // Runs before the operation so the saved entry reflects the visible rows at the moment of
        // saving.
        if (SYN_TO_MAIN_ENTRY.contains(operateKey)) {
            // 保存的时候，将单据体的数据同步到单据主体上
            updateToMainEntry();
        } else if (HRStringUtils.equals(operateKey, "daydetailnewentry")) {
            // Only the day add operation requires the effective date, which the day F7 filter is
            // built from.
            Date startDate = this.getModel().getDataEntity().getDate("bsed");
            if (startDate == null) {
                this.getView().showTipNotification(ResManager.loadKDString("请按要求填写“生效日期”。", "IncDecRuleService_0", "wtc-wtp-formplugin"));
                event.setCancel(true);
                return;
            }
        }
    }

    private void updateToMainEntry() {
        // The saved entry is cleared and rebuilt with day rows first, then period rows. A row
        // removed from either view therefore drops out of the saved list.
        DynamicObjectCollection configEntry = this.getModel().getDataEntity(true).getDynamicObjectCollection("wtp_rulessettingentity");
        DynamicObjectCollection dayEntry = this.getModel().getDataEntity(true).getDynamicObjectCollection("daydetailentry");
        DynamicObjectCollection periodEntry = this.getModel().getDataEntity(true).getDynamicObjectCollection("periodentry");
        configEntry.clear();
        for (DynamicObject dayDy : dayEntry) {
            // A day or period row with an empty config is still copied, as a saved row with an
            // empty incdecconfig.
            DynamicObject newEntry = configEntry.addNew();
            newEntry.set("incdecconfig", dayDy.getDynamicObject("dayincdecconfig"));
        }
        for (DynamicObject periodDy : periodEntry) {
            DynamicObject newEntry = configEntry.addNew();
            newEntry.set("incdecconfig", periodDy.getDynamicObject("periodincdecconfig"));
        }
    }

    /**
     * 点击明细单据体中的编码超链接，打开对应增减配置的详情
     */
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        String hyName = hyperLinkClickEvent.getFieldName();
        String entryName = "";
        String configField = "";
        if (HRStringUtils.equals("daynumber", hyName)) {
            entryName = "daydetailentry";
            configField = "dayincdecconfig";
        } else if (HRStringUtils.equals("periodnumber", hyName)) {
            entryName = "periodentry";
            configField = "periodincdecconfig";
        }
        // Clicks on any other hyperlink field leave both names empty and do nothing.
        if (HRStringUtils.isNotEmpty(entryName) && HRStringUtils.isNotEmpty(configField)) {
            // The clicked row's config supplies the primary key passed to the wtp_incdecconf
            // detail view.
            Object id = this.getModel().getEntryEntity(entryName).get(hyperLinkClickEvent.getRowIndex()).getDynamicObject(configField).getPkValue();
            WTCFormUtils.showDetailView(this.getView(), "wtp_incdecconf", id);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // 点击新增单据体行，触发F7选择
        if (operationResult != null && operationResult.isSuccess()) {
            // A successful add operation clicks the matching display-only F7, so rows are added
            // through closedCallBack, one per chosen config.
            if (HRStringUtils.equals(operateKey, "daydetailnewentry")) {
                BasedataEdit dayConfigF7 = this.getView().getControl("dayconfigf7");
                dayConfigF7.click();
            } else if (HRStringUtils.equals(operateKey, "periodnewentry")) {
                BasedataEdit periodConfigF7 = this.getView().getControl("periodconfigf7");
                periodConfigF7.click();
            }
        }
        // 点击保存
        if (SYN_TO_MAIN_ENTRY.contains(operateKey)) {
            if (operationResult != null && operationResult.isSuccess()) {
                // 填充，基础资料值同步到单据体
                setValToViewEntry();
                this.getModel().setDataChanged(false);
            }
        }
    }

    /**
     * Both view entries are emptied first, so repeated calls never duplicate rows. Each saved row
     * with a config goes to the day entry when suittype is "1" and to the period entry when it is
     * "2"; any other value is skipped.
     */
    private void setValToViewEntry() {
        DynamicObjectCollection configEntry = this.getModel().getEntryEntity("wtp_rulessettingentity");
        this.getModel().deleteEntryData("daydetailentry");
        this.getModel().deleteEntryData("periodentry");
        for (DynamicObject entry : configEntry) {
            DynamicObject configDy = entry.getDynamicObject("incdecconfig");
            if (configDy == null) continue;
            String suitType = configDy.getString("suittype");
            if (HRStringUtils.equals("1", suitType)) {
                int index = this.getModel().createNewEntryRow("daydetailentry");
                this.getModel().setValue("dayincdecconfig", configDy, index);
                // The saved row's id is kept beside the config, in daymainentryid here and in
                // periodmainentryid for period rows. Setting the config value also fires
                // propertyChanged, which fills the text columns for the new row.
                this.getModel().setValue("daymainentryid", entry.getLong("id"), index);
            } else if (HRStringUtils.equals("2", suitType)) {
                int index = this.getModel().createNewEntryRow("periodentry");
                this.getModel().setValue("periodincdecconfig", configDy, index);
                this.getModel().setValue("periodmainentryid", entry.getLong("id"), index);
            }
        }
        // Both grids are refreshed so the rebuilt rows show on the form.
        this.getView().updateView("daydetailentry");
        this.getView().updateView("periodentry");
    }
}
