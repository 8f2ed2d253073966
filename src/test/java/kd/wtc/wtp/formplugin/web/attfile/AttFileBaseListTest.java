/*
 * Tests the attendance file list, wtp_attfilebase, and the version list, wtp_attfilebaseversion,
 * shown for one file. The version list is opened with the file id as both boid and attfileid, with
 * that file's page as parent. The tests check which rows appear, and which operations each row
 * offers. They also check the checks that edit, revisefile and adjust run before opening a dialog.
 * For revisefile they check that the record lock is taken while the dialog is open and dropped
 * when the check refuses or the dialog closes. rows projects one column of the list, and child
 * reads the newest dialog the list opened.
 */
package kd.wtc.wtp.formplugin.web.attfile;

import static kd.wtc.wtp.formplugin.web.attfile.AttFileBaseRevisePluginTest.locked;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.TestForms.last;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import standin.FormView;
import standin.ListView;
import standin.TestForms;

class AttFileBaseListTest {

    @BeforeEach
    void seed() {
        TestForms.seed("attfile.json");
    }

    /**
     * Opens the version list of file boId inside that file's page; both custom params get the same
     * file id.
     */
    private static ListView versions(long boId) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("wtp_attfilebaseversion");
        parameter.setCustomParam("boid", boId);
        parameter.setCustomParam("attfileid", boId);
        return ListView.openList(parameter, FormView.open("wtp_attfilebase", boId));
    }

    private static List<String> rows(ListView list, String key) {
        return list.getRows().stream().map(row -> row.getString(key)).collect(Collectors.toList());
    }

    /**
     * Takes the last child, because an earlier operation in the same test may already have opened
     * a dialog.
     */
    private static FormView child(FormView view) {
        return view.getChildren().get(view.getChildren().size() - 1);
    }

    @Test
    void theFileListShowsCurrentAttendanceFilesInReachAndAsALookupLeavesEveryRecord() {
        ListView list = ListView.openList("wtp_attfilebase");
        // The default file list shows four of the fixture's files, AF001 to AF004.
        assertEquals("[AF001, AF002, AF003, AF004]", rows(list, "number").toString());
        Map<String, String> seen = list.snapshot();
        // The org filter starts empty, with an empty default.
        assertEquals("[] (default [])", seen.get("filter org.name"));
        assertTrue(seen.get("row 0").contains("usablestatus=0"));
        list.openLookup("empgroup.name", -1);
        assertEquals("lookup empgroup.name: [#901 Office staff]", last(list));
        // Clicking the name link of row 0 opens the page of file 1001.
        list.clickHyperLink("textname", 0);
        assertEquals(1001L, child(list).getFormShowParameter().getPkId());

        ListShowParameter lookup = new ListShowParameter();
        lookup.setFormId("wtp_attfilebase");
        lookup.setLookUp(true);
        // The same entity opened as a lookup is not narrowed like the default list: it returns all
        // 12 records, not 4.
        assertEquals(12, ListView.openList(lookup).getRows().size());
    }

    @Test
    void theVersionListPinsTheOperationsAndOffersRevisionRecordsOnlyForRevisedVersions() {
        ListView list = versions(1001L);
        // File 1001 has three versions: 1002, 1003 and 1005.
        assertEquals("[1002, 1003, 1005]", rows(list, "id").toString());
        Map<String, String> seen = list.snapshot();
        assertEquals("[listoperationcolumnap1]", seen.get("fixed columns"));
        // Row 0 offers edit and revisefile only, while row 1 also offers reviserecord. The
        // college_reviseRecord map holds 0 for 1002 and 2 for 1003.
        assertEquals("number=AF001, datastatus=0, bsed=2023-01-01, bsled=2023-12-31, listoperationcolumnap1=[edit, revisefile]", seen.get("row 0"));
        assertTrue(seen.get("row 1").endsWith("[edit, revisefile, reviserecord]"));
        assertEquals("{1002=0, 1003=2}", list.getFormShowParameter().getCustomParam("college_reviseRecord").toString());
        list.select(1);
        list.invokeOperation("reviserecord");
        // A TreeMap sorts the custom params, so the string compare does not depend on map order.
        assertEquals("{boid=1001, entity=wtp_attfilebaseversion, pkId=1003}", new java.util.TreeMap<>(child(list).getFormShowParameter().getCustomParams()).toString());
        // A version of the discarded file 1101 offers no operations at all.
        assertTrue(versions(1101L).snapshot().get("row 0").endsWith("listoperationcolumnap1=[]"));
    }

    @Test
    void editNeedsOneEditableRowOfAFileTheUserMayModifyThatIsNotDiscarded() {
        ListView list = versions(1001L);
        // With nothing selected, edit stops with a tip.
        list.invokeOperation("edit");
        assertEquals("tip: 请选择要执行的数据。", last(list));
        // Row 2 (version 1005) is refused by the status check.
        list.select(2);
        list.invokeOperation("edit");
        assertEquals("error: 只能编辑“已失效“、“生效中”、“待生效”状态的数据。", last(list));
        list.select(0);
        list.invokeOperation("edit");
        // A valid row opens the modify bill as a modal dialog, passing the version id 1002 as
        // attfileid.
        BillShowParameter edit = (BillShowParameter) child(list).getFormShowParameter();
        assertEquals(ShowType.Modal, edit.getOpenStyle().getShowType());
        assertEquals(1002L, edit.getCustomParams().get("attfileid"));

        list = versions(1201L);
        list.select(0);
        list.invokeOperation("edit");
        // File 1201 lacks the modify permission.
        assertEquals("error: 没有“考勤档案”的“修改”权限，请联系管理员。", last(list));
        list = versions(1101L);
        list.select(0);
        list.invokeOperation("revisefile");
        // Revising a version of discarded file 1101 is refused with a view-only error.
        assertEquals("error: 考勤档案已作废，只能查看。", last(list));
    }

    @Test
    void reviseLocksTheRowForTheDialogAndReleasesItWhenTheCheckRefusesOrTheDialogCloses() {
        ListView list = versions(1001L);
        list.select(2);
        list.invokeOperation("revisefile");
        // The deleted version 1005 is refused before any lock is taken, so none is left behind.
        assertEquals("tip: 已删除的版本不能修订。", last(list));
        assertFalse(locked("1005", "wtp_attfilebase", "revisefile"));
        list.select(0);
        list.invokeOperation("revisefile");
        FormView dialog = child(list);
        assertEquals("wtp_attfilebaseadjust", dialog.getMeta().getId());
        // Opening the dialog for version 1002 holds the revisefile lock while the dialog is open.
        assertTrue(locked("1002", "wtp_attfilebase", "revisefile"));
        list.invokeOperation("revisefile");
        // A second revisefile on the same row fails on the held lock.
        assertEquals("error: Record 1002 of wtp_attfilebase is locked for revisefile already.", last(list));
        dialog.close();
        assertFalse(locked("1002", "wtp_attfilebase", "revisefile"));

        list = versions(1201L);
        list.select(0);
        list.invokeOperation("revisefile");
        // File 1201 is refused because attendance after the employment start is already settled;
        // the lock taken for the check is released.
        assertEquals("tip: 任职开始日期之后的考勤数据已结算，不能修订。", last(list));
        assertFalse(locked("1202", "wtp_attfilebase", "revisefile"));
    }

    @Test
    void adjustOpensTheDialogForTheListedFileUnlessItIsDiscarded() {
        ListView list = versions(1001L);
        // Adjust needs no selected row; it opens the dialog in adjust mode for the listed file.
        list.invokeOperation("adjust");
        assertEquals("adjust", child(list).getFormShowParameter().getCustomParam("cache_type"));
        list = ListView.openList("wtp_attfilebase");
        // Searching usablestatus -1 lists the discarded files, and adjust on them shows the
        // view-only message as an OK-only confirm.
        list.search("usablestatus", Collections.singletonList("-1"));
        list.invokeOperation("adjust");
        assertEquals("confirm (OK): 考勤档案已作废，只能查看。", last(list));
    }
}
