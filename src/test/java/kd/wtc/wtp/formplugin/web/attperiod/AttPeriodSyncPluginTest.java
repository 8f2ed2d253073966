/*
 * Tests the period sync dialog opened over the personal-period list. The dialog takes its
 * organization from the grant and limits its lookups to it. Confirming opens a progress form
 * titled with a number from a code rule and caches a task id. Closing the progress form writes one
 * personal period per entry of each chosen file's period, stamps each row with that task id and
 * reports a summary to the dialog.
 */
package kd.wtc.wtp.formplugin.web.attperiod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.TestForms.last;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import standin.FormView;
import standin.ListView;
import standin.Store;

class AttPeriodSyncPluginTest {

    @BeforeEach
    void seed() {
        Store.reset();
        Store.get().seed("{\"bos_org\": [{\"id\": 1}, {\"id\": 2}],"
                + " \"perm_grant\": [{\"user\": 1, \"app\": \"wtam\", \"entity\": \"wtp_perattperiod\", \"permitem\": \"47150e89000000ac\", \"org\": 1}],"
                + " \"wtp_attperiod\": [{\"id\": 21, \"attperiodentry\": [{\"periodname\": \"January\"}, {\"periodname\": \"February\"}]}],"
                + " \"wtp_attfilebase\": [{\"id\": 41, \"org\": 1, \"attperiod\": 21}, {\"id\": 42, \"org\": 1}, {\"id\": 43, \"org\": 2, \"attperiod\": 21}],"
                + " \"wtp_perattperiod\": [{\"id\": 51, \"attfilevid\": 41}],"
                + " \"bos_coderule\": [{\"id\": 61, \"entity\": \"wtp_periodtask\", \"prefix\": \"V\", \"digits\": 3, \"serial\": 6}]}");
    }

    /**
     * Shows the dialog as a child of the list so it can read the list's entity number; it is the
     * list's first child.
     */
    private static FormView openFromList() {
        ListView list = ListView.openList("wtp_perattperiod");
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtp_attperiodsync");
        list.showForm(parameter);
        return list.getChildren().get(0);
    }

    @Test
    void theOrganizationComesFromTheListAndTheLookupsKeepToPermittedOrganizationsAndItsFiles() {
        FormView sync = openFromList();
        assertEquals("wtp_perattperiod", sync.getFormShowParameter().getCustomParam("customHREntityNumber"));
        // Org 1 is the only organization the grant covers, so the dialog fills it in.
        assertEquals(1L, sync.getModel().getDataEntity().getLong("org.id"));
        sync.openLookup("org", -1);
        assertEquals("lookup org: [#1]", sync.getMessages().get(0));
        sync.openLookup("attfilevid", -1);
        // Files 41 and 42 belong to org 1; 43 belongs to org 2 and is left out even though it has
        // a period.
        assertEquals("lookup attfilevid: [#41, #42]", sync.getMessages().get(1));
    }

    @Test
    void aConfirmedStartShowsTheProgressAndItsCloseSyncsTheChosenFiles() {
        FormView sync = openFromList();
        sync.getModel().setValue("attfilevid", new Object[]{41L, 42L});
        assertTrue(sync.invokeOperation("confirm").isSuccess());
        FormView progress = sync.getChildren().get(0);
        // The code rule has prefix V, three digits and serial 6, so the next number is 7, padded
        // to V007, and the stored serial moves to 7.
        assertEquals("考勤周期同步-V007", progress.getFormShowParameter().getCaption());
        assertTrue(progress.getFormShowParameter().getCustomParams().containsKey("PerPeriodTaskRepVo"));
        assertEquals(7, Store.get().load("bos_coderule", 61L).getInt("serial"));
        // The task id is read before closing, because the close writes the rows that carry it.
        long taskId = Long.parseLong(sync.getPageCache().get("taskId"));
        progress.close();
        // Exactly two rows remain, so seeded row 51 for file 41 is not among them; the new rows
        // follow the entry order of period 21.
        List<DynamicObject> periods = Store.get().query("wtp_perattperiod", null, null);
        assertEquals("[January, February]", periods.stream().map(row -> row.getString("periodname")).collect(Collectors.toList()).toString());
        for (DynamicObject period : periods) {
            assertEquals(41L, period.getLong("attfilevid.id"));
            assertEquals(taskId, period.getLong("taskid"));
        }
        // File 42 has no period, so the summary counts one file giving two periods and one file
        // without a period.
        assertEquals("success: 同步完成：1个档案生成2条人员考勤期间，1个档案没有考勤周期。", last(sync));
    }
}
