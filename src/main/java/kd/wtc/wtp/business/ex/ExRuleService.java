/*
 * Services of the exception rule form: conversion rows written back from the detail dialog, their
 * display texts and durations, and the checks of the rule's configurations and conversion rows.
 */
package kd.wtc.wtp.business.ex;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.model.ex.ExAtteItemVo;
import kd.wtc.wtp.business.ex.helper.ExKDStringHelper;
import kd.wtc.wtp.common.ex.rule.ExRuleConstants;
import kd.wtc.wtp.common.ex.rule.vo.ExEntryEntityAttItemVo;

public class ExRuleService {

    /**
     * Key of the conversion entry grid that every method here reads or writes.
     */
    private static final String ENTRY = "entryentity";

    /**
     * 新增异常转换：明细界面返回的字段值写入新的一行
     */
    public static void addDetailClosedCallBack(Map<String, Object> returnData, IDataModel model, IFormView view) {
        // The new row index goes through the edit path, so added and edited rows are written the
        // same way.
        int row = model.createNewEntryRow(ENTRY);
        editDetailClosedCallBack(returnData, model, view, row);
    }

    /**
     * 编辑异常转换：明细界面返回的字段值写入该行，最大值同步到 values，并重新生成规则和结果的显示
     */
    public static void editDetailClosedCallBack(Map<String, Object> returnData, IDataModel model, IFormView view, int row) {
        DynamicObject entry = model.getEntryRowEntity(ENTRY, row);
        // All field writes and display refreshes run between beginInit and endInit, and the grid
        // is redrawn once afterwards.
        model.beginInit();
        setReturnedFields(returnData, model, entry, row);
        // An empty maximum is stored in values as the NO_MAX_VALUE marker. getRuleShow and
        // checkAttItems read that marker as having no upper bound.
        BigDecimal maxValue = entry.getBigDecimal("maxvalues");
        model.setValue("values", maxValue == null ? ExRuleConstants.NO_MAX_VALUE : maxValue, row);
        // The display texts are built from the entry after the returned fields are written, so
        // they reflect the new values.
        model.setValue("ruleshow", getRuleShow(entry), row);
        model.setValue("resultshow", getResultShow(entry), row);
        model.endInit();
        view.updateView(ENTRY);
    }

    /**
     * 明细界面返回的字段中该行有的，写入该行
     */
    public static void setReturnedFields(Map<String, Object> returnData, IDataModel model, DynamicObject entry, int row) {
        // Keys that the row entity does not have are skipped, so the dialog may return extra data
        // without error.
        for (Map.Entry<String, Object> field : returnData.entrySet()) {
            if (entry.containsProperty(field.getKey())) {
                model.setValue(field.getKey(), field.getValue(), row);
            }
        }
    }

    /**
     * 编辑回调标识（exruledetail_edit 后接行号）中的行号，其他标识返回 -1
     */
    public static int editEntryIndex(String actionId) {
        // Uses the shared digit-suffix parsing of ExConfigService with the rule detail edit
        // prefix.
        return ExConfigService.index(actionId, ExRuleConstants.EXRULEDETAIL_EDIT);
    }

    /**
     * 同一考勤项目在各行的数值范围不能交叉；保存前每行还须填写考勤项目和结果项目。
     * map：考勤项目id -> 已校验行的数值范围
     */
    public static boolean checkAttItems(IFormView view, DynamicObject exConvertEntity,
            Map<Long, List<ExEntryEntityAttItemVo>> map, boolean isBeforeSave) {
        // The row's seq is used as the row number in every message of this check.
        int row = exConvertEntity.getInt("seq");
        // Before save, a row needs at least one attendance item and a result item. Otherwise
        // nothing else is checked.
        if (isBeforeSave && (exConvertEntity.getDynamicObjectCollection("attitem").isEmpty()
                || exConvertEntity.getDynamicObject("resattitem") == null)) {
            view.showTipNotification(String.format(Locale.ROOT, ExKDStringHelper.convertItemMustInput(), row));
            return false;
        }
        // The lower bound is held in seconds. A missing value or unit makes getUnitValue return
        // null, and that null is then treated as 0.
        BigDecimal lower = getUnitValue(exConvertEntity.getBigDecimal("value"), exConvertEntity.getString("vunit"));
        BigDecimal values = exConvertEntity.getBigDecimal("values");
        // An empty values field or the NO_MAX_VALUE marker gives a null upper bound, meaning
        // unbounded.
        BigDecimal upper = values == null || ExRuleConstants.NO_MAX_VALUE.compareTo(values) == 0 ? null
                : getUnitValue(values, exConvertEntity.getString("vunits"));
        ExEntryEntityAttItemVo range = new ExEntryEntityAttItemVo(row, lower == null ? BigDecimal.ZERO : lower, upper);
        for (DynamicObject attItem : exConvertEntity.getDynamicObjectCollection("attitem")) {
            DynamicObject item = attItem.getDynamicObject("fbasedataid");
            // map is shared across calls, so ranges from earlier rows accumulate per attendance
            // item id. The caller must pass one map for all rows of a rule to detect crossings
            // between rows.
            List<ExEntryEntityAttItemVo> ranges = map.computeIfAbsent(item.getLong("id"), id -> new ArrayList<>());
            for (ExEntryEntityAttItemVo other : ranges) {
                // The first earlier range of this item that overlaps, according to
                // ExEntryEntityAttItemVo.overlaps, is reported with both row numbers.
                if (other.overlaps(range)) {
                    view.showTipNotification(String.format(Locale.ROOT, ExKDStringHelper.convertRangeRepeat(),
                            other.getRow(), row, item.getString("name")));
                    return false;
                }
            }
            // The range is recorded only after it passes against every earlier range of this item.
            ranges.add(range);
        }
        return true;
    }

    /**
     * 同一异常归属下的异常配置生效期间（生效日期至失效日期）不能交叉。map：异常归属id -> 异常配置id
     */
    public static boolean timeCheck(Map<Long, List<Long>> map) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_exconfig");
        for (List<Long> ids : map.values()) {
            // A configuration id listed twice under one attribute counts as a crossing.
            if (new HashSet<>(ids).size() < ids.size()) {
                return false;
            }
            DynamicObject[] configs = helper.query("id,bsed,bsled", new QFilter("id", "in", ids).toArray());
            List<DynamicObject> sorted = Arrays.stream(configs)
                    .sorted(Comparator.comparing(config -> config.getDate("bsed"))).collect(Collectors.toList());
            for (int i = 1; i < sorted.size(); i++) {
                Date end = sorted.get(i - 1).getDate("bsled");
                // Each period must end strictly before the next one starts. Ending on the same day
                // the next starts fails, and so does an open end (null bsled) anywhere but last.
                if (end == null || !end.before(sorted.get(i).getDate("bsed"))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 规则显示：考勤项目 比较符 数值单位[ < 最大值单位]
     */
    public static String getRuleShow(DynamicObject dy) {
        // Built as item names, the raw comparison value and the lower amount. The comparison goes
        // through text, not caption, so its stored value is shown.
        StringBuilder show = new StringBuilder(ExConfigService.itemNames(dy, "attitem")).append(' ').append(text(dy.getString("rela")))
                .append(' ').append(amount(dy, "value", "vunit"));
        BigDecimal values = dy.getBigDecimal("values");
        // The upper bound is appended only when it is set and is not the NO_MAX_VALUE marker.
        if (values != null && ExRuleConstants.NO_MAX_VALUE.compareTo(values) != 0) {
            show.append(" < ").append(amount(dy, "values", "vunits"));
        }
        return show.toString();
    }

    /**
     * 结果显示：结果项目: 指定时长单位（处理方式为指定），或处理方式
     */
    public static String getResultShow(DynamicObject dy) {
        // dealtype "B" shows the appointed amount with its unit. Any other value shows the
        // dealtype combo caption.
        String result = "B".equals(dy.getString("dealtype"))
                ? amount(dy, "appointvalue", "appointunit") : caption(dy, "dealtype");
        // A missing result item leaves an empty name before ": ".
        return text(dy.getString("resattitem.name")) + ": " + result;
    }

    /**
     * 换算为秒；数值或单位为空时为 null
     */
    public static BigDecimal getUnitValue(BigDecimal value, String unit) {
        // 1.5 hour becomes 1.5 × 3600 = 5400 seconds. An unknown unit gives null, as does an empty
        // value or unit.
        if (value == null || unit == null) {
            return null;
        }
        switch (unit) {
            case "day":
                return value.multiply(BigDecimal.valueOf(86400));
            case "hour":
                return value.multiply(BigDecimal.valueOf(3600));
            case "minute":
                return value.multiply(BigDecimal.valueOf(60));
            case "second":
                return value;
            default:
                return null;
        }
    }

    /**
     * 异常规则配置行所引用的异常配置中的原始考勤项目和结果考勤项目，连同其异常归属，加入 list
     */
    public static void makeExAtteItemVoListByEntryCollection(List<ExAtteItemVo> list, DynamicObject rule) {
        // A rule row without a referenced configuration adds nothing.
        DynamicObject config = rule.getDynamicObject("exconfigid");
        if (config == null) {
            return;
        }
        // Every item collected from this configuration is paired with the configuration's
        // exception attribute id.
        long exAttributeId = config.getLong("exattribute.id");
        for (DynamicObject entry : config.getDynamicObjectCollection("entryentity")) {
            // For each row, the original item (when set) is added, followed by each result item.
            // Duplicates are not merged.
            if (entry.getDynamicObject("originalitem") != null) {
                list.add(new ExAtteItemVo(entry.getLong("originalitem.id"), exAttributeId));
            }
            for (DynamicObject item : entry.getDynamicObjectCollection("attitems")) {
                list.add(new ExAtteItemVo(item.getLong("fbasedataid.id"), exAttributeId));
            }
        }
    }

    /**
     * Returns the display name of the combo item whose value matches the stored one. For non-combo
     * fields or values with no match, it returns the raw value, or "" for null.
     */
    public static String caption(DynamicObject dy, String key) {
        String value = dy.getString(key);
        IDataEntityProperty property = dy.getDataEntityType().getProperty(key);
        if (value != null && property instanceof ComboProp) {
            for (ValueMapItem item : ((ComboProp) property).getComboItems()) {
                if (value.equals(item.getValue())) {
                    return item.getName().toString();
                }
            }
        }
        return text(value);
    }

    /** 数值和单位，如 30 min */
    private static String amount(DynamicObject dy, String valueKey, String unitKey) {
        BigDecimal value = dy.getBigDecimal(valueKey);
        // The value and unit caption are always separated by a space, so 30.00 minutes shows as
        // "30" followed by the unit caption.
        return (value == null ? "" : value.stripTrailingZeros().toPlainString()) + ' ' + caption(dy, unitKey);
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
