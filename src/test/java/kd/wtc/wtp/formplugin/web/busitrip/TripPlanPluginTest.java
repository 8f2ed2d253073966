/*
 * Tests the trip plan form. The rule lookup needs the plan's effective date and offers only rules
 * whose first effective date is not later. Changing the date or the way clears a rule that no
 * longer fits, and a rule that starts after the plan blocks any operation.
 */
package kd.wtc.wtp.formplugin.web.busitrip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.TestForms.last;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.FormView;
import standin.Store;

class TripPlanPluginTest {

    @BeforeEach
    void seed() {
        Store.reset();
        // Rule 1 starts before the plan date used below, rule 2 after it; stored plan 5 already
        // points at rule 2.
        Store.get().seed("{\"wtp_tarvelrule\": ["
                + "{\"id\": 1, \"number\": \"R1\", \"name\": \"Early\", \"boid\": 1, \"datastatus\": \"1\", \"firstbsed\": \"2026-01-01\"},"
                + "{\"id\": 2, \"number\": \"R2\", \"name\": \"Late\", \"boid\": 2, \"datastatus\": \"1\", \"firstbsed\": \"2026-07-01\"}],"
                + " \"wtp_tripplan\": [{\"id\": 5, \"number\": \"P\", \"name\": \"n\", \"bsed\": \"2026-03-01\", \"setruleway\": \"1\", \"triprule\": 2}]}");
    }

    @Test
    void theRuleLookupNeedsTheDateAndTheRuleMustFitIt() {
        FormView view = FormView.open("wtp_tripplan", null);
        // Without an effective date the lookup does not open.
        assertFalse(view.openLookup("triprule", -1));
        view.getModel().setValue("bsed", "2026-03-01");
        assertFalse(view.pick("triprule", -1, 2L));
        // Rule 2 starts after the date, so it is missing from the lookup and the pick fails.
        assertEquals("error: #2 is not in the lookup list of triprule", view.getMessages().get(2));
        assertTrue(view.pick("triprule", -1, 1L));
        view.getModel().setValue("bsed", "2025-12-01");
        // An earlier date than rule 1's start clears the chosen rule.
        assertNull(view.getModel().getValue("triprule"));
    }

    @Test
    void theWayDecidesWhetherARuleIsNeeded() {
        FormView view = FormView.open("wtp_tripplan", null);
        view.getModel().setValue("number", "P2");
        view.getModel().setValue("name", "n");
        view.getModel().setValue("bsed", "2026-03-01");
        view.pick("triprule", -1, 1L);
        view.getModel().setValue("setruleway", "2");
        // Way 2 clears the rule and makes it optional.
        assertNull(view.getModel().getValue("triprule"));
        assertNotEquals(true, view.getState("mustinput", "triprule"));
        view.getModel().setValue("setruleway", "1");
        // Way 1 makes the rule required again, so saving without it is refused.
        assertFalse(view.invokeOperation("save").isSuccess());
        assertEquals("tip: 请按要求填写“出差规则”。", last(view));
        view.pick("triprule", -1, 1L);
        assertTrue(view.invokeOperation("save").isSuccess());
    }

    @Test
    void anyOperationIsRefusedWhileTheRuleStartsAfterThePlan() {
        FormView view = FormView.open("wtp_tripplan", 5L);
        // Even a refresh is refused on plan 5, since rule 2 starts after the plan.
        assertFalse(view.invokeOperation("refresh").isSuccess());
        assertEquals("tip: 规则最早生效日期应早于或等于方案的生效日期。", view.getMessages().get(0));
    }
}
