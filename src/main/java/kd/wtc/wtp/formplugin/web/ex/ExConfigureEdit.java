/*
 * Drives the edit form for an exception configuration bill: panels, entry columns, add buttons and
 * required flags are switched by the chosen exception attribute (categories A, B and C from
 * ExConfigService) and by the isallpunchcard flag, while display-only fields are kept in step with
 * the stored entryentity rows. For non-dynamic category A, rows are grouped by punch card into
 * wtp_exshiftset sub forms hosted in dynamicflex containers. Their page ids and the next slot
 * index live in the page cache under "wtp_exshiftset" and "wtam_excep_punchcard_index", which
 * every sub page routine reads and rewrites. Non-dynamic category C mirrors rows into
 * absentryentity instead. Save-like operations first validate, then fold display fields, abs rows
 * or sub form rows back into entryentity.
 */
package kd.wtc.wtp.formplugin.web.ex;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.history.service.WTCHisService;
import kd.wtc.wtbs.business.rulecontrol.RuleConditionService;
import kd.wtc.wtbs.business.web.attitem.AttItemFilterHelper;
import kd.wtc.wtbs.common.predata.wtbd.PreDataExAttribute;
import kd.wtc.wtbs.common.predata.wtbd.PreDataPunchCardPair;
import kd.wtc.wtbs.common.util.WTCPageCache;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.wtbd.common.attitem.AttItemItemType;
import kd.wtc.wtbs.wtbd.common.attitem.AttItmeDataTypeEnum;
import kd.wtc.wtp.business.ex.ExConditionFilterService;
import kd.wtc.wtp.business.ex.ExConfigService;
import kd.wtc.wtp.business.ex.helper.ExKDStringHelper;
import kd.wtc.wtp.business.ex.helper.ExRefConfigHelper;
import kd.wtc.wtp.common.ex.ExConstants;
import kd.wtc.wtp.formplugin.web.ex.common.ExCommonViewService;
import kd.wtc.wtp.formplugin.web.ex.common.ExConfigViewService;
import kd.wtc.wtp.utils.WTCSheetUtil;

/**
 * Registered as its own F7 listener in registerListener, so beforeF7Select receives lookups for
 * the header show fields, the period filter and the absentryentity columns. Sub form and detail
 * dialog closes come back through closedCallBack, carrying action ids built by ExConfigService.
 */
public class ExConfigureEdit extends HRDataBaseEdit implements BeforeF7SelectListener {

    //region field
    private static final Log LOG = LogFactory.getLog(ExConfigureEdit.class);
    /**
     * Shared by the bind, save and operation handlers; each use calls setView first so the service
     * acts on the current view, then reads or writes the condition JSON that ends up in
     * limitfilter.
     */
    private RuleConditionService ruleConditionService = RuleConditionService.getInstance("customcontrolap");
    /**
     * Entry columns that belong to step rules (deal type "B"); they are always shown or hidden
     * together, and always as the opposite of aruleshow/aresultshow.
     */
    private final String[] stepEntryFieldArr = new String[]{"bruleshow", "bresultshow", "logic",
            "bre", "maxvalue", "maxvalue_show", "maxunit", "dealmethod", "appointvalue", "appointunit"};

    //endregion field

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Loads the stored condition JSON into the condition card; the replacement texts are
        // registered before setValue so the card can render the attmethod and shifttype fields
        // with their display values.
        String filterStr = this.getModel().getDataEntity().getString("limitfilter");
        // 转化card为显示值
        Map<String, String> replaceMap = Maps.newHashMapWithExpectedSize(2);
        replaceMap.put("attmethod", "CT_1304_S.wtp_attfilebase.mode");
        replaceMap.put("shifttype", "CT_1304_S.wtbd_shift.shifttype");
        ruleConditionService.setView(getView()).setReplaceText(replaceMap);
        ruleConditionService.setView(getView()).setValue(filterStr);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 0 means no exception attribute is chosen yet, which is how a new bill is recognized
        // below.
        Long ex = getPKValue();
        // The period filter's visibility and required flag depend only on the attribute id, so it
        // is settled first for both new and existing bills.
        periodFilter(ex);
        dealWithTips();
        // Both fields start hidden; pageChangedShow shows them again for category B or dynamic
        // category A.
        getView().setVisible(false, "originalitemshowtwo", "dealtypeshow");

        // 新增单据默认状态
        boolean isNewData = Objects.equals(0L, ex);
        if (isNewData) {
            // A new bill only hides panels and switches; nothing is loaded until an attribute is
            // picked and propertyChanged runs.
            addDefaultStatus();
        } else {
            // 按例外类型确定性状态
            boolean isAllPunchCard = flexShow(ex);
            // 存在动态生成的子面板
            this.pageChangedShow(" ", ex, isAllPunchCard);
            // entryData holds the saved rows; depending on the category they are displayed in
            // place, split into sub forms, or mirrored into absentryentity.
            IDataModel model = this.getModel();
            DynamicObjectCollection entryData = model.getEntryEntity("entryentity");
            if (ExConfigService.isCategoryA(ex)) {
                // 是否动态生成
                if (isAllPunchCard) {
                    // Dynamic category A keeps its rows in the parent grid and only fills the
                    // display columns.
                    this.setShowValue(entryData, model);
                } else {
                    // Non-dynamic category A moves the rows into one sub form per punch card and
                    // then empties the parent grid.
                    this.multiSegmentPunchCard();
                }
                this.setAddLineVisible();
                // Category A rows can't be edited directly in the parent grid; edits go through
                // the detail forms opened from beforeDoOperation.
                this.getView().setEnable(false, "entryentity");
                ExConfigViewService.dealWithConditionShow(this.getView());
            } else if (ExConfigService.isCategoryB(ex)) {
                this.setShowValue(entryData, model);
                this.setAddLineVisible();
            } else if (ExConfigService.isCategoryC(ex)) {
                // Category C either shows row 0 in the header fields or rebuilds absentryentity,
                // see loadDataC.
                loadDataC(isAllPunchCard, entryData, model);
            }
            // Runs last because the required flags depend on the isallpunchcard value and the
            // category settled above.
            this.setMustInput();
            // 详情按钮
            boolean isView = WTCHisService.isLock(this.getView());
            if (isView) {
                // A locked history view hides every add button, so no rows or sub forms can be
                // added.
                this.getView().setVisible(Boolean.FALSE, "addpunchcardset", "addabsset", "addlabelap");
            }
            ExConfigViewService.setOpColumnShow(this.getView(), this.getView());
            // 加班状况 - 按日期隐藏操作列
            if (ExConfigService.isCategoryB(ex)) {
                this.getView().setVisible(false, "operationcolumnap");
            }
            // 调岗冻结视图状态
            boolean isLock = WTCHisService.isLock(this.getView());
            if (isLock) {
                // The same lock check as above also puts the condition card into view state.
                ruleConditionService.setView(this.getView()).setPageState("view");
            }
        }
    }


    /**
     * Rebuilds the category C display from saved rows. Dynamic mode uses only row 0, copying its
     * items into the header fields; otherwise each saved row becomes the abs row with the same
     * index, so three saved rows give abs rows 0, 1 and 2 carrying punchcard, originalitem and
     * attitems.
     */
    private void loadDataC(boolean isAllPunchCard, DynamicObjectCollection entryData, IDataModel model) {
        if (isAllPunchCard) {
            if (entryData != null && !entryData.isEmpty()) {
                model.setValue("originalitemshow", entryData.get(0).get("originalitem"));
                model.setValue("attitemsshow", entryData.get(0).get("attitems"));
            }
        } else {
            int idx = 0;
            LOG.info("ExConfigureEdit_loadDataC_abs entryData={}", entryData.size());
            // With no saved rows nothing is created and absentryentity stays as it was;
            // flashCEntryEntity clears it before calling in.
            if (entryData.size() < 1) {
                return;
            }
            // All rows are created up front so setValue can address them by idx in iteration
            // order.
            this.getModel().batchCreateNewEntryRow("absentryentity", entryData.size());
            for (DynamicObject dy : entryData) {
                this.getModel().setValue("punchcard_abs", dy.get("punchcard"), idx);
                this.getModel().setValue("originalitem_abs", dy.get("originalitem"), idx);
                this.getModel().setValue("attitems_abs", dy.get("attitems"), idx);
                idx++;
            }
        }
    }

    // region: 处理帮助信息
    private void dealWithTips() {
        // Keys are label controls and values are the fields whose tips ExConfigViewService
        // attaches to them; two labels share originalitemshow.
        Map<String, String> map = Maps.newHashMapWithExpectedSize(3);
        map.put("dealtypeshowlabelap", "dealtypeshow");
        map.put("originalitemshowlabelap", "originalitemshow");
        map.put("originalitemshowtwolabe", "originalitemshow");
        map.put("attitemsshowlabelap", "attitems");
        ExConfigViewService.setTips(map, this.getView());
    }
    //endregion

    /**
     *
     * @param entryData     初始单据体数据
     * @param model         当前模型
     */
    private void setShowValue(DynamicObjectCollection entryData, IDataModel model) {
        // 设置展示的字段值
        model.beginInit();
        // Row 0 supplies the header values because setEntryValue writes the same dealtype to every
        // row at save; an empty collection skips straight to endInit and only the view refreshes
        // run.
        if (entryData != null && !entryData.isEmpty()) {
            DynamicObject dy = entryData.get(0);
            String dealType = dy.getString("dealtype");
            DynamicObject oriDy = dy.getDynamicObject("originalitem");
            model.setValue("dealtypeshow", dealType);
            model.setValue("originalitemshowtwo", oriDy);
            for (int index = 0; index < entryData.size(); index++) {
                DynamicObject eachDy = entryData.get(index);
                // Both the no-step and the step texts are filled on every row; only the visibility
                // set after the loop decides which pair the user sees.
                model.setValue("aruleshow", ExConfigService.getNoStepRuleStr(eachDy), index);
                model.setValue("aresultshow", ExConfigService.getNoStepResultStr(eachDy), index);
                model.setValue("bruleshow", ExConfigService.getStepRuleStr(eachDy), index);
                model.setValue("bresultshow", ExConfigService.getStepResultStr(eachDy), index);
                // 设置筛选条件显示值
                String condition = ExConditionFilterService.getStrOfSettingCondition(eachDy.getString("conditionfilter"));
                // The stored conditionfilter string is turned into readable text for the display
                // column only; the stored value is left as it is.
                model.setValue("conditionfiltershow", condition, index);
                // 日期分段取值后置处理
                if (!HRStringUtils.equals("A", dealType) && !Objects.equals(eachDy.get("dealmethod"), "B")) {
                    eachDy.set("appointvalue", null);
                    eachDy.set("appointunit", null);
                }
            }
            boolean isNoStep = HRStringUtils.equals("A", dealType);
            // Deal type "A" shows the plain rule columns; any other value, including empty, shows
            // the step columns.
            getView().setVisible(isNoStep, "aruleshow", "aresultshow");
            getView().setVisible(!isNoStep, stepEntryFieldArr);
        }
        model.endInit();
        // Views are refreshed by key after endInit because the values were written during
        // initialization.
        this.getView().updateView("entryentity");
        this.getView().updateView("dealtypeshow");
        this.getView().updateView("originalitemshowtwo");
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);

        // Every branch reads the attribute id and the dynamic flag fresh from the model, so they
        // already hold the value just changed.
        String changeKey = args.getProperty().getName();
        //参数例外类别
        Long ex = getPKValue();
        // 例外类别参数关于：是否动态生成/打卡规则生成
        boolean isAllPunchCard = this.isAllPunchCard();
        switch (changeKey) {
            // Changing the attribute resets the period filter first, then either restores the
            // new-bill layout or rebuilds the whole page for the new category.
            case "exattribute": // 例外类型
                this.periodFilter(ex);
                // 新增单据状况的变化
                if (Objects.equals(0L, ex)) {
                    this.addDefaultStatus();
                // 非新增单据情况下的例外类型字段变化
                } else {
                    // 清除已有数据
                    this.getModel().setValue("originalitemshowtwo", null);
                    this.getModel().setValue("originalitemshow", null);

                    // Passes true because pageChangedOfExAtt always sets isallpunchcard to true
                    // for a newly chosen attribute, and the panels must match that.
                    this.switchPage(ex, true);
                    // 存在级联的数据关系
                    this.pageChangedOfExAtt(ex);
                    // 每次切换例外类型重新生成规划页面
                    this.pageChangedShow(changeKey, ex, true);
                    this.setAddLineVisible();
                    // Only category A disables direct editing of entryentity.
                    this.getView().setEnable(!ExConfigService.isCategoryA(this.getPKValue()), "entryentity");
                    this.getControl("addline");
                }

                // 必录输入
                this.setMustInput();
                break;
            case "isallpunchcard": // 是否动态生成
                // Toggling dynamic generation swaps panels and sub forms, then prepares defaults:
                // category C fills the header items, and category A drops the parent rows when
                // switched into dynamic mode.
                this.switchPage(ex, isAllPunchCard);
                // 父页面显示状态未同步
                this.pageChangedShow(changeKey, ex, isAllPunchCard);
                this.dealWithAbs(ex, isAllPunchCard);
                this.deleteExA(ex, isAllPunchCard);

                // 默认设置考勤项目值之-上下班(考虑是否有其余例外为空的情况)
                Object value = this.getModel().getValue("originalitemshowtwo");
                // Only an empty original item is defaulted, and only for category A, using the
                // attribute's configured original item from ExRefConfigHelper.
                if (value == null) {
                    if (ExConfigService.isCategoryA(ex)) {
                        this.getModel().setValue("originalitemshowtwo", ExRefConfigHelper.getOriItemId(ex));
                        this.getView().updateView("originalitemshowtwo");
                    }
                }
                // 必录输入
                this.setMustInput();
                break;
            case "dealtypeshow": // 处理类型(是否定界) (X及分段、减段)
                // A new deal type invalidates all existing rules, so rows are cleared before the
                // page and the add button are recomputed.
                ExConfigViewService.clearEntryData(this.getView());
                // 父页面显示状态未同步
                this.pageChangedShow(changeKey, ex, isAllPunchCard);

                // 分类B - 按日期选处理类型 - 新增/置空（）分录
                String dealTypeShow = this.getModel().getDataEntity().getString("dealtypeshow");
                boolean categoryB = ExConfigService.isCategoryB(ex);

                // 处理类型
                ExConfigViewService.dealTypeChange(dealTypeShow, categoryB, this.getModel());
                // 加行按钮延缓添加行逻辑
                this.setAddLineVisible();
                break;
            case "originalitemshowtwo": // 分类B - 按日期选考勤项目
                // Category B keeps the rule texts in step with the chosen original item.
                ExConfigViewService.updateRuleShow(this.getView());
                break;
            case "maxvalue_show":
                // The event can arrive without a change set; then there is nothing to copy.
                if (args.getChangeSet() == null) {
                    break;
                }
                // Only the first change is used: its row index selects the entryentity row whose
                // stored maxvalue is overwritten with the edited display value, so typing 3600
                // into maxvalue_show on row 2 sets row 2's maxvalue to 3600.
                ChangeData changeData = args.getChangeSet()[0];
                DynamicObject changeEntry = this.getModel().getEntryEntity("entryentity").get(changeData.getRowIndex());
                changeEntry.set("maxvalue", changeData.getNewValue());

                break;
            default:
                break;
        }
    }

    /**
     * Rows are discarded whenever category A is switched into dynamic mode, so the parent grid
     * starts empty; other categories and the non-dynamic direction keep their rows.
     */
    private void deleteExA(Long ex, boolean isAllPunchCard) {
        if (ExConfigService.isCategoryA(ex) && isAllPunchCard) {
            this.getModel().deleteEntryData("entryentity");
            this.getView().updateView("entryentity");
        }
    }

    //region initialize status


    private void dealWithAbs(Long ex, boolean isAllPunchCard) {
        // 在C类中，考勤项目/原始考勤项目默认值
        if (ExConfigService.isCategoryC(ex) && isAllPunchCard) {
            DynamicObject exAttribute = this.getModel().getDataEntity().getDynamicObject("exattribute");
            IDataModel model = this.getModel();
            model.beginInit();
            // Defaults come from the attribute's configured items: the result item only when one
            // is configured (non-null and non-zero), the original item unconditionally.
            long exAttributeId = exAttribute.getLong("id");
            Long resultItemId = ExRefConfigHelper.getResultItemId(exAttributeId);
            // 默认考勤项目基础资料
            if (resultItemId != null && resultItemId != 0L) {
                // attitemsshow is multi-select, so the single id is wrapped in an array.
                Object[] itemDataArr = new Object[]{resultItemId};
                model.setValue("attitemsshow", itemDataArr);
            }
            model.setValue("originalitemshow", ExRefConfigHelper.getOriItemId(exAttributeId));
            model.endInit();
            this.getView().updateView("attitemsshow");
            this.getView().updateView("originalitemshow");
        }
    }
    //endregion

    @Override
    public void registerListener(EventObject e) {
        // Each control is null-checked because a key may be absent from the current layout; one
        // listener serves all of them and branches on the control key.
        super.registerListener(e);
        this.addClickListeners("addpunchcardset");
        this.addClickListeners("addabsset");
        BasedataEdit origionalItem = this.getView().getControl("originalitemshow");
        MulBasedataEdit attItem = this.getView().getControl("attitemsshow");
        if (origionalItem != null) {
            origionalItem.addBeforeF7SelectListener(this);
        }
        BasedataEdit origionalItemTwo = this.getView().getControl("originalitemshowtwo");
        if (origionalItemTwo != null) {
            origionalItemTwo.addBeforeF7SelectListener(this);
        }
        if (attItem != null) {
            attItem.addBeforeF7SelectListener(this);
        }
        BasedataEdit periodFilter = this.getView().getControl("periodfilter");
        if (periodFilter != null) {
            periodFilter.addBeforeF7SelectListener(this);
        }
        BasedataEdit showCard = this.getView().getControl("punchcard_abs");
        if (showCard != null) {
            showCard.addBeforeF7SelectListener(this);
        }
        BasedataEdit oriItemFilter = this.getView().getControl("originalitem_abs");
        if (oriItemFilter != null) {
            oriItemFilter.addBeforeF7SelectListener(this);
        }

        MulBasedataEdit itemFilter = this.getView().getControl("attitems_abs");
        if (itemFilter != null) {
            itemFilter.addBeforeF7SelectListener(this);
        }
    }

    //region listener - beforef7listener

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // The key sets checked below don't overlap, so at most one block adds filters for a given
        // control.
        BasedataEdit basedataEdit= (BasedataEdit) beforeF7SelectEvent.getSource();
        String key = basedataEdit.getKey();
        if (HRStringUtils.equals("periodfilter", key)) {
            List<QFilter> qFilterList = Lists.newArrayListWithExpectedSize(1);
            // setCustomQFilters replaces any custom filters with this single interface condition.
            QFilter interFaceQFilter = new QFilter("interface", "=", ExConstants.VALUE_PERIODFILTER_INTERFACE);
            qFilterList.add(interFaceQFilter);
            beforeF7SelectEvent.setCustomQFilters(qFilterList);
        }
        // 例外类型：原始考勤项目/考勤项目过滤逻辑
        if (StringUtils.equalsAny(key, "originalitemshow", "attitemsshow", "originalitemshowtwo")) {
            // If the check reports false, this method adds no filter and returns; whatever the
            // check did to the event stands.
            boolean check = ExCommonViewService.checkBeSdBeforeF7Select(this.getView(), beforeF7SelectEvent);
            if (!check) {
                return;
            }
            // Items offered are limited to the duration data type, issave true, and detail or
            // detail-sum item types; addCustomQFilter adds to the existing filters rather than
            // replacing them.
            QFilter qFilter = AttItemFilterHelper.dataTypeFilter(Collections.singletonList(AttItmeDataTypeEnum.DUTATION.typeVal))
                    .and(AttItemFilterHelper.issaveQFilter(true))
                    .and(AttItemFilterHelper.itemtypeQFilter(new String[]{AttItemItemType.DETAIL_ITEM.type, AttItemItemType.DETAIL_SUM_ITEM.type}));
            beforeF7SelectEvent.addCustomQFilter(qFilter);
        }
        // 异常状况打卡内容：过滤已选的打卡内容，不能重复
        if (HRStringUtils.equals("punchcard_abs", key)) {
            // 已选打卡内容数据
            DynamicObjectCollection absEntryEntity = this.getView().getModel().getEntryEntity("absentryentity");
            // Collects the card id of every abs row, including the row being edited, so already
            // chosen cards are excluded and each card can appear on one row only; results are
            // ordered by index ascending.
            List<Long> list = Lists.newArrayListWithExpectedSize(absEntryEntity.size());
            for (DynamicObject absEntry : absEntryEntity) {
                Long cardId = HistoryEntityUtils.getDynamicObjectFieldId(absEntry, "punchcard_abs");
                list.add(cardId);
            }
            List<QFilter> cardQFilterList = Lists.newArrayListWithExpectedSize(1);
            QFilter idQFilter = new QFilter("id", "not in", list);
            cardQFilterList.add(idQFilter);
            beforeF7SelectEvent.setCustomQFilters(cardQFilterList);
            ((ListShowParameter) beforeF7SelectEvent.getFormShowParameter()).getListFilterParameter().setOrderBy("index asc");

        } else if (StringUtils.equalsAny(key, "originalitem_abs", "attitems_abs")) {
            // This branch passes bsed explicitly, read from the main model, while the header
            // branch leaves it to the service.
            Date beSd = (Date) this.getView().getModel().getValue("bsed");
            boolean check = ExCommonViewService.checkBeSdBeforeF7Select(beSd, this.getView(), beforeF7SelectEvent);
            if (!check) {
                return;
            }
            QFilter qFilter = AttItemFilterHelper.dataTypeFilter(Collections.singletonList(AttItmeDataTypeEnum.DUTATION.typeVal))
                    .and(AttItemFilterHelper.issaveQFilter(true))
                    .and(AttItemFilterHelper.itemtypeQFilter(new String[]{AttItemItemType.DETAIL_ITEM.type, AttItemItemType.DETAIL_SUM_ITEM.type}));
            beforeF7SelectEvent.addCustomQFilter(qFilter);
        }
    }
    //endregion


    //region listeners - click/fieldChanged

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        // 添加打卡类型按钮
        if (HRStringUtils.equals(source.getKey(), "addpunchcardset")) {
            // The cached counter holds the slot index for the next sub form; absent means none has
            // been opened yet, so 0 is used.
            WTCPageCache pageCache = new WTCPageCache(this.getView());
            // 目前打开的子页面
            Integer index = pageCache.get("wtam_excep_punchcard_index", Integer.class);
            index = index != null ? index : 0;
            // The container must exist before showForm targets it by key.
            String key = this.dynamicFlex(index);
            HashMap<String, Object> map = new HashMap<>(16);
            map.put("wtam_excep_punchcard_index", index);
            // The sub form receives its slot index and the attribute id; its close callback
            // carries an action id derived from the same index, which closedCallBack later
            // decodes.
            map.put("exAttributeId", ExConfigService.getExAttributeId(this.getModel()));
            // 新建 - 回调
            FormShowParameter parameter = WTCSheetUtil.showFormParameter(ShowType.InContainer, key, "wtp_exshiftset",
                    new CloseCallBack(this, ExConfigService.getActionId(index)), map, this.getView().getFormShowParameter().getStatus());
            this.getView().showForm(parameter);

            // The counter and the page id list are updated together after showForm, keeping list
            // position and slot index aligned.
            pageCache.put("wtam_excep_punchcard_index", index + 1);
            List<String> pageIds = new ArrayList<>();
            if (null != pageCache.get("wtp_exshiftset")) {
                pageIds = pageCache.get("wtp_exshiftset", List.class);
            }
            pageIds.add(parameter.getPageId());
            pageCache.put("wtp_exshiftset", pageIds);
        // 添加异常状况
        } else if (HRStringUtils.equals(source.getKey(), "addabsset")) {
        }
    }

    //endregion


    //region all callback


    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // Routes by action id: the fixed add id first, then edit ids, then abs ids, and finally
        // sub form ids whose index, when non-negative, selects the sub form to remove.
        String actionId = closedCallBackEvent.getActionId();
        // 分录行新增回调
        if (HRStringUtils.equals("wtp_exconfiguredetail", actionId)) {
            Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
            // The detail form returns a map; closedCallBackOfAdd ignores a null or empty one.
            this.closedCallBackOfAdd(returnData);
        } else if (ExConfigService.editEntryIndex(actionId) >= 0) {
            Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
            this.closedCallBackOfEdit(returnData, actionId);
        } else if (ExConfigService.entryAbsIndex(actionId) >= 0) {
        } else {
            // 动态大模型回调关闭子页面
            int index = ExConfigService.entryIndex(actionId);
            if (index >= 0) {
                // The sub form at this index is removed and the later sub forms are moved up one
                // slot.
                this.bubbleRotationAbsent(index);
            }
        }
    }


    //endregion


    //region operation, event

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {

        // Cancellation from the parent class is respected before any checks run.
        super.beforeDoOperation(args);
        // 由于其他原因取消其他操作
        if (args.isCancel()) {
            return;
        }

        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        switch (operateKey) {
            // All save-like operations share one validation path; on failure the operation is
            // cancelled and nothing is written to entryentity.
            case "save":
            case "submit":
            case "submitandaudit":
            case "confirmchange":
            case "confirmchangenoaudit":
                // duration/section/card → save
                this.checkAndSaveData(args);
                break;
            case "newentry":
                // 是否可以主页面新增子项
                if (!ExConfigService.isCategoryA(getPKValue())) {
                    break;
                }
                // For category A the grid's own new-row operation is cancelled and control falls
                // through into the add case, so a detail form is opened instead; other categories
                // break out and add rows normally.
                args.setCancel(true);
            case "add":
                // A failed bsed check cancels the operation and returns before any detail form is
                // shown.
                boolean checkBeSd = ExCommonViewService.checkBeSd(this.getView());
                if (!checkBeSd) {
                    args.setCancel(true);
                    return;
                }
                Long ex = getPKValue();
                String dealTypeShow = (String) this.getModel().getValue("dealtypeshow");
                boolean categoryA = ExConfigService.isCategoryA(ex);
                // 评估规则选择指引
                if (categoryA && HRStringUtils.equals("A", dealTypeShow) && ExConditionFilterService.showCondition()) {
                    // Category A with plain deal type "A" and condition filtering enabled goes
                    // through the guided add; every other combination opens the detail form
                    // directly.
                    ExConfigViewService.dealWithAdd(this.getModel(), this.getView(), args, this);
                } else {
                    ExConfigViewService.addExConfigDetail(this, this.getModel(), this.getView());
                }
                break;
            case "modifyentry":
            case "see":
                boolean checkBesd = ExCommonViewService.checkBeSd(this.getView());
                if (!checkBesd) {
                    args.setCancel(true);
                    return;
                }
                // The operation key is passed on so the detail form can tell modify from see.
                ExConfigViewService.editExConfigDetail(this, this.getModel(), this.getView(), operateKey);
                break;
            case "deleteentry":
                DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
                // This runs before the delete, so a size of 1 means the grid is about to become
                // empty and the add label is shown again.
                if (entryEntity.size() <= 1) {
                    this.getView().setVisible(Boolean.TRUE, "addlabelap");
                }
                break;
            case "absdeleteentry":
                DynamicObjectCollection absEntry = this.getModel().getEntryEntity("absentryentity");
                // absentryentity must keep at least one row; deleting the last one is cancelled
                // with a tip.
                if (absEntry.size() == 1) {
                    args.setCancel(true);
                    this.getView().showTipNotification(ResManager.loadKDString("至少需要保留一条数据。", "ExConfigureEdit", "wtc-wtp-formplugin"));
                    return;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent evt) {
        super.beforeClosed(evt);
        // 加班状况的修改新增页面退出，调岗冻结状态不校验
        String status = this.getView().getModel().getDataEntity().getString("status");
        // An empty status turns off the unsaved-change check on close, and a locked view does the
        // same.
        if (HRStringUtils.isEmpty(status)) {
            evt.setCheckDataChange(false);
            return;
        }
        boolean lock = WTCHisService.isLock(this.getView());
        if (lock) {
            evt.setCheckDataChange(false);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        FormOperate source = (FormOperate) afterDoOperationEventArgs.getSource();
        String operateKey = source.getOperateKey();
        // 保存、提交、确认变更 - 分类C分录数据重载
        switch (operateKey) {
            case "save":
                // After save, category C abs rows are rebuilt from the rows that setSaveDataC
                // wrote to entryentity.
                this.flashCEntryEntity();
                break;
            case "submit":
            case "submitandaudit":
            case "confirmchange":
            case "confirmchangenoaudit":
                // 刷新子页面的单据体数据
                WTCPageCache cache = new WTCPageCache(this.getView());
                // Sub forms get the parent's current entry data before refresh so they show what
                // was just submitted.
                this.refreshSubView(cache);
                this.flashCEntryEntity();
                // 详情按钮
                boolean isView = WTCHisService.isLock(this.getView());
                if (isView) {
                    this.getView().setVisible(Boolean.FALSE, "addpunchcardset", "addabsset", "addlabelap");
                    ruleConditionService.setView(this.getView()).setPageState("view");
                }
                // Exactly one of the two operation columns is visible: the see column when locked,
                // the edit column otherwise.
                this.getView().setVisible(isView, "operationcolumnapsee");
                this.getView().setVisible(!isView, "operationcolumnap");

                break;
            case "unsubmit":
                // Unsubmit restores edit controls per category: category C shows addabsset only in
                // non-dynamic mode; category A shows the add label, shows the add-card button when
                // non-dynamic and refreshes sub forms; category B shows the add label.
                ExConfigViewService.setOpColumnShow(this.getView(), this.getView());
                Long ex = getPKValue();
                boolean isAllPunchCard = this.isAllPunchCard();
                WTCPageCache pageCache = new WTCPageCache(this.getView());
                if (ExConfigService.isCategoryC(ex)) {
                    this.getView().setVisible(!isAllPunchCard, "addabsset");
                } else if (ExConfigService.isCategoryA(ex)) {
                    this.getView().setVisible(Boolean.TRUE, "addlabelap");
                    this.getView().setVisible(!isAllPunchCard, "addpunchcardset");
                    this.refreshSubView(pageCache);
                } else if (ExConfigService.isCategoryB(ex)) {
                    this.getView().setVisible(Boolean.TRUE, "addlabelap");
                }
                boolean isLock = WTCHisService.isLock(this.getView());
                if (!isLock) {
                    // The condition card returns to edit state unless the view is locked.
                    ruleConditionService.setView(this.getView()).setPageState("edit");
                }
                break;
            case "absnewentry":
                // After the grid appends an abs row, that last row gets the attribute's default
                // items.
                this.addAbsEntry();
                break;
            case "newentry":
            case "deleteentry":
                // Adding or deleting a row can change whether the single category B row exists, so
                // the add, join and delete buttons are recomputed.
                this.setAddLineVisible();
                break;
            default:
                break;
        }
    }

    /**
     * Walks the cached sub page ids and skips ids whose view is gone. Each live sub form gets its
     * entry data as the exentryentitydata custom parameter, runs its refresh operation and is then
     * sent with sendFormAction.
     */
    private void refreshSubView(WTCPageCache cache) {
        List<String> list = cache.get("wtp_exshiftset", List.class);
        if (list != null && !list.isEmpty()) {
            for (String pageId : list) {
                IFormView subView = this.getView().getView(pageId);
                if (subView != null) {
                    subView.getFormShowParameter().setCustomParam("exentryentitydata", ExConfigViewService.getListByEntry(subView));
                    subView.invokeOperation("refresh");
                    this.getView().sendFormAction(subView);
                }
            }
        }
    }

    //endregion


    //region callback

    /**
     * 回调方法：分录新增
     * @param returnData    回调参数
     */
    private void closedCallBackOfAdd(Map<String, Object> returnData) {
        // Does nothing when the detail form returned no data.
        if (returnData == null || returnData.isEmpty()) {
            return;
        }
        // ExConfigViewService writes the returned map into entryentity; the max display column and
        // row completion follow.
        ExConfigViewService.detailClosedCallBack(returnData, this.getModel(), this.getView());
        // 分录展示字段变化
        this.setMaxValueShow();
        Long ex = getPKValue();
        boolean isAllPunchCard = this.isAllPunchCard();
        // Run with isBeforeSave false: it completes rows (category B fills original item and
        // maxvalue) and checks ranges, but skips the original-item check that save enforces; its
        // result is ignored here.
        this.sectionDataCheck(ex, isAllPunchCard, false);

        // 分类B添加之后是否移除添加按钮
        String dealTypeShow = (String) this.getModel().getValue("dealtypeshow");
        boolean isStep = HRStringUtils.equals(dealTypeShow, "B");
        // Category B in plain mode allows a single row, so the add label is hidden once a row is
        // added.
        if (ExConfigService.isCategoryB(ex) && !isStep) {
            this.getView().setVisible(Boolean.FALSE, "addlabelap");
        }
    }

    /**
     * 回调方法：分录编辑
     * @param returnData
     * @param actionId
     */
    private void closedCallBackOfEdit(Map<String, Object> returnData, String actionId) {
        if (returnData == null || returnData.isEmpty()) {
            return;
        }
        // The row index is recovered from the action id built when the edit form was opened.
        int row = ExConfigService.editEntryIndex(actionId);
        ExConfigViewService.editDetailClosedCallBack(returnData, this.getModel(), this.getView(), row);
        // 分录展示字段变化
        this.setMaxValueShow();
        Long ex = getPKValue();
        boolean isAllPunchCard = this.isAllPunchCard();
        this.sectionDataCheck(ex, isAllPunchCard, false);
    }

    //endregion


    //region savecheck

    private void checkAndSaveData(BeforeDoOperationEventArgs args) {
        // Checks run in this order and stop at the first failure: condition JSON, bsed item
        // checks, duration continuity, then section checks; sectionDataCheck also fills defaults
        // into category B rows before setSaveData runs.
        String shiftConditionJson = ruleConditionService.setView(this.getView()).getValue();
        boolean conditionCheck = ExConditionFilterService.checkConditionJson(shiftConditionJson, this.getView(),
                ExKDStringHelper.limitConditionDtoError(), ExKDStringHelper.gradeLimitError());
        //参数例外类别
        Long ex = getPKValue();
        boolean isAllPunchCard = this.isAllPunchCard();
        // 多个检验方式
        boolean checkResult = conditionCheck && this.checkBeSd(ex, isAllPunchCard)
                && this.durationDataCheck(ex, isAllPunchCard) && this.sectionDataCheck(ex, isAllPunchCard, true);
        if (!checkResult) {
            args.setCancel(true);
            return;
        }
        // Only reached when every check passed; the model is reorganized here and the operation
        // itself continues afterwards.
        this.setSaveData();
    }

    /**
     * Chooses rows by layout: dynamic category C checks the header show fields, non-dynamic
     * category C each abs row, non-dynamic category A every sub form row, and everything else the
     * parent entryentity rows. The first failing row ends the check.
     */
    private boolean checkBeSd(Long ex, boolean isAllPunchCard) {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        Date beSd = dataEntity.getDate("bsed");
        // 父页面动态生成，查看子页面分录
        if (ExConfigService.isCategoryC(ex) && isAllPunchCard) {
            return this.checkBeSd(beSd, dataEntity, "originalitemshow", "attitemsshow");
        } else if (ExConfigService.isCategoryC(ex) && !isAllPunchCard) {
            DynamicObjectCollection absEntryEntity = this.getView().getModel().getEntryEntity("absentryentity");
            for (int index = 0; index < absEntryEntity.size(); index++) {
                DynamicObject absEntry = absEntryEntity.get(index);
                if (absEntry == null) {
                    continue;
                }
                boolean check = this.checkBeSd(beSd, absEntry, "originalitem_abs", "attitems_abs");
                if (!check) {
                    return false;
                }
            }
        // 查看子分录
        } else if (ExConfigService.isCategoryA(ex) && !isAllPunchCard) {
            WTCPageCache pageCache = new WTCPageCache(this.getView());
            // The page id list comes from the cache filled by showFirstCard, click and
            // multiSegmentPunchCard.
            List<String> pageIds = pageCache.get("wtp_exshiftset", List.class);
            for (int index = 0; index < pageIds.size(); index++) {
                String pageId = pageIds.get(index);
                IFormView subView = this.getView().getView(pageId);
                // Sub pages that no longer have a view or model are skipped.
                if (subView == null || subView.getModel() == null) {
                    continue;
                }
                DynamicObjectCollection collect = subView.getModel().getEntryEntity("entryentity");
                for (DynamicObject dy : collect) {
                    boolean check = this.checkBeSd(beSd, dy, "originalitem", "attitems");
                    if (!check) {
                        return false;
                    }
                }
            }
        } else {
            // 查看分录
            DynamicObjectCollection entryData = this.getModel().getEntryEntity("entryentity");
            for (DynamicObject dy : entryData) {
                boolean check = this.checkBeSd(beSd, dy, "originalitem", "attitems");
                if (!check) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Checks the original item first and the result item collection second, returning false at the
     * first failure; the value 4 is passed unchanged to both service calls.
     */
    private boolean checkBeSd(Date beSd, DynamicObject dy, String orgKey, String resultItemKey) {
        // 原始考勤项目检查
        boolean check = ExCommonViewService.validateBeSd(this.getView(), beSd, 4,
                dy.getDynamicObject(orgKey));
        if (!check) {
            return false;
        }
        // 结果考勤项目检验  BASEDATA
        check = ExCommonViewService.validateBeSdBeforeSave(this.getView(), beSd,
                dy.getDynamicObjectCollection(resultItemKey), 4);
        return check;
    }

    /**
     * Duration checks apply to non-dynamic category A sub forms, each judged by its own deal type,
     * and to parent rows in step mode for anything that isn't category C; category C never runs
     * them.
     */
    private boolean durationDataCheck(Long ex, boolean isAllPunchCard) {
        String dealTypeShow = (String) this.getModel().getValue("dealtypeshow");
        boolean isStep = HRStringUtils.equals("B", dealTypeShow);
        // 是否存在子面板
        if (ExConfigService.isCategoryA(ex) && !isAllPunchCard) {
            return this.durationDataCheckOfSubView();
        // 子面板不存在，校验分录段间关系
        } else if (!ExConfigService.isCategoryC(ex) && isStep) {
            return ExConfigService.durationDataCheck(this.getView());
        }
        return true;
    }

    /**
     * A sub form whose deal type isn't "B" is skipped, so only step sub forms are checked, each
     * against the parent view.
     */
    private boolean durationDataCheckOfSubView() {
        WTCPageCache pageCache = new WTCPageCache(this.getView());
        List<String> pageIds = pageCache.get("wtp_exshiftset", List.class);
        for (int index = 0; index < pageIds.size(); index++) {
            String pageId = pageIds.get(index);
            // 获取子页面数据
            IFormView subView = this.getView().getView(pageId);
            if (subView == null || subView.getModel() == null) {
                continue;
            }
            // 是否触发校验需根据子页面的处理类型
            String subDealTypeShow = (String) subView.getModel().getValue("dealtypeshow");
            boolean isStepOfSub = HRStringUtils.equals("B", subDealTypeShow);
            if (isStepOfSub) {
                boolean durationDataCheckResult = ExConfigService.durationDataCheck(this.getView(), subView);
                if (!durationDataCheckResult) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Used after detail dialogs (isBeforeSave false) and before save (true). The branch depends on
     * category first and only then on the dynamic flag, so category B ignores isallpunchcard.
     */
    private boolean sectionDataCheck(Long ex, boolean isAllPunchCard, boolean isBeforeSave) {
        String dealTypeShow = (String) this.getModel().getValue("dealtypeshow");
        boolean isStep = HRStringUtils.equals("B", dealTypeShow);
        // 分录的处理
        DynamicObjectCollection entryData = this.getModel().getEntryEntity("entryentity");
        // 分类C下的异常状况分录校验
        if (ExConfigService.isCategoryC(ex)) {
            return this.checkCategoryC(isAllPunchCard);
        } else if (ExConfigService.isCategoryB(ex)) {
            // 分类B是否校验原考勤项目
            boolean checkOri = isBeforeSave && !ExConfigService.checkOriginalItemShowTwo(this.getView(), this.getView());
            // Before save, category B requires the header original item; after a dialog this check
            // is skipped.
            if (checkOri) {
                return false;
            }
            // 分类B补全分录原始考勤项目与最大值
            for (DynamicObject entry : this.getModel().getEntryEntity("entryentity")) {
                // Rows missing an original item inherit the header value, and rows with no or zero
                // maxvalue get 86401; a row saved with maxvalue 0 becomes 86401, which
                // setMaxValueShow then displays as blank.
                if (entry.get("originalitem") == null) {
                    entry.set("originalitem", this.getModel().getValue("originalitemshowtwo"));
                }
                if (entry.get("maxvalue") == null || entry.getInt("maxvalue") == 0) {
                    entry.set("maxvalue", 86401);
                }
            }
            // entryData holds the same rows just completed, so the service sees the filled values.
            return ExConfigService.dataCheckCategoryB(this.getView(), entryData, isStep, isBeforeSave, ExKDStringHelper.noConditionError());
        // 父页面数据区间确认
        } else if (isAllPunchCard) {
            // 仅保存前校验原始考勤项目
            boolean checkOri = isBeforeSave && !ExConfigService.checkOriginalItemShowTwo(this.getView(), this.getView());
            if (checkOri) {
                return false;
            }
            this.getModel().getEntryEntity("entryentity").forEach(entry -> {
                // 日期分段合法性
                if (isStep && !Objects.equals(entry.get("dealmethod"), "B")) {
                    entry.set("appointvalue", null);
                    entry.set("appointunit", null);
                }
            });
            this.getView().updateView("entryentity");
            // Dynamic category A passes no punch card name because its rows aren't split by card.
            return ExConfigService.dataCheckCategoryA(this.getView(), entryData, isStep, isBeforeSave, null);
        } else {
            // 子页面数据区间确认
            return this.subDataCheck(isBeforeSave);
        }
    }

    /**
     * Dynamic mode needs at least one result item and an original item in the header; otherwise
     * each abs row is checked in order and the first error ends the check with its tip.
     */
    private boolean checkCategoryC(boolean isAllPunchCard) {
        // 当异常类型选择了考勤类型为分类C时的动态模型规则
        if (isAllPunchCard) {
            DynamicObjectCollection collection = this.getModel().getDataEntity().getDynamicObjectCollection("attitemsshow");
            if (collection != null && !collection.isEmpty()) {
                Object orgItem = this.getModel().getDataEntity().get("originalitemshow");
                if (orgItem == null) {
                    this.getView().showTipNotification(ExKDStringHelper.orgItemCheck());
                    return false;
                }
                return true;
            } else {
                this.getView().showTipNotification(ExKDStringHelper.resultItemCheckError());
                return false;
            }
        } else {
            DynamicObjectCollection absEntryEntity = this.getView().getModel().getEntryEntity("absentryentity");
            List<Long> cardList = Lists.newArrayListWithExpectedSize(8);
            for (DynamicObject absEntry : absEntryEntity) {
                // 校验并在过程中存储打卡内容数据
                boolean rowValid = this.judeErrorCategoryC(absEntry, cardList);
                // judeErrorCategoryC returns true for a valid row, so false here means a tip was
                // already shown.
                if (!rowValid) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Checks one abs row in this order: original item id non-zero, card id non-zero, result items
     * present, card not used by an earlier row. Only a valid row's card enters cardList, so with
     * rows using cards X, Y, X the third row fails with cardReError.
     */
    private boolean judeErrorCategoryC(DynamicObject subDy, List<Long> cardList) {
        Long originalItemId = HistoryEntityUtils.getDynamicObjectFieldId(subDy, "originalitem_abs");
        // 原始考勤项目检验
        if (originalItemId == 0) {
            this.getView().showTipNotification(ExKDStringHelper.orgItemCheckError());
            return false;
        }
        // 打卡内容检验
        Long cardId = HistoryEntityUtils.getDynamicObjectFieldId(subDy, "punchcard_abs");
        if (cardId == 0) {
            this.getView().showTipNotification(ExKDStringHelper.cardCheckError());
            return false;
        } else {
            // 考勤项目检验
            DynamicObjectCollection collection = subDy.getDynamicObjectCollection("attitems_abs");
            if (collection != null && !collection.isEmpty()) {
                Object orgItem = subDy.get("originalitem_abs");
                if (orgItem == null) {
                    this.getView().showTipNotification(ExKDStringHelper.orgItemCheck());
                    return false;
                } else { // 打卡内容校验唯一性
                    if (cardList.contains(cardId)) {
                        this.getView().showTipNotification(ExKDStringHelper.cardReError());
                        return false;
                    }
                    cardList.add(cardId);
                    return true;
                }
            } else {
                this.getView().showTipNotification(ExKDStringHelper.resultItemCheckError());
                return false;
            }
        }

    }

    //endregion


    //region setsavedata


    // 保存前整理分录数据
    private void setSaveData() {
        // Writes the condition card's JSON into limitfilter before the rows are reorganized.
        IDataModel model = this.getModel();
        String shiftConditionJson = ruleConditionService.setView(this.getView()).getValue();
        model.setValue("limitfilter", shiftConditionJson);

        DynamicObjectCollection entryData = model.getEntryEntity("entryentity");

        // 是否自定义
        Long ex = this.getPKValue();
        // Attribute ids outside the preset set are marked custom; preset attributes get their
        // period filter cleared, matching periodFilter, which hides the field for them.
        if (!PreDataExAttribute.EX_ID_SET.contains(ex)) {
            model.setValue("iscustom", 1);
        } else {
            model.setValue("periodfilter", null);
        }
        boolean isAllPunchCard = this.isAllPunchCard();

        if (ExConfigService.isCategoryC(ex)) {
            this.setSaveDataC(isAllPunchCard);
        } else if (ExConfigService.isCategoryB(ex)) {
            // Category B is always stored as dynamic and without flexible period, whatever the
            // hidden switches held.
            model.setValue("isallpunchcard", Boolean.TRUE);
            model.setValue("isflexibleattperiod", Boolean.FALSE);

            setEntryValue(model, entryData);
        } else if (isAllPunchCard) {
            // 动态生成
            this.setEntryValue(model, entryData);
        } else {
            // 将子页面的数据存到父页面
            this.setDataForSubData();
        }

    }

    /**
     * 分类C保存前数据转储，预先将动态的异常状况大模型数据转存到单据体分录
     * @param isAllPunchCard    是否动态生成
     */
    private void setSaveDataC(boolean isAllPunchCard) {
        // Replaces all parent rows: one row built from the header fields in dynamic mode, or one
        // per abs row otherwise. Every row gets the same fixed values (culvalue 0 in seconds, deal
        // type and method "A", appointed value zero), so only punch card and items differ.
        IDataModel model = this.getModel();
        model.beginInit();
        model.setValue("isflexibleattperiod", Boolean.FALSE);
        // 清掉原有分录行
        model.deleteEntryData("entryentity");

        if (isAllPunchCard) {
            model.batchCreateNewEntryRow("entryentity", 1);
            model.setValue("culvalue", 0, 0);
            model.setValue("culunit", "second", 0);
            model.setValue("dealtype", "A", 0);
            model.setValue("dealmethod", "A", 0);
            model.setValue("appointvalue", BigDecimal.ZERO, 0);
            model.setValue("originalitem", model.getValue("originalitemshow"), 0);
            model.setValue("attitems", model.getValue("attitemsshow"), 0);
        } else {
            DynamicObjectCollection absEntryEntity = this.getView().getModel().getEntryEntity("absentryentity");
            if (!absEntryEntity.isEmpty()) {
                model.batchCreateNewEntryRow("entryentity", absEntryEntity.size());
                int index = 0;
                for (DynamicObject absEntry : absEntryEntity) {
                    // A null abs row still consumes its index, leaving that created row unset, so
                    // later rows stay aligned with their abs positions.
                    if (absEntry == null) {
                        index++;
                        continue;
                    }
                    model.setValue("culvalue", 0, index);
                    model.setValue("culunit", "second", index);
                    model.setValue("dealtype", "A", index);
                    model.setValue("dealmethod", "A", index);
                    model.setValue("appointvalue", BigDecimal.ZERO, index);
                    model.setValue("punchcard", absEntry.get("punchcard_abs"), index);
                    model.setValue("originalitem", absEntry.get("originalitem_abs"), index);
                    model.setValue("attitems", absEntry.get("attitems_abs"), index);
                    index++;
                }
            }
        }
        model.endInit();
        this.getView().updateView("entryentity");
    }


    /**
     * 分类A子面板数据校验：原始考勤项目、分录非空、打卡内容非空且不重复、分段合法性
     */
    private boolean subDataCheck(boolean isBeforeSave) {
        // Validates every live sub form in page order and stops at the first failure. cardList
        // spans all sub forms, so two sub forms with the same punchcardshow fail with repeatCard
        // even if each is valid on its own.
        WTCPageCache pageCache = new WTCPageCache(this.getView());
        List<String> pageIds = pageCache.get("wtp_exshiftset", List.class);
        List<Long> cardList = Lists.newArrayListWithExpectedSize(8);
        for (int index = 0; index < pageIds.size(); index++) {
            String pageId = pageIds.get(index);
            // 获取子页面数据
            IFormView subView = this.getView().getView(pageId);
            if (subView == null || subView.getModel() == null) {
                continue;
            }
            // 原始考勤项目校验
            boolean checkOri = ExConfigService.checkOriginalItemShowTwo(this.getView(), subView);
            // The original-item check is always computed but enforced only before save.
            if (isBeforeSave && !checkOri) {
                return false;
            }
            // 获取子页面的表单
            DynamicObject subDy = subView.getModel().getDataEntity();
            // 检验分录值是否存在
            DynamicObjectCollection entryEntity = subView.getModel().getEntryEntity("entryentity");
            // An empty sub form fails even when this runs after a dialog closes.
            if (entryEntity == null || entryEntity.isEmpty()) {
                this.getView().showTipNotification(ExKDStringHelper.entryCheck());
                return false;
            }

            // 检验打卡内容，不能为空，不能重复
            Long cardId = HistoryEntityUtils.getDynamicObjectFieldId(subDy, "punchcardshow");
            // A card id of 0 means no punch card is chosen on that sub form.
            if (cardId == 0) {
                this.getView().showTipNotification(ExKDStringHelper.cardCheckError());
                return false;
            }
            if (cardList.contains(cardId)) {
                this.getView().showTipNotification(ExKDStringHelper.repeatCard());
                return false;
            } else {
                cardList.add(cardId);
            }

            // section
            DynamicObjectCollection entryData = subView.getModel().getEntryEntity("entryentity");

            // 判断是否定界
            String dealTypeShow = (String) subView.getModel().getValue("dealtypeshow");
            boolean isStep = HRStringUtils.equals("B", dealTypeShow);

            // 日期分段合法性
            String punchCardName = subDy.getDynamicObject("punchcardshow").getString("name");
            // Each sub form is judged with its own step flag, and its punch card name is handed to
            // the service.
            boolean dataCheckCategoryAResult = ExConfigService.dataCheckCategoryA(this.getView(), entryData, isStep, isBeforeSave, punchCardName);
            if (!dataCheckCategoryAResult) {
                return false;
            }
        }
        return true;
    }

    // 将子页面数据存在父页面
    private void setDataForSubData() {
        // Flattens all sub form rows into entryentity in page order; sub forms with 2 and 3 rows
        // give 5 parent rows, 0–1 from the first and 2–4 from the second, each stamped with its
        // sub form's punch card, deal type and original item.
        WTCPageCache pageCache = new WTCPageCache(this.getView());
        List<String> pageIds = pageCache.get("wtp_exshiftset", List.class);
        // Rows are created up front for the total; getMaxCount skips the same missing views as the
        // loop below, so count never passes it.
        int maxCount = this.getMaxCount(pageIds);
        IDataModel model = this.getModel();
        model.beginInit();
        model.deleteEntryData("entryentity");
        model.batchCreateNewEntryRow("entryentity", maxCount);
        int count = 0;
        for (int index = 0; index < pageIds.size(); index++) {
            String pageId = pageIds.get(index);
            // 获取子页面数据
            IFormView subView = this.getView().getView(pageId);
            if (subView == null || subView.getModel() == null) {
                continue;
            }
            IDataModel subModel = subView.getModel();

            Object punchCardShow = subModel.getValue("punchcardshow");
            Object dealTypeShow = subModel.getValue("dealtypeshow");
            DynamicObject oriDy = (DynamicObject) subModel.getValue("originalitemshowtwo");

            DynamicObjectCollection subEntry = subView.getModel().getEntryEntity("entryentity");
            for (int si = 0; si < subEntry.size(); si++) {
                DynamicObject dy = subEntry.get(si);
                model.setValue("conditionfilter", dy.get("conditionfilter"), count);
                model.setValue("culvalue", dy.get("culvalue"), count);
                model.setValue("culunit", dy.get("culunit"), count);
                model.setValue("punchcard", punchCardShow, count);
                model.setValue("dealtype", dealTypeShow, count);
                model.setValue("originalitem", oriDy, count);
                model.setValue("attitems", dy.get("attitems"), count);
                model.setValue("roundrule", dy.get("roundrule"), count);

                // 规则段
                if (HRStringUtils.equals("A", (String) dealTypeShow)) {
                    // Plain deal type: fixed method "A" and zero appointed value, and the step
                    // fields are not copied.
                    model.setValue("dealmethod", "A", count);
                    model.setValue("appointvalue", BigDecimal.ZERO, count);
                } else {
                    // Step deal type copies the rule bounds and the result settings as entered in
                    // the sub form.
                    model.setValue("are", dy.get("are"), count);
                    model.setValue("logic", dy.get("logic"), count);
                    model.setValue("bre", dy.get("bre"), count);
                    model.setValue("maxvalue", dy.get("maxvalue"), count);
                    model.setValue("maxunit", dy.get("maxunit"), count);

                    // 结果段
                    model.setValue("dealmethod", dy.get("dealmethod"), count);
                    model.setValue("appointvalue", dy.get("appointvalue"), count);
                    model.setValue("appointunit", dy.get("appointunit"), count);
                }
                count++;
            }
        }
        model.endInit();
        this.getView().updateView("entryentity");
    }

    /**
     * Returns the total number of rows across all sub forms that still have a view and model.
     */
    private int getMaxCount(List<String> pageIds) {
        int maxCount = 0;
        for (int index = 0; index < pageIds.size(); index++) {
            String pageId = pageIds.get(index);
            // 获取子页面数据
            IFormView subView = this.getView().getView(pageId);
            if (subView == null || subView.getModel() == null) {
                continue;
            }
            DynamicObjectCollection subEntry = subView.getModel().getEntryEntity("entryentity");
            for (int si = 0; si < subEntry.size(); si++) {
                maxCount++;
            }
        }
        return maxCount;
    }

    /**
     * Every parent row gets the header deal type; only deal type "A" also forces method "A", zero
     * appointed value and the header original item, while step rows keep their own values.
     */
    private void setEntryValue(IDataModel model, DynamicObjectCollection entryData) {
        String dealTypeShow = (String) model.getValue("dealtypeshow");
        DynamicObject oriDy = (DynamicObject) model.getValue("originalitemshowtwo");

        for (int index = 0; index < entryData.size(); index++) {
            model.setValue("dealtype", dealTypeShow, index);
            // 处理类型：X分段
            if (HRStringUtils.equals(dealTypeShow, "A")) {
                model.setValue("dealmethod", "A", index);
                model.setValue("appointvalue", BigDecimal.ZERO, index);
                model.setValue("originalitem", oriDy, index);
            }
        }
    }

    //endregion



    //region settingpage


    /**
     * 初始化默认状态
     */
    private void addDefaultStatus() {
        // 分录, 父页面是否展开与展开哪一页
        getView().setVisible(Boolean.FALSE, "commonflex", "specflex", "absenteeismflex",
                "tipsflex", "periodfilter", "isflexibleattperiod", "isoffshift", "isallpunchcard");
    }

    /**
     * 根据例外类型显示不同的页面
     * @param ex    例外类型
     * @return      动态生成bool
     */
    private boolean flexShow(Long ex) {
        // Reads the saved dynamic flag, switches panels to match, and returns the flag for the
        // rest of afterBindData.
        boolean isAllPunchCard = this.getModel().getDataEntity().getBoolean("isallpunchcard");
        this.switchPage(ex, isAllPunchCard);

        return isAllPunchCard;
    }

    /**
     * 按打卡内容分组分录，每组打开一个子页面
     */
    private void multiSegmentPunchCard() {
        // Clears the cached page ids, then groups parent rows by their punchcard string in
        // first-seen order and opens one sub form per group; rows with cards X, Y, X give
        // dynamicflex0 holding rows 0 and 2 and dynamicflex1 holding row 1.
        WTCPageCache cache = new WTCPageCache(this.getView());
        cache.put("wtp_exshiftset", null);
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        // 子表单的显示
        Map<String, List<DynamicObject>> punchCardMap = Maps.newLinkedHashMapWithExpectedSize(8);
        for (int ii = 0; ii < entryEntity.size(); ii++) {
            DynamicObject dy = entryEntity.get(ii);
            String punchCardStr = dy.getString("punchcard");

            List<DynamicObject> list = punchCardMap.get(punchCardStr);
            if (list == null) {
                list = Lists.newArrayListWithExpectedSize(8);
            }
            list.add(dy);
            punchCardMap.put(punchCardStr, list);
        }

        int idx = 0;
        for (Map.Entry<String, List<DynamicObject>> entry : punchCardMap.entrySet()) {
            HashMap<String, Object> map = new HashMap<>(16);
            map.put("nextsheetview", entry.getValue());
            map.put("wtam_excep_punchcard_index", idx);
            // Only the first sub form gets the "new" marker.
            if (idx == 0) {
                map.put("new", "new");
            }

            FormShowParameter parameter = WTCSheetUtil.showFormParameter(ShowType.InContainer, dynamicFlex(idx),
                    "wtp_exshiftset", new CloseCallBack(this, ExConfigService.getActionId(idx)), map, this.getView().getFormShowParameter().getStatus());
            this.getView().showForm(parameter);
            // The counter ends as the number of sub forms opened, which is the next free slot.
            cache.put("wtam_excep_punchcard_index", idx + 1);

            // The list was set to null above, so the first group creates it and later groups
            // append.
            List<String> list = cache.get("wtp_exshiftset", List.class);
            if (list == null) {
                cache.put("wtp_exshiftset", Lists.newArrayList(parameter.getPageId()));
            } else {
                list.add(parameter.getPageId());
                cache.put("wtp_exshiftset", list);
            }
            idx++;
        }

        // In view status the parent rows are kept; otherwise they are removed because they were
        // handed to the sub forms through nextsheetview, and the parent deal type is reset to "A".
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        // 如果查看状态不创建空的分录行
        if (OperationStatus.VIEW == status) {
            return;
        }
        // 父页面分录数据已转到子页面，删除
        IDataModel model = getModel();
        model.beginInit();
        model.deleteEntryData("entryentity");
        model.setValue("dealtypeshow", "A");
        model.endInit();
        this.getView().updateView("entryentity");
        this.getView().updateView("dealtypeshow");
    }

    // 清除分录/子面板数据
    private void deleteSubPageData() {
        // Empties absentryentity and removes every cached sub form. Going from the last index down
        // makes each bubbleRotationAbsent call hit its last-element case and only delete a
        // container, instead of reshowing later pages into earlier slots.
        this.getView().getModel().deleteEntryData("absentryentity");
        WTCPageCache pageCache = new WTCPageCache(this.getView());
        List<String> pageIds = pageCache.get("wtp_exshiftset", List.class);
        if (pageIds != null) {
            // 从后往前删除子页面
            for (int ii = pageIds.size() - 1; ii >= 0; ii--) {
                this.bubbleRotationAbsent(ii);
            }
        }
    }

    /**
     * 切换例外规则所触发的页面显示切换
     * @param ex    例外类型
     */
    private void pageChangedOfExAtt(Long ex) {
        // 清除已插入的子面板和分录
        this.deleteSubPageData();
        // Resets the page for a newly chosen attribute: sub forms and abs rows go first, then
        // category-specific defaults are written during initialization and the affected fields
        // refreshed by key.
        DynamicObject exAttribute = this.getModel().getDataEntity().getDynamicObject("exattribute");
        long exAttributeId = exAttribute.getLong("id");
        // 分类C
        if (ExConfigService.isCategoryC(ex)) {
            IDataModel model = this.getModel();
            model.beginInit();
            // 原始考勤项目（单选）
            model.setValue("originalitemshow", ExRefConfigHelper.getOriItemId(exAttributeId));
            // 默认考勤项目
            Long resultItemId = ExRefConfigHelper.getResultItemId(exAttributeId);
            if (resultItemId != null && resultItemId != 0L) {
                Object[] itemDataArr = new Object[]{resultItemId};
                model.setValue("attitemsshow", itemDataArr);
            }
            // 例外规则(单据体动态)
            model.deleteEntryData("entryentity");
            // Category C starts in dynamic mode with no rules.
            model.setValue("isallpunchcard", Boolean.TRUE);
            model.endInit();
            this.getView().updateView("attitemsshow");
            this.getView().updateView("originalitemshow");
            this.getView().updateView("entryentity");
            this.getView().updateView("isallpunchcard");
        // 分类AB是否动态生成
        } else {
            IDataModel model = this.getModel();
            model.beginInit();
            model.deleteEntryData("entryentity");
            this.getModel().setValue("isallpunchcard", Boolean.TRUE);
            // Categories A and B start dynamic with off-shift on; flexible period is on for every
            // attribute except PD_1040_S.
            this.getModel().setValue("isflexibleattperiod", !(ex != null && ex.equals(PreDataExAttribute.PD_1040_S)));
            this.getModel().setValue("isoffshift", Boolean.TRUE);
            this.getModel().setValue("originalitemshowtwo", ExRefConfigHelper.getOriItemId(exAttributeId));

            model.endInit();
            // Set after endInit, unlike the values above; a new attribute starts with plain deal
            // type "A", matching the plain columns shown below.
            this.getModel().setValue("dealtypeshow", "A");
            this.getView().updateView("entryentity");
            this.getView().updateView("dealtypeshow");
            this.getView().updateView("originalitemshowtwo");
            this.getView().updateView("isallpunchcard");
            this.getView().updateView("isflexibleattperiod");
            this.getView().updateView("isoffshift");
            // 默认显示简单规则
            this.getView().setVisible(Boolean.TRUE, "aruleshow", "aresultshow");
            this.getView().setVisible(Boolean.FALSE, stepEntryFieldArr);
            ExConfigViewService.setOpColumnShow(this.getView(), this.getView());
        }
    }

    /**
     * 例外类型/例外规则状态变化时，根据条件显示不同的页面
     * @param changeKey changeKey
     * @param ex        例外类型
     * @param isAllPunchCard 是否动态规则
     */
    private void pageChangedShow(String changeKey, Long ex, boolean isAllPunchCard) {
        // Applies the per-category layout: category C and B have their own setup, anything else
        // goes to the category A setup, and only category A in dynamic mode counts as
        // allPunchCardCategoryA.
        String dealTypeShow = this.getModel().getDataEntity().getString("dealtypeshow");
        boolean categoryB = ExConfigService.isCategoryB(ex);
        boolean allPunchCardCategoryA = false;
        if (ExConfigService.isCategoryC(ex)) {
            this.exConfigSetCategoryC(changeKey, isAllPunchCard);
        // 分类B - 是否定界
        } else if (categoryB) {
            // 常规参数设置
            this.exConfigSetCategoryB(dealTypeShow);
            // 分类B - 按日期选值操作列不用存在
            this.getView().setVisible(false, "operationcolumnap");
        // 分类A - 是否动态生成
        } else {
            allPunchCardCategoryA = ExConfigService.isCategoryA(ex) && isAllPunchCard;
            this.exConfigSetCategoryA(changeKey, isAllPunchCard, dealTypeShow);
        }
        // 分类B - 处理类型; 分类A动态生成时原始考勤项目
        this.getView().setVisible(categoryB || allPunchCardCategoryA, "originalitemshowtwo", "dealtypeshow");
        // originalitemshowtwo and dealtypeshow show for category B and dynamic category A, and
        // flexpanelap shows in exactly the other cases.
        this.getView().setVisible(!categoryB && !allPunchCardCategoryA, "flexpanelap");
    }

    /**
     * Category C never shows the flexible period switch. In non-dynamic mode, only after an
     * attribute or dynamic flag change and only when no abs row exists, one row is created with
     * default punch card PD_1010_S and the attribute's default items.
     */
    private void exConfigSetCategoryC(String changeKey, boolean isAllPunchCard) {
        this.getView().setVisible(Boolean.FALSE, "isflexibleattperiod");
        if (isAllPunchCard) {
            return;
        }
        // 仅例外类型/是否动态生成变化时处理
        if (!HRStringUtils.equals(changeKey, "exattribute") && !HRStringUtils.equals(changeKey, "isallpunchcard")) {
            return;
        }
        DynamicObjectCollection absEntryEntity = this.getView().getModel().getEntryEntity("absentryentity");
        if (!absEntryEntity.isEmpty()) {
            return;
        }
        this.getView().getModel().createNewEntryRow("absentryentity");
        // The default card is written only when row 0 has none.
        Object value = this.getModel().getValue("punchcard_abs", 0);
        if (value == null) {
            // 默认打卡内容
            this.getModel().setValue("punchcard_abs", PreDataPunchCardPair.PD_1010_S, 0);
        }
        this.setDefaultItem(0);
    }

    /**
     * Category B hides the dynamic, flexible period and punch card controls, makes dealtypeshow
     * required instead of punchcardshow, and shows the add label in step mode or whenever the grid
     * is empty.
     */
    private void exConfigSetCategoryB(String dealTypeShow) {
        this.getView().setVisible(Boolean.FALSE, "isallpunchcard", "isflexibleattperiod",
                "punchcardshow", "punchcardlabelap", "labelap");
        this.setFieldsMustInput(false, "punchcardshow");
        // 处理类型
        this.getView().setVisible(Boolean.TRUE, "dealtypeshow");
        this.setFieldsMustInput(true, "dealtypeshow");
        boolean isStep = HRStringUtils.equals(dealTypeShow, "B");
        this.getView().setVisible(isStep, "addlabelap");
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        // 分录不存在时显示添加行
        if (entryEntity == null || entryEntity.isEmpty()) {
            this.getView().setVisible(Boolean.TRUE, "addlabelap");
        }
        this.showConditionAndResult();
        // 分类B隐藏筛选条件
        this.getView().setVisible(Boolean.FALSE, "conditionfiltershow");
    }

    /**
     * Same rule as in setShowValue: deal type "B" shows the step columns, anything else the plain
     * ones.
     */
    private void showConditionAndResult() {
        String dealTypeShow = this.getModel().getDataEntity().getString("dealtypeshow");
        boolean isStep = HRStringUtils.equals(dealTypeShow, "B");
        this.getView().setVisible(isStep, stepEntryFieldArr);
        this.getView().setVisible(!isStep, "aruleshow", "aresultshow");
    }

    /**
     * Dynamic mode configures the parent grid. Non-dynamic mode acts only after an attribute or
     * dynamic flag change: it opens the first sub form when none is cached, or otherwise pushes
     * the current attribute into every cached sub form.
     */
    private void exConfigSetCategoryA(String changeKey, boolean isAllPunchCard, String dealTypeShow) {
        // 条件筛选
        boolean showCondition = ExConditionFilterService.showCondition();
        this.getView().setVisible(showCondition, "conditionfiltershow");
        if (isAllPunchCard) {
            this.getView().setVisible(Boolean.TRUE, "addlabelap");
            this.exConfigSetDefaultPageShow(dealTypeShow);
            this.showConditionAndResult();
        // 需要重新加载子面板
        } else {
            this.getView().setVisible(Boolean.TRUE, "isallpunchcard", "isflexibleattperiod");
            if (!HRStringUtils.equals(changeKey, "exattribute") && !HRStringUtils.equals(changeKey, "isallpunchcard")) {
                return;
            }

            WTCPageCache pageCache = new WTCPageCache(this.getView());
            List<String> pageIds = pageCache.get("wtp_exshiftset", ArrayList.class);
            // 无子页面数据
            if (CollectionUtils.isEmpty(pageIds)) {
                // 显示第一个子面板
                this.showFirstCard(pageCache);
            } else {
                DynamicObject exAttribute = this.getModel().getDataEntity().getDynamicObject("exattribute");
                if (exAttribute == null) {
                    return;
                }
                // 只更新子页面例外类型
                for (int index = 0; index < pageIds.size(); index++) {
                    String pageId = pageIds.get(index);
                    IFormView subView = this.getView().getView(pageId);
                    if (subView == null || subView.getModel() == null) {
                        continue;
                    }
                    // Sub forms keep their rows; only their exattribute is replaced before the sub
                    // view is sent.
                    subView.getModel().setValue("exattribute", exAttribute);
                    this.getView().sendFormAction(subView);
                }
            }
        }
    }

    /**
     * Opens the first sub form at slot 0, sets the counter to 1 and replaces any cached id list
     * with just this page.
     */
    private void showFirstCard(WTCPageCache pageCache) {
        List<String> pageIds = new ArrayList<>();
        HashMap<String, Object> map = new HashMap<>(16);
        // 传new供子页面判断是否需默认分录一行
        map.put("new", "new");
        // 例外类型
        map.put("exAttributeId", ExConfigService.getExAttributeId(this.getModel()));
        pageCache.put("wtam_excep_punchcard_index", 1);
        FormShowParameter parameter = WTCSheetUtil.showFormParameter(ShowType.InContainer, dynamicFlex(0), "wtp_exshiftset", new CloseCallBack(this, ExConfigService.getActionId(0)), map, this.getView().getFormShowParameter().getStatus());
        this.getView().showForm(parameter);
        // 缓存子页面id
        pageIds.add(parameter.getPageId());
        pageCache.put("wtp_exshiftset", pageIds);
    }

    // 分类A - 显示父页面添加行
    private void exConfigSetDefaultPageShow(String dealTypeShow) {
        // Dynamic category A hides the punch card controls and shows the deal type and rule label;
        // condition filtering and plain versus step columns follow the same rules as elsewhere.
        this.getView().setVisible(Boolean.FALSE, "punchcardlabelap", "punchcardshow",
                "labelap");
        this.getView().setVisible(Boolean.TRUE, "isallpunchcard", "isflexibleattperiod",
                "dealtypeshow", "rulelabelap");
        // 条件编制
        boolean showCondition = ExConditionFilterService.showCondition();
        this.getView().setVisible(showCondition, "conditionfiltershow");
        // 规则赋值（简单赋值）vs 字段赋值
        boolean stage = HRStringUtils.equals(dealTypeShow, "B");
        this.getView().setVisible(!stage, "aruleshow", "aresultshow");
        this.getView().setVisible(stage, this.stepEntryFieldArr);
    }

    /**
     * Removes the sub form at index by reshowing each later sub form one slot earlier, then
     * deleting the last container and the last id. With ids [p0, p1, p2] and index 0, dynamicflex0
     * is reshown with p1's data, dynamicflex1 with p2's, dynamicflex2 is deleted, the counter
     * becomes 2 and the list holds the two new page ids.
     */
    private void bubbleRotationAbsent(int index) {
        WTCPageCache pageCache = new WTCPageCache(this.getView());
        List<String> pageIds = pageCache.get("wtp_exshiftset", List.class);
        for (int ii = index; ii < pageIds.size(); ii++) {
            String flexKey = ("dynamicflex" + ii);
            if (ii + 1 == pageIds.size()) {
                Container flexPanel = this.getView().getControl("notmergeflex");
                flexPanel.deleteControls(flexKey);
                pageCache.put("wtam_excep_punchcard_index", ii);
                break;
            }
            IFormView baseView = this.getView().getView(pageIds.get(ii + 1));
            HashMap<String, Object> map = new HashMap<>(16);
            map.put("wtam_excep_punchcard_index", ii);
            // The following page's full data entity is passed as nextsheet, and the new page is
            // shown in edit status whatever the parent's status.
            map.put("nextsheet", baseView.getModel().getDataEntity(true));
            FormShowParameter shiftSetParameter = WTCSheetUtil.showFormParameter(ShowType.InContainer, flexKey, "wtp_exshiftset", new CloseCallBack(this, ExConfigService.getActionId(ii)), map, OperationStatus.EDIT);
            this.getView().setVisible(Boolean.TRUE, flexKey);
            this.getView().showForm(shiftSetParameter);
            pageCache.put("wtam_excep_punchcard_index", ii);
            pageIds.set(ii, shiftSetParameter.getPageId());
        }
        pageIds.remove(pageIds.size() - 1);
        pageCache.put("wtp_exshiftset", pageIds);
    }


    /**
     * 根据例外类型和是否动态生成切换面板显示
     */
    private void switchPage(Long ex, boolean isAllPunchCard) {
        // Category C shows the abs panel and picks the merged or non-merged sub panel by the
        // dynamic flag. Otherwise specflex shows only for non-dynamic, non-B attributes and
        // commonflex in all other cases; category B hides the dynamic and flexible period
        // switches.
        boolean categoryC = ExConfigService.isCategoryC(ex);
        if (categoryC) {
            this.getView().setVisible(Boolean.TRUE, "absenteeismflex", "isoffshift",
                    "isallpunchcard");
            this.getView().setVisible(Boolean.FALSE, "commonflex", "specflex",
                    "isflexibleattperiod");

            this.getView().setVisible(isAllPunchCard, "absmergeflex");
            this.getView().setVisible(!isAllPunchCard, "absnomergeflex", "addabsset");
            return;
        }
        // 隐藏例外状况
        this.getView().setVisible(Boolean.FALSE, "absenteeismflex");
        boolean categoryB = ExConfigService.isCategoryB(ex);
        boolean show = !isAllPunchCard && !categoryB;
        this.getView().setVisible(!show, "commonflex");
        this.getView().setVisible(show, "specflex");

        // 是否动态生成
        if (categoryB) {
            this.getView().setVisible(Boolean.TRUE, "isoffshift");
            this.getView().setVisible(Boolean.FALSE, "isallpunchcard", "isflexibleattperiod");
        } else {
            this.getView().setVisible(Boolean.TRUE, "isoffshift", "isallpunchcard",
                    "isflexibleattperiod");
        }
    }
    //endregion
    //region periodGet
    private void periodFilter(Long ex) {
        // 例外类别
        boolean show = !PreDataExAttribute.EX_ID_SET.contains(ex) && !Objects.equals(0L, ex);
        // Shown and required only for a chosen attribute outside the preset set; id 0 or a preset
        // id hides it and drops the requirement.
        this.getView().setVisible(show, "periodfilter");
        this.setFieldsMustInput(show, "periodfilter");
    }
    //endregion

    //region common
    private Long getPKValue() {
        // Returns 0 when no attribute is chosen, which callers treat as a new bill.
        DynamicObject exAttribute = this.getModel().getDataEntity().getDynamicObject("exattribute");
        return exAttribute != null ? exAttribute.getLong("id") : 0L;
    }

    /**
     * 设置字段是否必录
     */
    private void setFieldsMustInput(boolean flag, String... fieldNames) {
        // Each key must name a FieldEdit control on the view.
        for (String fieldName : fieldNames) {
            FieldEdit field = this.getControl(fieldName);
            field.setMustInput(flag);
        }
    }

    //endregion common

    //region utils

    /**
     * 是否动态生成
     * @return  动态生成true
     */
    private boolean isAllPunchCard() {
        // Read from the data entity, so inside propertyChanged it already holds the new value.
        return this.getModel().getDataEntity().getBoolean("isallpunchcard");
    }


    /**
     * 动态创建容器
     * @param index 子表单的下标
     * @return 动态创建容器的key
     */
    private String dynamicFlex(Integer index) {
        // Inserts an empty flex panel at position index inside notmergeflex and returns its key
        // dynamicflex<index>, the key sub forms are shown into and bubbleRotationAbsent deletes
        // by.
        Container flexPanel = this.getView().getControl("notmergeflex");
        String key = "dynamicflex" + index;
        FlexPanelAp childFlex = this.getFlexPanelAp(key);
        flexPanel.insertControls(index, Collections.singletonList(childFlex.createControl()));
        return key;
    }

    /**
     * 动态加载flex，上级面板
     * @param key   flex的key
     * @return      动态容器
     */
    private FlexPanelAp getFlexPanelAp(String key) {
        // Only the key and a 10px bottom margin are set.
        FlexPanelAp childFlex = new FlexPanelAp();
        childFlex.setKey(key);
        Margin margin = new Margin();
        margin.setBottom("10px");
        Style style = new Style();
        style.setMargin(margin);
        childFlex.setStyle(style);
        return childFlex;
    }

    private void addAbsEntry() {
        // absnewentry appends, so the new row is the last one and its index is the row count minus
        // one.
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("absentryentity");
        this.setDefaultItem(entryEntity.getRowCount() - 1);
    }

    // 设置异常状况分录行默认考勤项目
    private void setDefaultItem(int index) {
        // Does nothing without an attribute; otherwise sets the original item and, when one is
        // configured, the single result item on the given abs row.
        long exAttributeId = ExConfigService.getExAttributeId(this.getModel());
        if (exAttributeId != 0L) {
            this.getModel().setValue("originalitem_abs", ExRefConfigHelper.getOriItemId(exAttributeId), index);
            Long resultItemId = ExRefConfigHelper.getResultItemId(exAttributeId);
            if (resultItemId == null || resultItemId == 0L) {
                return;
            }
            Object[] itemDataArr = new Object[]{resultItemId};
            this.getModel().setValue("attitems_abs", itemDataArr, index);
        }
    }

    /**
     * 分类B赋值状态的添加按钮，当存在值时，添加按钮消失；分类A不能新增和删除分录。
     */
    private void setAddLineVisible() {
        // 分类B处理类型
        String dealTypeShow = (String) this.getModel().getValue("dealtypeshow");
        // Category B in plain mode allows exactly one row: add shows only while the grid is empty
        // and join is hidden. In every other case add is hidden and join shown for category A
        // only, and delete is hidden for category A.
        boolean isStep = HRStringUtils.equals(dealTypeShow, "B");
        if (ExConfigService.isCategoryB(this.getPKValue()) && !isStep) {
            boolean notEmpty = this.getModel().getEntryRowCount("entryentity") > 0;
            this.getView().setVisible(!notEmpty, "addline");
            this.getView().setVisible(false, "joinline");
        } else {
            // 分类A隐藏添加行
            this.getView().setVisible(!ExConfigService.isCategoryA(this.getPKValue()), "addline");
            // 分类A显示合并
            this.getView().setVisible(ExConfigService.isCategoryA(this.getPKValue()), "joinline");
        }
        // 控制删除按钮
        this.getView().setVisible(!ExConfigService.isCategoryA(this.getPKValue()), "deleteline");
        // The display column is rebuilt here too, since callers run this after rows change.
        this.setMaxValueShow();
    }


    /**
     * 分录视图内容变化
     */
    private void setMaxValueShow() {
        // Fills maxvalue_show from maxvalue: a missing maxvalue becomes 86401, values from 1 to
        // 86400 are shown as they are, and 0, negatives or anything above 86400 show blank; 3600
        // shows 3600, while 86401 shows nothing but stays stored.
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        for (DynamicObject entry : entryEntity) {
            // 分录行新增进入该判断，数据未回填，无法进行该判断，返回
            if (!entry.containsProperty("maxvalue")) {
                continue;
            }
            if (entry.get("maxvalue") == null) {
                entry.set("maxvalue", 86401);
            }
            // 大于一天界面显示为空（但是后台保存最后一段时间为大于1天）
            if (entry.getInt("maxvalue") <= 86400 && entry.getInt("maxvalue") > 0) {
                entry.set("maxvalue_show", entry.get("maxvalue"));
            } else {
                entry.set("maxvalue_show", null);
            }
        }
        this.getView().updateView("entryentity");
    }


    /**
     * 分类C操作后重载异常状况分录数据
     */
    private void flashCEntryEntity() {
        // Only for category C: clears the abs rows and rebuilds them from the saved entryentity
        // rows through loadDataC.
        if (ExConfigService.isCategoryC(this.getPKValue())) {
            this.getModel().getEntryEntity("absentryentity").clear();
            this.loadDataC(this.isAllPunchCard(), this.getModel().getEntryEntity("entryentity"), this.getModel());

            // The rebuilt rows are marked unchanged so they don't count as unsaved edits.
            this.getModel().setDataChanged(false);
            this.getView().updateView("absentryentity");
        }
    }

    /**
     * Does nothing unless isallpunchcard holds a Boolean. originalitemshowtwo is required in
     * dynamic mode outside category C, originalitemshow in dynamic mode inside category C, and
     * neither in non-dynamic mode; controls that aren't FieldEdit are left alone.
     */
    private void setMustInput() {
        Object isAllPunchCard = this.getModel().getValue("isallpunchcard");
        if (!(isAllPunchCard instanceof Boolean)) {
            return;
        }
        boolean categoryC = ExConfigService.isCategoryC(this.getPKValue());
        // 非分类C且动态生成的情况下必录
        if (this.getView().getControl("originalitemshowtwo") instanceof FieldEdit) {
            ((FieldEdit) this.getView().getControl("originalitemshowtwo")).setMustInput(!categoryC && (boolean) isAllPunchCard);
        }
        // 分类C且动态生成的情况下必录
        if (this.getView().getControl("originalitemshow") instanceof FieldEdit) {
            ((FieldEdit) this.getView().getControl("originalitemshow")).setMustInput(categoryC && (boolean) isAllPunchCard);
        }
    }

    //endregion

}
