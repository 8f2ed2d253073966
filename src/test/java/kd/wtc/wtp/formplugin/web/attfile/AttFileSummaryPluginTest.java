/*
 * Tests the attendance file summary card, wtp_attfilesummary, opened in the page of file 21 from
 * the attendperson.json fixture. summary passes the file id and the employment relation id in
 * customvariables. The card fills its labels from HR data and hides each control whose data is
 * missing. Clicking "more" (labelap4) opens the leader list in the file's page, not in the card.
 * clickMore checks that exactly one modal wtp_leaderlist opened, and returns its groups followed
 * by its caption.
 */
package kd.wtc.wtp.formplugin.web.attfile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import standin.FormView;
import standin.Store;
import standin.TestForms;

class AttFileSummaryPluginTest {

    /**
     * The file's page; the leader list opens as its child, so its children are counted there.
     */
    private FormView page;

    @BeforeEach
    void seed() {
        TestForms.seed("attendperson.json");
        page = FormView.open("wtp_attfilebase", 21L);
    }

    /** Opens the summary card in the file's page with the file id and the department employment id. */
    private FormView summary(long attFileId, long depEmpJobId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtp_attfilesummary");
        // The L suffix makes fastjson read both ids as Long.
        parameter.setCustomParam("customvariables", JSON.parseObject("{\"attfileid\": " + attFileId + "L, \"empposorgrel\": " + depEmpJobId + "L}"));
        return FormView.open(parameter, page);
    }

    /**
     * Hidden means the visible state was set to false; null means it was never set, which tests
     * read as not hidden.
     */
    private static void assertHidden(FormView view, String... keys) {
        for (String key : keys) {
            assertEquals(false, view.getState("visible", key), key);
        }
    }

    /** The leader list the click on "more" opened in the file's page: its caption and the groups it was handed. */
    private JSONArray clickMore(FormView view) {
        // The child count before the click gives the index of the one new child.
        int opened = page.getChildren().size();
        view.click("labelap4");
        assertEquals(opened + 1, page.getChildren().size());
        FormShowParameter leaders = page.getChildren().get(opened).getFormShowParameter();
        assertEquals(Arrays.asList("wtp_leaderlist", ShowType.Modal), Arrays.asList(leaders.getFormId(), leaders.getOpenStyle().getShowType()));
        JSONArray groups = JSON.parseArray(leaders.getCustomParam("allInfo"));
        // The caption is appended as the last element, so the size is the group count plus one.
        groups.add(leaders.getCaption());
        return groups;
    }

    @Test
    void fillsTheCardFromHrDataAndOpensTheLeaderListInTheFilesPage() {
        FormView view = summary(21, 801);
        Map<String, String> seen = view.snapshot();
        assertEquals(Arrays.asList("Li Na", "E0021", "Female", "Head office", "Sales department", "Sales specialist", "Head office", "Shared service center"),
                Arrays.asList(seen.get("personname"), seen.get("personnumber"), seen.get("gender"), seen.get("company"), seen.get("adminorg"),
                        seen.get("position"), seen.get("managingscope"), seen.get("affiliateadminorg")));
        // Years of service are checked by substring, since the text around the number is not
        // fixed.
        assertTrue(seen.get("text companyyears").contains("6.3") && seen.get("text workyears").contains("8.0"), seen.toString());
        assertTrue(seen.get("metadata headsculpture").contains("imageKey=http://localhost/image/photos/lina.png"));
        // These controls are hidden even with full data.
        assertHidden(view, "dependency", "labelap1", "labelap32", "atttagstatuss", "usablestatus_discard");
        // one slot a group: the first of two superiors, and the main head of the department, not the deputy
        assertEquals(Arrays.asList("Wang Wei", "Chen Jing"), Arrays.asList(seen.get("supername1"), seen.get("depname1")));
        // moreap never got a visible state, so "more" stays available.
        assertNull(view.getState("visible", "moreap"));
        JSONArray groups = clickMore(view);
        // Three elements: two leader groups plus the caption.
        assertEquals(3, groups.size());
        assertEquals(Arrays.asList("Wang Wei", "Zhao Lei"), groups.getJSONObject(0).getJSONArray("detailInfo").stream()
                .map(info -> ((Map<?, ?>) info).get("name")).collect(java.util.stream.Collectors.toList()));
        assertEquals("Chen Jing", groups.getJSONObject(1).getJSONArray("detailInfo").getJSONObject(0).get("name"));
        // The second group equals the JSON cached as showdepInfo.
        assertEquals(view.getPageCache().get("showdepInfo"), groups.getJSONObject(1).toJSONString());
    }

    @Test
    void emptyDataHidesItsControlsAndADiscardedFileKeepsItsMarker() {
        // Deleting management scope 906 and opening file 26 with relation 806 hides every control
        // whose data is missing. The discard marker never gets a visible state, and org is filled.
        Store.get().delete("wtp_managescope", 906L);
        FormView view = summary(26, 806);
        assertHidden(view, "company", "vectorap1", "position", "vectorap3", "gender", "vectorap", "managingscope", "labelap5", "nationality",
                "companyyears", "workyears", "affiliateadminorg", "labelap6", "atttagstatuss", "atttagstatusv", "messageap", "moreap");
        assertNull(view.getState("visible", "usablestatus_discard"));
        assertEquals("Head office", view.getModel().getValue("org"));
    }

    @Test
    void withoutARelationOnlyTheLeaderAreaIsHidden() {
        // Relation 0 hides only the leader area, and the person fields stay empty.
        FormView view = summary(21, 0);
        assertHidden(view, "messageap");
        assertNull(view.getModel().getValue("personname"));
    }

    @Test
    void withSuperiorsAloneTheListShowsThemUnderTheirOwnTitle() {
        // Without org charge 1801 there is no department head: that area is hidden, and the list
        // gets one group whose title is also the caption.
        Store.get().delete("haos_orgcharge", 1801L);
        FormView view = summary(21, 801);
        assertHidden(view, "depchargeap");
        JSONArray groups = clickMore(view);
        assertEquals(2, groups.size());
        assertEquals(groups.getJSONObject(0).get("titleInfo"), groups.get(1));
    }

    @Test
    void withoutTheViewPermissionOnTheFileTheLeaderListDoesNotOpen() {
        // Deleting grant 3006 removes the view permission on file 21: the click opens nothing, and
        // the card shows the permission error.
        Store.get().delete("perm_grant", 3006L);
        FormView view = summary(21, 801);
        view.click("labelap4");
        assertTrue(page.getChildren().isEmpty());
        assertEquals("error: No permission on wtp_attfilebase #21.", view.getMessages().get(0));
    }
}
