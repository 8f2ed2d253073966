/*
 * Covers the general formula setting form wtp_formulasetting. The seed has two orgs, six
 * attendance items that each differ in one respect (first effective date, end date, create time,
 * org, enabled flag), a set of functions, and formula 8001 on item 51. The tests check how the
 * item lookup is narrowed, that a pick copies into the result item, that dates clear it again,
 * that the result item is refilled before operations, and how the item and function trees are
 * built.
 */
package kd.wtc.wtp.formplugin.web.formula;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.TestForms.last;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import standin.FormView;
import standin.Store;

class WtcFormulaSettingEditTest {

    @BeforeEach
    void seed() {
        Store.reset();
        Store.get().seed("{\"bos_org\": [{\"id\": 100, \"name\": \"Head\"}, {\"id\": 200, \"name\": \"Branch\"}],"
                + "\"wtbd_attitem\": ["
                + "{\"id\": 51, \"name\": \"Late\", \"firstbsed\": \"2024-01-01\", \"createorg\": 100, \"createtime\": \"2023-01-01\"},"
                + "{\"id\": 52, \"name\": \"Starts later\", \"firstbsed\": \"2025-06-01\", \"createorg\": 100, \"createtime\": \"2023-01-01\"},"
                + "{\"id\": 53, \"name\": \"Ends 2025\", \"firstbsed\": \"2024-01-01\", \"bsled\": \"2025-12-31\", \"createorg\": 100, \"createtime\": \"2023-01-01\"},"
                + "{\"id\": 54, \"name\": \"Created later\", \"firstbsed\": \"2024-01-01\", \"createorg\": 100, \"createtime\": \"2026-01-01\"},"
                + "{\"id\": 55, \"name\": \"Branch\", \"firstbsed\": \"2024-01-01\", \"createorg\": 200, \"createtime\": \"2023-01-01\"},"
                + "{\"id\": 56, \"name\": \"Disabled\", \"firstbsed\": \"2024-01-01\", \"createorg\": 200, \"createtime\": \"2023-01-01\", \"enable\": false}],"
                + "\"hbp_formulafunc\": [{\"id\": 1, \"name\": \"SUM\", \"functype\": \"1000_S\"},"
                + "{\"id\": 2, \"name\": \"QTDAYS\", \"functype\": \"1100_S\"},"
                + "{\"id\": 2017457748437916672, \"name\": \"FLEX\", \"functype\": \"1000_S\"}],"
                + "\"wtp_formulasetting\": [{\"id\": 8001, \"number\": \"F1\", \"name\": \"n\", \"createorg\": 100,"
                + " \"createtime\": \"2025-01-01\", \"bsed\": \"2025-01-01\", \"attitem\": 51, \"resultitem\": 51}]}");
    }

    /**
     * Takes the text between the first '[' and the final character of the last message and splits
     * it on ", ". It assumes the message ends with ']'; an empty list yields one empty string.
     */
    private static List<String> lookupRows(FormView view) {
        String last = last(view);
        return Arrays.asList(last.substring(last.indexOf('[') + 1, last.length() - 1).split(", "));
    }

    @Test
    void theItemLookupIsNarrowedAndThePickFillsTheItemAndTheResultItem() {
        FormView view = FormView.open("wtp_formulasetting", 8001L);
        assertEquals(true, view.getState("visible", "attitem"));
        assertEquals(true, view.getState("mustinput", "attitem"));
        // For 2025-01-01 to 2025-06-30 only 51 and 53 remain. 52 starts after 2025-01-01, 54 was
        // created after the record, and 55 and 56 belong to org 200. 53's end in December still
        // passes.
        view.getModel().setValue("bsled", "2025-06-30");
        assertTrue(view.openLookup("attitem", -1));
        assertEquals(Arrays.asList("#51 Late", "#53 Ends 2025"), lookupRows(view));
        assertTrue(view.pick("attitem", -1, 53L));
        assertEquals(53L, ((DynamicObject) view.getModel().getValue("attitem")).getPkValue());
        assertEquals(53L, view.getModel().getValue("resultitem"));
    }

    @Test
    void theLookupIsRefusedWithoutAnEffectiveDate() {
        FormView view = FormView.open("wtp_formulasetting", null);
        assertFalse(view.openLookup("attitem", -1));
        assertTrue(view.getMessages().get(0).startsWith("tip: "));
    }

    /**
     * 2024-06-01 is still within item 51's range, so the result item stays. 2023-06-01 is before
     * 51's first effective date, which clears both the item and the result item.
     */
    @Test
    void datesTheItemNoLongerCoversClearTheItemAndTheResultItem() {
        FormView view = FormView.open("wtp_formulasetting", 8001L);
        view.getModel().setValue("bsed", "2024-06-01");
        assertEquals(51L, view.getModel().getValue("resultitem"));
        view.getModel().setValue("bsed", "2023-06-01");
        assertNull(view.getModel().getValue("attitem"));
        assertNull(view.getModel().getValue("resultitem"));
    }

    @Test
    void theResultItemIsRefilledBeforeToolbarClicksAndOperationsWhichCarrySceneOne() {
        FormView view = FormView.open("wtp_formulasetting", 8001L);
        // The result item is reset to the attendance item (51) before the toolbar click and before
        // save, and the save message shows scene=1. Without an item the grammar check fails with
        // an error.
        view.getModel().setValue("resultitem", 99L);
        view.clickItem("tbmain", "bar_test");
        assertEquals(51L, view.getModel().getValue("resultitem"));
        view.getModel().setValue("resultitem", 99L);
        assertTrue(view.invokeOperation("save").isSuccess());
        assertEquals(51L, Store.get().find("wtp_formulasetting", 8001L).get("resultitem"));
        assertEquals("operation save carries {scene=1}", view.getMessages().get(0));

        view.getModel().setValue("attitem", null);
        assertFalse(view.invokeOperation("grammarcheck").isSuccess());
        assertTrue(view.getMessages().get(1).startsWith("error: "));
    }

    @Test
    void aNewRecordShowsTheUsersOrgItemTreeAndAnotherCreateOrgRebuildsIt() {
        // A new record shows the four enabled items of org 100. Org 200 shows only "Branch",
        // because "Disabled" is left out, and going back restores the first tree.
        FormView view = FormView.open("wtp_formulasetting", null);
        assertEquals("[Late, Starts later, Ends 2025, Created later]", view.snapshot().get("nodes itemtree"));
        view.getModel().setValue("createorg", 200L);
        assertEquals("[Branch]", view.snapshot().get("nodes itemtree"));
        view.getModel().setValue("createorg", 100L);
        assertEquals("[Late, Starts later, Ends 2025, Created later]", view.snapshot().get("nodes itemtree"));
    }

    @Test
    void elasticFunctionsAreLeftOutWhileTheSwitchIsOff() {
        // QTDAYS (functype 1100_S) is absent in both trees. FLEX appears only after the
        // "elasticity" gray switch is seeded open.
        assertEquals("[SUM]", FormView.open("wtp_formulasetting", null).snapshot().get("nodes functree"));
        Store.get().seed("{\"wtbs_grayswitch\": [{\"number\": \"elasticity\", \"open\": true}]}");
        assertEquals("[SUM, FLEX]", FormView.open("wtp_formulasetting", null).snapshot().get("nodes functree"));
    }
}
