/*
 * Backs the edit form of an exception rule bill, where the multi-select field "exconfig" and the
 * configuration entry "ruleentryentity" are kept as two views of the same list of configurations.
 * At bind time it derives display-only values for the conversion entry "entryentity". Rows of that
 * entry are added or edited through the modal form "wtp_exruledetail", and closedCallBack writes
 * the returned data back through ExRuleService. Before any save-like operation a chain of checks
 * runs in turn: configurations are present and in effect, each attendance item belongs to only one
 * attribution, effective dates don't overlap within an attribution, and each conversion row's
 * values and units are valid. Every check shows one tip notification and returns false at its
 * first failure, so the caller can cancel the operation.
 */
package kd.wtc.wtp.formplugin.web.ex;

import java.math.BigDecimal;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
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
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.history.service.WTCHisService;
import kd.wtc.wtbs.common.model.ex.ExAtteItemVo;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.NumberUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.wtbd.common.attitem.AttItemItemType;
import kd.wtc.wtp.business.ex.ExRuleService;
import kd.wtc.wtp.business.ex.helper.ExKDStringHelper;
import kd.wtc.wtp.common.ex.rule.ExRuleConstants;
import kd.wtc.wtp.common.ex.rule.vo.ExEntryEntityAttItemVo;
import kd.wtc.wtp.formplugin.web.ex.common.ExCommonViewService;
import kd.wtc.wtp.utils.WTCSheetUtil;

/**
 * Implements BeforeF7SelectListener itself, so registerListener can add this same instance to
 * every picker it narrows.
 */
public class ExRuleEdit extends HRDataBaseEdit implements ExRuleConstants, BeforeF7SelectListener {

    /**
     * Runs before the first render: it sets the lock-dependent operation columns, makes "value"
     * mandatory and fills the helper field "maxvalues" on each conversion row from the stored
     * "values".
     */
    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);
        // Column visibility depends on the lock state, so it has to be correct before the form is
        // first shown.
        dealWithOperationColumn();
        FieldEdit valueControl = getView().getControl("value");
        valueControl.setMustInput(true);
        IDataModel model = getModel();
        DynamicObjectCollection exConvertEntry = model.getEntryEntity("entryentity");
        for (int index = 0; index < exConvertEntry.size(); index++) {
            DynamicObject entry = exConvertEntry.get(index);
            BigDecimal values = entry.getBigDecimal("values");
            // A stored 86401 is the value setMaxVule writes when no maximum was entered, so it is
            // shown as a blank maximum. For example, values 86401 gives maxvalues null, and values
            // 120 gives maxvalues 120.
            if (values != null && BigDecimal.valueOf(86401).compareTo(values) == 0) {
                model.setValue("maxvalues", null, index);
            } else {
                model.setValue("maxvalues", values, index);
            }
            // Rows with deal type "A" keep no appointed value or unit, so any that are left over
            // are cleared before display.
            if ("A".equals(entry.getString("dealtype"))) {
                model.setValue("appointvalue", null, index);
                model.setValue("appointunit", null, index);
            }
        }
    }


    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        String hisAction = (String) customParams.get("his_action");
        boolean isNewVersion = HRStringUtils.equals("open_insert_new_data_page", hisAction);
        // The history page that inserts a new version starts with both entries emptied and returns
        // early, which skips the exconfig and display sync below.
        if (isNewVersion) {
            IDataModel model = getModel();
            // 新增一个新版本的时候，清空异常规则和异常转换信息
            model.beginInit();
            model.deleteEntryData("ruleentryentity");
            model.deleteEntryData("entryentity");
            model.endInit();
            getView().updateView("ruleentryentity");
            getView().updateView("entryentity");
            return;
        }
        IDataModel model = getModel();
        DynamicObjectCollection exConvertEntry = model.getEntryEntity("entryentity");
        model.beginInit();
        DynamicObjectCollection exConfigEntryEntity = model.getEntryEntity("ruleentryentity");

        // 提取所有的BASEDATA字段值到Object[]数组
        Object[] pkIds = exConfigEntryEntity.stream()
                .map(ee -> ee.getLong("exconfigid.id"))
                .toArray();
        // Rebuilds the multi-select from the configuration rows in entry order, so "exconfig"
        // lists the same configurations in the same order as "ruleentryentity".
        model.setValue("exconfig",pkIds);

        // The rule and result texts are computed by ExRuleService from each row's current data;
        // they are recomputed at every bind rather than read from stored values.
        for (int index = 0; index < exConvertEntry.size(); index++) {
            DynamicObject dy = exConvertEntry.get(index);
            model.setValue("ruleshow", ExRuleService.getRuleShow(dy), index);
            model.setValue("resultshow", ExRuleService.getResultShow(dy),index);
        }
        model.endInit();
        getView().updateView("exconfig");
        getView().updateView("entryentity");
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Items of the "advcontoolbarap" toolbar are routed to this plugin's item-click handling.
        addItemClickListeners("advcontoolbarap");
        BasedataEdit attitem = this.getView().getControl("attitem");
        attitem.addBeforeF7SelectListener(this);
        BasedataEdit resattitem = this.getView().getControl("resattitem");
        resattitem.addBeforeF7SelectListener(this);
        MulBasedataEdit exConfig = this.getView().getControl("exconfig");
        exConfig.addBeforeF7SelectListener(this);
        BasedataEdit attributeEdit = getView().getControl("exattribute");
        // The "exattribute" control may be absent from the layout, so its picker listener is only
        // added when the control is found.
        if(attributeEdit != null){
            attributeEdit.addBeforeF7SelectListener(this);
        }
    }

    /**
     * 实现弹框关闭后的操作，处理考勤项目或者异常归属字段
     *
     * @param closedCallBackEvent 弹框关闭事件
     */
    @Override
    @Deprecated
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // Dispatches on the action id that was given when the closed form was opened: the
        // attribution picker, the add-detail form, or the edit-detail form for one row.
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if ("exattribute".equals(actionId)) {
            // Only the first selected row's primary key is used, and it is written into the row
            // whose index was stored in the page cache under "row".
            ListSelectedRowCollection response = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
            if (WTCCollections.isNotEmpty(response)) {
                getModel().setValue("exattribute", response.get(0).getPrimaryKeyValue(),
                        Integer.parseInt(getPageCache().get("row")));
            }
        } else if (HRStringUtils.equals("exruledetail_add", actionId)) { // 获取新增异常转换和调休配置界面的信息
            // A non-empty map returned by the add-detail form is appended to the conversion entry
            // by ExRuleService. The checks then run with false, so conflicts appear at once, while
            // the effective-date checks done only at save are skipped.
            Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
            if (returnData != null && !returnData.isEmpty()) {
                ExRuleService.addDetailClosedCallBack(returnData, getModel(), getView());
                checkExConfigAndExConvert(false);
                checkConversionAttItems(false);
            }
        } else if (ExRuleService.editEntryIndex(actionId) >= 0) { // 获取编辑异常转换和调休配置界面的信息
            // A non-negative result from editEntryIndex marks a callback opened by exRuleView with
            // the id "exruledetail_edit" plus a row index, and that index says which row to
            // overwrite.
            Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
            if (returnData != null && !returnData.isEmpty()) {
                int row = ExRuleService.editEntryIndex(actionId);
                ExRuleService.editDetailClosedCallBack(returnData, getModel(), getView(), row);
                checkExConfigAndExConvert(false);
                checkConversionAttItems(false);
            }
        }
    }


    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        ChangeData[] changeSet = args.getChangeSet();
        // An event with no change data is ignored, because the branches below read changeSet[0].
        if (changeSet.length < 1) {
            return;
        }
        String name = args.getProperty().getName();
        // A change to a configuration row rechecks attribution conflicts and date overlaps only;
        // the save-time effective-date checks are not run.
        if (StringUtils.equalsAny(name, "exconfigid")) {
            //异常规则配置发生变化，根据生效日期重新校验异常规则和异常转换
            checkExConfigAndExConvert(false);
        } else if (HRStringUtils.equals("exconfig", name)) {
            //异常归属配置发生变化，将异常归属相应的异常规则配置添加到异常规则配置分录中
            IDataModel model = getModel();
            // A change to the multi-select rebuilds "ruleentryentity" wholesale, one row per
            // selected value in selection order, so earlier rows and their order are dropped. For
            // example, three selected configurations become rows 0, 1 and 2, each with its
            // exconfigid set from fbasedataid.id.
            model.beginInit();
            model.deleteEntryData("ruleentryentity");
            DynamicObjectCollection exConfig = model.getDataEntity().getDynamicObjectCollection("exconfig");
            // The rows are created up front so that setValue by index has a row to write into.
            model.batchCreateNewEntryRow("ruleentryentity", exConfig.size());
            for (int ii = 0; ii < exConfig.size(); ii++) {
                model.setValue("exconfigid", exConfig.get(ii).get("fbasedataid.id"), ii);
            }
            model.endInit();
            getView().updateView("ruleentryentity");
        } else if (HRStringUtils.equals("appointvalue", name) || HRStringUtils.equals("appointunit", name)) {
            //校验指定时长和指定单位的数据规则
            DynamicObject dataEntity = changeSet[0].getDataEntity();
            // Only the first changed row is validated.
            int rowIndex = changeSet[0].getRowIndex();
            // 如果指定单位和指定时长都填写了才做校验
            if(dataEntity.get("appointunit") != null && dataEntity.get("appointvalue") != null){
                // Checks the unit-specific range as soon as both fields are filled. For example,
                // unit "hour" with value 25 shows a tip, but the entered value is kept.
                checkMustInput(dataEntity, rowIndex);
            }
        } else if(HRStringUtils.equals("maxvalues", name)){
            //将最大值同步到values字段
            setMaxVule(changeSet[0].getDataEntity());
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // If super already cancelled the operation, no further checks run.
        if (args.isCancel()) {
            return;
        }
        String operateKey = ((FormOperate) args.getSource()).getOperateKey();
        switch (operateKey) {
            case "save":
            case "submit":
            case "submitandaudit":
            case "confirmchange":
            case "confirmchangenoaudit":
                // The && operators short-circuit, so each check runs only if the ones before it
                // passed and at most one tip is shown. Passing true switches on the effective-date
                // validation of conversion items that is done only before saving.
                boolean checkResult = checkExConfig();
                checkResult = checkResult && checkExConfigAndExConvert(true)&& checkConversionAttItems(true);
                if (!checkResult) {
                    args.setCancel(true);
                }
                break;
            default:break;
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        super.afterDoOperation(evt);
        String operateKey = evt.getOperateKey();
        switch (operateKey) {
            case "deleteentry":
            case "moveentryup":
            case "nextentry1":
                // 按异常规则配置分录的顺序重排一次页面上的异常归属控件
                IDataModel model = getModel();
                // Moving or deleting configuration rows changes their order, so "exconfig" is
                // rebuilt in the new entry order. The write is done in init mode so the "exconfig"
                // branch of propertyChanged, which would rebuild the entry, does not run.
                DynamicObjectCollection exConfigEntryEntity = model.getEntryEntity("ruleentryentity");
                Object[] pkIds = exConfigEntryEntity.stream()
                        .map(ee -> ee.getLong("exconfigid.id"))
                        .toArray();
                model.beginInit();
                model.setValue("exconfig",pkIds);
                model.endInit();
                getView().updateView("exconfig");
                break;
            case "addentry":
                // Once the effective-date check passes, the "exconfig" picker is opened from code.
                // The user's selection then reaches propertyChanged, which rebuilds
                // "ruleentryentity".
                if (!ExCommonViewService.checkBeSd(getView())) {
                    return;
                }
                MulBasedataEdit exConfig = this.getView().getControl("exconfig");
                exConfig.click();
                break;
            case "add":
                if (!ExCommonViewService.checkBeSd(getView())) {
                    return;
                }
                // Opens the detail form modally with the callback id "exruledetail_add" and the
                // current form status, and passes the create org as a string custom parameter.
                FormShowParameter parameter = WTCSheetUtil.showFormParameter(ShowType.Modal, null,"wtp_exruledetail",
                        new CloseCallBack(this, "exruledetail_add"), null, getView().getFormShowParameter().getStatus());
                long createOrgId = getView().getModel().getDataEntity().getLong("createorg.id");
                parameter.setCustomParam("createorg", String.valueOf(createOrgId));
                getView().showForm(parameter);
                break;
            case "modifyentry":
            case "see":
                // Editing and viewing both go through exRuleView for the current conversion row,
                // and both need the same effective-date check first.
                if (!ExCommonViewService.checkBeSd(getView())) {
                    return;
                }
                exRuleView(operateKey);
                break;
            case "save":
            case "submit":
            case "submitandaudit":
            case "confirmchange":
            case "confirmchangenoaudit":
            case "unsubmit":
                //根据锁定状态显示操作列
                dealWithOperationColumn();
                break;
            case "deentry":
                // Removes whichever conversion row is current and refreshes the grid.
                int row = getModel().getEntryCurrentRowIndex("entryentity");
                getModel().deleteEntryRow("entryentity",row);
                getView().updateView("entryentity");
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent evt) {
        super.beforeClosed(evt);
        // With an empty status, or when the bill is locked, closing the form turns off the
        // unsaved-changes check, so no prompt appears.
        String status = getView().getModel().getDataEntity().getString("status");
        if(HRStringUtils.isEmpty(status)){
            evt.setCheckDataChange(false);
            return;
        }
        boolean lock = WTCHisService.isLock(getView());
        if(lock){
            evt.setCheckDataChange(false);
        }
    }

    /**
     * 根据锁定状态显示操作列
     */
    private void dealWithOperationColumn(){
        boolean lock = WTCHisService.isLock(getView());
        getView().setVisible(lock, "operationcolumnapsee");
        getView().setVisible(!lock, "operationcolumnap");
    }

    /**
     * 检查异常规则配置以及异常转换明细
     *
     * @param isBeforeSave 单据保存前校验
     * @return 校验是否通过
     */
    private boolean checkExConfigAndExConvert(boolean isBeforeSave) {
        DynamicObjectCollection exConfigEntryEntity = getModel().getEntryEntity("ruleentryentity");
        Map<String, Long> attItemRuleMap = Maps.newHashMapWithExpectedSize(16);
        Map<Long, List<Long>> map = Maps.newHashMapWithExpectedSize(exConfigEntryEntity.size());
        for (DynamicObject rule : exConfigEntryEntity) {
            long exAttributeId = rule.getLong("exconfigid.exattribute.id");
            //检查异常配置中的考勤项目是否已归属于其他异常归属
            DynamicObjectCollection entry = rule.getDynamicObjectCollection("exconfigid.entryentity");
            boolean success = dealConfigAttItems(attItemRuleMap, entry,exAttributeId);
            if(!success){
                return false;
            }
            //按异常归属分组记录异常规则配置id
            List<Long> idList = map.get(exAttributeId);
            // The first configuration seen for an attribution starts its list; later ones under
            // the same attribution are appended, giving for example 10 mapped to the list [X, Y].
            if(idList == null){
                idList = Lists.newArrayListWithExpectedSize(exConfigEntryEntity.size());
            }
            idList.add(rule.getLong("exconfigid.id"));
            map.put(exAttributeId,idList);
        }
        //检查生效日期判断时间是否有交叉
        boolean checkResult = ExRuleService.timeCheck(map);
        if(!checkResult){
            getView().showTipNotification(ExKDStringHelper.repeatExDate());
            return false;
        }
        DynamicObjectCollection exConvertEntry = getModel().getEntryEntity("entryentity");
        // The conversion rows are checked against the same map, so a result item can't be given an
        // attribution that differs from the one its configuration gave it.
        return dealConversionAttItems(attItemRuleMap, exConvertEntry, isBeforeSave);
    }

    /**
     * A configuration with no detail rows passes at once; otherwise the first failing detail row
     * stops the loop.
     */
    private boolean dealConfigAttItems(Map<String, Long> attItemRuleMap, DynamicObjectCollection exConfigEntryEntity,Long exAttributeId) {
        if(CollectionUtils.isEmpty(exConfigEntryEntity)){
            return true;
        }
        for (DynamicObject exConfigDy : exConfigEntryEntity) {
            if(!dealConfigAttItems(exConfigDy, attItemRuleMap, exAttributeId)){
                return false;
            }
        }
        return true;
    }

    /**
     * A value of 0L from the map means the item has not been seen yet, and a repeat under the same
     * attribution is allowed. For example, item 5 recorded for attribution 10 fails when it turns
     * up under attribution 20, but passes again under 10. The original item is only checked here
     * and is recorded after the result items, while each result item is both checked and recorded.
     */
    private boolean dealConfigAttItems(DynamicObject exConfigDy, Map<String, Long> attItemRuleMap, Long exAttributeId) {
        String oriItemId = exConfigDy.getString("originalitem.id");
        if(StringUtils.isNotEmpty(oriItemId)){
            Long attributeId = attItemRuleMap.getOrDefault(oriItemId, 0L);
            if(attributeId != 0L && NumberUtils.compare(attributeId, exAttributeId) != 0){
                getView().showTipNotification(ExKDStringHelper.repeatExAtt());
                return false;
            }
        }
        DynamicObjectCollection resultItemsCollection = exConfigDy.getDynamicObjectCollection("attitems");
        if(!CollectionUtils.isEmpty(resultItemsCollection)){
            for (DynamicObject attItems : resultItemsCollection) {
                String attItemsId = attItems.getDynamicObject("fbasedataid").getPkValue().toString();
                Long attributeId = attItemRuleMap.getOrDefault(attItemsId, 0L);
                if (attributeId != 0L && NumberUtils.compare(attributeId, exAttributeId) != 0) {
                    getView().showTipNotification(ExKDStringHelper.repeatExAtt());
                    return false;
                }
                attItemRuleMap.put(attItemsId, exAttributeId);
            }
        }
        attItemRuleMap.put(oriItemId, exAttributeId);
        return true;
    }

    /**
     * The effective start date "bsed" is read once for all rows. A row with no result item or no
     * attribution skips both the conflict check and the save-time validation.
     */
    private boolean dealConversionAttItems(Map<String, Long> attItemRuleMap, DynamicObjectCollection exConvertEntry,
            boolean isBeforeSave) {
        Date beSd = getModel().getDataEntity().getDate("bsed");
        for (DynamicObject exConvertEntity : exConvertEntry) {
            //将结果项目的id装入hash表中
            long exAttributeId = exConvertEntity.getLong("exattribute.id");
            long resultItemId = exConvertEntity.getLong("resattitem.id");
            //在结果项目和异常归属都不为空的时候才校验互斥
            if (resultItemId != 0L && exAttributeId != 0L) {
                Long attributeId = attItemRuleMap.getOrDefault(String.valueOf(resultItemId), 0L);
                if (null!=attributeId && attributeId != 0L && NumberUtils.compare(attributeId, exAttributeId) != 0) {
                    getView().showTipNotification(ExKDStringHelper.repeatExAtt());
                    return false;
                }
                // Records the result item so that a later conversion row giving it a different
                // attribution is rejected.
                attItemRuleMap.put(String.valueOf(resultItemId), exAttributeId);
                if (isBeforeSave) {
                    // 单据保存的时候对异常转换的考勤项目和结果项目进行校验
                    DynamicObjectCollection attItemColl = exConvertEntity.getDynamicObjectCollection("attitem");
                    // Before saving, the row's attendance items and then its result item are each
                    // validated against the effective start date by ExCommonViewService, and the
                    // first failure stops the loop.
                    boolean validate = ExCommonViewService.validateBeSdBeforeSave(getView(), beSd, attItemColl, 3);
                    if (!validate) {
                        return false;
                    }
                    DynamicObject dy = exConvertEntity.getDynamicObject("resattitem");
                    boolean result = ExCommonViewService.validateBeSd(getView(), beSd, 3, dy);
                    if (!result) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * 设置最大值，如果没有填写，最大值取86401，如果填写了，则最大值等于填写值
     *
     * @param exConvertEntity 实体表单
     */
    private void  setMaxVule(DynamicObject exConvertEntity) {
        BigDecimal maxvalues = exConvertEntity.getBigDecimal("maxvalues");
        if(maxvalues == null){
            exConvertEntity.set("values",86401);
        } else {
            exConvertEntity.set("values",maxvalues);
        }
        getView().updateView("entryentity");
    }

    /**
     * 校验异常转换明细
     *
     * @param isBeforeSave 单据保存前校验
     * @return 校验是否通过
     */
    private boolean checkConversionAttItems(boolean isBeforeSave) {
        DynamicObjectCollection exConvertEntry = getModel().getEntryEntity("entryentity");
        Map<Long, List<ExEntryEntityAttItemVo>> map = Maps.newHashMapWithExpectedSize(16);
        for (int i = 0; i < exConvertEntry.size(); i++) {
            DynamicObject exConvertEntity = getModel().getEntryRowEntity("entryentity", i);
            // 数值换算单位后需小于最大值
            BigDecimal curValue = ExRuleService.getUnitValue(exConvertEntity.getBigDecimal("value"),
                    exConvertEntity.getString("vunit"));
            BigDecimal maxValue = ExRuleService.getUnitValue(exConvertEntity.getBigDecimal("values"),
                    exConvertEntity.getString("vunits"));
            // The value must be strictly below the maximum, so equal values fail. If either
            // converted value is null, the comparison is skipped.
            if (curValue != null && maxValue != null && curValue.compareTo(maxValue) >= 0) {
                getView().showTipNotification(String.format(Locale.ROOT, ExKDStringHelper.compareValueRow(), i + 1));
                return false;
            }
            boolean result = ExRuleService.checkAttItems(getView(), exConvertEntity, map, isBeforeSave);
            if (!result || !checkMustInput(exConvertEntity, i) || !checkValue(exConvertEntity, i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 日单位需要限制为大于0且不大于1
     *
     * @param value 指定时长
     * @param index 第几行标识
     * @return boolean
     */
    private boolean checkUnitDay(BigDecimal value, int index){
        if(BigDecimal.ZERO.compareTo(value) < 0 && BigDecimal.ONE.compareTo(value) >= 0){
            return true;
        }
        getView().showTipNotification(String.format(Locale.ROOT, ExKDStringHelper.unitDayCheck(), index + 1));
        return false;
    }

    /**
     * 小时需要限制为1~24，应该为整数
     *
     * @param value 指定时长
     * @param index 第几行标识
     * @return boolean
     */
    private boolean checkUnitHour(BigDecimal value, int index){
        if(isInteger(value) && value.intValue()>=1  && value.intValue()<=24){
            return true;
        }
        getView().showTipNotification(String.format(Locale.ROOT, ExKDStringHelper.unitHourCheck(), index + 1));
        return false;
    }


    /**
     * 指定时长为分钟时类型是整数，限制范围为1~1440
     *
     * @param value 指定时长
     * @param index 第几行标识
     * @return boolean
     */
    private boolean checkUnitMinute(BigDecimal value, int index){
        if(isInteger(value) && value.intValue()>=1  && value.intValue()<=1440){
            return true;
        }
        getView().showTipNotification(String.format(Locale.ROOT, ExKDStringHelper.unitMinuteCheck(), index + 1));
        return false;
    }

    /**
     * 判断为整数
     *
     * @param value 指定时长
     * @return boolean
     */
    public static boolean isInteger(BigDecimal value){
        return value.scale()<=0||value.stripTrailingZeros().scale()<=0;
    }

    /**
     * 校验值
     * @param exConvertEntity 明细
     * @param index 第几行
     * @return boolean
     */
    private boolean checkValue(DynamicObject exConvertEntity,int index){
        if(">=".equals(exConvertEntity.getString("rela")) && BigDecimal.ZERO.compareTo(exConvertEntity.getBigDecimal("value"))==0){
            getView().showTipNotification(String.format(Locale.ROOT, ExKDStringHelper.valueNotZero(), index + 1));
            return false;
        }
        return true;
    }


    /**
     * "处理方式"字段为"指定"时，"指定时长"和"指定单位"两个字段必填录入，否则进行提示
     *
     * @param exConvertEntity 明细
     * @param index 第几行
     * @return boolean
     */
    private boolean checkMustInput(DynamicObject exConvertEntity,int index){
        if("B".equals(exConvertEntity.getString("dealtype")) ){
            if(WTCStringUtils.isEmpty(exConvertEntity.getString("appointunit"))){
                getView().showTipNotification(String.format(Locale.ROOT, ExKDStringHelper.appointUnitMustInput(),
                        index + 1));
                return false;
            }else if(exConvertEntity.get("appointvalue") == null){
                getView().showTipNotification(String.format(Locale.ROOT, ExKDStringHelper.appointValueMustInput(),
                        index + 1));
                return false;
            }else {
                switch (exConvertEntity.getString("appointunit")){
                    case "day":
                        return checkUnitDay(exConvertEntity.getBigDecimal("appointvalue"), index);
                    case "hour":
                        return checkUnitHour(exConvertEntity.getBigDecimal("appointvalue"), index);
                    case "minute":
                        return checkUnitMinute(exConvertEntity.getBigDecimal("appointvalue"), index);
                    default:
                        return true;
                }
            }
        }
        return true;
    }

    /**
     * Passes the selected row object itself and the create org to the detail form. The callback id
     * ends with the row index so closedCallBack can write the result back to the same row. "see"
     * always opens in VIEW status, whatever the form's own status is.
     */
    private void exRuleView(String opKey) {
        int row = getModel().getEntryCurrentRowIndex("entryentity");
        DynamicObjectCollection entryEntity = getModel().getEntryEntity("entryentity");
        DynamicObject dy = entryEntity.get(row);
        HashMap<String, Object> map = Maps.newHashMapWithExpectedSize(1);
        long createOrgId = getView().getModel().getDataEntity().getLong("createorg.id");
        map.put("createorg", String.valueOf(createOrgId));
        map.put("exruledetailview", dy);
        OperationStatus status = getView().getFormShowParameter().getStatus();
        if (HRStringUtils.equals(opKey, "see")) {
            status = OperationStatus.VIEW;
        }
        FormShowParameter parameter = WTCSheetUtil.showFormParameter(ShowType.Modal, null,
        "wtp_exruledetail", new CloseCallBack(this, "exruledetail_edit" + row), map, status);
        getView().showForm(parameter);
    }

    /**
     * Fails when the configuration entry is empty or any row lacks a configuration id, and also
     * when any configuration is not in effect at the bill's effective start date.
     * ExCommonViewService reports that last case itself.
     */
    private boolean checkExConfig() {
        DynamicObjectCollection exConfigEntryEntity = getModel().getEntryEntity("ruleentryentity");
        Date beSd = getModel().getDataEntity().getDate("bsed");
        // 1. 判断异常规则配置是否为空
        if(exConfigEntryEntity == null || exConfigEntryEntity.isEmpty()){
            getView().showTipNotification(ExKDStringHelper.exConfigListError());
            return false;
        }
        for (DynamicObject dy : exConfigEntryEntity) {
            // 2. 判断异常规则配置是否为空
            Long exConfigId = HistoryEntityUtils.getDynamicObjectFieldId(dy, "exconfigid");
            if (exConfigId == null || exConfigId==0L) {
                getView().showTipNotification(ExKDStringHelper.exConfigListError());
                return false;
            }
            // 校验该异常规则在生效日期下是否有效
            DynamicObject exConfigDy = dy.getDynamicObject("exconfigid");
            boolean validate = ExCommonViewService.validateBeSd(getView(), beSd, 3, exConfigDy);
            if (!validate) {
                return false;
            }
        }
        return true;
    }



    /**
     * Narrows each picker before it opens or looks up values; the fields are told apart by the
     * property name.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String fieldKey = beforeF7SelectEvent.getProperty().getName();
        // For the multi-select only the effective-date precondition is checked, and no filter is
        // added.
        if(StringUtils.equals(fieldKey, "exconfig")) {
            boolean checkResult = ExCommonViewService.checkBeSdBeforeF7Select(getView(), beforeF7SelectEvent);
            if (!checkResult) {
                return;
            }
        } else if (HRStringUtils.equals("attitem", fieldKey)) {
            String sourceMethod = beforeF7SelectEvent.getSourceMethod();
            boolean check = ExCommonViewService.checkBeSdBeforeF7Select(getView(), beforeF7SelectEvent);
            if (!check) {
                return;
            }
            QFilter qFilter = getItemQFilter();
            // The source method "getLookUpList" means a typed lookup with no list form shown, so
            // only the filter is added. When the list form is opened, the configured items and
            // "bsed" are passed as custom parameters as well.
            if (HRStringUtils.equals("getLookUpList", sourceMethod)) {
                //离开字段
                beforeF7SelectEvent.addCustomQFilter(qFilter);
                return;
            }
            List<ExAtteItemVo> paramList = resourceExAttItem();
            beforeF7SelectEvent.getFormShowParameter().setCustomParam("attItems", paramList);
            Date bsed = (Date) getView().getModel().getValue("bsed");
            beforeF7SelectEvent.getFormShowParameter().setCustomParam("bsed", bsed);
            beforeF7SelectEvent.addCustomQFilter(qFilter);
        } else if(HRStringUtils.equals("resattitem",fieldKey)){
            boolean check = ExCommonViewService.checkBeSdBeforeF7Select(getView(), beforeF7SelectEvent);
            if (!check) {
                return;
            }
            ListShowParameter formShowParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
            formShowParameter.setMultiSelect(false);
            // The result item picker allows one selection and leaves out items whose datatype is
            // "0".
            beforeF7SelectEvent.addCustomQFilter(new QFilter("datatype","!=","0"));
        } else if(HRStringUtils.equals("exattribute",fieldKey)){
            // The attribution picker only allows one selection and has no effective-date check.
            ListShowParameter formShowParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
            formShowParameter.setMultiSelect(false);
        }
    }

    /**
     * Gathers the attendance item value objects from every configuration row into one list, which
     * ExRuleService fills row by row.
     */
    private List<ExAtteItemVo> resourceExAttItem() {
        IDataModel model = getView().getModel();
        DynamicObjectCollection ruleCollection = model.getEntryEntity("ruleentryentity");
        List<ExAtteItemVo> list = Lists.newArrayListWithCapacity(10);
        for (DynamicObject rule : ruleCollection) {
            ExRuleService.makeExAtteItemVoListByEntryCollection(list, rule);
        }
        return list;
    }

    /**
     * All conditions are joined with and, so an item must meet every one: item type, data type,
     * enabled, status "C", unit not "time", the stored-item conditions, and versioning. The
     * "firstbsed" and "iscurrentversion" conditions keep only current versions whose first
     * effective date is on or before the bill's "bsed".
     */
    private QFilter getItemQFilter() {
        List<String> itemTypeList = Lists.newArrayListWithExpectedSize(2);
        itemTypeList.add("1");
        itemTypeList.add("2");
        QFilter qFilter = new QFilter("itemtype", "in", itemTypeList);
        qFilter.and(new QFilter("datatype", "=", "1"));
        qFilter.and(new QFilter("enable", "=", "1"));
        qFilter.and(new QFilter("status", "=", "C"));
        qFilter.and(new QFilter("unit", "not in", "time"));
        qFilter.and(new QFilter("issave", "=",true).and("itemtype", "in", new String[]{AttItemItemType.DETAIL_ITEM.type, AttItemItemType.DETAIL_SUM_ITEM.type}).and("isorginattitem", "=", false));
        Date beSd = (Date) getView().getModel().getValue("bsed");
        qFilter.and(new QFilter("firstbsed", "<=", beSd));
        qFilter.and(new QFilter("iscurrentversion","=",true));
        return qFilter;
    }

}
