/*
 * Rules of the exception configuration form: the category an exception attribute puts the bill in,
 * the callback ids of its sub forms and detail dialogs, the display texts of its rule rows and the
 * checks of those rows before they are kept.
 */
package kd.wtc.wtp.business.ex;

import java.math.BigDecimal;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.wtc.wtbs.common.predata.wtbd.PreDataExAttribute;
import kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtp.business.ex.helper.ExKDStringHelper;
import kd.wtc.wtp.common.ex.ExConstants;

public class ExConfigService {

    /** 分类A：按打卡内容计算例外时长（迟到、早退、超时休息） */
    private static final Set<Long> CATEGORY_A = Sets.newHashSet(PreDataExAttribute.PD_1010_S, PreDataExAttribute.PD_1020_S,
            PreDataExAttribute.PD_1040_S);
    /** 分类B：按日期计算例外时长 */
    private static final Set<Long> CATEGORY_B = Sets.newHashSet(PreDataExAttribute.PD_1050_S);
    /** 分类C：异常状况（缺卡），按打卡内容计入考勤项目 */
    private static final Set<Long> CATEGORY_C = Sets.newHashSet(PreDataExAttribute.PD_1030_S);

    /**
     * Resource project name passed to loadKDString for every text of this class.
     */
    private static final String PROJECT = "wtc-wtp-business";

    public static boolean isCategoryA(Long exAttributeId) {
        return CATEGORY_A.contains(exAttributeId);
    }

    public static boolean isCategoryB(Long exAttributeId) {
        return CATEGORY_B.contains(exAttributeId);
    }

    public static boolean isCategoryC(Long exAttributeId) {
        return CATEGORY_C.contains(exAttributeId);
    }

    /**
     * 当前例外类型id，未选择时为 0
     */
    public static long getExAttributeId(IDataModel model) {
        // 0 stands for "not chosen" and belongs to none of the three categories.
        DynamicObject exAttribute = model.getDataEntity().getDynamicObject("exattribute");
        return exAttribute == null ? 0L : exAttribute.getLong("id");
    }

    //region callback ids

    /**
     * 打卡内容子页面的回调标识
     */
    public static String getActionId(int index) {
        // The action id is the prefix followed by the entry index, which entryIndex turns back
        // into the number. Index 3 becomes prefix + "3", and entryIndex returns 3.
        return ExConstants.EXSHIFTSET_ACTION + index;
    }

    public static int entryIndex(String actionId) {
        return index(actionId, ExConstants.EXSHIFTSET_ACTION);
    }

    /**
     * 编辑明细的回调标识
     */
    public static String getEditActionId(int row) {
        return ExConstants.EXCONFIGDETAIL_EDIT + row;
    }

    public static int editEntryIndex(String actionId) {
        return index(actionId, ExConstants.EXCONFIGDETAIL_EDIT);
    }

    /**
     * Same decoding as entryIndex, for the ABS_ENTRY_ACTION prefix.
     */
    public static int entryAbsIndex(String actionId) {
        return index(actionId, ExConstants.ABS_ENTRY_ACTION);
    }

    /**
     * 回调标识中前缀后的序号，不是该前缀的标识时为 -1
     */
    static int index(String actionId, String prefix) {
        // The suffix after the prefix must be one or more digits. A null id, another prefix, an
        // empty suffix or any non-digit character all give -1. Callers use -1 to tell that a
        // callback is not theirs.
        if (actionId == null || !actionId.startsWith(prefix) || !actionId.substring(prefix.length()).matches("\\d+")) {
            return -1;
        }
        return Integer.parseInt(actionId.substring(prefix.length()));
    }

    //endregion

    //region display texts

    /**
     * 简单规则：【原始考勤项目】达到 数值单位
     */
    public static String getNoStepRuleStr(DynamicObject dy) {
        // The item name comes first, then the lower value with its unit caption.
        return String.format(Locale.ROOT, ResManager.loadKDString("【%1$s】达到%2$s", "ExConfigService_0", PROJECT),
                itemName(dy), amount(dy.get("culvalue"), dy, "culunit"));
    }

    public static String getNoStepResultStr(DynamicObject dy) {
        // All selected result items are listed inside one pair of brackets.
        return String.format(Locale.ROOT, ResManager.loadKDString("计入【%s】", "ExConfigService_1", PROJECT), itemNames(dy, "attitems"));
    }

    /**
     * 分段规则：【原始考勤项目】比较符 数值单位，再接“逻辑 比较符 最大值单位”（最大值超过一天时不显示）
     */
    public static String getStepRuleStr(DynamicObject dy) {
        // The comparison operator is shown as its combo caption, not its stored value.
        String rule = String.format(Locale.ROOT, ResManager.loadKDString("【%1$s】%2$s %3$s", "ExConfigService_4", PROJECT),
                itemName(dy), ExRuleService.caption(dy, "are"), amount(dy.get("culvalue"), dy, "culunit"));
        // maxvalue is read as an int here. An empty value, or one at or above NO_MAX_VALUE, counts
        // as open-ended, and the text stops after the lower bound.
        if (dy.get("maxvalue") == null || dy.getInt("maxvalue") >= ExConstants.NO_MAX_VALUE) {
            return rule;
        }
        // The upper bound is added as logic, comparison and amount, each joined by a single space,
        // after the lower-bound text.
        return rule + ' ' + ExRuleService.caption(dy, "logic") + ' ' + ExRuleService.caption(dy, "bre") + ' '
                + amount(dy.get("maxvalue"), dy, "maxunit");
    }

    private static String itemName(DynamicObject dy) {
        // A row without an original item shows empty brackets rather than "null".
        return dy.getString("originalitem.name") == null ? "" : dy.getString("originalitem.name");
    }

    /**
     * 分段结果：按实际时长，或按指定值计入考勤项目
     */
    public static String getStepResultStr(DynamicObject dy) {
        // Any dealmethod other than "B", including an empty one, uses the actual-duration wording.
        if (!"B".equals(dy.getString("dealmethod"))) {
            return String.format(Locale.ROOT, ResManager.loadKDString("按实际时长计入【%s】", "ExConfigService_2", PROJECT), itemNames(dy, "attitems"));
        }
        return String.format(Locale.ROOT, ResManager.loadKDString("按%1$s计入【%2$s】", "ExConfigService_3", PROJECT),
                amount(dy.get("appointvalue"), dy, "appointunit"), itemNames(dy, "attitems"));
    }

    /**
     * 多选考勤项目（key 的各行）的名称，以通用分隔符连接
     */
    static String itemNames(DynamicObject dy, String key) {
        // Each row of the key collection gives its base data name, joined with the common
        // multilingual separator. An empty collection yields "".
        return dy.getDynamicObjectCollection(key).stream().map(item -> item.getString("fbasedataid.name"))
                .collect(Collectors.joining(WTCSymbolMultiLanguageUtil.getCommonSymbol()));
    }

    private static String amount(Object value, DynamicObject dy, String unitKey) {
        // BigDecimal values are stripped of trailing zeros and printed without exponent, so 30.00
        // becomes "30" and 100 stays "100". Other types go through String.valueOf.
        String text = value instanceof BigDecimal ? ((BigDecimal) value).stripTrailingZeros().toPlainString() : String.valueOf(value);
        // A null value leaves only the unit caption.
        return (value == null ? "" : text) + ExRuleService.caption(dy, unitKey);
    }

    //endregion

    //region checks

    /**
     * 原始考勤项目（originalitemshowtwo）须填写；view 提示，subView 取值（父页面或打卡内容子页面）
     */
    public static boolean checkOriginalItemShowTwo(IFormView view, IFormView subView) {
        // The value is read from subView, but the tip is raised on view. The message therefore
        // appears on the parent form even when the field belongs to a punch-content sub page.
        if (subView.getModel().getValue("originalitemshowtwo") == null) {
            view.showTipNotification(ExKDStringHelper.orgItemCheck());
            return false;
        }
        return true;
    }

    public static boolean durationDataCheck(IFormView view) {
        // A form that holds the entry rows itself serves both as the place to read and the place
        // to notify.
        return durationDataCheck(view, view);
    }

    /**
     * 分段须首尾相接：每行的最小值等于上一行的最大值（换算为秒比较）
     */
    public static boolean durationDataCheck(IFormView view, IFormView subView) {
        // Rows are compared in pairs starting from the second row, so zero or one row always
        // passes.
        DynamicObjectCollection entryData = subView.getModel().getEntryEntity("entryentity");
        for (int index = 1; index < entryData.size(); index++) {
            // Both ends are converted to seconds, so a previous maximum of 1 hour (3600) matches a
            // next minimum of 60 minutes (3600). compareTo ignores scale, so 3600 and 3600.0 are
            // equal.
            BigDecimal lower = seconds(entryData.get(index), "culvalue", "culunit");
            BigDecimal upper = seconds(entryData.get(index - 1), "maxvalue", "maxunit");
            if (lower.compareTo(upper) != 0) {
                // index + 1 is the 1-based number of the later row, whose minimum does not
                // continue the chain.
                view.showTipNotification(String.format(Locale.ROOT, ExKDStringHelper.durationContinueError(), index + 1));
                return false;
            }
        }
        return true;
    }

    /**
     * 分类A的规则行：保存前不能为空，各行须有考勤项目，分段时最大值大于最小值、按指定值处理时须有指定值及单位。
     * 打卡内容名称（可为空）作为提示的前缀。
     */
    public static boolean dataCheckCategoryA(IFormView view, DynamicObjectCollection entryData, boolean isStep,
            boolean isBeforeSave, String punchCardName) {
        // An optional punch content name, in brackets, goes before every message. This tells the
        // user which sub page the faulty row belongs to.
        String prefix = punchCardName == null ? "" : "【" + punchCardName + "】";
        // Empty rule rows are tolerated while editing and rejected only when saving.
        if (isBeforeSave && entryData.isEmpty()) {
            view.showTipNotification(prefix + ExKDStringHelper.noConditionError());
            return false;
        }
        // With an empty prefix, category B shares the row checks below.
        return rowsCheck(view, entryData, isStep, prefix);
    }

    /**
     * 分类B的规则行：保存前为空时提示 noConditionError，其余同分类A
     */
    public static boolean dataCheckCategoryB(IFormView view, DynamicObjectCollection entryData, boolean isStep,
            boolean isBeforeSave, String noConditionError) {
        // Unlike category A, the caller supplies the empty-rules message.
        if (isBeforeSave && entryData.isEmpty()) {
            view.showTipNotification(noConditionError);
            return false;
        }
        return rowsCheck(view, entryData, isStep, "");
    }

    /**
     * Checks run row by row in a fixed order: items, then the step range, then the appointed
     * value, then the appointed unit. Only the first problem of the first failing row is reported.
     */
    private static boolean rowsCheck(IFormView view, DynamicObjectCollection entryData, boolean isStep, String prefix) {
        for (int index = 0; index < entryData.size(); index++) {
            DynamicObject entry = entryData.get(index);
            String error = null;
            if (entry.getDynamicObjectCollection("attitems").isEmpty()) {
                error = ExKDStringHelper.rowItemError();
            } else if (isStep && seconds(entry, "maxvalue", "maxunit").compareTo(seconds(entry, "culvalue", "culunit")) <= 0) {
                error = ExKDStringHelper.compareValueRow();
            } else if ("B".equals(entry.getString("dealmethod")) && entry.getBigDecimal("appointvalue") == null) {
                error = ExKDStringHelper.appointValueMustInput();
            } else if ("B".equals(entry.getString("dealmethod")) && entry.get("appointunit") == null) {
                error = ExKDStringHelper.appointUnitMustInput();
            }
            if (error != null) {
                // Every row message template has one %s, filled with the 1-based row number.
                view.showTipNotification(prefix + String.format(Locale.ROOT, error, index + 1));
                return false;
            }
        }
        return true;
    }

    /**
     * 数值换算为秒，未填写单位时按秒，未填写数值时为 0
     */
    private static BigDecimal seconds(DynamicObject entry, String valueKey, String unitKey) {
        // An empty value counts as 0, so it compares as the start of the range.
        BigDecimal value = entry.getBigDecimal(valueKey);
        String unit = entry.getString(unitKey);
        // An empty unit is treated as seconds before conversion.
        return value == null ? BigDecimal.ZERO : ExRuleService.getUnitValue(value, unit == null ? "second" : unit);
    }

    //endregion
}
