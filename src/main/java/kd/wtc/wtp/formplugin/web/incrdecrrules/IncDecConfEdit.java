/*
 * Runs an HR edit form for increase/decrease condition configurations. beforeBindData loads the
 * stored condition JSON into the condition control and locks suittype for the three his_action
 * page modes. afterBindData then shows or hides panel groups according to suittype and the trigger
 * type. Property changes and entry operations push the "time" and "not" result entries into the
 * page-cache keys timeentrycache and notentrycache through IncDecConfService. beforeDoOperation
 * validates those caches or the entries before every save-type operation and writes conditionjson
 * and triggertype into the model so they are saved with it.
 */
package kd.wtc.wtp.formplugin.web.incrdecrrules;

import java.util.Date;
import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.SaveAndNew;
import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.history.service.WTCHisService;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.wtp.constants.incdec.IncDecConfigConstants;
import kd.wtc.wtp.business.incrdecrrules.IncDecConfCommonService;
import kd.wtc.wtp.business.incrdecrrules.IncDecConfKDStringHelper;
import kd.wtc.wtp.business.incrdecrrules.IncDecConfService;

/**
 * @Description 增减条件配置单据编辑插件
 */
public class IncDecConfEdit extends HRDataBaseEdit implements IncDecConfigConstants, BeforeF7SelectListener {

    /**
     * Obtained once per plugin instance; every cache, validation and panel-state helper below goes
     * through this one reference.
     */
    private final IncDecConfService SERVICE = IncDecConfService.getInstance();
    /**
     * Set to true only in beforeBindData, for the new-version, copy-history and insert page modes,
     * and read only in afterBindData; the shown code never resets it to false.
     */
    private boolean isHisPageMode;

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        // 将条件json设置到条件控件
        TargetCondition control = this.getView().getControl("targetconditionap");
        // The control receives the raw stored string, so a new record with no saved JSON shows an
        // empty condition.
        control.setValue(getModel().getDataEntity().getString("conditionjson"));
        // 新增版本时，带出原数据的套用类型并锁定
        String addVision = (String) this.getView().getFormShowParameter().getCustomParam("his_action");
        // Only the new-version page mode copies suittype from the existing record; the copy and
        // insert modes below lock the field without copying.
        boolean isAddVision = HRStringUtils.equals("open_insert_new_data_page", addVision);
        if (isAddVision) {
            Long boId = (Long) getView().getFormShowParameter().getCustomParam("boid");
            // A missing or zero boid skips the query, so suittype keeps its bound value and stays
            // editable unless a later branch disables it.
            if (boId != null && boId != 0) {
                HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_incdecconf");
                // Loads the record identified by boid; when nothing is found, suittype is neither
                // copied nor locked here.
                DynamicObject confDy = helper.queryOne(boId);
                if (!HRObjectUtils.isEmpty(confDy)) {
                    getModel().setValue("suittype", confDy.getString("suittype"));
                    getView().setEnable(false, "suittype");
                }
            }
        }
        // his_action is read a second time; the three recognised values decide both the suittype
        // lock and the isHisPageMode flag.
        String hisAction = (String) getView().getFormShowParameter().getCustomParam("his_action");
        boolean isFormCopy = HRStringUtils.equals("open_copy_his_data_page", hisAction);
        boolean isEdit = HRStringUtils.equals("open_insert_data_page", hisAction);
        if (isFormCopy || isEdit) {
            getView().setEnable(false, "suittype");
        }
        if (isAddVision || isFormCopy || isEdit) {
            isHisPageMode = true;
        }
        // Runs after suittype may have been copied above, so both service calls see the value
        // taken from the existing record.
        SERVICE.setInitValue(getModel().getDataEntity());
        SERVICE.replaceResultStrAndCondStr(getModel().getDataEntity());
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        // 新增一个版本
        addVersionDataClearEntry();
        // 根据套用类型和触发类型设置页面显示
        showPage(false);
        // 设置界面
        SERVICE.setFormStatus(this.getView());
        // 设置单据级操作列
        SERVICE.setOpColumnShow(this.getView());
        // showPage and the service calls above may write values such as triggertypeshow or refill
        // cached entries; clearing the dirty flag keeps a freshly opened form from asking the user
        // to save.
        this.getModel().setDataChanged(false);
        //套用类型
        String suitType = getModel().getDataEntity().getString("suittype");
        // 【新增】版本=自定义时，增加提示
        if (isHisPageMode && HRStringUtils.equals("1", suitType)) {
            // Only reached for suit type "1" in one of the three his_action modes; the tip appears
            // when the service reports a serial-level rule linked to this boid.
            long boId = getModel().getDataEntity().getLong("boid");
            //判断是否与序列级增减项配置规则有关系
            boolean haveSerialLimit = SERVICE.serialLimit(boId);
            if (haveSerialLimit) {
                // The tip stays on screen for 5000 ms.
                this.getView().showTipNotification(IncDecConfKDStringHelper.haveRefRule(), 5000);
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        // 字段名称改变事件监听
        String propName = evt.getProperty().getName();
        // Changes to suittype or triggertypeshow redraw the page with isChange true, which also
        // clears the entries belonging to the previous layout; field edits inside the time and not
        // entries re-cache the whole entry.
        switch (propName) {
            case "suittype":
            case "triggertypeshow":
                showPage(true);
                break;
            case "regulartimeshow":
            case "timecurattitemshow":
            case "timeindecrrelshow":
            case "timeindecrvalueshow":
                // 缓存条件结果字段，封装成缓存
                SERVICE.cacheNotOrTimeEntry(getView(), "timeentrycache", true, "time");
                break;
            case "notcurattitemshow":
            case "notindecrrelshow":
            case "notindecrvalueshow":
                // 缓存条件结果字段，封装成缓存
                SERVICE.cacheNotOrTimeEntry(getView(), "notentrycache", false, "not");
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // 点击保存按钮，设置entity中conditionjson的值，并且将缓存中的值保存到bo中
        Object source = args.getSource();
        // opKey
        String operateKey = ((FormOperate) source).getOperateKey();
        // A save-and-new operation reports its own key, so the wrapped original key is used
        // instead; this lets the switch below validate it like a plain save.
        if (source instanceof SaveAndNew) {
            SaveAndNew opSource = (SaveAndNew) source;
            operateKey = opSource.getOriOperateKey();
        }
        switch (operateKey) {
            case "save":
            case "saveandnew":
            case "submit":
            case "submitandaudit":
            case "confirmchange":
            case "confirmchangenoaudit":
                // If an earlier handler has already cancelled the operation, validation is
                // skipped, so the user does not get a second error for the same click.
                if (args.isCancel()) {
                    return;
                }
                // checkAndSave also writes conditionjson and triggertype into the model; the
                // operation is cancelled whenever it returns false.
                boolean checkResult = checkAndSave();
                if (!checkResult) {
                    args.setCancel(true);
                    return;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // Unlike beforeDoOperation, the key is taken directly, so a save-and-new operation matches
        // none of these cases and falls through to default.
        FormOperate source = (FormOperate) afterDoOperationEventArgs.getSource();
        String operateKey = source.getOperateKey();
        switch (operateKey) {
            case "save":
            case "submit":
            case "submitandaudit":
            case "confirmchange":
            case "confirmchangenoaudit":
                // 设置界面
                SERVICE.setFormStatus(this.getView());
                // 变更动态时锁定界面
                boolean isView = WTCHisService.isLock(this.getView());
                if (isView) {
                    this.getView().setVisible(false, "regulartimeaddresultflex", "notaddresultflex", "advcontoolbarap");
                }
                // 套用类型为自定义且触发类型为无条件或规定时间时，刷新子entry的界面
                refreshSubView();
                // 设置单据级操作列
                SERVICE.setOpColumnShow(this.getView());
                break;
            case "unsubmit":
                // 设置界面
                SERVICE.setFormStatusOfEdit(this.getView());
                // 设置单据级操作列
                SERVICE.setOpColumnShow(this.getView());
                // After unsubmit the form becomes editable again, and exactly one editing area is
                // reshown: the "not" result panel for trigger "C", the time panel for "B", or the
                // condition toolbar otherwise.
                String suitType = getModel().getDataEntity().getString("suittype");
                String triggerType = getModel().getDataEntity().getString("triggertypeshow");
                if (isNoCond(suitType, triggerType)) {
                    this.getView().setVisible(true, "notaddresultflex");
                    // 带出套用类型为自定义，触发类型为无条件的构造数据
                    SERVICE.refreshSubView(this.getView(), "notentrycache", false);
                } else if (isTime(suitType, triggerType)) {
                    SERVICE.refreshSubView(this.getView(), "timeentrycache", true);
                    this.getView().setVisible(true, "regulartimeaddresultflex");
                } else {
                    this.getView().setVisible(true, "advcontoolbarap");
                }
                break;
            case "add":
                // Both the add and edit paths need bsed before the item page opens; openItemPage
                // gets true for add and false for edit or condsee.
                Object value = getModel().getValue("bsed");
                if (value == null) {
                    this.getView().showErrorNotification(IncDecConfKDStringHelper.bsed());
                    return;
                }
                SERVICE.openItemPage(this.getView(), true, operateKey);
                break;
            case "edit":
            case "condsee":
                Object bsed = getModel().getValue("bsed");
                if (bsed == null) {
                    this.getView().showErrorNotification(IncDecConfKDStringHelper.bsed());
                    return;
                }
                SERVICE.openItemPage(this.getView(), false, operateKey);
                break;
            // Adding, deleting or moving rows changes the time entry without firing
            // propertyChanged, so the cache is rebuilt here as well.
            case "timenewentry":
            case "timedeleteentry":
            case "timemoveentryup":
            case "timemoveentrydown":
                //触发类型规定时间，新、删、移动颗粒关联值变动
                SERVICE.cacheNotOrTimeEntry(getView(), "timeentrycache", true, "time");
                break;
            case "newentry":
            case "deleteentry":
            case "moveentryup":
            case "moveentrydown":
                //触发类型无条件，新、删、移动颗粒关联值变动
                SERVICE.cacheNotOrTimeEntry(getView(), "notentrycache", false, "not");
                break;
            default:
                break;
        }
    }

    /**
     * Refills the result entry from the page cache after a save, only for suit type "1" with
     * trigger "C" or "B"; the refill counts as a change, so the dirty flag is reset afterwards.
     */
    private void refreshSubView() {
        String suitType = getModel().getDataEntity().getString("suittype");
        String triggerType = getModel().getDataEntity().getString("triggertypeshow");
        if (isNoCond(suitType, triggerType)) {
            SERVICE.refreshSubView(this.getView(), "notentrycache", false);
            this.getModel().setDataChanged(false);
        } else if (isTime(suitType, triggerType)) {
            SERVICE.refreshSubView(this.getView(), "timeentrycache", true);
            this.getModel().setDataChanged(false);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // 对action的返回值进行设置
        Map<String, Object> resultMap = (Map<String, Object>) closedCallBackEvent.getReturnData();
        if (resultMap == null) {
            return;
        }
        String actionId = closedCallBackEvent.getActionId();
        // The exact action id means a new condition was added; any longer id with the same prefix
        // comes from an edit or view page. The exact comparison has to come first because
        // startsWith would also match it.
        if (HRStringUtils.equals("wtp_incdeccond", actionId)) {
            // 新增
            SERVICE.closedCallBackOfAdd(resultMap, getModel(), getView());
        } else if (actionId.startsWith("wtp_incdeccond")) {
            // 查看编辑
            SERVICE.closedCallBackOfEdit(resultMap, getModel(), getView(), actionId);
        }
    }


    /**
     * Validates per suit type and returns false to cancel the save. For suit type "2" no condition
     * control is read, triggertype is forced to "D", and a single-space string is stored as
     * conditionjson; otherwise the control value is date-checked first and then passed to
     * checkDay.
     */
    private boolean checkAndSave() {
        String suitType = getModel().getDataEntity().getString("suittype");
        boolean checkResult = false;
        String conditionFilter = " ";
        if (isNotStep(suitType)) {
            checkResult = checkEntry();
            if (!checkResult) {
                return false;
            }
            getModel().setValue("triggertype", "D");
            checkResult = true;
        } else {
            TargetCondition control = this.getView().getControl("targetconditionap");
            conditionFilter = control.getValue();
            // A failed date check stops the save before checkDay runs, so triggertype stays
            // unchanged in that case.
            boolean timeCheck = SERVICE.checkDataTime(this.getView(), conditionFilter);
            if (!timeCheck) {
                return false;
            }
            checkResult = checkDay(suitType, conditionFilter);
        }
        if (!checkResult) {
            return false;
        }
        // 转化后的数据要储存到对象上后，才能传给后台
        getModel().setValue("conditionjson", conditionFilter);
        this.getView().updateView("conditionjson");
        return true;
    }

    /**
     * Copies the shown trigger type into the stored triggertype field before validating. Example:
     * suit type "1" with triggertypeshow "B" validates timeentrycache with the time flag true. Any
     * other combination falls to the last branch, which checks the entries and then rejects every
     * serial-limited entry when the condition contains a date.
     */
    private boolean checkDay(String suitType, String conditionFilter) {
        // 获取当前界面，在保存前对需要查看的条件进行校验
        boolean checkResult = true;
        String triggerType = getModel().getDataEntity().getString("triggertypeshow");
        getModel().setValue("triggertype", triggerType);
        if (isNoCond(suitType, triggerType)) {
            // 校验缓存的值，true 规定时间 false 无条件
            checkResult = SERVICE.checkAndSave(getView(), "notentrycache", false);
        } else if (isTime(suitType, triggerType)) {
            checkResult = SERVICE.checkAndSave(getView(), "timeentrycache", true);
        } else {
            checkResult = checkEntry();
            if (!checkResult) {
                return false;
            }
            // Only when the condition carries a date does the loop run; the first entry with
            // seriallimit set shows the error and stops the scan.
            boolean haveValue = SERVICE.haveDataTime(conditionFilter);
            if (haveValue) {
                DynamicObjectCollection entry = getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
                for (DynamicObject dy : entry) {
                    boolean serialLimit = dy.getBoolean("seriallimit");
                    if (serialLimit) {
                        checkResult = false;
                        this.getView().showErrorNotification(IncDecConfKDStringHelper.dateRange());
                        break;
                    }
                }
            }
        }
        return checkResult;
    }

    /**
     * Requires at least one entry, then checks each entry's current item, condition items and
     * result items in that order. The first item whose first effective date is later than the
     * form's bsed shows an error naming that item and fails. Because Date.after is strict, an item
     * effective on the same day as bsed passes, while one effective a day later fails.
     */
    private boolean checkEntry() {
        DynamicObjectCollection entryColl =
            getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        if (entryColl == null || entryColl.isEmpty()) {
            this.getView().showErrorNotification(IncDecConfKDStringHelper.emptyEntry());
            return false;
        }
        Date beSd = getModel().getDataEntity(true).getDate("bsed");
        // Without an effective date no item is compared; the save's required-field check reports it.
        if (beSd == null) {
            return true;
        }
        for (DynamicObject entry : entryColl) {
            // 判断套用序列，序列级需要进行生效日期判断
            boolean serialLimit = entry.getBoolean("seriallimit");
            // Only serial-limited entries have their current item checked; condition and result
            // items are checked for every entry.
            if (serialLimit) {
                DynamicObject curItem = entry.getDynamicObject("curattitem");
                if (!HRObjectUtils.isEmpty(curItem)) {
                    // 优先取首个生效日期
                    Date beSdDate = curItem.containsProperty("firstbsed") ? curItem.getDate("firstbsed") : curItem.getDate("bsed");
                    if (beSdDate.after(beSd)) {
                        this.getView()
                            .showErrorNotification(IncDecConfKDStringHelper.itemBsEd(curItem.getString("name")));
                        return false;
                    }
                }
            }
            DynamicObjectCollection condColl =
                entry.getDynamicObjectCollection("condsubentryentity");
            for (DynamicObject cond : condColl) {
                DynamicObjectCollection conItemColl = cond.getDynamicObjectCollection("condattitem");
                for (DynamicObject item : conItemColl) {
                    // Condition items are multi-select rows, so the date and name are read through
                    // the fbasedataid path instead of from the row itself.
                    Date beSdDate = item.getDate("fbasedataid.firstbsed");
                    if (beSdDate.after(beSd)) {
                        this.getView()
                            .showErrorNotification(IncDecConfKDStringHelper.itemBsEd(item.getString("fbasedataid.name")));
                        return false;
                    }
                }
            }
            DynamicObjectCollection resultColl = entry.getDynamicObjectCollection("resultsubentryentity");
            for (DynamicObject result : resultColl) {
                DynamicObject resultItem = result.getDynamicObject("resultitem");
                if (!HRObjectUtils.isEmpty(resultItem)) {
                    Date beSdDate = resultItem.containsProperty("firstbsed") ? resultItem.getDate("firstbsed") : resultItem.getDate("bsed");
                    if (beSdDate.after(beSd)) {
                        this.getView()
                            .showErrorNotification(IncDecConfKDStringHelper.itemBsEd(resultItem.getString("name")));
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * beginInit and endInit keep this setValue from firing propertyChanged; without them the
     * change would call showPage(true) again and clear the entries.
     */
    private void updateTriggerTypeShow(String triggerType) {
        getModel().beginInit();
        getModel().setValue("triggertypeshow", triggerType);
        this.getView().updateView("triggertypeshow");
        getModel().endInit();
    }

    /**
     * With isChange true (user edit), the trigger type comes from triggertypeshow and defaults to
     * "A" when empty. On load it comes from the stored triggertype and is mirrored to
     * triggertypeshow only for suit type "1". Example: a loaded record with suit type "1" and
     * triggertype "B" reaches isTime(false), which refills from timeentrycache without clearing
     * anything.
     */
    private void showPage(boolean isChange) {
        // 单据编辑界面的显示设置
        // 显示触发类型选择
        String suitType = getModel().getDataEntity().getString("suittype");
        String triggerType;
        if (isChange) {
            triggerType = getModel().getDataEntity().getString("triggertypeshow");
            if (triggerType == null) {
                triggerType = "A";
                updateTriggerTypeShow(triggerType);
            }
        } else {
            triggerType = getModel().getDataEntity().getString("triggertype");
            if (HRStringUtils.equals("1", suitType)) {
                updateTriggerTypeShow(triggerType);
            }
        }
        if (isNotStep(suitType)) {
            // These one-argument overloads share their names with the two-argument predicates
            // below; each sets panel visibility and must-input state for one layout.
            isNotStep(isChange);
        } else if (isNoCond(suitType, triggerType)) {
            isNoCond(isChange);
        } else if (isTime(suitType, triggerType)) {
            isTime(isChange);
        } else if (isItem(suitType, triggerType)) {
            isItem(isChange);
        } else {
            // Reached for a suittype other than "1" or "2", or for suit type "1" with an
            // unrecognised trigger type; the trigger panel is hidden and triggertypeshow is no
            // longer required.
            this.getView().setVisible(false, "triggerflex");
            triggerType(false);
        }
    }

    /**
     * On a user change the condition control and the main entry are both emptied, so conditions
     * from the previous layout cannot be saved; on load only the toolbar visibility is set.
     */
    private void isNotStep(boolean isChange) {
        this.getView().setVisible(true, "basicflex");
        this.getView()
            .setVisible(false, "triggerflex", "regulartimeflex", "notflex", "rangedateflex");
        triggerType(false);
        if (isChange) {
            TargetCondition control = this.getView().getControl("targetconditionap");
            control.setValue(null);
            clear();
        } else {
            setVisibleOfHis("advcontoolbarap");
        }
    }

    /**
     * On a user change the old "not" results and their cache are discarded; on load the entry is
     * rebuilt from notentrycache. In both cases triggertypeshow becomes required.
     */
    private void isNoCond(boolean isChange) {
        this.getView().setVisible(true, "triggerflex", "notflex", "rangedateflex", "notaddresultflex");
        this.getView().setVisible(false, "basicflex", "regulartimeflex");
        if (isChange) {
            // 给无条件的条件结果做初始化
            clearTimeOrNotEntry(false);
        } else {
            // 带出套用类型为自定义，触发类型为无条件的构造数据
            SERVICE.refreshSubView(this.getView(), "notentrycache", false);
        }
        triggerType(true);
    }

    /**
     * Mirrors the no-condition layout for the time entry and timeentrycache.
     */
    private void isTime(boolean isChange) {
        this.getView().setVisible(true, "regulartimeflex", "triggerflex", "rangedateflex", "regulartimeaddresultflex");
        this.getView().setVisible(false, "basicflex", "notflex");
        if (isChange) {
            clearTimeOrNotEntry(true);
        } else {
            SERVICE.refreshSubView(this.getView(), "timeentrycache", true);
        }
        triggerType(true);
    }

    /**
     * The basic panel stays visible alongside the trigger panel; the toolbar is shown unless the
     * history service reports the view as locked.
     */
    private void isItem(boolean isChange) {
        this.getView().setVisible(true, "triggerflex", "basicflex", "rangedateflex");
        this.getView().setVisible(false, "notflex", "regulartimeflex");
        triggerType(true);
        if (isChange) {
            // 切换时清空条件分录
            clear();
        }
        setVisibleOfHis("advcontoolbarap");
    }

    /**
     * Deleting inside beginInit and endInit suppresses change events, so updateView is needed to
     * redraw the emptied grid.
     */
    private void clear() {
        IDataModel model = getModel();
        model.beginInit();
        model.deleteEntryData("entryentity");
        model.endInit();
        this.getView().updateView("entryentity");
    }

    /**
     * The prefix builds the entry key, either "timeentryentity" or "notentryentity". The matching
     * cache key is removed so a later refresh cannot restore stale results, and the main entry is
     * cleared too.
     */
    private void clearTimeOrNotEntry(boolean isTime) {
        String prefix = isTime ? "time" : "not";
        IDataModel model = getModel();
        model.beginInit();
        model.deleteEntryData(prefix + "entryentity");
        model.endInit();

        this.getView().updateView(prefix + "entryentity");

        this.getView().getPageCache().remove(isTime ? "timeentrycache" : "notentrycache");
        clear();
    }

    /**
     * Keys are hidden whenever the history service reports the view as locked and shown otherwise.
     */
    private void setVisibleOfHis(String... keys) {
        boolean isLock = WTCHisService.isLock(this.getView());
        this.getView().setVisible(!isLock, keys);
    }

    private boolean isNotStep(String suitType) {
        return HRStringUtils.equals("2", suitType);
    }

    private boolean isNoCond(String suitType, String triggerType) {
        return HRStringUtils.equals("1", suitType) && HRStringUtils.equals("C", triggerType);
    }

    private boolean isItem(String suitType, String triggerType) {
        return HRStringUtils.equals("1", suitType) && HRStringUtils.equals("A", triggerType);
    }

    private boolean isTime(String suitType, String triggerType) {
        return HRStringUtils.equals("1", suitType) && HRStringUtils.equals("B", triggerType);
    }

    /**
     * Toggles whether triggertypeshow must be filled; the layouts that show the trigger panel pass
     * true.
     */
    private void triggerType(boolean mustInput) {
        ((FieldEdit) this.getControl("triggertypeshow")).setMustInput(mustInput);
    }

    /**
     * @Description 新增版本时清空颗粒
     */
    private void addVersionDataClearEntry() {
        // Called from afterBindData, so a new version loads the data identified by boid but starts
        // with no rows in the main entry.
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Object hisAction = customParams.get("his_action");
        boolean isNewVersion =
            null != hisAction && HRStringUtils.equals("open_insert_new_data_page", hisAction.toString());
        if (isNewVersion) {
            getModel().deleteEntryData("entryentity");
        }
    }

    @Override
    public void registerListener(EventObject eventobject) {
        // Null checks allow for a form layout that lacks one of these controls, which would
        // otherwise throw when the listener is attached.
        super.registerListener(eventobject);
        BasedataEdit timeAttItem = this.getView().getControl("timecurattitemshow");
        if (timeAttItem != null) {
            timeAttItem.addBeforeF7SelectListener(this);
        }
        BasedataEdit notAttItem = this.getView().getControl("notcurattitemshow");
        if (notAttItem != null) {
            notAttItem.addBeforeF7SelectListener(this);
        }
    }


    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // Restricts both attendance-item pickers to items whose firstbsed is on or before the
        // form's bsed, the same rule checkEntry applies on save. Without a bsed the picker is
        // cancelled and an error is shown.
        String key = ((BasedataEdit) beforeF7SelectEvent.getSource()).getKey();
        if (WTCStringUtils.equals("timecurattitemshow", key) || WTCStringUtils.equals("notcurattitemshow", key)) {
            Date beSd = (Date) getModel().getValue("bsed");
            if (beSd == null) {
                this.getView().showErrorNotification(IncDecConfKDStringHelper.bsed());
                beforeF7SelectEvent.setCancel(true);
                return;
            }
            // The common service builds the base filter from bsed; the extra firstbsed condition
            // is joined to it with and.
            QFilter qFilter = IncDecConfCommonService.getInstance().getQFilter(false, beSd);
            qFilter.and(new QFilter("firstbsed", "<=", beSd));
            beforeF7SelectEvent.addCustomQFilter(qFilter);
        }
    }

}
