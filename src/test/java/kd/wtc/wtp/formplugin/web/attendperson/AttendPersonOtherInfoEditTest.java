/*
 * Tests the other-information panel of the attendance person detail form. Edit backs up
 * qtfirsteffectdate in the page cache and switches the toolbar to save and cancel. Cancel restores
 * the backed-up date, and save writes it, shows success and returns to view mode. View-history
 * lists the person's change rows, and edit needs the modify permission and a file that is not
 * discarded.
 */
package kd.wtc.wtp.formplugin.web.attendperson;

import static kd.wtc.wtp.formplugin.web.attendperson.AttendPersonDetailEditTest.open;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.TestForms.last;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.FormView;
import standin.ListView;
import standin.Store;
import standin.TestForms;
import standin.Values;

class AttendPersonOtherInfoEditTest {

    @BeforeEach
    void seed() {
        TestForms.seed("attendperson.json");
    }

    private static void item(FormView view, String item) {
        // Clicks an item on the panel's own toolbar, tbmain_otherinfo.
        view.clickItem("tbmain_otherinfo", item);
    }

    /** Whether the date is editable, then whether save, cancel and edit show. */
    private static List<Object> mode(FormView view) {
        return Arrays.asList(view.isEnabled("qtfirsteffectdate"), view.isVisible("bar_otherinfo_save"), view.isVisible("bar_otherinfo_cancle"),
                view.isVisible("bar_otherinfo_edit"));
    }

    @Test
    void editBacksUpTheDateAndCancelRestoresIt() {
        FormView view = open(21, 802);
        assertEquals(Arrays.asList(false, false, false, true), mode(view));
        item(view, "bar_otherinfo_edit");
        // Edit stores the current date in the page cache, and cancel later restores it from there.
        assertEquals("2019-03-01", view.getPageCache().get("qtfirsteffectdate"));
        assertEquals(Arrays.asList(true, true, true, false), mode(view));
        view.getModel().setValue("qtfirsteffectdate", "2019-04-01");
        item(view, "bar_otherinfo_cancle");
        assertEquals("2019-03-01", Values.format(view.getModel().getValue("qtfirsteffectdate")));
        assertEquals(Arrays.asList(false, false, false, true), mode(view));
    }

    @Test
    void saveSendsTheChangedDateAndReturnsToViewModeAndHistoryListsThePersonsChanges() {
        // A history row for person 506 is seeded first, and the history list below leaves it out,
        // showing only the row for this file's person 501.
        Store.get().seed("{\"wtp_attperotherinfohis\": [{\"person\": 506, \"qtfirsteffectdate\": \"2020-01-01\"}]}");
        FormView view = open(21, 802);
        item(view, "bar_otherinfo_edit");
        view.getModel().setValue("qtfirsteffectdate", "2019-04-01");
        item(view, "bar_otherinfo_save");
        assertEquals(Arrays.asList(false, false, false, true), mode(view));
        assertEquals("success: 保存成功。", last(view));
        // The changed date is written to other-information record 2101, and a history row is added
        // for it.
        assertEquals("2019-04-01", Values.format(Store.get().load("wtp_attperotherinfo", 2101L).get("qtfirsteffectdate")));
        item(view, "bar_otherinfo_viewhis");
        // The history list opens as the newest child view.
        ListView history = (ListView) view.getChildren().get(view.getChildren().size() - 1);
        List<String> rows = history.getRows().stream().map(row -> Values.format(row.get("person")) + " " + Values.format(row.get("qtfirsteffectdate")))
                .collect(Collectors.toList());
        assertEquals(Arrays.asList("#501 Li Na 2019-04-01"), rows);
    }

    @Test
    void withoutTheModifyPermissionEditIsHiddenAndRefused() {
        // Removing grant 3005 hides edit, and clicking it anyway gives an error without backing up
        // the date or enabling the field.
        Store.get().delete("perm_grant", 3005L);
        FormView view = open(21, 802);
        assertEquals(false, view.isVisible("bar_otherinfo_edit"));
        item(view, "bar_otherinfo_edit");
        assertEquals("error: 没有“修改”权限，需要联系管理员。", last(view));
        assertNull(view.getPageCache().get("qtfirsteffectdate"));
        assertEquals(false, view.isEnabled("qtfirsteffectdate"));
    }

    @Test
    void aDiscardedFileKeepsEditHidden() {
        // File 26 keeps all four states false, so not even edit shows.
        FormView view = open(26, 806);
        assertEquals(Arrays.asList(false, false, false, false), mode(view));
    }

    @Test
    void aRefusedSaveShowsTheFirstErrorAndStaysInEditMode() {
        // Without grant 3001 the attendance person field is empty, which shows as #0 in the error.
        Store.get().delete("perm_grant", 3001L);
        FormView view = open(21, 802);
        item(view, "bar_otherinfo_edit");
        view.getModel().setValue("qtfirsteffectdate", "2019-04-01");
        item(view, "bar_otherinfo_save");
        assertEquals("error: No attendance person #0.", last(view));
        // A refused save stays in edit mode and writes no history row.
        assertEquals(Arrays.asList(true, true, true, false), mode(view));
        assertTrue(Store.get().query("wtp_attperotherinfohis", null, null).isEmpty());
    }
}
