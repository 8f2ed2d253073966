/*
 * Tests the use config edit form. The stored delays startdelay and enddelay are shown in
 * sstartdelay and senddelay, blank when zero and hidden when their checkbox is off. When the form
 * is saved, the shown values are written back, with blank stored as zero. The test also covers the
 * end-date options that follow the start date, the save checks on delay order and on repeated
 * items, and the freeze item lookup limited to items in effect at bsed.
 */
package kd.wtc.wtp.formplugin.web.quota.useconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.ComboItem;
import standin.FormView;
import standin.Store;

class QTUseConfigEditTest {

    @BeforeEach
    void seed() {
        Store.reset();
        // Items 1 and 2 are in effect from 2024 and item 3 from 2026-07-01, after config 10's
        // bsed. Config 10 has a start delay of 2 (unit A), an end delay of 0, item 1 as
        // useduration and item 2 as freeze.
        Store.get().seed("{\"wtbd_attitem\": [{\"id\": 1, \"firstbsed\": \"2024-01-01\"}, {\"id\": 2, \"firstbsed\": \"2024-01-01\"},"
                + " {\"id\": 3, \"firstbsed\": \"2026-07-01\"}],"
                + " \"wtp_qtuseconfig\": [{\"id\": 10, \"number\": \"U\", \"name\": \"n\", \"bsed\": \"2026-01-01\", \"usestartdate\": \"A\","
                + " \"useenddate\": \"A\", \"sdelay\": true, \"startdelay\": 2, \"startdelayunit\": \"A\", \"enddelay\": 0,"
                + " \"useduration\": 1, \"freeze\": 2}]}");
    }

    @Test
    void delaysShowBlankForZeroAndSaveBlankAsZero() {
        FormView view = FormView.open("wtp_qtuseconfig", 10L);
        // A stored start delay of 2 is shown, while the end delay of 0 is shown as blank and its
        // field is hidden.
        assertEquals(2, view.getModel().getValue("sstartdelay"));
        assertNull(view.getModel().getValue("senddelay"));
        assertTrue(view.isVisible("sstartdelay"));
        assertFalse(view.isVisible("senddelay"));
        // Copying the stored delays into the shown fields must not mark the model dirty.
        assertFalse(view.getModel().getDataChanged());
        // Unticking sdelay hides the start delay, and the save is expected to store 0 for it.
        view.getModel().setValue("sdelay", false);
        assertFalse(view.isVisible("sstartdelay"));
        assertTrue(view.invokeOperation("save").isSuccess());
        DynamicObject stored = Store.get().find("wtp_qtuseconfig", 10L);
        assertEquals(0, stored.getInt("startdelay"));
        assertEquals(0, stored.getInt("enddelay"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void startAtPeriodEndDropsEndAtPeriodStart() {
        FormView view = FormView.open("wtp_qtuseconfig", 10L);
        // Start option B must clear the end date to an empty string and put B first among the end
        // options.
        view.getModel().setValue("usestartdate", "B");
        assertEquals("", view.getModel().getValue("useenddate"));
        List<ComboItem> options = (List<ComboItem>) view.getState("options", "useenddate");
        assertEquals("B", options.get(0).getValue());
    }

    @Test
    void saveRefusesAStartAfterTheEndOrTheSameItemTwice() {
        FormView view = FormView.open("wtp_qtuseconfig", 10L);
        // An end delay of 1 against a start delay of 2, both in unit A, makes the start fall after
        // the end, so the save errors.
        view.getModel().setValue("edelay", true);
        view.getModel().setValue("senddelay", 1);
        view.getModel().setValue("enddelayunit", "A");
        assertFalse(view.invokeOperation("save").isSuccess());
        assertTrue(view.getMessages().get(0).startsWith("error: "));
        view.getModel().setValue("senddelay", 2);
        // An end delay of 2 clears the order error, but freeze item 1 repeats the useduration item
        // 1, which gives a tip.
        view.getModel().setValue("freeze", 1L);
        assertFalse(view.invokeOperation("save").isSuccess());
        assertTrue(view.getMessages().get(1).startsWith("tip: "));
    }

    @Test
    void itemLookupListsItemsInEffectAtTheEffectiveDate() {
        FormView view = FormView.open("wtp_qtuseconfig", 10L);
        // Item 3 takes effect after bsed 2026-01-01, so the pick is refused.
        assertFalse(view.pick("freeze", -1, 3L));
        // Without an effective date the item lookup refuses to open at all.
        view.getModel().setValue("bsed", null);
        assertFalse(view.openLookup("freeze", -1));
    }
}
