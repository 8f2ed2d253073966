/*
 * Tests the attendance file adjust dialog, wtp_attfilebaseadjust, opened either to revise one
 * version or to adjust a file. Each test loads the attfile.json fixture and opens file 1001, with
 * two empty pages stacked on it. The top page is the dialog's parent, so its closing outcome and
 * success message land there. The revise helper builds the revise-mode parameters, and the tests
 * drive the dialog by setting values and clicking OK. They then check page cache, control state,
 * messages, child dialogs, stored records and record locks.
 */
package kd.wtc.wtp.formplugin.web.attfile;

import static kd.wtc.wtp.formplugin.web.attfile.AttFileBaseRevisePluginTest.locked;
import static kd.wtc.wtp.formplugin.web.attfile.AttFileBaseRevisePluginTest.open;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.TestForms.last;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.mutex.DataMutex;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import standin.FormView;
import standin.Store;
import standin.TestForms;

class AttFileBaseAdjustPluginTest {

    /** The file list, the file page and its version list, the parent of the dialog. */
    private FormView list;
    /**
     * Parent of every dialog these tests open; messages from a successful save are read from here
     * with last(parent).
     */
    private FormView parent;

    @BeforeEach
    void seed() {
        TestForms.seed("attfile.json");
        list = FormView.open("wtp_attfilebase", 1001L);
        parent = open("wtp_attfilebase", "{}", open("wtp_attfilebase", "{}", list));
    }

    /**
     * Builds the revise-mode parameters as JSON; the L suffix makes fastjson read the ids as Long
     * values, while primaryKey stays a string. For example, revise(1002, 1001) gives
     * selectattfileversionid 1002, cache_boid 1001 and primaryKey "1002".
     */
    private FormView revise(long versionId, long boId) {
        return open("wtp_attfilebaseadjust", "{\"selectattfileversionid\": " + versionId + "L, \"cache_boid\": " + boId
                + "L, \"cache_type\": \"revisefile\", \"operation\": \"revisefile\", \"primaryKey\": \"" + versionId + "\"}", parent);
    }

    @Test
    void revisingTheFirstVersionsDateLimitsItToTheEmploymentAndConfirmsTheScheduleInfluence() {
        FormView view = revise(1002L, 1001L);
        // Opening the dialog fills the page cache from the version: the file id, the employment
        // relation 601 and the core data, whose depempId is 621.
        assertEquals("1001", view.getPageCache().get("attfileid"));
        assertEquals("601", view.getPageCache().get("empPosOrgRelBoId"));
        assertTrue(view.getPageCache().get("fileCoreDataVo").contains("\"depempId\":621"));
        assertEquals(701L, view.getModel().getDataEntity().getLong("position.id"));
        // In revise mode the revise choice is editable and the org field is hidden.
        assertTrue(view.isEnabled("revise") && !view.isVisible("org"));

        // Choice "2" revises the start date: bsed defaults to the version's own start, and the
        // earliest date the dialog allows is 2022-10-01 in this fixture.
        view.getModel().setValue("revise", "2");
        assertEquals(WTCDateUtils.str2Date("2023-01-01", null), view.getModel().getValue("bsed"));
        assertEquals(WTCDateUtils.str2Date("2022-10-01", null), view.getState("mindate", "bsed"));
        // An empty start date stops OK with a required-field error, and no confirm dialog opens.
        view.getModel().setValue("bsed", null);
        view.click("btnok");
        assertEquals("error: 请按要求填写“生效日期”。", last(view));
        // Moving the start earlier to 2022-12-01 does not save straight away; it opens the confirm
        // dialog, which lists one influence row saying the earliest data will start on that day.
        view.getModel().setValue("bsed", WTCDateUtils.str2Date("2022-12-01", null));
        view.click("btnok");
        FormView confirm = view.getChildren().get(0);
        assertEquals("wtp_adjustattconfirmdlg", confirm.getMeta().getId());
        assertEquals("[最早的数据将提前至2022-12-01生效。]", confirm.getModel().getEntryEntity("entryentity").stream().map(row -> row.getString("influence")).collect(java.util.stream.Collectors.toList()).toString());
        assertEquals("630px x 383px", confirm.snapshot().get("size"));
    }

    @Test
    void aLaterVersionKeepsItsDateAndAFileWithoutSchedulesSavesTheNewDate() {
        // Version 1003 is not the first version of file 1001, so its date can't be revised: the
        // choice is disabled and bsed is hidden.
        FormView view = revise(1003L, 1001L);
        assertFalse(view.isEnabled("revise") || view.isVisible("bsed"));

        // File 1401 has no schedules to confirm, so OK saves at once: the dialog closes, the
        // parent gets the success message, and both the file's bsed and the version's startdate
        // take the new date.
        view = revise(1402L, 1401L);
        view.getModel().setValue("revise", "2");
        view.getModel().setValue("bsed", WTCDateUtils.str2Date("2024-02-01", null));
        view.click("btnok");
        assertTrue(view.isClosed());
        assertEquals("success: 更新成功。", last(parent));
        assertEquals(WTCDateUtils.str2Date("2024-02-01", null), Store.get().load("wtp_attfilebase", 1401L).getDate("bsed"));
        assertEquals(WTCDateUtils.str2Date("2024-02-01", null), Store.get().load("wtp_attfilebase", 1402L).getDate("startdate"));
    }

    @Test
    void anEmploymentRevisionChecksTheEmploymentDatesAndThePositionPicksAPrimaryEmployment() {
        FormView view = revise(1003L, 1001L);
        // Version 1003 opens with the employment choice; OK is refused because the chosen
        // employment ends before the file's end date of 2999-12-31.
        view.click("btnok");
        assertEquals("tip: 所选任职的结束日期不能早于考勤档案的失效日期2999-12-31。", last(view));
        // The position lookup opens the depempf7 employment picker, which offers the single
        // employment #622.
        view.openLookup("position", -1);
        assertEquals("lookup depempf7: [#622 Li Na - Team lead (Branch)]", last(view));
        // Picking employment 622 switches the position to 702 and rewrites the cached core data
        // with admin org 200.
        view.pick("depempf7", -1, 622L);
        assertEquals(702L, view.getModel().getDataEntity().getLong("position.id"));
        assertTrue(view.getPageCache().get("fileCoreDataVo").contains("\"adminOrgId\":200"));
        view.click("btnok");
        // With a valid employment, OK runs the btnok operation carrying the choice revise=1,
        // isReviseOrg=false and the version id.
        assertTrue(last(view).startsWith("operation btnok carries {1001=1001, op_org_variables=1001, revise=1, isReviseOrg=false, selectattfileversionid=1003, fileCoreDataVo={"));
        // After the operation, the file page opened over the list reports being shown in
        // personheader, and the dialog closes.
        assertEquals("personheader", list.getChildren().get(0).snapshot().get("shown in"));
        assertTrue(view.isClosed());
    }

    @Test
    void adjustingOffersOtherPermittedOrgsNeedsTheAdjustPermissionAndClosingReleasesTheLock() {
        // Adjust mode is opened with only the file id; org is shown and position hidden.
        FormView view = open("wtp_attfilebaseadjust", "{\"cache_boid\": 1201L, \"cache_type\": \"adjust\"}", parent);
        assertTrue(view.isVisible("org") && !view.isVisible("position"));
        view.openLookup("org", -1);
        // The org lookup offers the orgs 100 and 200.
        assertEquals("lookup org: [#100 Head office, #200 Branch]", last(view));
        view.click("btnok");
        // OK checks the adjust permission on file 1201 and refuses without it.
        assertEquals("error: 无“考勤档案”的“调整”权限，请联系管理员。", last(view));

        // The lock on version 1002 is taken here directly, not by the dialog, yet closing a revise
        // dialog for that version still releases it.
        DataMutex.create().require("1002", "wtp_attfilebase", "revisefile");
        revise(1002L, 1001L).close();
        assertFalse(locked("1002", "wtp_attfilebase", "revisefile"));
    }
}
