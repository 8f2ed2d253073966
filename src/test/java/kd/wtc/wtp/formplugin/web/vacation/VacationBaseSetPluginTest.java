/*
 * Exercises the wtp_vabaseset form on two seeded records. The display fields are expected to
 * mirror the stored *_real and aheadmaxval fields on load, without marking the model changed, and
 * to be written back to them on save. A switch turned on without its period blocks the save.
 * Lactation entry rows are kept numbered by position, between three and ten rows. Overlapping
 * vacation types are rebuilt from a multi-select lookup.
 */
package kd.wtc.wtp.formplugin.web.vacation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.TestForms.last;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.wtc.wtp.formplugin.web.vacation.common.VaBaseSetConstants;
import standin.FormView;
import standin.Store;

class VacationBaseSetPluginTest {

    @BeforeEach
    void seed() {
        Store.reset();
        // Record 1 has the ahead and repair switches on with periods and values and no unit;
        // record 2 has unit B and is a special holiday.
        Store.get().seed("{\"wtbd_vacationtype\": [{\"id\": 1010, \"name\": \"Annual\"}, {\"id\": 1030, \"name\": \"Sick\"}, {\"id\": 1060, \"name\": \"Maternity\"}],"
                + " \"wtp_vabaseset\": [{\"id\": 1, \"number\": \"B1\", \"name\": \"n\", \"isahead\": true, \"aheadperiod\": \"A\", \"maxaheadtime_real\": 3,"
                + " \"isaheadmax\": true, \"aheadmaxunit\": \"B\", \"aheadmaxval\": 2, \"isrepair\": true, \"repairperiod\": \"A\", \"maxrepairtime_real\": 5,"
                + " \"enclosurelimit\": \"condition\", \"excessval_real\": 2.000000},"
                + " {\"id\": 2, \"number\": \"B2\", \"name\": \"n\", \"unit\": \"B\", \"isspecialholiday\": true, \"specialdaytype\": \"A\","
                + " \"breastdaytype\": \"A\", \"breasttime\": 12}]}");
    }

    @Test
    void displayFieldsFollowTheStoredOnesAndAreWrittenBack() {
        FormView view = FormView.open("wtp_vabaseset", 1L);
        assertEquals(3, view.getModel().getValue("maxaheadtime"));
        assertEquals(5, view.getModel().getValue("maxrepairtime"));
        // excessval_real is seeded as 2.000000 but the display field is expected to read the
        // integer 2.
        assertEquals(2, view.getModel().getValue("excessval"));
        assertEquals(2, view.getModel().getValue("aheadmaxvalfield"));
        // Filling the display fields on load must not count as a user change.
        assertFalse(view.getModel().getDataChanged());

        view.getModel().setValue("maxaheadtime", 7);
        view.getModel().setValue("aheadmaxvalfield", 4);
        view.getModel().setValue("excessval", 6);
        assertTrue(view.invokeOperation("save").isSuccess());
        DynamicObject stored = Store.get().find("wtp_vabaseset", 1L);
        assertEquals(7, stored.getInt("maxaheadtime_real"));
        assertEquals(4, stored.getInt("aheadmaxval"));
        assertEquals(6, stored.getInt("excessval_real"));
    }

    @Test
    void aSwitchWithoutItsPeriodBlocksTheSave() {
        FormView view = FormView.open("wtp_vabaseset", 1L);
        view.getModel().setValue("isrepair", false);
        // Turning the switch off is expected to zero the stored field at once in the model.
        assertEquals(0, view.getModel().getValue("maxrepairtime_real"));
        view.getModel().setValue("isrepair", true);
        assertEquals(true, view.getState("mustinput", "repairperiod"));
        assertFalse(view.invokeOperation("save").isSuccess());
        // The save is refused with the RES2 tip, so the store below still holds the seeded 5.
        assertEquals("tip: " + VaBaseSetConstants.RES2.loadKDString(), view.getMessages().get(0));
        assertEquals(5, Store.get().find("wtp_vabaseset", 1L).getInt("maxrepairtime_real"));
    }

    @Test
    void lactationRowsKeepTheBabyNumberEqualToTheRow() {
        FormView view = FormView.open("wtp_vabaseset", 1L);
        view.getModel().setValue("isspecialholiday", true);
        // Record 1 has no unit, so turning the special holiday on is expected to be undone with
        // the RES6 tip.
        assertEquals(false, view.getModel().getValue("isspecialholiday"));
        assertEquals("tip: " + VaBaseSetConstants.RES6.loadKDString(), view.getMessages().get(0));

        view.getModel().setValue("unit", "B");
        view.getModel().setValue("isspecialholiday", true);
        DynamicObjectCollection rows = view.getModel().getEntryEntity("wtp_vabasesetbreast");
        // With unit B, turning the special holiday on is expected to create three lactation rows.
        assertEquals(3, rows.size());
        // Adds rows until newentry is refused; each new last row must carry a babynum equal to the
        // row count, e.g. 4 for the fourth row.
        while (view.invokeOperation("newentry").isSuccess()) {
            assertEquals(rows.size(), rows.get(rows.size() - 1).getInt("babynum"));
        }
        assertEquals(10, rows.size());
        view.setState("selected", "wtp_vabasesetbreast", new int[]{8});
        // Deleting a row that is not the last (index 8 of 10) is refused; only the last row, index
        // 9, may go.
        assertFalse(view.invokeOperation("deleteentry").isSuccess());
        view.setState("selected", "wtp_vabasesetbreast", new int[]{9});
        assertTrue(view.invokeOperation("deleteentry").isSuccess());
        assertEquals(9, rows.size());
    }

    @Test
    void overlappingTypesAreRebuiltFromTheMultiSelectLookup() {
        FormView view = FormView.open("wtp_vabaseset", 2L);
        view.getModel().setValue("isallowoverlap", true);
        assertFalse(view.invokeOperation("save").isSuccess());
        // Overlap turned on with no types chosen is refused with the RES8 tip.
        assertEquals("tip: " + VaBaseSetConstants.RES8.loadKDString(), view.getMessages().get(0));

        view.invokeOperation("newtypeentry");
        assertTrue(view.pick("overlapvatype", -1, 1030L, 1060L));
        DynamicObjectCollection rows = view.getModel().getEntryEntity("vatypeentry");
        assertEquals(2, rows.size());
        view.openLookup("vacationtype", 0);
        // With 1030 and 1060 already picked, the row's lookup is expected to offer only the
        // remaining type 1010.
        assertEquals("lookup vacationtype: [#1010 Annual]", last(view));
        // Picking again with only 1060 rebuilds the entry from the selection, dropping the 1030
        // row.
        assertTrue(view.pick("overlapvatype", -1, 1060L));
        assertEquals(1, rows.size());
        assertEquals(1060L, rows.get(0).getLong("vacationtype.id"));
        assertTrue(view.invokeOperation("save").isSuccess());
    }
}
