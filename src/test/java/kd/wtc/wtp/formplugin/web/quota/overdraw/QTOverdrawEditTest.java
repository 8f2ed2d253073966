/*
 * These tests edit overdraw record 10, which is stored with type A, value 5, percent 0 and the
 * odvalue fields set to items 1 to 3. The overdraw type decides whether the amount or the
 * percentage field is shown and saved. Save refuses an item that repeats another, that takes
 * effect after the record does, or that is missing.
 */
package kd.wtc.wtp.formplugin.web.quota.overdraw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import standin.FormView;
import standin.Store;

class QTOverdrawEditTest {

    @BeforeEach
    void seed() {
        Store.reset();
        // Item 4's firstbsed of 2026-07-01 falls after the record's bsed of 2026-01-01.
        Store.get().seed("{\"wtbd_attitem\": [{\"id\": 1, \"firstbsed\": \"2024-01-01\"}, {\"id\": 2, \"firstbsed\": \"2024-01-01\"},"
                + " {\"id\": 3, \"firstbsed\": \"2024-01-01\"}, {\"id\": 4, \"firstbsed\": \"2026-07-01\"}],"
                + " \"wtp_qtoverdraw\": [{\"id\": 10, \"number\": \"O\", \"name\": \"n\", \"bsed\": \"2026-01-01\", \"overdrawtype\": \"A\","
                + " \"value\": 5, \"percent\": 0, \"rawodvalue\": 1, \"odvalue\": 2, \"canodvalue\": 3}]}");
    }

    @Test
    void typeSwitchesBetweenAmountAndPercentage() {
        FormView view = FormView.open("wtp_qtoverdraw", 10L);
        // Value 5 is shown in svalue, while the stored percent of 0 leaves spercent empty.
        assertEquals(0, new BigDecimal(5).compareTo((BigDecimal) view.getModel().getValue("svalue")));
        assertNull(view.getModel().getValue("spercent"));
        assertTrue(view.isVisible("svalue"));
        // Type B hides svalue and makes spercent mandatory. Save then stores value 0 and percent
        // 50.
        view.getModel().setValue("overdrawtype", "B");
        assertFalse(view.isVisible("svalue"));
        assertEquals(true, view.getState("mustinput", "spercent"));
        view.getModel().setValue("spercent", 50);
        assertTrue(view.invokeOperation("save").isSuccess());
        DynamicObject stored = Store.get().find("wtp_qtoverdraw", 10L);
        assertEquals(0, BigDecimal.ZERO.compareTo(stored.getBigDecimal("value")));
        assertEquals(0, new BigDecimal(50).compareTo(stored.getBigDecimal("percent")));
    }

    @Test
    void saveRefusesEmptyDuplicateOrLateItems() {
        FormView view = FormView.open("wtp_qtoverdraw", 10L);
        // Item 2 repeats odvalue, item 4 takes effect too late, and clearing odvalue leaves a
        // required item empty. Each refusal adds one message, three in all.
        view.getModel().setValue("odinvalivalue", 2L);
        assertFalse(view.invokeOperation("save").isSuccess());
        view.getModel().setValue("odinvalivalue", 4L);
        assertFalse(view.invokeOperation("save").isSuccess());
        view.getModel().setValue("odinvalivalue", null);
        view.getModel().setValue("odvalue", null);
        assertFalse(view.invokeOperation("save").isSuccess());
        assertEquals(3, view.getMessages().size());
        assertTrue(view.getMessages().get(1).startsWith("error: "));
    }
}
