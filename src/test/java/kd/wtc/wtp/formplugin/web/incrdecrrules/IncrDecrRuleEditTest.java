/*
 * Tests the wtp_incdecrule edit form, whose single saved entry wtp_rulessettingentity is shown as
 * two entries split by each configuration's suittype: suittype 1 rows go to daydetailentry and
 * suittype 2 rows go to periodentry. On load the day and period rows are filled with condition and
 * result texts taken from the linked wtp_incdecconf records. On save the saved entry is rebuilt
 * with day rows first and period rows after. The lookups for adding rows offer only configurations
 * of the matching suit type that are not already chosen and fall in the rule's effective date.
 */
package kd.wtc.wtp.formplugin.web.incrdecrrules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.TestForms.last;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import standin.FormView;
import standin.Store;

class IncrDecrRuleEditTest {

    /**
     * The quotes are escaped twice, so each constant can sit inside a JSON string value in the
     * seed text and still parse back to condition JSON; VALID has a value and NO_VALUE lacks one.
     */
    private static final String VALID = "{\\\"conditionExpressStr\\\":\\\"1\\\",\\\"conditionList\\\":[{\\\"id\\\":\\\"1\\\",\\\"param\\\":\\\"late.times\\\","
            + "\\\"paramName\\\":\\\"Late times\\\",\\\"operator\\\":\\\">=\\\",\\\"value\\\":\\\"3\\\"}]}";
    private static final String NO_VALUE = "{\\\"conditionList\\\":[{\\\"id\\\":\\\"1\\\",\\\"param\\\":\\\"late.times\\\",\\\"operator\\\":\\\">=\\\"}]}";

    @BeforeEach
    void seed() {
        Store.reset();
        // The rule with id 10 (bsed 2025-01-01) links configurations 5, 1 and 2 in that order.
        // Configuration 3 starts in 2026, 4 has a condition without a value, and 5 and 6 have
        // suittype 2.
        Store.get().seed("{\"wtp_incdecconf\": ["
                + "{\"id\": 1, \"suittype\": \"1\", \"triggertype\": \"A\", \"firstbsed\": \"2024-01-01\", \"conditionjson\": \"" + VALID + "\","
                + " \"entryentity\": [{\"conditionstr\": \"c1\", \"resultstr\": \"r1\"}, {\"resultstr\": \"r2\"}]},"
                + "{\"id\": 2, \"suittype\": \"1\", \"triggertype\": \"C\", \"firstbsed\": \"2024-01-01\", \"entryentity\": [{\"conditionstr\": \"c3\", \"resultstr\": \"r3\"}]},"
                + "{\"id\": 3, \"suittype\": \"1\", \"firstbsed\": \"2026-01-01\"},"
                + "{\"id\": 4, \"suittype\": \"1\", \"firstbsed\": \"2024-01-01\", \"conditionjson\": \"" + NO_VALUE + "\"},"
                + "{\"id\": 5, \"suittype\": \"2\", \"firstbsed\": \"2024-01-01\"},"
                + "{\"id\": 6, \"suittype\": \"2\", \"firstbsed\": \"2024-01-01\", \"entryentity\": [{\"resultstr\": \"r6\"}]}],"
                + " \"wtp_incdecrule\": [{\"id\": 10, \"bsed\": \"2025-01-01\","
                + " \"wtp_rulessettingentity\": [{\"incdecconfig\": 5}, {\"incdecconfig\": 1}, {\"incdecconfig\": 2}]}]}");
    }

    /**
     * Gathers, in row order, the primary key of the configuration referenced by field in each row
     * of the entry.
     */
    private static List<Object> configIds(FormView view, String entry, String field) {
        List<Object> ids = new ArrayList<>();
        for (DynamicObject row : view.getModel().getEntryEntity(entry)) {
            ids.add(row.getDynamicObject(field).getPkValue());
        }
        return ids;
    }

    @Test
    void loadingSplitsTheSavedEntryBySuitTypeAndFillsTheTexts() {
        FormView view = FormView.open("wtp_incdecrule", 10L);
        // The saved order 5, 1, 2 splits into day rows 1, 2 and period row 5, each group keeping
        // its relative order.
        assertEquals(Arrays.asList(1L, 2L), configIds(view, "daydetailentry", "dayincdecconfig"));
        assertEquals(Arrays.asList(5L), configIds(view, "periodentry", "periodincdecconfig"));
        DynamicObject first = view.getModel().getEntryEntity("daydetailentry").get(0);
        // The detail condition is rendered from conditionjson as parameter name, operator and
        // value; the configuration condition comes from the first entry row, and the result joins
        // every row's resultstr with ";".
        assertEquals("Late times >= 3", first.getString("daydetailcondition"));
        assertEquals("c1", first.getString("dayconfcondition"));
        assertEquals("r1;r2", first.getString("dayresult"));
        // daymainentryid holds the id of saved row index 1, the row that links configuration 1,
        // which ties each day row back to its saved row.
        assertEquals(view.getModel().getEntryEntity("wtp_rulessettingentity").get(1).getLong("id"), first.getLong("daymainentryid"));
        // trigger type C leaves the sub-rows' conditions out; no condition at all reads "none"
        DynamicObject second = view.getModel().getEntryEntity("daydetailentry").get(1);
        assertEquals("无", second.getString("dayconfcondition"));
        assertEquals("无", second.getString("daydetailcondition"));
        assertEquals("无", view.getModel().getEntryEntity("periodentry").get(0).getString("periodresult"));
        assertFalse(view.getModel().getDataChanged());
    }

    /**
     * Deleting day row 0 (configuration 1) and saving leaves 2 followed by 5, and the reloaded
     * view is again unchanged.
     */
    @Test
    void savingRebuildsTheSavedEntryFromDayRowsThenPeriodRows() {
        FormView view = FormView.open("wtp_incdecrule", 10L);
        view.getModel().deleteEntryRows("daydetailentry", new int[]{0});
        assertTrue(view.invokeOperation("save").isSuccess());
        DynamicObject stored = Store.get().load("wtp_incdecrule", 10L);
        List<Object> saved = new ArrayList<>();
        for (DynamicObject row : stored.getDynamicObjectCollection("wtp_rulessettingentity")) {
            saved.add(row.getDynamicObject("incdecconfig").getPkValue());
        }
        assertEquals(Arrays.asList(2L, 5L), saved);
        assertEquals(Arrays.asList(2L), configIds(view, "daydetailentry", "dayincdecconfig"));
        assertFalse(view.getModel().getDataChanged());
    }

    @Test
    void addingRowsOffersConfigsOfTheSuitTypeInEffectAndNotChosenAndAppendsThePicked() {
        FormView view = FormView.open("wtp_incdecrule", 10L);
        assertTrue(view.invokeOperation("daydetailnewentry").isSuccess());
        // Only #4 is offered: 1 and 2 are already chosen, 5 and 6 are of the other suit type, and
        // 3 starts on 2026-01-01, after the rule's 2025-01-01.
        assertEquals("lookup dayconfigf7: [#4]", last(view));
        assertTrue(view.pick("dayconfigf7", -1, 4L));
        assertEquals(Arrays.asList(1L, 2L, 4L), configIds(view, "daydetailentry", "dayincdecconfig"));
        // a condition that fails the check leaves the text empty and shows why
        assertEquals("", view.getModel().getValue("daydetailcondition", 2));
        assertEquals("tip: condition 1 has no value", last(view));
        view.invokeOperation("periodnewentry");
        // A picked period configuration is appended at index 1 with its entry's result text, r6.
        assertTrue(view.pick("periodconfigf7", -1, 6L));
        assertEquals("r6", view.getModel().getValue("periodresult", 1));
    }

    @Test
    void theNumberHyperlinkOpensTheConfiguration() {
        FormView view = FormView.open("wtp_incdecrule", 10L);
        // The number hyperlink on period row 0 opens wtp_incdecconf as a child form loaded with
        // configuration 5.
        view.clickHyperLink("periodnumber", 0);
        assertEquals("wtp_incdecconf", view.getChildren().get(0).getMeta().getId());
        assertEquals(5L, view.getChildren().get(0).getModel().getDataEntity().getPkValue());
    }

    @Test
    void withoutAnEffectiveDateAddingDayRowsAndSavingAreRefused() {
        // Without an effective date, both adding day rows and saving are refused, and the first
        // message is the tip that asks for that date.
        FormView view = FormView.open("wtp_incdecrule", null);
        assertFalse(view.invokeOperation("daydetailnewentry").isSuccess());
        assertEquals("tip: 请按要求填写“生效日期”。", view.getMessages().get(0));
        assertFalse(view.invokeOperation("save").isSuccess());
    }
}
