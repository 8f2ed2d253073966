/*
 * Tests the shift base settings form. The isahead and isrepair checkboxes show their panels and
 * require the shown limits maxaheadtime_s and maxrepairtime_s. On load, each stored limit is
 * copied into its shown field only when its box is ticked. On save, the shown value is stored for
 * a ticked box and zero for an unticked one. Closing does not count a change to the stored limit
 * fields alone as an unsaved edit.
 */
package kd.wtc.wtp.formplugin.web.swshift.baseset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import standin.FormView;
import standin.Store;

class SwShiftBaseSetEditTest {

    @BeforeEach
    void seed() {
        Store.reset();
        // Record 1 has isahead ticked with limit 45, and isrepair unticked with a stored limit of
        // 7.
        Store.get().seed("{\"wtp_swshiftbaseset\": [{\"id\": 1, \"number\": \"S1\", \"name\": \"n\", \"isahead\": true,"
                + " \"aheadperiod\": \"A\", \"maxaheadtime\": 45, \"isrepair\": false, \"maxrepairtime\": 7}]}");
    }

    @Test
    void tickingShowsThePanelAndRequiresTheLimit() {
        FormView view = FormView.open("wtp_swshiftbaseset", null);
        assertFalse(view.isVisible("maxrepairtime_s"));
        // Ticking isrepair must show the isrepairchild panel and make the repair limit required;
        // unticking reverses both.
        view.getModel().setValue("isrepair", true);
        assertTrue(view.isVisible("isrepairchild"));
        assertEquals(true, view.getState("mustinput", "maxrepairtime_s"));
        view.getModel().setValue("isrepair", false);
        assertFalse(view.isVisible("isrepairchild"));
        assertNotEquals(true, view.getState("mustinput", "maxrepairtime_s"));
    }

    @Test
    void loadingShowsOnlyTheTickedLimits() {
        FormView view = FormView.open("wtp_swshiftbaseset", 1L);
        // The ahead limit 45 is shown because isahead is ticked; the repair limit 7 is not,
        // because isrepair is off.
        assertEquals(45, view.getModel().getValue("maxaheadtime_s"));
        assertNull(view.getModel().getValue("maxrepairtime_s"));
        assertFalse(view.getModel().getDataChanged());
    }

    @Test
    void saveStoresTypedLimitsAndZeroForUntickedOnes() {
        FormView view = FormView.open("wtp_swshiftbaseset", 1L);
        // The typed 30 must be saved as maxaheadtime. Repair is ticked, given 2, then unticked, so
        // 0 is saved, the shown field is not stored and repairperiod is saved as one space.
        view.getModel().setValue("maxaheadtime_s", 30);
        view.getModel().setValue("isrepair", true);
        view.getModel().setValue("maxrepairtime_s", 2);
        view.getModel().setValue("isrepair", false);
        assertTrue(view.invokeOperation("save").isSuccess());
        DynamicObject stored = Store.get().find("wtp_swshiftbaseset", 1L);
        assertEquals(30, stored.getInt("maxaheadtime"));
        assertEquals(0, stored.getInt("maxrepairtime"));
        assertNull(stored.get("maxrepairtime_s"));
        assertEquals(" ", stored.getString("repairperiod"));
    }

    @Test
    void saveIsRefusedWhileATickedLimitIsEmpty() {
        FormView view = FormView.open("wtp_swshiftbaseset", 1L);
        // After ticking isaheadmax the save is refused, and the stored ahead limit stays 45.
        view.getModel().setValue("isaheadmax", true);
        assertFalse(view.invokeOperation("save").isSuccess());
        assertEquals(45, Store.get().find("wtp_swshiftbaseset", 1L).getInt("maxaheadtime"));
    }

    @Test
    void closingIgnoresChangesToTheStoredLimitsOnly() {
        FormView view = FormView.open("wtp_swshiftbaseset", 1L);
        // Changing only maxaheadtime lets the form close, whereas a changed name keeps it open.
        view.getModel().setValue("maxaheadtime", 50);
        view.close();
        assertTrue(view.isClosed());

        FormView edited = FormView.open("wtp_swshiftbaseset", 1L);
        edited.getModel().setValue("name", "renamed");
        edited.close();
        assertFalse(edited.isClosed());
    }
}
