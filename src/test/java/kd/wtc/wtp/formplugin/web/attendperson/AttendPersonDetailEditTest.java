/*
 * Tests the attendance person detail form "wtp_attendpersondetail", opened with an attendance file
 * id and a position relation id. A file the store knows supplies its own position relation and a
 * usable status cached in the page. The form fills its sections with records that are valid on the
 * relevant date and adds one child fertility card per record. Sections the user lacks view
 * permission for are hidden and left empty.
 */
package kd.wtc.wtp.formplugin.web.attendperson;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.form.FormShowParameter;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import standin.FormView;
import standin.Store;
import standin.TestForms;

class AttendPersonDetailEditTest {

    @BeforeEach
    void seed() {
        TestForms.seed("attendperson.json");
    }

    /** Opens the detail form with a file id and a fallback position relation id, as the file page passes them. */
    static FormView open(long attFileId, long depEmpJobId) {
        // The two ids travel as one "customvariables" JSON object, the way the file page passes
        // them.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtp_attendpersondetail");
        parameter.setCustomParam("customvariables", JSON.parseObject("{\"attfileid\": " + attFileId + ", \"empposorgrel\": " + depEmpJobId + "}"));
        return FormView.open(parameter, null);
    }

    static long id(FormView view, String field) {
        // Returns the id of the base-data value in the field. The tests expect 0 when the field is
        // empty.
        return WTCDynamicObjectUtils.getBaseDataId(view.getModel().getDataEntity(), field);
    }

    private static List<String> cards(FormView view) {
        // Describes each child card as its target container, its "index" parameter and the "name"
        // field from its fertilitydata JSON.
        return view.getChildren().stream().map(card -> card.getFormShowParameter().getOpenStyle().getTargetKey() + " "
                + card.getFormShowParameter().getCustomParam("index") + " " + JSON.parseObject(card.getFormShowParameter().getCustomParam("fertilitydata")).get("name"))
                .collect(Collectors.toList());
    }

    @Test
    void theFilesOwnPositionRelationFillsEachSectionWithOneFertilityCardARecord() {
        FormView view = open(21, 802);
        // File 21 has its own relation, 801, so the passed 802 is ignored, and status "0" is
        // cached.
        assertEquals(801L, id(view, "depempjob"));
        assertEquals("0", view.getPageCache().get("usablestatus"));
        assertEquals(Arrays.asList(501L, 901L, 801L), Arrays.asList(id(view, "attendperson"), id(view, "managescope"), id(view, "empposorgrelhr")));
        assertEquals("2019-03-01", view.snapshot().get("qtfirsteffectdate"));
        // records valid today; of two management scopes, the one starting later; the trial period has ended
        assertEquals(Arrays.asList(711L, 701L, 722L, 0L, 742L), Arrays.asList(id(view, "pertsprophr"), id(view, "empentrelhr"),
                id(view, "contrworklochr"), id(view, "trialperiodhr"), id(view, "managescopehr")));
        // The three fertility cards go into their own containers in fs_baseinfo2, with index
        // parameters 1, 2 and 3.
        assertEquals(Arrays.asList("cardcontentflex0", "cardcontentflex1", "cardcontentflex2"), view.getState("controls", "fs_baseinfo2"));
        assertEquals(Arrays.asList("cardcontentflex0 1 Second child", "cardcontentflex1 2 First child", "cardcontentflex2 3 Expected child"), cards(view));
    }

    @Test
    void withoutAFileThePassedPositionRelationServesAndNoStatusIsCached() {
        // File 99 is unknown, so the passed relation serves, no status is cached, and the
        // relation-record field stays empty.
        FormView view = open(99, 802);
        assertEquals(802L, id(view, "depempjob"));
        assertNull(view.getPageCache().get("usablestatus"));
        assertEquals(0L, id(view, "empposorgrelhr"));
    }

    @Test
    void anEmployeeOnLeaveWithoutPayShowsTheRecordsValidOnTheFilesEndDateAndOneBlankCard() {
        FormView view = open(26, 806);
        // For file 26 the status is "-1", records are picked as of the file's end date, and a
        // single card is added with no fertility name.
        assertEquals("-1", view.getPageCache().get("usablestatus"));
        assertEquals(726L, id(view, "contrworklochr"));
        assertEquals(Arrays.asList("cardcontentflex0 1 null"), cards(view));
    }

    @Test
    void sectionsWithoutTheViewPermissionAreHiddenAndLeftEmpty() {
        // Removing grants 3001 and 3002 hides all six sections and empties the person and position
        // fields, but managescope is still filled.
        Store.get().delete("perm_grant", 3001L);
        Store.get().delete("perm_grant", 3002L);
        FormView view = open(21, 802);
        for (String section : new String[]{"fs_baseinfo1", "fs_baseinfo11", "fs_baseinfo12", "fs_baseinfo", "fs_baseinfo2", "fs_baseinfo1211"}) {
            assertEquals(false, view.getState("visible", section), section);
        }
        assertEquals(Arrays.asList(0L, 0L, 901L), Arrays.asList(id(view, "attendperson"), id(view, "depempjob"), id(view, "managescope")));
    }
}
