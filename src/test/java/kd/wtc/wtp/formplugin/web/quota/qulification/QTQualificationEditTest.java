/*
 * Tests the qualification edit form in both of its modes, by attendance items and by variable
 * conditions, through FormView against a Store that is reset and seeded before each test. The
 * helpers build the condition JSON that the condition control exchanges with the form. newByItems
 * fills one item row per attendance item. saveWithControl then runs the two-step item save: the
 * first save fails, and the control's getData answer triggers the second. In variable mode, the
 * condition is set straight on the control's state and a single save is enough. assertResult
 * checks the resultm text that each save or load is expected to produce.
 */
package kd.wtc.wtp.formplugin.web.quota.qulification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.TestForms.last;

import java.math.BigDecimal;
import java.text.MessageFormat;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtp.business.ex.helper.ExKDStringHelper;
import kd.wtc.wtp.business.quota.QTKDStringHelper;
import standin.FormView;
import standin.Store;

class QTQualificationEditTest {

    /**
     * Param paths used in variable-mode conditions; assertResult expects them rendered as the
     * names Age and Service.
     */
    private static final String AGE = "CT_1308_S.hrpi_pernontsprop.age";
    private static final String SERVICE = "CT_1308_S.hrpi_pernontsprop.entservicelen";

    @BeforeEach
    void seed() {
        // Resetting before seeding gives every test the same records, whatever earlier tests saved
        // or refused.
        Store.reset();
        // Item 1 (unit A) and item 3 (unit D) are expected to render as days and times. Item 2
        // only takes effect on 2026-03-01, after the 2026-01-01 date that one test sets. Record 10
        // is a variable-mode qualification with limit 10 and one condition, T01 on AGE, with value
        // and display value 50.
        Store.get().seed("{\"wtbd_attitem\": [{\"id\": 1, \"name\": \"Leave\", \"unit\": \"A\", \"firstbsed\": \"2024-01-01\"},"
                + " {\"id\": 2, \"name\": \"Late\", \"unit\": \"B\", \"firstbsed\": \"2026-03-01\"},"
                + " {\"id\": 3, \"name\": \"Punches\", \"unit\": \"D\", \"firstbsed\": \"2024-01-01\"}],"
                + " \"wtbd_qtvarcondition\": [{\"id\": 5, \"name\": \"Age\"}],"
                + " \"wtbd_scenefieldcfg\": [{\"id\": 3601, \"name\": \"Service\"}, {\"id\": 3603, \"name\": \"Age\"}],"
                + " \"wtp_qtqualification\": [{\"id\": 10, \"number\": \"Q\", \"name\": \"n\", \"bsed\": \"2026-01-01\","
                + " \"qualitytypem\": \"B\", \"attitemcheckbox\": false, \"varcheckbox\": true, \"limitmethodm\": \"A\","
                + " \"limitquatitym\": 10, \"conditionstr\": " + quote(condition("T01", cond("T01", AGE, "50", "50")))
                + ", \"varcondsubentryentity\": [{\"varconditionm\": 5}]}]}");
    }

    /**
     * Turns JSON into a JSON string literal by escaping its double quotes, so a whole condition
     * can sit in the seeded conditionstr field; for example {"a":1} becomes "{\"a\":1}".
     * Backslashes are not escaped, so the input must contain none.
     */
    private static String quote(String json) {
        return "\"" + json.replace("\"", "\\\"") + "\"";
    }

    /**
     * Builds one condition entry whose operator is always ">=". A null value or displayValue
     * leaves that key out, which the incomplete-condition test depends on. For example, cond("T1",
     * "1", null, "5") gives {"name":"T1","param":"1","operators":">=","displayValue":"5"}.
     */
    private static String cond(String name, String param, String value, String displayValue) {
        return "{\"name\":\"" + name + "\",\"param\":\"" + param + "\",\"operators\":\">=\""
                + (value == null ? "" : ",\"value\":\"" + value + "\"")
                + (displayValue == null ? "" : ",\"displayValue\":\"" + displayValue + "\"") + "}";
    }

    /**
     * Wraps the entries with the expression string. conditionExpressList gets one placeholder per
     * argument, not per entry. Two entries passed already joined as one string therefore get a
     * single placeholder, as in itemSaveRefusesBadExpressions.
     */
    private static String condition(String express, String... conditions) {
        StringBuilder names = new StringBuilder();
        for (String condition : conditions) {
            // The comma goes in front of every placeholder except the first, so one argument
            // yields [{"name":"x"}] with no separator.
            names.append(names.length() == 0 ? "" : ",").append("{\"name\":\"x\"}");
        }
        return "{\"conditionExpressStr\":\"" + express + "\",\"conditionList\":[" + String.join(",", conditions)
                + "],\"conditionExpressList\":[" + names + "]}";
    }

    /** A new qualification by attendance items, with one row per item at value 5, in effect from 2026-06-01. */
    private static FormView newByItems(long... items) {
        // A null primary key opens a new, unsaved record, so the save later assigns its pk.
        FormView view = FormView.open("wtp_qtqualification", null);
        view.getModel().setValue("number", "Q2");
        view.getModel().setValue("name", "n2");
        view.getModel().setValue("bsed", "2026-06-01");
        // This limit is what the item save is expected to store as limitquatitym and to show as
        // the closing number of the result text.
        view.getModel().setValue("limitquatityv", 8);
        for (int row = 0; row < items.length; row++) {
            // Row i receives items[i], so condattitem, condrel and condvalue must be set at the
            // index of the row just created.
            view.getModel().createNewEntryRow("condsubentryentity");
            view.getModel().setValue("condattitem", items[row], row);
            view.getModel().setValue("condrel", ">=", row);
            view.getModel().setValue("condvalue", 5, row);
        }
        return view;
    }

    /** Saves in attendance-item mode: the first save asks the control, whose answer saves again. */
    private static String saveWithControl(FormView view, String json) {
        // The first save has to fail because in item mode it only asks the conditionlogic control
        // for its data. The customEvent answers that request and leads to the second save. last
        // then returns the latest message.
        assertFalse(view.invokeOperation("save").isSuccess());
        view.customEvent("conditionlogic", "getData", json);
        return last(view);
    }

    /** The result text: the condition's parts in order, then the limit. */
    private static void assertResult(FormView view, String limit, String... parts) {
        // Each part is searched from where the previous one began, so the parts must appear in the
        // given order. For example, "Leave", then "at least", then "5", then "days".
        String result = (String) view.getModel().getValue("resultm");
        int at = 0;
        for (String part : parts) {
            at = result.indexOf(part, at);
            assertTrue(at >= 0, result);
        }
        // The text must open with the fixed 满足 prefix and close with the expected limit sentence.
        assertTrue(result.startsWith("满足") && result.endsWith(limit), result);
    }

    @Test
    void bindingRestoresVariableQualification() {
        // Loading record 10 must restore variable mode from the stored flags and copy
        // limitquatitym 10 into limitquatityv.
        FormView view = FormView.open("wtp_qtqualification", 10L);
        assertEquals(false, view.getModel().getValue("attitemcheckbox"));
        assertEquals(true, view.getState("mustinput", "varconditionm"));
        assertEquals(false, view.getState("mustinput", "condattitem"));
        assertEquals(true, view.getState("mustinput", "limitquatityv"));
        assertEquals(0, BigDecimal.TEN.compareTo((BigDecimal) view.getModel().getValue("limitquatityv")));
        assertTrue(((String) view.getState("condition", "conditionfilterlap")).contains("\"1630552761034615808\""));
        assertResult(view, "额度限定为10。", "Age", "at least", "50");
        // Binding the stored values must not mark the model dirty.
        assertFalse(view.getModel().getDataChanged());
    }

    @Test
    void itemSaveTakesTheControlsConditionAndDropsVariableRows() {
        FormView view = newByItems(1L);
        // A variable row added in item mode; the save is expected to remove it.
        view.getModel().createNewEntryRow("varcondsubentryentity");
        // The control's condition carries param "1", matching the attendance item of row 0.
        String message = saveWithControl(view, condition("T1", cond("T1", "1", null, "5")));
        assertEquals("data to conditionlogic: {\"method\":\"getData\"}", message);
        // The record now exists under the pk the save gave the view, and is stored with type A.
        DynamicObject stored = Store.get().find("wtp_qtqualification", view.getFormShowParameter().getPkId());
        assertEquals("A", stored.getString("qualitytypem"));
        assertEquals(0, new BigDecimal(8).compareTo(stored.getBigDecimal("limitquatitym")));
        assertEquals(0, view.getModel().getEntryEntity("varcondsubentryentity").size());
        // Item 1 has unit A, which is expected to render as days, and the limit 8 comes from
        // newByItems.
        assertResult(view, "额度限定为8。", "Leave", "at least", "5", "days");
        assertNull(view.getPageCache().get("IS_SYN"));
    }

    @Test
    void itemSaveNamesTheUnitOfAnItemCountedInTimes() {
        // Item 3 has unit D, so the result must read times instead of days.
        FormView view = newByItems(3L);
        saveWithControl(view, condition("T01", cond("T01", "3", null, "5")));
        assertResult(view, "额度限定为8。", "Punches", "at least", "5", "times");
    }

    @Test
    void variableSaveTakesTheRuleControlAndDropsItemRows() {
        FormView view = newByItems(1L);
        // Ticking varcheckbox must untick attitemcheckbox, because the two modes exclude each
        // other.
        view.getModel().setValue("varcheckbox", true);
        assertEquals(false, view.getModel().getValue("attitemcheckbox"));
        // Limit method B is expected to clear the fixed quantity; the percentage 80 then becomes
        // the limit, rendered as 计算值的80%.
        view.getModel().setValue("limitmethodm", "B");
        assertNull(view.getModel().getValue("limitquatityv"));
        view.getModel().setValue("limitprecentgv", 80);
        // In variable mode, the save reads the condition from the control's state, so one save
        // succeeds with no getData round trip.
        view.setState("condition", "conditionfilterlap", condition("T01 or T02", cond("T01", AGE, "50", null), cond("T02", SERVICE, "9", null)));
        assertTrue(view.invokeOperation("save").isSuccess());
        assertEquals("B", view.getModel().getValue("qualitytypem"));
        assertEquals(0, view.getModel().getEntryEntity("condsubentryentity").size());
        // The "or" in the expression is expected to render as " 或 " between the two condition
        // names.
        assertResult(view, "额度限定为计算值的80%。", "Age", " 或 ", "Service");
    }

    @Test
    void itemSaveRefusesLateItemsAndBadRows() {
        FormView view = newByItems(1L, 2L);
        // An effective date of 2026-01-01 falls before item 2's first date of 2026-03-01. The
        // error must name only item 2, hence the checks that it contains "2" and no "1".
        view.getModel().setValue("bsed", "2026-01-01");
        String message = saveWithControl(view, condition("T01 and T02", cond("T01", "1", null, "5"), cond("T02", "2", null, "5")));
        assertTrue(message.startsWith("error: ") && message.contains("2") && !message.contains("1"), message);

        // Clearing row 0's relation and value must give the row-index message, with both field
        // labels joined by the split string.
        view.getModel().setValue("condrel", null, 0);
        view.getModel().setValue("condvalue", null, 0);
        message = saveWithControl(view, condition("T01 and T02", cond("T01", "1", null, "5"), cond("T02", "2", null, "5")));
        assertEquals("error: " + MessageFormat.format(QTKDStringHelper.qtQualificationIndex(), 1, QTKDStringHelper.qtQualificationCondrel()
                + QTKDStringHelper.qtQualificationSpliStr() + QTKDStringHelper.qtQualificationCondVal()), message);
        // Both saves were refused, so the store still holds only the seeded qualification.
        assertEquals(1, Store.get().query("wtp_qtqualification", null, null).size());
    }

    @Test
    void itemSaveRefusesBadExpressions() {
        // Two rows with the same item 1, so only the expression can make these saves fail.
        FormView view = newByItems(1L, 1L);
        String tip = "tip: " + ExKDStringHelper.expressTypeError();
        String rows = cond("T01", "1", null, "5") + "," + cond("T02", "1", null, "5");
        // The three refusals: parentheses around the whole expression, an unknown name T03, and an
        // expression list emptied of its placeholder.
        assertEquals(tip, saveWithControl(view, condition("(T01 and T02)", rows)));
        assertEquals(tip, saveWithControl(view, condition("T01 and T03", rows)));
        assertEquals(tip, saveWithControl(view, condition("T01 and T02", rows).replace("{\"name\":\"x\"}", "").replace(",]", "]")));
        // Eleven conditions (T10 to T110) must exceed the limit and give the maximum-count tip.
        String[] eleven = new String[11];
        for (int i = 0; i < eleven.length; i++) {
            eleven[i] = cond("T1" + i, "1", null, "5");
        }
        assertEquals("tip: " + ExKDStringHelper.getMaxConditionNum(), saveWithControl(view, condition("T10", eleven)));
        // Nested parentheses followed by a repeated name are accepted; the new record brings the
        // store to two.
        saveWithControl(view, condition("( T01 or T02 ) and T01", rows));
        assertEquals(2, Store.get().query("wtp_qtqualification", null, null).size());
    }

    @Test
    void variableSaveRefusesEmptyOrIncompleteConditions() {
        // Record 10 is already in variable mode, so the save validates the control's condition
        // directly.
        FormView view = FormView.open("wtp_qtqualification", 10L);
        view.setState("condition", "conditionfilterlap", condition("T01", "{\"name\":\"T01\"}"));
        assertFalse(view.invokeOperation("save").isSuccess());
        // A condition entry with only a name counts as empty and gives the entity error.
        assertEquals("error: " + QTKDStringHelper.qtQualificationEntity(), view.getMessages().get(0));
        view.setState("condition", "conditionfilterlap", condition("T01", cond("T01", AGE, null, null)));
        assertFalse(view.invokeOperation("save").isSuccess());
        // Messages accumulate, so the second refusal is at index 1; a param with no value must
        // name T01 in the tip.
        assertTrue(view.getMessages().get(1).startsWith("tip: condition T01 has no value"), view.getMessages().get(1));
    }
}
