/*
 * Exercises the edit form for wtp_incdecconf records through FormView, with data seeded from
 * incdecconf.json before each test. Every test opens the form through open, drives it by setting
 * values, invoking operations, clicking items or answering dialogs, and then checks visibility,
 * enabled and must-input state, page-cache text, the last message and the rows written to Store.
 * Messages are compared against IncDecConfKDStringHelper texts, so the expected wording follows
 * that helper. Row numbers in error texts are one-based: an error on model row index 1 is reported
 * as row 2.
 */
package kd.wtc.wtp.formplugin.web.incrdecrrules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.TestForms.last;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.wtc.wtp.business.incrdecrrules.IncDecConfKDStringHelper;
import standin.FormView;
import standin.Store;
import standin.TestForms;

class IncDecConfEditTest {

    @BeforeEach
    void seed() {
        TestForms.seed("incdecconf.json");
    }

    /**
     * Opens the form for the given primary key, or as a new record when pkId is null, and always
     * passes the same boid of 5001 as a custom parameter. A null hisAction opens the normal page,
     * while the two history action strings used below open the copy and new-version modes.
     */
    private static FormView open(Object pkId, String hisAction) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtp_incdecconf");
        parameter.setPkId(pkId);
        parameter.setCustomParam("his_action", hisAction);
        parameter.setCustomParam("boid", 5001L);
        return FormView.open(parameter, null);
    }

    @Test
    void loadingShowsTheConditionAndHistoryModesLockTheSuitType() {
        FormView view = open(5001L, null);
        // After loading, the condition control's "condition" state carries the same JSON as the
        // model's conditionjson field, and the first entry row shows that condition rendered as
        // readable text.
        assertEquals(view.getModel().getValue("conditionjson"), view.getState("condition", "targetconditionap"));
        assertTrue(view.isEnabled("suittype"));
        assertEquals("【Late minutes】> 30 Minute", view.getModel().getValue("conditionstr", 0));
        assertTrue(view.getMessages().isEmpty());

        // Copy-history mode locks suittype and keeps both seeded entry rows, and its last message
        // is the haveRefRule tip.
        FormView copy = open(5001L, "open_copy_his_data_page");
        assertFalse(copy.isEnabled("suittype"));
        assertEquals(2, copy.getModel().getEntryEntity("entryentity").size());
        assertEquals("tip: " + IncDecConfKDStringHelper.haveRefRule(), last(copy));

        // New-version mode locks suittype and clears the entry, but the model still reports no
        // data change, so the clearing does not mark the record dirty.
        FormView version = open(5001L, "open_insert_new_data_page");
        assertFalse(version.isEnabled("suittype"));
        assertTrue(version.getModel().getEntryEntity("entryentity").isEmpty());
        assertFalse(version.getModel().getDataChanged());
    }

    /**
     * A new record shows the basic, trigger and toolbar panels; trigger type B swaps in the
     * regular-time result panel, C swaps in the no-condition result panel, and suit type 2 hides
     * every trigger panel and drops the must-input flag on triggertypeshow.
     */
    @Test
    void panelsFollowTheSuitTypeAndTheTriggerType() {
        FormView view = open(null, null);
        assertTrue(view.isVisible("basicflex") && view.isVisible("triggerflex") && view.isVisible("advcontoolbarap"));
        view.getModel().setValue("triggertypeshow", "B");
        assertTrue(view.isVisible("regulartimeaddresultflex"));
        assertFalse(view.isVisible("basicflex") || view.isVisible("notflex"));
        view.getModel().setValue("triggertypeshow", "C");
        assertTrue(view.isVisible("notaddresultflex"));
        assertFalse(view.isVisible("regulartimeflex"));
        assertEquals(true, view.getState("mustinput", "triggertypeshow"));
        view.getModel().setValue("suittype", "2");
        assertFalse(view.isVisible("triggerflex") || view.isVisible("rangedateflex") || view.isVisible("notflex"));
        assertEquals(false, view.getState("mustinput", "triggertypeshow"));
    }

    @Test
    void regularTimeRowsAreCachedCheckedAndSavedFromTheCache() {
        // Loading record 5002 writes its regular-time rows into the page cache under
        // timeentrycache as a JSON array, one object per row.
        FormView view = open(5002L, null);
        assertEquals("[{\"regulartime\":\"2026-03-01\",\"curattitem\":41004,\"indecrrel\":\"A\",\"indecrvalue\":2}]",
                view.getPageCache().get("timeentrycache"));
        // timenewentry adds model row index 1, which holds only a date, so save stops on the
        // missing result item for row 2.
        view.invokeOperation("timenewentry");
        view.getModel().setValue("regulartimeshow", "2026-06-01", 1);
        assertFalse(view.invokeOperation("save").isSuccess());
        assertEquals("error: " + IncDecConfKDStringHelper.rowError(2, IncDecConfKDStringHelper.resultItem()), last(view));

        view.getModel().setValue("timecurattitemshow", 41007L, 1);
        view.getModel().setValue("timeindecrrelshow", "C", 1);
        // Relation C with value 0 passes the value check here, but item 41007 is refused through
        // itemBsEd, which names the item as "Overtime hours 2027".
        view.getModel().setValue("timeindecrvalueshow", 0, 1);
        assertFalse(view.invokeOperation("save").isSuccess());
        assertEquals("error: " + IncDecConfKDStringHelper.rowError(2, IncDecConfKDStringHelper.itemBsEd("Overtime hours 2027")), last(view));

        // With item 41004 the save succeeds, the stored trigger type becomes B, and the stored row
        // takes its condition text from the date and its result text from relation C, which reads
        // as "Reset 0".
        view.getModel().setValue("timecurattitemshow", 41004L, 1);
        assertTrue(view.invokeOperation("save").isSuccess());
        DynamicObject stored = Store.get().find("wtp_incdecconf", 5002L);
        assertEquals("B", stored.getString("triggertype"));
        DynamicObject row = stored.getDynamicObjectCollection("entryentity").get(1);
        assertEquals("2026-06-01", row.getString("conditionstr"));
        assertEquals("【Attendance bonus days】Reset 0", row.getString("resultstr"));
        // The visible regular-time entry still holds both rows after the save.
        assertEquals(2, view.getModel().getEntryEntity("timeentryentity").size());
    }

    @Test
    void noConditionNeedsAResultRowAndEntryOperationsKeepTheCache() {
        FormView view = open(null, null);
        view.getModel().setValue("number", "N");
        view.getModel().setValue("name", "N");
        view.getModel().setValue("bsed", "2026-02-01");
        view.getModel().setValue("triggertypeshow", "C");
        // Trigger type C with no result row at all fails the save with the emptyEntry message.
        assertFalse(view.invokeOperation("save").isSuccess());
        assertEquals("error: " + IncDecConfKDStringHelper.emptyEntry(), last(view));
        view.invokeOperation("newentry");
        view.invokeOperation("newentry");
        // Two rows are added and the second (index 1) is deleted, so notentrycache shrinks to a
        // single empty object; the cache follows every entry add and delete.
        view.setState("selected", "notentryentity", new int[]{1});
        view.invokeOperation("deleteentry");
        assertEquals("[{}]", view.getPageCache().get("notentrycache"));
        view.getModel().setValue("notcurattitemshow", 41004L, 0);
        view.getModel().setValue("notindecrrelshow", "A", 0);
        // A value of -1 with relation A fails with the incValue message for row 1; a value of 3
        // then saves and gives the result text "Increase 3".
        view.getModel().setValue("notindecrvalueshow", -1, 0);
        assertFalse(view.invokeOperation("save").isSuccess());
        assertEquals("error: " + IncDecConfKDStringHelper.rowError(1, IncDecConfKDStringHelper.incValue()), last(view));
        view.getModel().setValue("notindecrvalueshow", 3, 0);
        assertTrue(view.invokeOperation("save").isSuccess());
        // On save, triggertype is copied from triggertypeshow.
        assertEquals("C", view.getModel().getValue("triggertype"));
        assertEquals("【Attendance bonus days】Increase 3", view.getModel().getValue("resultstr", 0));
    }

    @Test
    void aDateRangeRefusesSerialLimitedRowsAndAPeriodChecksItsItems() {
        FormView view = open(5001L, null);
        // Record 5001 is refused on submit with the dateRange message, yet the following saves are
        // judged only on their condition.
        assertFalse(view.invokeOperation("submit").isSuccess());
        assertEquals("error: " + IncDecConfKDStringHelper.dateRange(), last(view));
        // A condition whose only entry has no value stops the save with a message that names the
        // condition id.
        view.setState("condition", "targetconditionap", "{\"conditionList\":[{\"id\":\"1\",\"param\":\"a.b\",\"operator\":\"=\"}]}");
        assertFalse(view.invokeOperation("save").isSuccess());
        assertEquals("error: condition 1 has no value", last(view));
        // Clearing the condition lets the save succeed and stores a null conditionjson.
        view.setState("condition", "targetconditionap", null);
        assertTrue(view.invokeOperation("save").isSuccess());
        assertNull(Store.get().find("wtp_incdecconf", 5001L).get("conditionjson"));

        // Record 5003 is checked as a period configuration: first for an empty entry, then for the
        // validity of each result sub-row item, and then for the effective date.
        FormView period = open(5003L, null);
        assertFalse(period.invokeOperation("save").isSuccess());
        assertEquals("error: " + IncDecConfKDStringHelper.emptyEntry(), last(period));
        DynamicObject row = period.getModel().getEntryEntity("entryentity").get(period.getModel().createNewEntryRow("entryentity"));
        row.getDynamicObjectCollection("resultsubentryentity").addNew().set("resultitem", 41007L);
        assertFalse(period.invokeOperation("save").isSuccess());
        assertEquals("error: " + IncDecConfKDStringHelper.itemBsEd("Overtime hours 2027"), last(period));
        row.getDynamicObjectCollection("resultsubentryentity").get(0).set("resultitem", 41006L);
        // With a valid item 41006 in place, a null bsed fails the save with the required-field
        // message for the effective date.
        period.getModel().setValue("bsed", null);
        assertFalse(period.invokeOperation("save").isSuccess());
        assertEquals("error: Please fill in \"Effective date\".", last(period));
        period.getModel().setValue("bsed", "2026-01-01");
        assertTrue(period.invokeOperation("save").isSuccess());
        // Once the save succeeds, the stored trigger type for this period record is D.
        assertEquals("D", Store.get().find("wtp_incdecconf", 5003L).getString("triggertype"));
    }

    @Test
    void addAndEditOpenTheDialogWhoseReturnFillsTheRow() {
        FormView fresh = open(null, null);
        // On a new record without an effective date, add is refused with the bsed message and
        // opens no dialog.
        fresh.clickItem("advcontoolbarap", "add");
        assertEquals("error: " + IncDecConfKDStringHelper.bsed(), last(fresh));
        assertTrue(fresh.getChildren().isEmpty());

        FormView view = open(5001L, null);
        view.clickItem("advcontoolbarap", "add");
        FormView dialog = view.getChildren().get(0);
        Map<String, Object> params = dialog.getFormShowParameter().getCustomParams();
        // The add dialog receives createorg "100" and an isAdd flag of true as custom parameters.
        assertEquals("100", params.get("createorg"));
        assertEquals(true, params.get("isAdd"));
        dialog.invokeOperation("newentry");
        dialog.pick("condattitem", 0, 41002L);
        dialog.getModel().setValue("condrel", ">", 0);
        dialog.getModel().setValue("condvalue", 5, 0);
        dialog.getModel().createNewEntryRow("resultentryentity");
        dialog.getModel().setValue("resultitem", 41004L, 0);
        dialog.getModel().setValue("resultrel", "A", 0);
        dialog.getModel().setValue("resultvalue", 1, 0);
        // Clicking sure alone does not update the parent; the row is only written once the custom
        // control's getData event returns, here with logic type A, and the new row is appended at
        // index 2.
        dialog.click("sure");
        dialog.customEvent("customcontrolap", "getData", "{\"logictype\":\"A\"}");
        DynamicObjectCollection rows = view.getModel().getEntryEntity("entryentity");
        assertEquals("【Early leave minutes】> 5 Minute", rows.get(2).getString("conditionstr"));
        assertEquals("【Attendance bonus days】Increase 1", rows.get(2).getString("resultstr"));

        view.setState("selected", "entryentity", new int[]{1});
        // Edit on selected row 1 opens a second child whose close callback action id is
        // wtp_incdeccond1 and whose data starts from that row's current item, 41003.
        view.clickItem("operationcolumnap", "edit");
        FormView edit = view.getChildren().get(1);
        assertEquals("wtp_incdeccond1", edit.getFormShowParameter().getCloseCallBack().getActionId());
        assertEquals(41003L, edit.getModel().getDataEntity().getLong("curattitem.id"));
        edit.getModel().setValue("indecrvalue", 4);
        edit.click("sure");
        edit.customEvent("customcontrolap", "getData", "{}");
        // The returned edit replaces row 1's result text in place, so the entry still holds three
        // rows.
        assertEquals("【Absent days】Increase 4", rows.get(1).getString("resultstr"));
        assertEquals(3, rows.size());
    }

    @Test
    void aSubmittedRecordOnlyLetsConditionsBeSeen() {
        FormView view = open(5002L, null);
        // After submit, the add-result panel and the edit button are hidden, condsee is shown and
        // the time entry is disabled but keeps its single row; unsubmit restores all of these.
        assertTrue(view.invokeOperation("submit").isSuccess());
        assertFalse(view.isVisible("regulartimeaddresultflex") || view.isVisible("edit"));
        assertTrue(view.isVisible("condsee"));
        assertFalse(view.isEnabled("timeentryentity"));
        assertEquals(1, view.getModel().getEntryEntity("timeentryentity").size());
        assertTrue(view.invokeOperation("unsubmit").isSuccess());
        assertTrue(view.isVisible("regulartimeaddresultflex") && view.isVisible("edit") && view.isEnabled("timeentryentity"));
    }
}
