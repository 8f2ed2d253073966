/*
 * Tests the scheme edit form. setruleway is loaded from and saved to the stored srw and decides
 * whether rule is required. With way 1, the save refuses an empty rule or one that takes effect
 * after the scheme. The rule lookup opens only once an effective date is set.
 */
package kd.wtc.wtp.formplugin.web.quota.scheme;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.FormView;
import standin.Store;

class QTSchemeEditTest {

    @BeforeEach
    void seed() {
        Store.reset();
        // Rule 2 takes effect on 2026-07-01, after scheme 10's 2026-01-01, and the scheme stores
        // way 1 with rule 1.
        Store.get().seed("{\"wtp_qtrule\": [{\"id\": 1, \"name\": \"old\", \"firstbsed\": \"2024-01-01\"},"
                + " {\"id\": 2, \"name\": \"late\", \"firstbsed\": \"2026-07-01\"}],"
                + " \"wtp_qtscheme\": [{\"id\": 10, \"number\": \"S\", \"name\": \"n\", \"bsed\": \"2026-01-01\", \"srw\": \"1\", \"rule\": 1}]}");
    }

    @Test
    void ruleWayDrivesTheRuleAndIsStoredAsSrw() {
        FormView view = FormView.open("wtp_qtscheme", 10L);
        assertEquals("1", view.getModel().getValue("setruleway"));
        assertEquals(true, view.getState("mustinput", "rule"));
        // Switching to way 2 must clear rule and drop its required flag; the save then writes "2"
        // to srw.
        view.getModel().setValue("setruleway", "2");
        assertNull(view.getModel().getValue("rule"));
        assertEquals(false, view.getState("mustinput", "rule"));
        assertTrue(view.invokeOperation("save").isSuccess());
        assertEquals("2", Store.get().find("wtp_qtscheme", 10L).getString("srw"));
    }

    @Test
    void wayOneRefusesAnEmptyOrLateRule() {
        FormView view = FormView.open("wtp_qtscheme", 10L);
        view.getModel().setValue("rule", null);
        assertFalse(view.invokeOperation("save").isSuccess());
        assertTrue(view.getMessages().get(0).startsWith("tip: "));
        // Picking rule 2 is allowed, but the save then refuses it as late, with an error as the
        // third message.
        assertTrue(view.pick("rule", -1, 2L));
        assertFalse(view.invokeOperation("save").isSuccess());
        assertTrue(view.getMessages().get(2).startsWith("error: "));
        // Both refused saves leave the stored rule at 1.
        assertEquals(1L, Store.get().find("wtp_qtscheme", 10L).getDynamicObject("rule").getPkValue());
    }

    @Test
    void ruleLookupNeedsTheEffectiveDate() {
        FormView view = FormView.open("wtp_qtscheme", null);
        // On a new form with no effective date the lookup is refused; setting bsed lets it open.
        assertFalse(view.openLookup("rule", -1));
        view.getModel().setValue("bsed", "2026-01-01");
        assertTrue(view.openLookup("rule", -1));
    }
}
