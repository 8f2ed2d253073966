/*
 * Tests the supplementary count limit form. With limittype A the header counts are edited through
 * the count bak fields. With limittype B each entry row holds a reason and its own counts and
 * items. The bak fields are written back to the stored counts before each save, and a count that
 * is not allowed is saved as zero. A reason fills in the row's items, and an item the user picked
 * is kept when the reason later changes. The tests also cover default items on a new limit, the
 * item lookup, and reasons offered only once across rows.
 */
package kd.wtc.wtp.formplugin.web.supple;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import standin.FormView;
import standin.Store;

class SuppleCountLimitEditTest {

    @BeforeEach
    void seed() {
        Store.reset();
        // Only items with datatype "0" (41010 to 41060) are expected in lookups; item 9 has
        // datatype "1". Record 10 limits by type A with count 3, allows above with count 0, and
        // uses items 41010 and 41020.
        Store.get().seed("{\"wtbd_attitem\": [{\"id\": 41010, \"datatype\": \"0\"}, {\"id\": 41020, \"datatype\": \"0\"},"
                + " {\"id\": 41030, \"datatype\": \"0\"}, {\"id\": 41040, \"datatype\": \"0\"}, {\"id\": 41050, \"datatype\": \"0\"},"
                + " {\"id\": 41060, \"datatype\": \"0\"}, {\"id\": 9, \"datatype\": \"1\"}],"
                + " \"wtbd_supplereason\": [{\"id\": 51010}, {\"id\": 51020}, {\"id\": 51030}],"
                + " \"wtp_supplecountlimit\": [{\"id\": 10, \"limittype\": \"A\", \"countsco\": \"A\", \"count\": 3, \"allowabove\": \"1\","
                + " \"abovecount\": 0, \"attitem\": 41010, \"aboveattitem\": 41020}]}");
    }

    /**
     * Unwraps a base-data value to its pk, so item fields compare as longs; other values pass
     * through unchanged.
     */
    private static Object value(FormView view, String key, int row) {
        Object value = view.getModel().getValue(key, row);
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    @Test
    void byCardTheCountsShowInTheBakFieldsAndAreWrittenBackBeforeTheSave() {
        FormView view = FormView.open("wtp_supplecountlimit", 10L);
        // The count 3 is shown, while the above count 0 is shown as blank; the rows grid stays
        // hidden for type A.
        assertEquals(3, view.getModel().getValue("countbak"));
        assertNull(view.getModel().getValue("abovecountbak"));
        assertTrue(view.isVisible("countbak"));
        assertFalse(view.isVisible("entryentity"));
        assertFalse(view.getModel().getDataChanged());
        // enter types a value as a user would, unlike setValue.
        view.enter("countbak", 4, -1);
        view.enter("abovecountbak", 2, -1);
        assertTrue(view.invokeOperation("save").isSuccess());
        // The first save writes the typed above count 2 back to abovecount.
        assertEquals(2, Store.get().find("wtp_supplecountlimit", 10L).getInt("abovecount"));
        // Disallowing above must clear the above item and disable its count; the next save then
        // stores abovecount 0 and keeps count 4.
        view.enter("allowabove", "0", -1);
        assertNull(view.getModel().getValue("aboveattitem"));
        assertFalse(view.isEnabled("abovecountbak"));
        assertTrue(view.invokeOperation("save").isSuccess());
        DynamicObject stored = Store.get().find("wtp_supplecountlimit", 10L);
        assertEquals(4, stored.getInt("count"));
        assertEquals(0, stored.getInt("abovecount"));
    }

    @Test
    void aNewLimitDefaultsItsItemsUnlessTheUserPickedOne() {
        FormView view = FormView.open("wtp_supplecountlimit", null);
        // A new limit defaults attitem to 41010, and allowing above defaults the above item to
        // 41020.
        assertEquals(41010L, value(view, "attitem", -1));
        view.enter("allowabove", "1", -1);
        assertEquals(41020L, value(view, "aboveattitem", -1));
        view.openLookup("aboveattitem", -1);
        // The lookup lists the six datatype "0" items and leaves out item 9.
        assertEquals("lookup aboveattitem: [#41010, #41020, #41030, #41040, #41050, #41060]", view.getMessages().get(0));
        assertTrue(view.pick("aboveattitem", -1, 41060L));
        assertEquals(41060L, value(view, "aboveattitem", -1));
        // Switching the type away and back must keep the item the user picked.
        view.enter("limittype", "B", -1);
        view.enter("limittype", "A", -1);
        assertEquals(41060L, value(view, "aboveattitem", -1));
    }

    @Test
    void byReasonEachRowTakesTheItemsOfItsReasonUnlessTheUserPickedThem() {
        FormView view = FormView.open("wtp_supplecountlimit", 10L);
        view.enter("limittype", "B", -1);
        assertTrue(view.isVisible("entryentity"));
        // Switching to type B shows the grid with one row that already has a positive id; its
        // above count stays disabled until the row allows above.
        assertTrue(view.getModel().getEntryEntity("entryentity").get(0).getLong("id") > 0);
        assertEquals(false, view.getState("enabled", "entiabovecountbak[0]"));
        // Reason 51010 fills the row with item 41030, and allowing above then adds 41040.
        view.pick("reason", 0, 51010L);
        assertEquals(41030L, value(view, "entiattitem", 0));
        view.enter("entiallowabove", "1", 0);
        assertEquals(41040L, value(view, "entiaboveattitem", 0));
        assertEquals(true, view.getState("enabled", "entiabovecountbak[0]"));
        view.pick("entiattitem", 0, 41050L);
        // The user's item 41050 survives the reason change, while the above item follows reason
        // 51020 to 41060.
        view.pick("reason", 0, 51020L);
        assertEquals(41050L, value(view, "entiattitem", 0));
        assertEquals(41060L, value(view, "entiaboveattitem", 0));
        // a reason of the user's own clears the items the user didn't pick
        view.pick("reason", 0, 51030L);
        assertEquals(41050L, value(view, "entiattitem", 0));
        assertNull(value(view, "entiaboveattitem", 0));
        // a reason is offered once across the rows
        view.getModel().createNewEntryRow("entryentity");
        // Reason 51030 is already used in row 0, so row 1 cannot pick it.
        assertFalse(view.pick("reason", 1, 51030L));
    }

    @Test
    void byReasonTheSaveZeroesTheHeaderCountsAndTheAboveCountsOfRowsNotAllowingAbove() {
        FormView view = FormView.open("wtp_supplecountlimit", 10L);
        view.enter("limittype", "B", -1);
        // Row 0 came from the type switch, so this adds row 1.
        view.getModel().createNewEntryRow("entryentity");
        view.enter("enticountbak", 2, 0);
        view.enter("entiallowabove", "1", 0);
        view.enter("entiabovecountbak", 1, 0);
        view.enter("enticountbak", 5, 1);
        // Row 1 never allows above, so its typed above count of 3 must be saved as 0.
        view.enter("entiabovecountbak", 3, 1);
        assertTrue(view.invokeOperation("save").isSuccess());
        DynamicObject stored = Store.get().find("wtp_supplecountlimit", 10L);
        // Under type B, the header count and above count are saved as zero, whatever they held
        // before.
        assertEquals(0, stored.getInt("count"));
        assertEquals(0, stored.getInt("abovecount"));
        DynamicObject first = stored.getDynamicObjectCollection("entryentity").get(0);
        DynamicObject second = stored.getDynamicObjectCollection("entryentity").get(1);
        assertEquals("2/1/5/0", first.getInt("enticount") + "/" + first.getInt("entiabovecount") + "/"
                + second.getInt("enticount") + "/" + second.getInt("entiabovecount"));
    }
}
