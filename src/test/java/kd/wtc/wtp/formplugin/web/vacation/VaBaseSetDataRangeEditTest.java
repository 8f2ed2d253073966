/*
 * Exercises the date-range condition control of the wtp_vabaseset form against a store seeded
 * before each test. A new record shows an empty condition and passes its bsed into the control's
 * date state. A stored record shows its condition with the param path rewritten and the control in
 * edit state. A bad operator or a missing value refuses the save with a tip, while a valid submit
 * writes the condition back under the stored path and turns the control to view state.
 */
package kd.wtc.wtp.formplugin.web.vacation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.wtc.wtp.business.ex.helper.ExKDStringHelper;
import standin.FormView;
import standin.Store;

class VaBaseSetDataRangeEditTest {

    /**
     * One condition, days before <= 15, in the param path the store keeps; the tests derive both
     * what the control shows and what the submit must store from it by string replacement.
     */
    private static final String STORED = "{\"conditionExpressStr\":\"1\",\"conditionList\":[{\"id\":\"1\","
            + "\"param\":\"daterange.wtbd_stddaterange.daysbefore\",\"operator\":\"<=\",\"value\":\"15\"}]}";

    @BeforeEach
    void seed() {
        Store.reset();
        // JSON.toJSONString of a String yields a quoted, escaped JSON string, so
        // daterangecondition is seeded as text rather than as a nested object.
        Store.get().seed("{\"wtp_vabaseset\": [{\"id\": 1, \"number\": \"B1\", \"name\": \"n\", \"daterangecondition\": "
                + JSON.toJSONString(STORED) + "}]}");
    }

    @Test
    void aNewRecordStartsEmptyAndTheControlTakesTheEffectiveDate() {
        FormView view = FormView.open("wtp_vabaseset", null);
        assertEquals("", view.getState("condition", "customcontrolap"));
        assertNull(view.getModel().getValue("daterangecondition"));
        view.getModel().setValue("bsed", "2026-05-01");
        assertEquals("2026-05-01", view.getState("date", "customcontrolap"));
    }

    @Test
    void saveChecksValidatesAndStoresTheConditionThenSubmitLocksIt() {
        FormView view = FormView.open("wtp_vabaseset", 1L);
        // The control is expected to see the param under simpledaterange.wtp_vasimpledaterange,
        // and the submit below to map it back to daterange.wtbd_stddaterange.
        String shown = STORED.replace("daterange.wtbd_stddaterange", "simpledaterange.wtp_vasimpledaterange");
        assertEquals(shown, view.getState("condition", "customcontrolap"));
        assertEquals("edit", view.getState("pagestate", "customcontrolap"));

        // Messages accumulate on the view, so the first refusal's tip is at index 0 and the
        // missing-value tip at index 1.
        view.setState("condition", "customcontrolap", shown.replace("<=", "is_or_isSub"));
        assertFalse(view.invokeOperation("save").isSuccess());
        assertEquals("tip: " + ExKDStringHelper.gradeError(), view.getMessages().get(0));
        view.setState("condition", "customcontrolap", shown.replace(",\"value\":\"15\"", ""));
        assertFalse(view.invokeOperation("save").isSuccess());
        assertEquals("tip: condition 1 has no value", view.getMessages().get(1));

        view.setState("condition", "customcontrolap", shown.replace("15", "30"));
        assertTrue(view.invokeOperation("submit").isSuccess());
        assertEquals(STORED.replace("15", "30"), Store.get().find("wtp_vabaseset", 1L).getString("daterangecondition"));
        assertEquals("view", view.getState("pagestate", "customcontrolap"));
    }
}
