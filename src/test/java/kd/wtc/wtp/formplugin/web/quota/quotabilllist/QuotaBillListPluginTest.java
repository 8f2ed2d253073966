/*
 * Tests the quota bill list. The deduction count reads the persons or the bill number, and fills
 * entryentity with one row per deduction entry of each matching bill. The grid operations then
 * open child forms for the first selected row, or post a message when that row lacks the data. The
 * seeded tables link person boid to bill deal, bill deal id to entry deal pid, and entry deal id
 * to bed detail fid, then to line detail and quota type.
 */
package kd.wtc.wtp.formplugin.web.quota.quotabilllist;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.FormView;
import standin.Store;

class QuotaBillListPluginTest {

    @BeforeEach
    void seed() {
        Store.reset();
        // Bill A (person 1) has two entry deals. Entry 70 has a deduction row and a bed detail,
        // and entry 71 has neither. Bill B (person 2) has no entry deals, and the package table is
        // empty.
        Store.get().seed("{\"wtp_attfilebase\": [{\"id\": 1, \"boid\": 1, \"name\": \"Alice\"}, {\"id\": 2, \"boid\": 2, \"name\": \"Bob\"}],"
                + " \"wtp_qtbilldeal\": [{\"id\": 10, \"billnumber\": \"A\", \"billid\": 100, \"attfileboid\": 1},"
                + " {\"id\": 11, \"billnumber\": \"B\", \"billid\": 101, \"attfileboid\": 2}],"
                + " \"wtp_qtbillentrydeal\": [{\"id\": 50, \"pid\": 10, \"billentryid\": 70, \"entryentity\": [{}]}, {\"pid\": 10, \"billentryid\": 71}],"
                + " \"wtp_qttype\": [{\"id\": 30, \"name\": \"Q\"}], \"wtp_qtlinedetail\": [{\"id\": 90, \"qttype\": 30}], \"wtp_qtbeddetail\": [{\"fid\": 50, \"qtsummarydetail\": 90}],"
                + " \"wtp_qtbillpackage\": []}");
    }

    /**
     * Collects one field from every grid row, in row order.
     */
    private static List<Object> column(FormView view, String field) {
        return view.getModel().getEntryEntity("entryentity").stream().map(row -> row.get(field)).collect(Collectors.toList());
    }

    @Test
    void countNeedsPersonsOrABillNumberThenListsOneRowPerDeductionEntry() {
        FormView view = FormView.open("wtp_quotabilllist", null);
        // With neither persons nor a bill number, the count stops with the message 至少填写其中一个条件.
        view.clickItem("toolbarap", "baritem_deductioncount");
        assertEquals("message: 至少填写其中一个条件", view.getMessages().get(0));
        view.getModel().setValue("person", Arrays.asList(1L, 2L));
        view.clickItem("toolbarap", "baritem_deductioncount");
        // Three rows: bill A's entries 70 and 71, then bill B's single empty row. The person name
        // is expected only on the first row of each bill.
        assertEquals(Arrays.asList("Alice", null, "Bob"), column(view, "name"));
        assertEquals(Arrays.asList(70L, 71L, null), column(view, "billentryid"));
        assertEquals(Arrays.asList(1L, 1L, 2L), column(view, "attfile"));
        // Clearing the persons leaves the bill number alone to select bill B.
        view.getModel().setValue("person", null);
        view.getModel().setValue("billno", "B");
        view.clickItem("toolbarap", "baritem_deductioncount");
        assertEquals(Arrays.asList("B"), column(view, "quotanumber"));
    }

    @Test
    void gridOperationsOpenTheCheckAndTheApplicationDataOfTheFirstSelectedRow() {
        FormView view = FormView.open("wtp_quotabilllist", null);
        view.getModel().setValue("billno", "A");
        // With no rows counted and none selected, the application check only posts a message.
        // remove(0) empties the list for the final assertion.
        view.invokeOperation("quotaapplydatacheck");
        assertEquals("message: 无单据申请结构数据", view.getMessages().remove(0));
        view.clickItem("toolbarap", "baritem_deductioncount");
        // Row 1 is entry 71 of bill A, so the application form gets billid 100.
        view.setState("selected", "entryentity", new int[]{1});
        view.invokeOperation("quotaapplydatacheck");
        assertEquals(100L, (Object) view.getChildren().remove(0).getFormShowParameter().getCustomParam("billid"));
        // With two rows selected, both operations use row 0, so the deduction check gets
        // billentryid 70.
        view.setState("selected", "entryentity", new int[]{0, 1});
        view.invokeOperation("quotadeductioncheck");
        view.invokeOperation("quotaapplydatacheck");
        assertEquals("wtp_quotadatacheck", view.getChildren().get(0).getMeta().getId());
        assertEquals(70L, (Object) view.getChildren().get(0).getFormShowParameter().getCustomParam("billentryid"));
        assertEquals("wtp_qtapplystr", view.getChildren().get(1).getMeta().getId());
        assertEquals(100L, (Object) view.getChildren().get(1).getFormShowParameter().getCustomParam("billid"));
        view.getModel().setValue("billno", "B");
        view.clickItem("toolbarap", "baritem_deductioncount");
        // Bill B's only row has no entry, so each operation posts its message and opens no child;
        // the children stay at two.
        view.setState("selected", "entryentity", new int[]{0});
        view.invokeOperation("quotadeductioncheck");
        view.invokeOperation("quotaapplydatacheck");
        assertEquals(Arrays.asList("message: 无扣减明细数据", "message: 无单据申请结构数据"), view.getMessages());
        assertEquals(2, view.getChildren().size());
    }
}
