/*
 * Services of the increase/decrease condition configuration form. The "time" (trigger B, regular time) and "not"
 * (trigger C, no condition) result entries show the rows of the stored entry "entryentity" in their own fields
 * (regulartimeshow, timecurattitemshow, ...); what they show is kept as JSON in the page cache and written back to
 * "entryentity" on save. Conditions of the other layouts are edited one row at a time in the dialog wtp_incdeccond.
 */
package kd.wtc.wtp.business.incrdecrrules;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.EntryProp;
import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;
import kd.bos.ext.hr.ruleengine.utils.RuleValidateUtil;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.history.service.WTCHisService;
import kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil;

public class IncDecConfService {

    private static final IncDecConfService INSTANCE = new IncDecConfService();
    /**
     * Form id of the condition dialog; also the prefix of the close-callback action id, which for
     * an edit has the row index appended, e.g. wtp_incdeccond3 for row 3.
     */
    private static final String COND_FORM = "wtp_incdeccond";
    /**
     * Plugin, named by class, that gets the dialog's close callback.
     */
    private static final String EDIT_PLUGIN = "kd.wtc.wtp.formplugin.web.incrdecrrules.IncDecConfEdit";
    private static final String ENTRY = "entryentity";
    /**
     * Fields of the not layout (trigger C); the time layout adds regulartime in front. Cache JSON
     * and entryentity use these names, the shown entries the names built by showKey.
     */
    private static final String[] RESULT_FIELDS = {"curattitem", "indecrrel", "indecrvalue"};
    private static final String[] TIME_FIELDS = {"regulartime", "curattitem", "indecrrel", "indecrvalue"};
    /**
     * COND_FIELDS and SUB_RESULT_FIELDS are both sent to the dialog and copied back by copyRows,
     * so a field left out of them is lost when a row is edited.
     */
    private static final String[] COND_FIELDS = {"limitno", "condattitem", "condrel", "condvalue", "datatype", "unit"};
    private static final String[] SUB_RESULT_FIELDS = {"resultitem", "resultrel", "resultvalue"};
    /**
     * Only sent to the dialog; on return the entry's own fields are set from whatever keys of the
     * result map name its properties.
     */
    private static final String[] SERIAL_FIELDS = {"seriallimit", "serialperiod", "shifttype", "curattitem", "daytype", "battitem",
            "indecrrel", "indecrvalue", "istriggeritem", "triggercomp", "triggerval", "triggeritem", "triggersign", "triggerresult"};
    /** Controls that a locked record does not let the user edit. */
    private static final String[] LOCK_KEYS = {"triggertypeshow", "timeentryentity", "notentryentity", "targetconditionap"};
    /**
     * Upper bound of an increase/decrease value, inclusive, with zero as the lower bound in
     * checkRow.
     */
    private static final BigDecimal MAX_VALUE = new BigDecimal("9999999999.99");

    public static IncDecConfService getInstance() {
        return INSTANCE;
    }

    private static String prefix(boolean isTime) {
        return isTime ? "time" : "not";
    }

    private static String[] fields(boolean isTime) {
        return isTime ? TIME_FIELDS : RESULT_FIELDS;
    }

    /** The field of the time or not entry that shows a field of "entryentity". */
    private static String showKey(String prefix, String field) {
        // regulartime has one shown field without prefix; any other maps to prefix + field + show,
        // e.g. curattitem in the time layout to timecurattitemshow.
        return "regulartime".equals(field) ? "regulartimeshow" : prefix + field + "show";
    }

    /**
     * 新增版本、加载时：自定义且触发类型为规定时间(B)或无条件(C)时，把条件分录带到对应的显示分录
     */
    public void setInitValue(DynamicObject dataEntity) {
        String triggerType = dataEntity.getString("triggertype");
        // && binds tighter than ||, so this leaves unless suit type is "1" and trigger is B or C.
        if (!HRStringUtils.equals("1", dataEntity.getString("suittype")) || !HRStringUtils.equals("B", triggerType)
                && !HRStringUtils.equals("C", triggerType)) {
            return;
        }
        boolean isTime = HRStringUtils.equals("B", triggerType);
        DynamicObjectCollection shown = dataEntity.getDynamicObjectCollection(prefix(isTime) + "entryentity");
        // Rebuilt from scratch each time, so repeated loads do not duplicate rows; seq numbers
        // rows from 1.
        shown.clear();
        for (DynamicObject entry : dataEntity.getDynamicObjectCollection(ENTRY)) {
            DynamicObject row = shown.addNew();
            row.set("seq", shown.size());
            for (String field : fields(isTime)) {
                // Values, base data objects included, are copied as the entry holds them.
                row.set(showKey(prefix(isTime), field), entry.get(field));
            }
        }
    }

    /**
     * 按当前项目名称、关系重新生成条件分录的条件描述和结果描述
     */
    public void replaceResultStrAndCondStr(DynamicObject dataEntity) {
        IncDecConfCondService condService = IncDecConfCondService.getInstance();
        for (DynamicObject entry : dataEntity.getDynamicObjectCollection(ENTRY)) {
            DynamicObjectCollection conds = entry.getDynamicObjectCollection("condsubentryentity");
            // Empty sub-entries leave the stored text as it was rather than clearing it.
            if (!conds.isEmpty()) {
                entry.set("conditionstr", condService.condShow(conds, entry.getString("logicstr"), entry.getString("logictype")));
            }
            DynamicObjectCollection results = entry.getDynamicObjectCollection("resultsubentryentity");
            if (!results.isEmpty()) {
                entry.set("resultstr", condService.resultShow(results));
            } else if (entry.getDynamicObject("curattitem") != null) {
                entry.set("resultstr", condService.resultShow(entry));
            }
        }
    }

    /**
     * 把规定时间或无条件分录的内容缓存到页面缓存
     */
    public void cacheNotOrTimeEntry(IFormView view, String cacheKey, boolean isTime, String prefix) {
        JSONArray rows = new JSONArray();
        for (DynamicObject row : view.getModel().getEntryEntity(prefix + "entryentity")) {
            // true keeps insertion order, so the cached JSON lists fields in the order of the
            // field arrays.
            JSONObject json = new JSONObject(true);
            for (String field : fields(isTime)) {
                Object value = row.get(showKey(prefix, field));
                // Base data is cached as its primary key only; refreshSubView and checkAndSave set
                // that key back, and checkRow loads the item by it.
                json.put(field, value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            }
            rows.add(json);
        }
        // Dates are written as yyyy-MM-dd, so a time of day in regulartime does not survive the
        // cache.
        view.getPageCache().put(cacheKey, JSON.toJSONStringWithDateFormat(rows, "yyyy-MM-dd"));
    }

    /**
     * 用缓存重建规定时间或无条件分录；尚无缓存时缓存分录当前的内容
     */
    public void refreshSubView(IFormView view, String cacheKey, boolean isTime) {
        String prefix = prefix(isTime);
        String cache = view.getPageCache().get(cacheKey);
        // First call for this key: the current rows become the cache and the view stays as it is.
        if (cache == null) {
            cacheNotOrTimeEntry(view, cacheKey, isTime, prefix);
            return;
        }
        IDataModel model = view.getModel();
        // Init mode sets the values without raising change events for each rebuilt row; updateView
        // below then pushes the entry to the client.
        model.beginInit();
        model.deleteEntryData(prefix + "entryentity");
        JSONArray rows = JSON.parseArray(cache);
        for (int i = 0; i < rows.size(); i++) {
            int index = model.createNewEntryRow(prefix + "entryentity");
            for (String field : fields(isTime)) {
                model.setValue(showKey(prefix, field), rows.getJSONObject(i).get(field), index);
            }
        }
        model.endInit();
        view.updateView(prefix + "entryentity");
    }

    /**
     * 保存前校验缓存的规定时间或无条件结果，通过后写入条件分录
     */
    public boolean checkAndSave(IFormView view, String cacheKey, boolean isTime) {
        String cache = view.getPageCache().get(cacheKey);
        // A missing cache counts as no rows and gets the same message as an empty entry.
        JSONArray rows = cache == null ? new JSONArray() : JSON.parseArray(cache);
        if (rows.isEmpty()) {
            view.showErrorNotification(IncDecConfKDStringHelper.emptyEntry());
            return false;
        }
        IDataModel model = view.getModel();
        Date bsed = (Date) model.getValue("bsed");
        // All rows are checked before the model changes, so a failing row leaves entryentity
        // untouched and only its first fault is shown.
        for (int i = 0; i < rows.size(); i++) {
            String error = checkRow(rows.getJSONObject(i), isTime, bsed);
            if (error != null) {
                view.showErrorNotification(IncDecConfKDStringHelper.rowError(i + 1, error));
                return false;
            }
        }
        model.beginInit();
        // entryentity is replaced, not merged: the cached rows become the whole result, and
        // earlier condition rows are dropped.
        model.deleteEntryData(ENTRY);
        for (int i = 0; i < rows.size(); i++) {
            int index = model.createNewEntryRow(ENTRY);
            for (String field : fields(isTime)) {
                model.setValue(field, rows.getJSONObject(i).get(field), index);
            }
            // The row object is fetched to derive its texts from the values just set.
            DynamicObject entry = model.getEntryEntity(ENTRY).get(index);
            entry.set("resultstr", IncDecConfCondService.getInstance().resultShow(entry));
            // Time rows show their regular time as condition text, not rows none; checkRow has
            // already required regulartime for time rows.
            entry.set("conditionstr", isTime ? new SimpleDateFormat("yyyy-MM-dd").format(entry.getDate("regulartime")) : null);
        }
        model.endInit();
        view.updateView(ENTRY);
        return true;
    }

    /** The first fault of a cached row, or null. */
    private static String checkRow(JSONObject row, boolean isTime, Date bsed) {
        // Checks follow the column order: regular time, item, relation, value, range, then
        // effective date.
        if (isTime && row.get("regulartime") == null) {
            return IncDecConfKDStringHelper.regularTime();
        }
        // The item is loaded from wtbd_attitem by its cached key, since its name and firstbsed are
        // needed below.
        DynamicObject item = row.get("curattitem") == null ? null : new HRBaseServiceHelper("wtbd_attitem").loadSingle(row.get("curattitem"));
        if (item == null) {
            return IncDecConfKDStringHelper.resultItem();
        }
        if (HRStringUtils.isEmpty(row.getString("indecrrel"))) {
            return IncDecConfKDStringHelper.indecRel();
        }
        BigDecimal value = row.getBigDecimal("indecrvalue");
        if (value == null) {
            return IncDecConfKDStringHelper.value();
        }
        // Inclusive range: 0 and 9999999999.99 pass, -0.01 and 10000000000 fail.
        if (value.compareTo(BigDecimal.ZERO) < 0 || value.compareTo(MAX_VALUE) > 0) {
            return IncDecConfKDStringHelper.incValue();
        }
        Date firstBsed = item.getDate("firstbsed");
        // An empty date on either side skips this check; otherwise an item first effective after
        // bsed fails, e.g. firstbsed on the 10th against bsed on the 1st, while the same day
        // passes.
        return bsed != null && firstBsed != null && firstBsed.after(bsed) ? IncDecConfKDStringHelper.itemBsEd(item.getString("name")) : null;
    }

    /**
     * 日期范围条件是否有效：条件须完整、逻辑须合法
     */
    public boolean checkDataTime(IFormView view, String conditionJson) {
        // No date range condition means nothing to validate.
        if (HRStringUtils.isEmpty(conditionJson) || conditionJson.trim().isEmpty()) {
            return true;
        }
        RuleValidateInfo info = RuleValidateUtil.validCondition(conditionJson, true);
        if (!info.isSuccess()) {
            // Every message is joined with the common symbol into one notification; the result is
            // returned either way.
            view.showErrorNotification(String.join(WTCSymbolMultiLanguageUtil.getCommonSymbol(), info.getMsgList()));
        }
        return info.isSuccess();
    }

    /**
     * 是否设置了日期范围条件
     */
    public boolean haveDataTime(String conditionJson) {
        if (HRStringUtils.isEmpty(conditionJson) || conditionJson.trim().isEmpty()) {
            return false;
        }
        // Only a non-empty conditionList counts as a date range; an object without that key yields
        // false.
        JSONArray conditions = JSON.parseObject(conditionJson).getJSONArray("conditionList");
        return conditions != null && !conditions.isEmpty();
    }

    /**
     * 该业务对象的配置是否有启用序列限制的增减条件
     */
    public boolean serialLimit(long boId) {
        // A boId of 0 returns false without a query, since && is checked left to right; otherwise
        // one matching configuration is enough.
        QFilter[] filters = {new QFilter("boid", "=", boId), new QFilter(ENTRY + ".seriallimit", "=", true)};
        return boId != 0L && new HRBaseServiceHelper("wtp_incdecconf").queryOne("id", filters) != null;
    }

    /**
     * 已提交或审核的配置锁定编辑
     */
    public void setFormStatus(IFormView view) {
        if (WTCHisService.isLock(view)) {
            // Only disables; setFormStatusOfEdit re-enables the same controls, so both must use
            // LOCK_KEYS.
            view.setEnable(false, LOCK_KEYS);
        }
    }

    public void setFormStatusOfEdit(IFormView view) {
        view.setEnable(true, LOCK_KEYS);
    }

    /**
     * 条件分录的操作列：可编辑时显示“编辑”，锁定时显示“查看”
     */
    public void setOpColumnShow(IFormView view) {
        boolean lock = WTCHisService.isLock(view);
        // Exactly one of the edit and condsee columns is visible at a time.
        view.setVisible(!lock, "edit");
        view.setVisible(lock, "condsee");
    }

    /**
     * 打开条件弹窗：新增时为空白条件，编辑或查看时带出选中行的条件、序列限制和结果
     */
    public void openItemPage(IFormView view, boolean isAdd, String operateKey) {
        DynamicObject dataEntity = view.getModel().getDataEntity();
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(COND_FORM);
        DynamicObject org = dataEntity.getDynamicObject("createorg");
        // Without a creating org the parameter is left out; with one its key goes as a string.
        if (org != null) {
            parameter.setCustomParam("createorg", String.valueOf(org.getPkValue()));
        }
        boolean isPeriod = HRStringUtils.equals("2", dataEntity.getString("suittype"));
        // Period configurations (suit type "2") always open the dialog with trigger D; others pass
        // the shown trigger type.
        parameter.setCustomParam("triggertype", isPeriod ? "D" : dataEntity.getString("triggertypeshow"));
        parameter.setCustomParam("isAdd", isAdd);
        String actionId = COND_FORM;
        if (!isAdd) {
            int[] selected = ((EntryGrid) view.getControl(ENTRY)).getSelectRows();
            // Prefers the first selected row, then the current row; -1 means nothing to edit, so
            // no dialog opens.
            int row = selected.length > 0 ? selected[0] : view.getModel().getEntryCurrentRowIndex(ENTRY);
            if (row < 0) {
                return;
            }
            DynamicObject entry = view.getModel().getEntryEntity(ENTRY).get(row);
            parameter.setCustomParam("seriallimit", entry.getBoolean("seriallimit"));
            parameter.setCustomParam("logictype", entry.getString("logictype"));
            parameter.setCustomParam("logicstr", entry.getString("logicstr"));
            // Serial-limit fields come from the entry row itself, conditions and results from its
            // two sub-entries.
            parameter.setCustomParam("load_item_sub_view", toJson(entry, SERIAL_FIELDS));
            parameter.setCustomParam("load_cond_sub_view", toJson(entry.getDynamicObjectCollection("condsubentryentity"), COND_FIELDS));
            parameter.setCustomParam("load_result_sub_view", toJson(entry.getDynamicObjectCollection("resultsubentryentity"), SUB_RESULT_FIELDS));
            // Only condsee opens read-only; any other key opens for editing.
            if (HRStringUtils.equals("condsee", operateKey)) {
                parameter.setStatus(OperationStatus.VIEW);
            }
            // closedCallBackOfEdit reads the row back from this id, so entryentity must keep its
            // order while the dialog is open.
            actionId = COND_FORM + row;
        }
        parameter.setCloseCallBack(new CloseCallBack(EDIT_PLUGIN, actionId));
        view.showForm(parameter);
    }

    private static JSONArray toJson(DynamicObjectCollection rows, String... fields) {
        JSONArray json = new JSONArray();
        rows.forEach(row -> json.add(toJson(row, fields)));
        return json;
    }

    /** A row as the dialog reads it: base data as {"id", ...}, multi-select base data as [{"fbasedataid": {...}}]. */
    private static JSONObject toJson(DynamicObject row, String... fields) {
        JSONObject json = new JSONObject();
        for (String field : fields) {
            Object value = row.get(field);
            // Each item of a multi-select field becomes {"fbasedataid": {id, datatype, unit}}
            // through this same method.
            if (value instanceof DynamicObjectCollection) {
                JSONArray items = new JSONArray();
                for (DynamicObject item : (DynamicObjectCollection) value) {
                    items.add(new JSONObject().fluentPut("fbasedataid", toJson(item.getDynamicObject("fbasedataid"), "id", "datatype", "unit")));
                }
                value = items;
            } else if (value instanceof DynamicObject) {
                // Base data keeps only its key; other values go in as they are.
                value = new JSONObject().fluentPut("id", ((DynamicObject) value).getPkValue());
            }
            json.put(field, value);
        }
        return json;
    }

    /**
     * 新增条件的返回：追加一行条件分录
     */
    public void closedCallBackOfAdd(Map<String, Object> resultMap, IDataModel model, IFormView view) {
        // createNewEntryRow returns the index of the appended row, which selects the row to fill.
        fillEntry(resultMap, model.getEntryEntity(ENTRY).get(model.createNewEntryRow(ENTRY)));
        view.updateView(ENTRY);
    }

    /**
     * 编辑条件的返回：回调标识后的行号即所编辑的行
     */
    public void closedCallBackOfEdit(Map<String, Object> resultMap, IDataModel model, IFormView view, String actionId) {
        // Drops the form-id prefix of the action id from openItemPage, e.g. wtp_incdeccond3 gives
        // row 3; add callbacks, whose id is the bare form id, must go to closedCallBackOfAdd
        // instead.
        int row = Integer.parseInt(actionId.substring(COND_FORM.length()));
        fillEntry(resultMap, model.getEntryEntity(ENTRY).get(row));
        view.updateView(ENTRY);
    }

    @SuppressWarnings("unchecked")
    private static void fillEntry(Map<String, Object> resultMap, DynamicObject entry) {
        for (Map.Entry<String, Object> value : resultMap.entrySet()) {
            // Only keys that are properties of the entry and not sub-entries are set; other keys
            // are ignored, and the sub-entries are filled from conddata and resultdata below.
            if (entry.containsProperty(value.getKey()) && !(entry.getDataEntityType().getProperty(value.getKey()) instanceof EntryProp)) {
                entry.set(value.getKey(), value.getValue());
            }
        }
        // conddata and resultdata must hold DynamicObject rows; a missing key clears that
        // sub-entry.
        copyRows((Collection<DynamicObject>) resultMap.get("conddata"), entry.getDynamicObjectCollection("condsubentryentity"), COND_FIELDS);
        copyRows((Collection<DynamicObject>) resultMap.get("resultdata"), entry.getDynamicObjectCollection("resultsubentryentity"), SUB_RESULT_FIELDS);
    }

    private static void copyRows(Collection<DynamicObject> from, DynamicObjectCollection to, String... fields) {
        // Clearing first makes the target an exact copy, empty for a null source; seq numbers the
        // new rows from 1.
        to.clear();
        if (from == null) {
            return;
        }
        for (DynamicObject source : from) {
            DynamicObject row = to.addNew();
            row.set("seq", to.size());
            for (String field : fields) {
                row.set(field, source.get(field));
            }
        }
    }
}
