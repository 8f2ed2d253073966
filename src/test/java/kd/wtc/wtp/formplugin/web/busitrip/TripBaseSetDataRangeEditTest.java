/*
 * Tests the date-range condition on the trip base set form. The condition control shows params
 * under wtp_travelsimpledaterange while the record stores them under wtbd_stddaterange; the save
 * checks the condition first, and the control turns view-only once the record is submitted or
 * already locked.
 */
package kd.wtc.wtp.formplugin.web.busitrip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import standin.FormView;
import standin.Store;

class TripBaseSetDataRangeEditTest {

    /**
     * Condition as the control shows it: one >= condition on the date param.
     */
    private static final String SHOWN = "{\"conditionExpressStr\":\"1\",\"conditionList\":[{\"id\":\"1\","
            + "\"param\":\"simpledaterange.wtp_travelsimpledaterange.date\",\"operator\":\">=\",\"value\":\"2026-01-01\"}]}";

    @BeforeEach
    void seed() {
        Store.reset();
        // The stored condition is written as a JSON string field of a status-C record.
        Store.get().seed("{\"wtp_tripbaseset\": [{\"id\": 1, \"number\": \"TB\", \"name\": \"n\", \"status\": \"C\","
                + " \"daterangecondition\": " + JSON.toJSONString(stored()) + "}]}");
    }

    /**
     * Stored form of SHOWN: same condition with the stored entity name in the param.
     */
    private static String stored() {
        return SHOWN.replace("wtp_travelsimpledaterange", "wtbd_stddaterange");
    }

    @Test
    void theConditionIsCheckedBeforeItIsStored() {
        FormView view = FormView.open("wtp_tripbaseset", null);
        // A new record has an empty condition that can be edited.
        assertEquals("", view.getState("condition", "customcontrolap"));
        assertNull(view.getModel().getValue("daterangecondition"));
        assertEquals("edit", view.getState("pagestate", "customcontrolap"));
        view.getModel().setValue("bsed", "2026-02-01");
        // The effective date is handed on to the target condition control.
        assertEquals("2026-02-01", view.getState("date", "targetconditionap"));
        view.getModel().setValue("number", "TB2");
        view.getModel().setValue("name", "n");

        // An unsupported operator makes the save fail.
        view.setState("condition", "customcontrolap", SHOWN.replace(">=", "is_or_isSub"));
        assertFalse(view.invokeOperation("save").isSuccess());
        view.setState("condition", "customcontrolap", SHOWN.replace(",\"value\":\"2026-01-01\"", ""));
        assertFalse(view.invokeOperation("save").isSuccess());
        // Message 1 is the second message, raised by the condition with no value; the first came
        // from the operator refusal.
        assertEquals("tip: 适用日期范围:condition 1 has no value", view.getMessages().get(1));
        // Neither failed save writes the field.
        assertNull(view.getModel().getValue("daterangecondition"));

        view.setState("condition", "customcontrolap", SHOWN);
        assertTrue(view.invokeOperation("submit").isSuccess());
        // Submitting stores the condition translated to the stored entity name.
        assertEquals(stored(), Store.get().find("wtp_tripbaseset", view.getFormShowParameter().getPkId()).getString("daterangecondition"));
        // After submit the control is view-only.
        assertEquals("view", view.getState("pagestate", "customcontrolap"));
    }

    @Test
    void aLockedRecordShowsItsConditionViewOnly() {
        FormView view = FormView.open("wtp_tripbaseset", 1L);
        // A locked record shows its stored condition translated back to the shown entity name.
        assertEquals(SHOWN, view.getState("condition", "customcontrolap"));
        assertEquals("view", view.getState("pagestate", "customcontrolap"));
    }
}
