/*
 * Tests the trip base set edit form: the span options change with the unit, turning a switch off
 * clears the fields paired with it, and saving checks that the minimum does not exceed the maximum
 * while storing empty numbers as zero.
 */
package kd.wtc.wtp.formplugin.web.busitrip;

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

class TripBaseSetEditTest {

    private FormView view;

    @BeforeEach
    void open() {
        Store.reset();
        view = FormView.open("wtp_tripbaseset", null);
        view.getModel().setValue("number", "TB");
        view.getModel().setValue("name", "Trips");
    }

    @Test
    void spanOptionsFollowTheUnitAndASwitchClearsItsPair() {
        // The default unit offers day spans.
        assertEquals("[0.5 Half a day, 1 One day]", String.valueOf(view.getState("options", "applyspan")));
        view.getModel().setValue("applyspan", "1");
        view.getModel().setValue("unit", "B");
        // Changing the unit clears a span chosen under the old unit, and hour spans are then
        // offered.
        assertNull(view.getModel().getValue("applyspan"));
        assertEquals("[0.5 Half an hour, 1 One hour, 2 Two hours]", String.valueOf(view.getState("options", "applyspan")));

        view.getModel().setValue("isafterapple", true);
        view.getModel().setValue("afternumber", 2);
        view.getModel().setValue("afterunit", "A");
        // Turning the after-application switch off empties its number and unit.
        view.getModel().setValue("isafterapple", false);
        assertNull(view.getModel().getValue("afternumber"));
        assertNull(view.getModel().getValue("afterunit"));
    }

    @Test
    void saveRefusesAMinimumAboveTheMaximumAndStoresZeroForEmptyNumbers() {
        view.invokeOperation("refresh");
        // After a refresh an empty minimum reads as zero.
        assertEquals(0, BigDecimal.ZERO.compareTo((BigDecimal) view.getModel().getValue("travelminnumber")));
        view.getModel().setValue("travelminnumber", 5);
        view.getModel().setValue("travelmaxnumber", 3);
        assertFalse(view.invokeOperation("save").isSuccess());
        // Minimum 5 against maximum 3 is refused.
        assertEquals("error: “最大出差时长”必须大于等于“最小出差时长”。", view.getMessages().get(0));

        // An empty maximum is not compared, so the save goes through.
        view.getModel().setValue("travelmaxnumber", null);
        assertTrue(view.invokeOperation("save").isSuccess());
        DynamicObject stored = Store.get().find("wtp_tripbaseset", view.getFormShowParameter().getPkId());
        // Empty numbers are stored as zero.
        assertEquals(0, stored.getInt("travelmaxnumber"));
        assertEquals(0, stored.getInt("advancenumber"));
        assertEquals(5, stored.getInt("travelminnumber"));
    }
}
