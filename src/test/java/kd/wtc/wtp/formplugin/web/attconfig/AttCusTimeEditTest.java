/*
 * Tests the custom duration form "wtp_attcustime". Its base attendance item and effective date
 * (bsed) decide which items the entry can list. Its stored condition rows (condentity) are shown
 * as a condition panel and rebuilt from it on save. The fixture has organisations 100 and 200,
 * eight items that differ in datatype, itemtype, issave, first date and creating organisation, and
 * record 10. Record 10 has base item 1, entry items 2 and 3, and one condition that pairs 3 with
 * 2. Each test starts from a reset store.
 */
package kd.wtc.wtp.formplugin.web.attconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.TestForms.last;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import standin.FormView;
import standin.Store;

class AttCusTimeEditTest {

    @BeforeEach
    void seed() {
        Store.reset();
        Store.get().seed("{\"bos_org\": [{\"id\": 100}, {\"id\": 200}], \"wtbd_attitem\": ["
                + "{\"id\": 1, \"datatype\": \"1\", \"itemtype\": \"1\", \"issave\": true, \"firstbsed\": \"2024-01-01\", \"createorg\": 100},"
                + "{\"id\": 2, \"name\": \"Two\", \"datatype\": \"1\", \"itemtype\": \"2\", \"issave\": true, \"firstbsed\": \"2024-01-01\", \"createorg\": 100},"
                + "{\"id\": 3, \"name\": \"Three\", \"datatype\": \"1\", \"itemtype\": \"1\", \"issave\": true, \"firstbsed\": \"2024-01-01\", \"createorg\": 100},"
                + "{\"id\": 4, \"datatype\": \"1\", \"itemtype\": \"3\", \"issave\": true, \"firstbsed\": \"2024-01-01\", \"createorg\": 100},"
                + "{\"id\": 5, \"datatype\": \"0\", \"itemtype\": \"1\", \"issave\": true, \"firstbsed\": \"2024-01-01\", \"createorg\": 100},"
                + "{\"id\": 6, \"datatype\": \"1\", \"itemtype\": \"1\", \"issave\": true, \"firstbsed\": \"2026-01-01\", \"createorg\": 100},"
                + "{\"id\": 7, \"name\": \"Seven\", \"datatype\": \"1\", \"itemtype\": \"3\", \"issave\": false, \"firstbsed\": \"2024-01-01\", \"createorg\": 100},"
                + "{\"id\": 8, \"name\": \"Branch\", \"datatype\": \"1\", \"itemtype\": \"1\", \"issave\": true, \"firstbsed\": \"2024-01-01\", \"createorg\": 200}],"
                + " \"wtp_attcustime\": [{\"id\": 10, \"createorg\": 100, \"bsed\": \"2025-01-01\", \"attitem\": 1,"
                + " \"attcustimeattentity\": [{\"attitemcus\": 2}, {\"attitemcus\": 3}], \"condentity\": [{\"existatt\": 3, \"nocountatt\": 2}]}]}");
    }

    /**
     * Reads the "_id" value of a base-data field on each row. An empty slot gives null, which lets
     * tests see half-filled conditions.
     */
    private static List<Object> ids(FormView view, String entry, String field) {
        List<Object> ids = new ArrayList<>();
        for (DynamicObject row : view.getModel().getEntryEntity(entry)) {
            ids.add(row.get(field + "_id"));
        }
        return ids;
    }

    @Test
    void openingRebuildsTheConditionPanelAndLocksTheItem() {
        // Each stored condition becomes one panel row, and loading it doesn't mark the model as
        // changed.
        FormView view = FormView.open("wtp_attcustime", 10L);
        assertEquals(Arrays.asList(3L), ids(view, "conditionpanel", "condexistatt"));
        assertEquals(Arrays.asList(2L), ids(view, "conditionpanel", "condnocountatt"));
        assertFalse(view.isEnabled("attitem"));
        assertFalse(view.getModel().getDataChanged());
        // the item can't be picked again while entry or condition rows exist
        assertFalse(view.openLookup("attitem", -1));
        // The attitem lookup above was refused because entry and condition rows exist, and this is
        // the tip it gave.
        assertEquals("tip: 请先删除时长配置、附加条件中的数据。", last(view));
        // a stored condition with an empty item opens with that slot empty
        Store.get().seed("{\"wtp_attcustime\": [{\"id\": 11, \"createorg\": 100, \"bsed\": \"2025-01-01\", \"attitem\": 1,"
                + " \"condentity\": [{\"existatt\": 3}, {\"nocountatt\": 2}]}]}");
        // Record 11 stores two half-filled conditions, and each opens as a row with the other slot
        // null.
        view = FormView.open("wtp_attcustime", 11L);
        assertEquals(Arrays.asList(3L, null), ids(view, "conditionpanel", "condexistatt"));
        assertEquals(Arrays.asList(null, 2L), ids(view, "conditionpanel", "condnocountatt"));
    }

    @Test
    void addingItemsListsItemsOfTheBaseItemsTypeInForceAndAppendsThePicked() {
        FormView view = FormView.open("wtp_attcustime", 10L);
        view.invokeOperation("addentry");
        // From the seed, #1, #4, #5, #6 and #8 are left out. #5 has a different datatype, #6 first
        // applies in 2026, after the record's 2025 date, and #8 was created by organisation 200.
        assertEquals("lookup attitemcus: [#2 Two, #3 Three, #7 Seven]", last(view));
        assertTrue(view.pick("attitemcus", -1, 7L));
        assertEquals(Arrays.asList(2L, 3L, 7L), ids(view, "attcustimeattentity", "attitemcus"));
        // The hyperlink on entry row 2 opens item 7 as a child view.
        view.clickHyperLink("attitemnumber", 2);
        assertEquals(7L, view.getChildren().get(0).getModel().getDataEntity().getPkValue());
    }

    @Test
    void saveKeepsConditionsOnlyWhenEveryItemIsInTheEntryAndEveryRowIsComplete() {
        FormView view = FormView.open("wtp_attcustime", 10L);
        // The new condition is row 2 and is still empty, so save stops at the completeness check.
        view.click("addcondition");
        assertFalse(view.invokeOperation("save").isSuccess());
        assertEquals("tip: 第2行“附加条件”的考勤项目未选择完整。", last(view));
        // Both slots are filled, but item 7 is not yet in the entry, so save is refused for a new
        // reason.
        view.getModel().setValue("condexistatt", 7L, 1);
        view.getModel().setValue("condnocountatt", 2L, 1);
        assertFalse(view.invokeOperation("save").isSuccess());
        assertEquals("tip: “附加条件”配置的考勤项目Seven在“时长配置”中不存在。", last(view));
        view.invokeOperation("addentry");
        view.pick("attitemcus", -1, 7L);
        // Once 7 is in the entry, save writes both panel rows back to condentity in panel order,
        // "3/2" then "7/2".
        assertTrue(view.invokeOperation("save").isSuccess());
        DynamicObject stored = Store.get().load("wtp_attcustime", 10L);
        List<Object> saved = new ArrayList<>();
        for (DynamicObject row : stored.getDynamicObjectCollection("condentity")) {
            saved.add(row.get("existatt_id") + "/" + row.get("nocountatt_id"));
        }
        assertEquals(Arrays.asList("3/2", "7/2"), saved);
    }

    @Test
    void entryRowsUsedInConditionsAreKeptUntilTheirConditionIsDeleted() {
        FormView view = FormView.open("wtp_attcustime", 10L);
        // Entry row 0 holds item 2, which the condition uses as its nocountatt item.
        view.setState("selected", "attcustimeattentity", new int[]{0});
        assertFalse(view.invokeOperation("deleteentry").isSuccess());
        assertEquals("tip: 考勤项目Two已在“附加条件”中使用，请先删除对应条件。", last(view));
        view.setState("selected", "conditionpanel", new int[]{0});
        // Deleting the only condition frees item 2, and the entry delete then succeeds, leaving
        // item 3.
        view.invokeOperation("deletecon");
        assertEquals(0, view.getModel().getEntryRowCount("conditionpanel"));
        view.setState("selected", "attcustimeattentity", new int[]{0});
        assertTrue(view.invokeOperation("deleteentry").isSuccess());
        assertEquals(Arrays.asList(3L), ids(view, "attcustimeattentity", "attitemcus"));
    }

    @Test
    void aNewRecordNeedsTheDateAndItemFirstAndAnEarlierDateClearsThem() {
        FormView view = FormView.open("wtp_attcustime", null);
        // With no base item yet, adding a condition flags attitem with a warning.
        view.click("addcondition");
        assertEquals(true, view.getState("warning", "attitem"));
        // Until bsed is filled, newentry fails and the attitem lookup is refused with a tip.
        assertFalse(view.invokeOperation("newentry").isSuccess());
        assertFalse(view.openLookup("attitem", -1));
        assertEquals("tip: 请按要求填写“生效日期”。", last(view));
        view.getModel().setValue("bsed", "2025-01-01");
        assertTrue(view.pick("attitem", -1, 1L));
        assertTrue(view.isEnabled("attitem"));
        // Item 6 first applies in 2026, after the 2025 date, so picking it is refused, and item 1
        // stays the base item.
        assertFalse(view.pick("attitem", -1, 6L));
        // the user's organisation (#100) is the creating one: another's item is not offered
        view.invokeOperation("addentry");
        assertEquals("lookup attitemcus: [#2 Two, #3 Three, #7 Seven]", last(view));
        view.pick("attitemcus", -1, 2L);
        view.click("addcondition");
        // Moving bsed earlier clears the base item, the entry rows and the condition rows
        // together.
        view.getModel().setValue("bsed", "2024-06-01");
        assertNull(view.getModel().getValue("attitem"));
        assertEquals(0, view.getModel().getEntryRowCount("attcustimeattentity"));
        assertEquals(0, view.getModel().getEntryRowCount("conditionpanel"));
    }

    /**
     * Opens the form with a his_action custom parameter and no parent view.
     */
    private static FormView openWithHisAction(Long id, String hisAction) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtp_attcustime");
        parameter.setPkId(id);
        parameter.setCustomParam("his_action", hisAction);
        return FormView.open(parameter, null);
    }

    @Test
    void aHistoryActionLocksTheItemAndInsertingANewVersionEmptiesTheEntry() {
        // An "edit" action locks attitem even on a new record.
        assertFalse(openWithHisAction(null, "edit").isEnabled("attitem"));
        // Inserting a new version of record 10 empties the entry but keeps its one condition row.
        FormView view = openWithHisAction(10L, "open_insert_new_data_page");
        assertEquals(0, view.getModel().getEntryRowCount("attcustimeattentity"));
        assertEquals(1, view.getModel().getEntryRowCount("conditionpanel"));
    }
}
