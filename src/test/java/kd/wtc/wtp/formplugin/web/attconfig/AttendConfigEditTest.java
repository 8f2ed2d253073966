/*
 * Tests the attendance configuration form "wtp_attendconfig". Its shift condition control holds a
 * JSON condition list that is read from the stored field shiftconditionjson_tag and written back
 * to it on save. A save is refused when that condition fails validation while attenddays calls for
 * it. The tests also check which fields become required, and the zero reset, as the day types
 * change.
 */
package kd.wtc.wtp.formplugin.web.attconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.FormView;
import standin.Store;

class AttendConfigEditTest {

    /**
     * The three JSON constants are, in order: a valid condition, one using the "is_or_isSub"
     * operator, and one with no value.
     */
    private static final String STORED = "{\"conditionList\":[{\"id\":\"1\",\"param\":\"shift.isworkday\",\"operator\":\"=\",\"value\":\"1\"}]}";
    private static final String SUB = "{\"conditionList\":[{\"id\":\"1\",\"param\":\"shift.org\",\"operator\":\"is_or_isSub\",\"value\":\"1\"}]}";
    private static final String NO_VALUE = "{\"conditionList\":[{\"id\":\"1\",\"param\":\"shift.isworkday\",\"operator\":\"=\"}]}";

    @BeforeEach
    void seed() {
        Store.reset();
        // STORED's quotes are escaped so that it can sit as a string inside the seed JSON.
        Store.get().seed("{\"wtbs_interfaceimpl\": [{\"id\": 1, \"interface\": 1110}, {\"id\": 2, \"interface\": 1101}],"
                + " \"wtp_attendconfig\": [{\"id\": 10, \"attenddays\": \"A\", \"attenddaysse\": \"C\", \"fixdays\": 21.75, \"fixdaysse\": 22,"
                + " \"shiftconditionjson_tag\": \"" + STORED.replace("\"", "\\\"") + "\"}]}");
    }

    private static String storedTag() {
        return Store.get().find("wtp_attendconfig", 10L).getString("shiftconditionjson_tag");
    }

    @Test
    void theShiftConditionIsLoadedFromTheTagAndCopiedBackOnSave() {
        FormView view = FormView.open("wtp_attendconfig", 10L);
        assertEquals(STORED, view.getState("condition", "shiftcondition"));
        String changed = STORED.replace("\"1\"}", "\"0\"}");
        view.setState("condition", "shiftcondition", changed);
        view.clickItem("tbmain", "bar_save");
        assertEquals(changed, storedTag());
    }

    @Test
    void byShiftASaveIsRefusedForASubordinateOperatorOrAnInvalidCondition() {
        FormView view = FormView.open("wtp_attendconfig", 10L);
        view.setState("condition", "shiftcondition", SUB);
        // Messages pile up in one list, so the first refusal is message 0 and the second is
        // message 1. Both refusals leave the stored tag unchanged.
        view.clickItem("tbmain", "bar_save");
        assertEquals("tip: 暂不支持“等于/...的下级”，请重新选择其他选项。", view.getMessages().get(0));
        view.setState("condition", "shiftcondition", NO_VALUE);
        view.clickItem("tbmain", "bar_save");
        assertEquals("tip: condition 1 has no value", view.getMessages().get(1));
        assertEquals(STORED, storedTag());
        // with neither days by shift the condition isn't checked
        view.getModel().setValue("attenddays", "B");
        view.clickItem("tbmain", "bar_save");
        assertEquals(NO_VALUE, storedTag());
    }

    @Test
    void requiredFlagsAndZeroResetsFollowEveryChange() {
        FormView view = FormView.open("wtp_attendconfig", 10L);
        // The required flags follow the two day types. "C" requires fixdaysse, and "B" with "D"
        // requires fixdays and customplugin instead.
        assertEquals(true, view.getState("mustinput", "fixdaysse"));
        view.getModel().setValue("attenddays", "B");
        view.getModel().setValue("attenddaysse", "D");
        assertEquals(true, view.getState("mustinput", "fixdays"));
        assertEquals(false, view.getState("mustinput", "fixdaysse"));
        assertEquals(true, view.getState("mustinput", "customplugin"));
        // Setting fixdaysse to 0 replaces it with 21.75, the stored fixdays value.
        view.getModel().setValue("fixdaysse", 0);
        assertEquals(new BigDecimal("21.75"), view.getModel().getValue("fixdaysse"));
    }

    @Test
    void theCustomPluginLookupListsTheEntryAndExitServicesOnly() {
        FormView view = FormView.open("wtp_attendconfig", 10L);
        view.openLookup("customplugin", -1);
        // Of the two seeded implementations, only #1, on interface 1110, is offered, and #2, on
        // interface 1101, is not.
        assertEquals("lookup customplugin: [#1]", view.getMessages().get(0));
    }

    @Test
    void saveAndNewClearsTheCondition() {
        FormView view = FormView.open("wtp_attendconfig", 10L);
        // Save-and-new leaves the shift condition control empty, so the new record starts with no
        // condition.
        view.clickItem("tbmain", "bar_saveandnew");
        assertNull(view.getState("condition", "shiftcondition"));
    }
}
