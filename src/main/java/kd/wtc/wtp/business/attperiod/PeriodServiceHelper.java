/*
 * Period services of the cut-off rule: the entries of attendance periods, the cut-off dates generated from the rule's
 * float settings, the checks of those settings and of one cut-off date, and the comparisons of the rule's grid with
 * the period and with the stored rule.
 */
package kd.wtc.wtp.business.attperiod;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtp.common.kdstring.PeriodDeadLineRuleKDString;

public class PeriodServiceHelper {

    private static final PeriodServiceHelper INSTANCE = new PeriodServiceHelper();

    /** The period entry fields the cut-off rule's grid shows. */
    private static final String ENTRY_FIELDS = "id,attperiodentry.id,attperiodentry.periodcode,attperiodentry.periodname,"
            + "attperiodentry.begindate,attperiodentry.enddate,attperiodentry.totaldays,attperiodentry.cutoffdate";

    private static final String[] FLOAT_FIELDS = {"floatmode", "floatvalue", "unit", "folattime"};

    private static final String GRID = "deadlineattperiodentry";

    public static PeriodServiceHelper getInstance() {
        return INSTANCE;
    }

    /** One row a period entry of the periods with these ids, read through its attperiodentry.* fields. */
    public List<DynamicObject> getPeriodByIds(Set<Long> periodIds) {
        return new ArrayList<>(new HRBaseServiceHelper("wtp_attperiod").queryOriginalCollection(ENTRY_FIELDS,
                new QFilter[]{new QFilter("id", "in", periodIds)}, null));
    }

    /** The periods that cut-off rules refer to, one row ("period.id") a rule. */
    public List<DynamicObject> getDeadLineRulePeriodRef() {
        return new ArrayList<>(new HRBaseServiceHelper("wtp_perioddeadlinerule").queryOriginalCollection("id,period.id", null, null));
    }

    /** The stored rule, or null when the rule is not stored yet. */
    public DynamicObject getCutOffDayByRuleId(long ruleId) {
        return ruleId == 0L ? null : new HRBaseServiceHelper("wtp_perioddeadlinerule").loadSingle(ruleId);
    }

    /** An error when no period is chosen, or the float value, unit or time (HH:mm) is missing or wrong; else empty. */
    public String checkNeedFill(DynamicObject rule) {
        if (rule.getDynamicObject("period") == null) {
            return PeriodDeadLineRuleKDString.choosePeriod();
        }
        if (rule.get("floatvalue") == null || rule.getString("unit") == null || folMinutes(rule) < 0) {
            return PeriodDeadLineRuleKDString.fillFloat();
        }
        return AttPeriodService.checkFloatValue(rule);
    }

    /**
     * Gives each period entry its cut-off date: the entry's end date at the rule's time (folattime), moved by the float
     * value in the rule's unit (A days, B hours), later for float mode "1" and earlier for "0".
     */
    public void genDeadLineRuleEntity(String source, DynamicObject rule, DynamicObject[] entries) {
        int value = "0".equals(rule.getString("floatmode")) ? -rule.getInt("floatvalue") : rule.getInt("floatvalue");
        for (DynamicObject entry : entries) {
            Date endDate = entry.getDate("attperiodentry.enddate");
            if (endDate == null) {
                continue;
            }
            Calendar cutOff = Calendar.getInstance();
            cutOff.setTime(endDate);
            cutOff.add(Calendar.MINUTE, folMinutes(rule));
            cutOff.add("B".equals(rule.getString("unit")) ? Calendar.HOUR_OF_DAY : Calendar.DAY_OF_MONTH, value);
            entry.set("attperiodentry.cutoffdate", cutOff.getTime());
        }
    }

    /** The minutes of the rule's time "HH:mm", or -1 when it is empty or not such a time. */
    private static int folMinutes(DynamicObject rule) {
        String time = rule.getString("folattime");
        if (time == null || !time.matches("([01]?\\d|2[0-3]):[0-5]\\d")) {
            return -1;
        }
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    /** An error when the cut-off date of a grid row is earlier than the row's begin date; else empty. */
    public String checkCodDate(String source, DynamicObject rule, int rowIndex, Date cutOffDate) {
        Date beginDate = rule.getDynamicObjectCollection(GRID).get(rowIndex).getDate("begindate");
        return beginDate != null && cutOffDate.before(beginDate) ? PeriodDeadLineRuleKDString.cutOffBeforeBegin(rowIndex + 1) : "";
    }

    /** Null for a rule not stored yet; else whether its period, float settings and cut-off dates are the stored ones. */
    public Boolean ifNotChange(DynamicObject rule, DynamicObject stored) {
        if (stored == null) {
            return null;
        }
        if (rule.getLong("period.id") != stored.getLong("period.id")) {
            return false;
        }
        for (String key : FLOAT_FIELDS) {
            if (!Objects.equals(rule.get(key), stored.get(key))) {
                return false;
            }
        }
        DynamicObjectCollection rows = rule.getDynamicObjectCollection(GRID);
        DynamicObjectCollection storedRows = stored.getDynamicObjectCollection(GRID);
        boolean same = rows.size() == storedRows.size();
        for (int i = 0; same && i < rows.size(); i++) {
            same = rows.get(i).getLong("attperiodentryid") == storedRows.get(i).getLong("attperiodentryid")
                    && Objects.equals(rows.get(i).getDate("cutoffdate"), storedRows.get(i).getDate("cutoffdate"));
        }
        return same;
    }

    /** Whether the grid holds the period's entries with their cut-off dates, row by row. */
    public Boolean ifPeriodNotChange(List<DynamicObject> periodEntries, DynamicObjectCollection rows) {
        boolean same = periodEntries.size() == rows.size();
        for (int i = 0; same && i < rows.size(); i++) {
            same = periodEntries.get(i).getLong("attperiodentry.id") == rows.get(i).getLong("attperiodentryid")
                    && Objects.equals(periodEntries.get(i).getDate("attperiodentry.cutoffdate"), rows.get(i).getDate("cutoffdate"));
        }
        return same;
    }

    /**
     * Writes the cut-off dates of the rows (attperiodentryid, cutoffdate; an empty date clears it) into the period's
     * entries and stores the period; null when there is no such period.
     */
    public OperationResult updatePeriodByPeriodId(Long periodId, List<DynamicObject> rows) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_attperiod");
        DynamicObject period = helper.loadSingle(periodId);
        if (period == null) {
            return null;
        }
        for (DynamicObject entry : period.getDynamicObjectCollection("attperiodentry")) {
            for (DynamicObject row : rows) {
                if (row.getLong("attperiodentryid") == entry.getLong("id")) {
                    entry.set("cutoffdate", row.getDate("cutoffdate"));
                }
            }
        }
        helper.updateOne(period);
        return new OperationResult();
    }
}
