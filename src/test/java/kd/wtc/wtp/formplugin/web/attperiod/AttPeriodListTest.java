/*
 * Tests the period list and its maintenance operation over four seeded periods in two
 * organizations, with a grant for org 1 only. Rows are listed newest-modified first whatever their
 * status. The deadline-rule form's period lookup keeps only audited, enabled rows. Maintenance
 * checks the enable flag and the organization grant before opening the record in a child form, and
 * reuses that child when the same record is maintained again.
 */
package kd.wtc.wtp.formplugin.web.attperiod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.TestForms.last;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import standin.FormView;
import standin.ListView;
import standin.Store;

class AttPeriodListTest {

    @BeforeEach
    void seed() {
        // Reset first so each test sees only this seed.
        Store.reset();
        Store.get().seed("{\"bos_org\": [{\"id\": 1}, {\"id\": 2}],"
                + " \"perm_grant\": [{\"user\": 1, \"app\": \"wtp\", \"entity\": \"wtp_attperiod\", \"permitem\": \"4715a0df000000ac\", \"org\": 1}],"
                + " \"wtp_attperiod\": ["
                + "{\"id\": 11, \"org\": 1, \"status\": \"C\", \"enable\": \"1\", \"modifytime\": \"2026-01-01\"},"
                + "{\"id\": 12, \"org\": 1, \"status\": \"C\", \"enable\": \"0\", \"modifytime\": \"2026-04-01\"},"
                + "{\"id\": 13, \"org\": 1, \"status\": \"A\", \"enable\": \"1\", \"modifytime\": \"2026-03-01\"},"
                + "{\"id\": 14, \"org\": 2, \"status\": \"C\", \"enable\": \"1\", \"modifytime\": \"2026-02-01\"}]}");
    }

    @Test
    void listsNewestModifiedFirstAndAsALookupOffersOnlyAuditedEnabledRows() {
        List<Object> ids = ListView.openList("wtp_attperiod").getRows().stream().map(row -> row.getPkValue()).collect(Collectors.toList());
        // Record 12 has the latest modify time and 11 the earliest; the disabled row 12 and the
        // status-A row 13 are still listed.
        assertEquals(Arrays.asList(12L, 13L, 14L, 11L), ids);
        FormView rule = FormView.open("wtp_perioddeadlinerule", null);
        rule.openLookup("period", -1);
        // Only 14 and 11 have status C and enable 1; 14 comes first as the more recently modified,
        // and its org 2 is not filtered out by this lookup.
        assertEquals("lookup period: [#14, #11]", last(rule));
    }

    @Test
    void maintenanceOpensAnEnabledRecordAsABillInANewTabOnce() {
        ListView list = ListView.openList("wtp_attperiod");
        // Index 3 in the listed order is record 11: org 1, status C, enabled.
        list.select(3);
        assertTrue(list.invokeOperation("period-maintenance").isSuccess());
        FormShowParameter shown = list.getChildren().get(0).getFormShowParameter();
        assertEquals(11L, shown.getPkId());
        assertEquals(ShowType.MainNewTabPage, shown.getOpenStyle().getShowType());
        assertEquals("true", shown.getCustomParam("isShowMaintenance"));
        // Running it again on the same record opens no second child; the existing child is shown
        // again instead.
        list.invokeOperation("period-maintenance");
        assertEquals(1, list.getChildren().size());
        assertEquals("shown again", last(list.getChildren().get(0)));
        // a record not audited opens without the maintenance flag
        list.select(1);
        // Index 1 is record 13, which has status A; it opens as a second child.
        list.invokeOperation("period-maintenance");
        assertNull(list.getChildren().get(1).getFormShowParameter().getCustomParam("isShowMaintenance"));
    }

    @Test
    void maintenanceRefusesADisabledRecordAndOneOutsideTheDataPermission() {
        ListView list = ListView.openList("wtp_attperiod");
        // Index 0 is record 12, which has enable 0.
        list.select(0);
        assertFalse(list.invokeOperation("period-maintenance").isSuccess());
        assertEquals("tip: 禁用的数据不允许维护期间数据。", last(list));
        // Index 2 is record 14 in org 2, which the seeded grant does not cover.
        list.select(2);
        assertFalse(list.invokeOperation("period-maintenance").isSuccess());
        assertEquals("error: 无“考勤周期”的“修改”权限，请联系管理员。", last(list));
        // Neither refusal opens a child form.
        assertTrue(list.getChildren().isEmpty());
    }

    @Test
    void deleteCarriesTheIgnoredPeriodEntryEntities() {
        ListView list = ListView.openList("wtp_attperiod");
        list.select(3);
        assertTrue(list.invokeOperation("delete").isSuccess());
        // The delete operation passes both entry entity numbers as an option, and the record is
        // then gone from the store.
        assertTrue(list.getMessages().contains("operation delete carries {ignorerefentityids=wtp_attperiodentry,wtss_attperiodentryperson}"));
        assertNull(Store.get().find("wtp_attperiod", 11L));
    }
}
