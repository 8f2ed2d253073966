/*
 * Tests the account-step edit form "wtp_accountsteps", which is opened on step 3002 or with no
 * record: whether the calrule field shows, and which executor classes the calimpclass lookup
 * offers. Each test reseeds the shared fixture, with the quota-formula switch closed, and may open
 * that switch part way through to see the form react.
 */
package kd.wtc.wtp.formplugin.web.accountsteps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.TestForms.last;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.FormView;
import standin.Store;
import standin.TestForms;

class AccountStepsEditTest {

    @BeforeEach
    void seed() {
        // switches: time evaluation formulas open, quota formulas and flexible hours closed
        TestForms.seed("accountsteps.json");
    }

    /**
     * Seeds one open switch record under the given number and id, and other tests reuse it.
     * Seeding an id that already exists replaces that record, which is how the list test later
     * closes switches again.
     */
    static void openSwitch(String number, long id) {
        Store.get().seed("{\"wtbs_grayswitch\": [{\"id\": " + id + ", \"number\": \"" + number + "\", \"open\": true}]}");
    }

    /**
     * Opens the calimpclass lookup on the header (row -1) and returns the last message the view
     * recorded, which is the lookup's offered rows.
     */
    private static String lookup(FormView view) {
        view.openLookup("calimpclass", -1);
        return last(view);
    }

    @Test
    void calruleShowsOnlyWhereTheAccountTypesAndFormulaSwitchesAllowElseItIsZeroAndDropsThePresetFormula() {
        FormView view = FormView.open("wtp_accountsteps", 3002L);
        assertEquals("0", view.getModel().getValue("filterrule"));
        assertTrue(view.isVisible("calrule"));

        // With the quota-formula switch still closed, "A,C" hides calrule, resets it to "0" and
        // clears the preset formula chosen in calimpclass.
        view.getModel().setValue("accounttype", "A,C");
        assertFalse(view.isVisible("calrule"));
        assertEquals("0", view.getModel().getValue("calrule"));
        assertNull(view.getModel().getValue("calimpclass"));

        // Opening the switch alone changes nothing on screen, so accounttype is first set to a
        // different value and then back to "A,C", which fires a fresh change and makes the form
        // recompute visibility.
        openSwitch("qtformula", 9802L);
        view.getModel().setValue("accounttype", "A");
        view.getModel().setValue("accounttype", "A,C");
        assertTrue(view.isVisible("calrule"));
        // A resulttype of "1" hides calrule even for account types that would otherwise show it.
        view.getModel().setValue("resulttype", "1");
        assertFalse(view.isVisible("calrule"));
        view.getModel().setValue("accounttype", "C");
        assertTrue(view.isVisible("calrule"));
        view.getModel().setValue("accounttype", "B,C");
        assertFalse(view.isVisible("calrule"));
    }

    @Test
    void calruleZeroKeepsAnExecutorClassThatIsNoPresetFormula() {
        FormView view = FormView.open("wtp_accountsteps", 3002L);
        // Class 1221 is the custom evaluator, which is not a preset formula, so resetting calrule
        // to "0" leaves it in place.
        view.getModel().setValue("calimpclass", 1221L);
        view.getModel().setValue("calrule", "0");
        assertEquals(1221L, view.getModel().getDataEntity().getLong("calimpclass.id"));
    }

    @Test
    void theExecutorLookupOffersTheAccountTypesInterfacesAndPresetFormulasOnlyForFormulaItemValues() {
        FormView view = FormView.open("wtp_accountsteps", 3002L);
        assertEquals("lookup calimpclass: [#1211 Detail formula, #1212 Period formula, #1221 Custom evaluator]", lookup(view));
        // When calrule is "0" the lookup leaves out the preset formulas 1211 and 1212 and offers
        // only the custom class.
        view.getModel().setValue("calrule", "0");
        assertEquals("lookup calimpclass: [#1221 Custom evaluator]", lookup(view));

        // With the quota switch open, account types "A,C" and calrule "1" add the quota formula
        // 1213 and the custom quota evaluator 1222.
        openSwitch("qtformula", 9802L);
        view.getModel().setValue("accounttype", "A,C");
        view.getModel().setValue("calrule", "1");
        assertEquals("lookup calimpclass: [#1211 Detail formula, #1212 Period formula, #1213 Quota formula,"
                + " #1221 Custom evaluator, #1222 Custom quota evaluator]", lookup(view));

        // A new record opened with a null id offers only the two custom evaluators.
        FormView empty = FormView.open("wtp_accountsteps", null);
        assertEquals("lookup calimpclass: [#1221 Custom evaluator, #1222 Custom quota evaluator]", lookup(empty));
    }
}
