package kd.wtc.wtp.formplugin.web.quota;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.TestForms.last;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import standin.FormView;
import standin.ListView;
import standin.Store;

class QTLineDetailListPluginTest {

    /**
     * The trailing comma lets GRANT be spliced into open's seed object. The hyperlink test strips
     * that comma so it can seed the grant on its own.
     */
    private static final String GRANT = "\"perm_grant\": [{\"user\": 1, \"app\": \"wtte\", \"entity\": \"wtp_qtlinedetail\", \"permitem\": \"47150e89000000ac\"}],";

    @BeforeEach
    void seed() {
        Store.reset();
    }

    private static ListView open(String grant) {
        Store.get().seed("{\"bos_org\": [{\"id\": 1}, {\"id\": 2}], " + grant
                + " \"wtp_attfilebase\": [{\"id\": 20, \"name\": \"Alice\"}], \"wtp_qttype\": [{\"id\": 30}],"
                + " \"wtte_qtdetail\": [{\"id\": 41, \"value\": 2}, {\"id\": 42, \"value\": 1}, {\"id\": 43, \"value\": 0.5}, {\"id\": 44, \"value\": 0.5}],"
                + " \"wtp_qtlinedetail\": ["
                + "{\"id\": 91, \"attfilebo\": 20, \"org\": 1, \"usestartdate\": \"2025-01-01\", \"useenddate\": \"2025-12-31\","
                + " \"pastvalue\": 2, \"pastvalueid\": 41, \"invalidvalue\": 1, \"invalidvalueId\": 42, \"canbeodinvlidvalue\": 0.5,"
                + " \"invalidodvalueid\": 43, \"fmcdinvalidvalue\": 0.5, \"fmcdinvalidvalueid\": 44, \"cdedvalue\": 3, \"settlementvalue\": 1},"
                + "{\"id\": 92, \"org\": 1, \"usestartdate\": \"2025-06-01\", \"useenddate\": \"2026-05-31\", \"usedvalue\": 1, \"usablevalue\": 4},"
                + "{\"id\": 93, \"org\": 1, \"usestartdate\": \"2024-01-01\", \"useenddate\": \"2024-12-31\", \"invalidodvalue\": 1},"
                + "{\"id\": 94, \"org\": 2, \"usestartdate\": \"2025-01-01\", \"useenddate\": \"2025-12-31\"},"
                + "{\"id\": 95, \"org\": 1, \"source\": \"DT-006\", \"usestartdate\": \"2025-01-01\", \"useenddate\": \"2025-12-31\"}]}");
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtp_qtlinedetail");
        parameter.setCustomParam("selectYear", "2025");
        return ListView.openList(parameter);
    }

    private static List<Object> ids(ListView view) {
        return view.getRows().stream().map(row -> row.getPkValue()).collect(Collectors.toList());
    }

    @Test
    void pageAddsTheStoredAmountsAndTheDetailTotalIsTheListFigure() {
        ListView view = open(GRANT);
        assertEquals(Arrays.asList(91L, 92L), ids(view));
        assertEquals("2J", view.getRows().get(0).getString("number"));
        assertEquals(0, new BigDecimal(4).compareTo(view.getRows().get(0).getBigDecimal("pastvalue")));
        assertEquals(0, new BigDecimal("0.5").compareTo(view.getRows().get(0).getBigDecimal("invalidodvalue")));
        assertEquals(0, new BigDecimal(4).compareTo(view.getRows().get(0).getBigDecimal("cdedvalue")));
        // The detail form's caption ends with the name of attendance file 20. Its four entries are
        // details 41 to 44, whose total of 4 equals the list figure.
        view.clickHyperLink("pastvalue", 0);
        FormView detail = view.getChildren().get(0);
        assertEquals("wtte_pastdetail", detail.getMeta().getId());
        assertEquals("Lapsed quota detail-Alice", detail.getFormShowParameter().getCaption());
        assertEquals(4, detail.getModel().getEntryEntity("entryentity").size());
        assertEquals(0, new BigDecimal(4).compareTo((BigDecimal) detail.getModel().getValue("total")));
    }

    @Test
    void filterDefaultsToTheYearAndTheSessionOrgAndASearchedOrgBecomesTheDefault() {
        ListView view = open(GRANT);
        assertEquals("[2025-01-01, 2025-12-31] (default [2025-01-01, 2025-12-31])", view.snapshot().get("filter usedate"));
        view.search("usedate", Arrays.asList("2024-06-01", "2025-05-31"));
        assertEquals(Arrays.asList(91L, 93L), ids(view));
        view.search("org.id", Collections.singletonList(2L));
        assertEquals(Collections.singletonList(94L), ids(view));
        assertEquals("[2] (default [2])", view.snapshot().get("filter org.id"));
        // Clearing the org search makes the session org 1 the default again.
        view.search("org.id", Collections.emptyList());
        assertEquals("[] (default [1])", view.snapshot().get("filter org.id"));
    }

    @Test
    void discardNeedsASelectionRefusesConsumedLinesAndRunsOnlyAfterYes() {
        ListView view = open(GRANT);
        view.invokeOperation("discard");
        assertEquals("tip: 请选择需要废弃的数据。", last(view));
        view.select(0, 1);
        view.invokeOperation("discard");
        assertEquals("tip: 2K的明细已被消费，无法变更状态。", last(view));
        view.select(0);
        view.invokeOperation("discard");
        // Answering no leaves enable at "1". Only a yes discards the line, shows the success
        // message and clears the selection.
        view.answer(false);
        assertEquals("1", Store.get().find("wtp_qtlinedetail", 91L).getString("enable"));
        view.invokeOperation("discard");
        view.answer(true);
        assertEquals("0", Store.get().find("wtp_qtlinedetail", 91L).getString("enable"));
        assertEquals("success: 所选明细数据已废弃。", last(view));
        assertTrue(view.getSelectedRows().isEmpty());
    }

    @Test
    void enableNeedsASelection() {
        ListView view = open(GRANT);
        view.invokeOperation("qtenable");
        assertEquals("tip: 请选择需要启用的数据。", last(view));
        view.select(1);
        view.invokeOperation("qtenable");
        assertEquals("success: 所选明细数据已生效。", last(view));
    }

    @Test
    void hyperlinksOpenNothingForAGoneLineWithoutPermissionOrWithoutDetails() {
        // With no grant seeded, clicking a hyperlink only shows the permission tip.
        ListView view = open("");
        view.clickHyperLink("pastvalue", 0);
        assertEquals("tip: 无“定额明细”的“查看”权限，请联系管理员。", last(view));
        Store.get().seed("{" + GRANT.substring(0, GRANT.length() - 1) + "}");
        view.clickHyperLink("usablevalue", 1);
        assertEquals("tip: 定额核算未生成此数据，无法跳转。", last(view));
        view.search("usedate", Arrays.asList("2024-01-01", "2024-12-31"));
        view.clickHyperLink("invalidodvalue", 0);
        assertEquals("tip: 未存储到“透支失效时长”的考勤项目中，无法查看核算详情。", last(view));
        Store.get().delete("wtp_qtlinedetail", 93L);
        view.clickHyperLink("invalidodvalue", 0);
        assertTrue(view.getMessages().contains("tip: 数据已发生变更，请刷新列表。"));
        assertTrue(view.getChildren().isEmpty());
    }
}
