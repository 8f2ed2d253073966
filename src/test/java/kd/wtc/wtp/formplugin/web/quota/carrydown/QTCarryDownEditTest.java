/*
 * These tests edit carry-down record 10, stored with cdmode A and items 1 to 3 in pastduration,
 * departduration and slmentattitem. Switching cdmode and the cross-settlement options changes
 * which fields show, which are mandatory and which are cleared. Save refuses missing or repeated
 * items and writes the shown values back to the stored fields.
 */
package kd.wtc.wtp.formplugin.web.quota.carrydown;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import standin.FormView;
import standin.Store;

class QTCarryDownEditTest {

    @BeforeEach
    void seed() {
        Store.reset();
        Store.get().seed("{\"wtbd_attitem\": [{\"id\": 1, \"firstbsed\": \"2024-01-01\"}, {\"id\": 2, \"firstbsed\": \"2024-01-01\"},"
                + " {\"id\": 3, \"firstbsed\": \"2024-01-01\"}, {\"id\": 4, \"firstbsed\": \"2024-01-01\"}, {\"id\": 5, \"firstbsed\": \"2024-01-01\"}],"
                + " \"wtp_qtcarrydown\": [{\"id\": 10, \"number\": \"C\", \"name\": \"n\", \"bsed\": \"2026-01-01\", \"cdmode\": \"A\","
                + " \"rqmode\": \"A\", \"cdvalue\": 0, \"pastduration\": 1, \"departduration\": 2, \"slmentattitem\": 3}]}");
    }

    @Test
    void modeBShowsTheCarryDownFieldsAndSavesTheirValues() {
        FormView view = FormView.open("wtp_qtcarrydown", 10L);
        // Save is refused while cdmode is empty.
        view.getModel().setValue("cdmode", null);
        assertFalse(view.invokeOperation("save").isSuccess());
        view.getModel().setValue("cdmode", "A");
        assertTrue(view.isVisible("pastduration"));
        assertFalse(view.isVisible("cdduration"));
        // The stored cdvalue is 0, yet scdvalue shows empty.
        assertNull(view.getModel().getValue("scdvalue"));
        // Mode B clears pastduration and sets cdstartdate to B.
        view.getModel().setValue("cdmode", "B");
        assertNull(view.getModel().getValue("pastduration"));
        assertEquals("B", view.getModel().getValue("cdstartdate"));
        // cdtype A makes scdvalue mandatory, and the value 3 entered there is saved as cdvalue.
        view.getModel().setValue("cdtype", "A");
        assertEquals(true, view.getState("mustinput", "scdvalue"));
        view.getModel().setValue("scdvalue", 3);
        view.getModel().setValue("offsetmode", "A");
        view.getModel().setValue("offsetseq", "A");
        // Save is refused until both cdduration and cdpastduration are set. Items 4 and 5 are used
        // because no other field holds them.
        assertFalse(view.invokeOperation("save").isSuccess());
        view.getModel().setValue("cdduration", 4L);
        view.getModel().setValue("cdpastduration", 5L);
        assertTrue(view.invokeOperation("save").isSuccess());
        DynamicObject stored = Store.get().find("wtp_qtcarrydown", 10L);
        assertEquals(3, stored.getBigDecimal("cdvalue").intValue());
        assertEquals(0, stored.getInt("cdsdelayvalue"));
    }

    @Test
    void percentKeepsItsComplementAndSaveRefusesTheSameItemTwice() {
        FormView view = FormView.open("wtp_qtcarrydown", 10L);
        view.getModel().setValue("cdmode", "B");
        view.getModel().setValue("cdtype", "B");
        // cdpercent is kept at 100 minus cdpastpercent, so 80 gives 20.
        view.getModel().setValue("cdpastpercent", 80);
        assertEquals(20, ((Number) view.getModel().getValue("cdpercent")).intValue());
        // Item 2 is already the record's departduration, so save refuses it with a tip.
        view.getModel().setValue("cdduration", 2L);
        view.getModel().setValue("cdpastduration", 5L);
        assertFalse(view.invokeOperation("save").isSuccess());
        assertTrue(view.getMessages().get(0).startsWith("tip: "));
    }

    @Test
    void crossSettlementToSalaryRequiresItsItem() {
        FormView view = FormView.open("wtp_qtcarrydown", 10L);
        view.getModel().setValue("iscross", true);
        view.getModel().setValue("ccdmode", "B");
        view.getModel().setValue("crqmode", "B");
        view.getModel().setValue("ccdtype", "B");
        assertTrue(view.isVisible("sccdpercent"));
        // sccdpercent is saved as ccdpercent. Save is refused until cdsalaryduration is set.
        view.getModel().setValue("sccdpercent", 30);
        assertFalse(view.invokeOperation("save").isSuccess());
        view.getModel().setValue("cdsalaryduration", 4L);
        assertTrue(view.invokeOperation("save").isSuccess());
        assertEquals(30, Store.get().find("wtp_qtcarrydown", 10L).getBigDecimal("ccdpercent").intValue());
    }
}
