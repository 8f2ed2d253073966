/*
 * Tests the deadline rule form, whose grid holds one cut-off time per entry of the chosen period.
 * Loading rebuilds the grid from the period and locks the float fields; batch generation fills
 * every row from the float value, unit and time. Switching or clearing the period empties the grid
 * and caches a DO_CLEAR flag that the next save passes on, writing the new dates into the chosen
 * period and clearing those of the period held before. Saving also warns when the grid differs
 * from the stored rule.
 */
package kd.wtc.wtp.formplugin.web.attperiod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.TestForms.last;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import standin.FormView;
import standin.Store;

class PeriodDeadLineRuleEditTest {

    /**
     * Confirm text the save shows when the grid no longer matches the stored rule.
     */
    private static final String CONFIRM_CHANGED = "confirm: 截止日期的相关信息已发生变化。 (None)";

    @BeforeEach
    void seed() {
        Store.reset();
        // Period 21 is monthly with a cut-off only on 2101; period 22 has two quarterly entries
        // and no cut-offs; rule 31 uses period 21 with float 3, unit A and 18:00.
        Store.get().seed("{\"wtp_attperiod\": ["
                + "{\"id\": 21, \"status\": \"C\", \"enable\": \"1\", \"attperiodentry\": ["
                + "{\"id\": 2101, \"periodname\": \"January\", \"begindate\": \"2026-01-01\", \"enddate\": \"2026-01-31\", \"cutoffdate\": \"2026-02-03 18:00:00\"},"
                + "{\"id\": 2102, \"periodname\": \"February\", \"begindate\": \"2026-02-01\", \"enddate\": \"2026-02-28\"}]},"
                + "{\"id\": 22, \"status\": \"C\", \"enable\": \"1\", \"attperiodentry\": [{\"id\": 2201, \"begindate\": \"2026-01-01\", \"enddate\": \"2026-03-31\"},"
                + "{\"id\": 2202, \"begindate\": \"2026-04-01\", \"enddate\": \"2026-06-30\"}]}],"
                + " \"wtp_perioddeadlinerule\": [{\"id\": 31, \"number\": \"R\", \"name\": \"R\", \"period\": 21, \"floatvalue\": 3, \"unit\": \"A\", \"folattime\": \"18:00\","
                + " \"deadlineattperiodentry\": [{\"attperiodentryid\": 2101, \"cutoffdate\": \"2026-02-03 18:00:00\"}, {\"attperiodentryid\": 2102}]}]}");
    }

    /**
     * Parses at minute precision in the default time zone, the same way the form's dates are
     * compared.
     */
    private static Date date(String text) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text);
    }

    /**
     * Cut-off of each grid row in row order, null where a row has none.
     */
    private static List<Date> cutOffs(FormView view) {
        return view.getModel().getEntryEntity("deadlineattperiodentry").stream().map(row -> row.getDate("cutoffdate")).collect(Collectors.toList());
    }

    /**
     * The period is picked before the float fields are set, because changing the period clears the
     * float value.
     */
    private static FormView newRule(int floatValue, String unit, String time) {
        FormView view = FormView.open("wtp_perioddeadlinerule", null);
        view.getModel().setValue("number", "N");
        view.getModel().setValue("name", "N");
        view.pick("period", -1, 22L);
        view.getModel().setValue("floatvalue", floatValue);
        view.getModel().setValue("unit", unit);
        view.getModel().setValue("folattime", time);
        return view;
    }

    @Test
    void loadingRebuildsTheGridFromThePeriodLocksTheFloatFieldsAndHidesTheRowIcons() throws ParseException {
        FormView view = FormView.open("wtp_perioddeadlinerule", 31L);
        DynamicObject first = view.getModel().getEntryEntity("deadlineattperiodentry").get(0);
        assertEquals(2101L, first.getLong("attperiodentryid"));
        // The stored rule row has no period name; it comes from entry 2101 of period 21.
        assertEquals("January", first.getString("periodname"));
        assertEquals(Arrays.asList(date("2026-02-03 18:00"), null), cutOffs(view));
        // Every float setting is locked on a loaded rule.
        for (String key : new String[]{"floatmode", "floatvalue", "unit", "folattime"}) {
            assertFalse(view.isEnabled(key));
        }
        // The grid's metadata turns off the row operation icons.
        assertEquals(Boolean.FALSE, ((Map<?, ?>) view.getState("metadata", "deadlineattperiodentry")).get("hasOperateIcon"));
    }

    @Test
    void batchGenerateMovesEachEndDateByTheFloatValueAtTheTime() throws ParseException {
        FormView view = newRule(3, "A", "18:00");
        assertTrue(view.getModel().getEntryEntity("deadlineattperiodentry").isEmpty());
        view.clickItem("deadlinetoolbar", "deadlinebatchgenerate");
        // Float 3, unit A, 18:00 moves each quarter's end date three days later at 18:00.
        assertEquals(Arrays.asList(date("2026-04-03 18:00"), date("2026-07-03 18:00")), cutOffs(view));
        // Generating locks the float value again.
        assertFalse(view.isEnabled("floatvalue"));
        // The model still accepts values while the field is locked.
        view.getModel().setValue("floatmode", "0");
        view.getModel().setValue("unit", "B");
        view.getModel().setValue("floatvalue", 6);
        view.clickItem("deadlinetoolbar", "deadlinebatchgenerate");
        // Mode 0 with unit B and 6 counts back from the 18:00 time, giving 12:00 on each end date.
        assertEquals(Arrays.asList(date("2026-03-31 12:00"), date("2026-06-30 12:00")), cutOffs(view));
    }

    @Test
    void batchGenerateIsRefusedUntilThePeriodAndFloatSettingsAreFilled() {
        FormView view = FormView.open("wtp_perioddeadlinerule", null);
        view.clickItem("deadlinetoolbar", "deadlinebatchgenerate");
        // Generating without a period stops at the first check.
        assertEquals("error: 请先选择考勤周期。", last(view));
        view.pick("period", -1, 22L);
        view.getModel().setValue("floatvalue", 40);
        // With no unit chosen, 40 is refused and the field stays empty.
        assertNull(view.getModel().getValue("floatvalue"));
        view.getModel().setValue("unit", "B");
        // Once the unit is B, 40 is accepted.
        view.getModel().setValue("floatvalue", 40);
        // 25:00 is not a valid HH:mm time, so generation is refused again.
        view.getModel().setValue("folattime", "25:00");
        view.clickItem("deadlinetoolbar", "deadlinebatchgenerate");
        assertEquals("error: 请先填写浮动值、单位和时间（HH:mm）。", last(view));
        // No row is written when generation is refused.
        assertTrue(view.getModel().getEntryEntity("deadlineattperiodentry").isEmpty());
    }

    @Test
    void aCutOffDateBeforeItsRowsBeginDateIsRefused() throws ParseException {
        FormView view = FormView.open("wtp_perioddeadlinerule", 31L);
        // Column 1 of the grid is row 1, entry 2102, which begins in February, so a January date
        // is too early.
        view.getModel().setValue("cutoffdate", date("2026-01-20 00:00"), 1);
        // The message counts rows from 1, so row index 1 is reported as row 2.
        assertEquals("error: 第2行：截止日期不能早于期间开始日期。", last(view));
        int errors = view.getMessages().size();
        view.getModel().setValue("cutoffdate", date("2026-03-02 00:00"), 1);
        // A date after the row's begin date adds no message.
        assertEquals(errors, view.getMessages().size());
    }

    @Test
    void switchingOrClearingThePeriodEmptiesTheGridAndHandsDoClearToTheNextSaveWhichMovesTheDates() throws ParseException {
        FormView view = FormView.open("wtp_perioddeadlinerule", 31L);
        // Moving from period 21 to 22 empties the grid, unlocks the float value and clears it.
        view.pick("period", -1, 22L);
        assertTrue(view.getModel().getEntryEntity("deadlineattperiodentry").isEmpty());
        assertTrue(view.isEnabled("floatvalue"));
        assertNull(view.getModel().getValue("floatvalue"));
        assertEquals("DO_CLEAR", view.getPageCache().get("DO_CLEAR"));
        // Accepts the prompt the switch raised so the rule can be edited further.
        view.answer(true);
        view.getModel().setValue("floatvalue", 1);
        view.getModel().setValue("unit", "A");
        view.getModel().setValue("folattime", "09:00");
        view.clickItem("deadlinetoolbar", "deadlinebatchgenerate");
        assertTrue(view.invokeOperation("save").isSuccess());
        // The cached flag goes into the save options and is removed after the save.
        assertTrue(view.getMessages().contains("operation save carries {list=false, DO_CLEAR=DO_CLEAR}"));
        assertNull(view.getPageCache().get("DO_CLEAR"));
        // the save wrote the generated dates into the chosen period and cleared those of the period held before
        List<Date> generated = Arrays.asList(date("2026-04-01 09:00"), date("2026-07-01 09:00"));
        assertEquals(generated, cutOffs(view));
        // Entries of period 22 now hold the generated dates: end date plus one day at 09:00.
        assertEquals(generated, periodCutOffs(22L));
        // Both entries of period 21 lost their cut-offs.
        assertEquals(Arrays.asList(null, null), periodCutOffs(21L));
        view.invokeOperation("save");
        // With the flag gone, a second save passes only list=false.
        assertEquals("operation save carries {list=false}", last(view));
        int messages = view.getMessages().size();
        view.getModel().setValue("period", null);
        assertTrue(view.getModel().getEntryEntity("deadlineattperiodentry").isEmpty());
        assertEquals("DO_CLEAR", view.getPageCache().get("DO_CLEAR"));
        // Clearing the period empties the grid and sets the flag again, yet adds no message.
        assertEquals(messages, view.getMessages().size());
    }

    @Test
    void saveConfirmsWhenTheGridDiffersFromThePeriodAndTheStoredRuleAndCancelReloadsIt() throws ParseException {
        FormView view = FormView.open("wtp_perioddeadlinerule", 31L);
        // An unchanged rule saves without the confirm text.
        assertTrue(view.invokeOperation("save").isSuccess());
        assertFalse(view.getMessages().contains(CONFIRM_CHANGED));
        view.getModel().setValue("cutoffdate", date("2026-03-05 00:00"), 1);
        assertTrue(view.invokeOperation("save").isSuccess());
        // The changed save still succeeds and writes the new date while showing the confirm text.
        assertTrue(view.getMessages().contains(CONFIRM_CHANGED));
        assertEquals(date("2026-03-05 00:00"), Store.get().load("wtp_perioddeadlinerule", 31L)
                .getDynamicObjectCollection("deadlineattperiodentry").get(1).getDate("cutoffdate"));
        view.getModel().setValue("cutoffdate", date("2026-03-06 00:00"), 1);
        // Declining the confirm reloads the grid from the stored rule, dropping the unsaved edit.
        view.answer(false);
        assertEquals(Arrays.asList(date("2026-02-03 18:00"), date("2026-03-05 00:00")), cutOffs(view));
        // a new rule has no stored rule to differ from
        FormView fresh = newRule(3, "A", "18:00");
        fresh.clickItem("deadlinetoolbar", "deadlinebatchgenerate");
        // A new rule has no stored rule to differ from, so its save shows no confirm.
        assertTrue(fresh.invokeOperation("save").isSuccess());
        assertFalse(fresh.getMessages().contains(CONFIRM_CHANGED));
    }

    /**
     * Reads the stored cut-offs of a period's entries in entry order.
     */
    private static List<Date> periodCutOffs(long periodId) {
        return Store.get().load("wtp_attperiod", periodId).getDynamicObjectCollection("attperiodentry").stream()
                .map(entry -> entry.getDate("cutoffdate")).collect(Collectors.toList());
    }

    @Test
    void saveWithAnEmptyGridIsRefused() {
        FormView view = newRule(3, "A", "18:00");
        assertFalse(view.invokeOperation("save").isSuccess());
        assertEquals("error: 截止时间分录不能为空，请先批量生成。", last(view));
        // The refused save adds nothing; only seeded rule 31 is stored.
        assertEquals(1, Store.get().query("wtp_perioddeadlinerule", null, null).size());
    }
}
