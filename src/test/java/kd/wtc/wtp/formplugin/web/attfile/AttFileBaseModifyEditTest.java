/*
 * Tests the attendance file modify form, wtp_attfilemodify, opened by the edit helper. Each test
 * opens file 1001, names a version with attfileid, and passes one extra parameter that picks the
 * mode. The edit operation copies one version into the file and locks that version. Its save asks
 * to confirm the resulting date range. modify locks a version until refresh, and addversion starts
 * with the assignment fields cleared.
 */
package kd.wtc.wtp.formplugin.web.attfile;

import static kd.wtc.wtp.formplugin.web.attfile.AttFileBaseRevisePluginTest.locked;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.TestForms.last;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import standin.FormView;
import standin.Store;
import standin.TestForms;

class AttFileBaseModifyEditTest {

    @BeforeEach
    void seed() {
        TestForms.seed("attfile.json");
    }

    /**
     * pkId is always file 1001 and boid is 1001; versionId goes into attfileid, and key/value adds
     * the mode, for example operation=edit. edit(null, null, "optype", null) opens the file with
     * no mode.
     */
    private static FormView edit(FormView parent, Long versionId, String key, String value) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("wtp_attfilemodify");
        parameter.setPkId(1001L);
        parameter.setCustomParam("attfileid", versionId);
        parameter.setCustomParam("boid", 1001L);
        parameter.setCustomParam(key, value);
        return FormView.open(parameter, parent);
    }

    @Test
    void editCopiesTheVersionLocksItAndSavesOnceTheDateRangeIsConfirmed() {
        FormView parent = FormView.open("wtp_attfilebase", 1001L);
        FormView view = edit(parent, 1002L, "operation", "edit");
        // Edit loads version 1002's values, such as bsed 2023-01-01 and relation 601, but the
        // entity keeps the file's id, 1001.
        assertEquals(WTCDateUtils.str2Date("2023-01-01", null), view.getModel().getValue("bsed"));
        assertEquals(1001L, view.getModel().getDataEntity().getLong("id"));
        assertEquals(601L, view.getModel().getDataEntity().getLong("hrpiempposorgrel.id"));
        assertFalse(view.isEnabled("org"));
        assertEquals("The day this version takes effect.", view.getState("tip", "bsed"));
        // Opening for edit takes the lock on version 1002 under wtp_attfilemodify/edit.
        assertTrue(locked("1002", "wtp_attfilemodify", "edit"));
        // A second edit of the same version closes itself at once and reports the lock on the
        // parent, naming the operation by its display name.
        assertTrue(edit(parent, 1002L, "operation", "edit").isClosed());
        assertEquals("error: Record 1002 of wtp_attfilemodify is locked for 编辑 already.", last(parent));

        view.invokeOperation("save");
        FormView confirm = view.getChildren().get(0);
        // Save first asks to confirm, quoting the range of the data to be inserted.
        assertEquals("将插入从2023-01-01开始生效，至2023-12-31失效的数据，是否继续？", confirm.getFormShowParameter().getCustomParam("message"));
        // Answering Yes and closing the confirm dialog completes the save, so file 1001 now holds
        // the start date.
        confirm.returnDataToParent("Yes");
        confirm.close();
        assertEquals(WTCDateUtils.str2Date("2023-01-01", null), Store.get().load("wtp_attfilebase", 1001L).getDate("bsed"));

        // With bsled cleared, the save prompt says the end date defaults to 2999-12-31.
        view.getModel().setValue("bsled", null);
        view.invokeOperation("save");
        assertTrue(((String) view.getChildren().get(1).getFormShowParameter().getCustomParam("message")).startsWith("因您未填写失效日期，将从2023-01-01开始生效，失效日期默认为2999-12-31。"));
        // The lock on 1002 is checked only after close and answer(true); that save was never
        // confirmed.
        view.close();
        view.answer(true);
        assertFalse(locked("1002", "wtp_attfilemodify", "edit"));
    }

    @Test
    void modifyLocksTheCurrentVersionsSourceUntilRefreshAndAStoppedFileSavesWithoutConfirm() {
        FormView view = edit(null, null, "optype", null);
        // modify locks version 1003, and refresh releases that lock.
        view.invokeOperation("modify");
        assertTrue(locked("1003", "wtp_attfilemodify", "edit"));
        view.invokeOperation("refresh");
        assertFalse(locked("1003", "wtp_attfilemodify", "edit"));

        view.getModel().setValue("atttag", 802L);
        view.invokeOperation("save");
        // This save opens no confirm dialog and stores the new tag 802 directly.
        assertTrue(view.getChildren().isEmpty());
        assertEquals(802L, Store.get().load("wtp_attfilebase", 1001L).getLong("atttag.id"));
    }

    @Test
    void addVersionClearsTheAssignmentOnceAndOnlyAttendanceEmployeeGroupsAreOffered() {
        FormView view = edit(null, null, "optype", "addversion");
        // addversion clears the six assignment fields, and the clearing does not mark the model as
        // changed.
        for (String key : new String[]{"position", "empposorgrel", "empgroup", "atttag", "bsed", "bsled"}) {
            assertNull(view.getModel().getValue(key), key);
        }
        assertFalse(view.getModel().getDataChanged());
        view.openLookup("empgroup", -1);
        // The employee group lookup offers only group 901.
        assertEquals("lookup empgroup: [#901 Office staff]", last(view));
        // Refresh reloads the data, and the position 701 is back.
        view.invokeOperation("refresh");
        assertEquals(701L, view.getModel().getDataEntity().getLong("position.id"));
    }
}
