/*
 * Exercises the exception-rule form wtp_exrule, which every test opens fresh on seeded record
 * 6001. The tests cover conversion texts derived on bind, the exconfig multi-select kept in step
 * with ruleentryentity, filtered lookups, detail-dialog round trips and the save checks that stop
 * at the first failure. The static detail helper is shared with ExConfigureEditTest, so both rely
 * on its rule that the dialog is the parent's last child.
 */
package kd.wtc.wtp.formplugin.web.ex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.TestForms.last;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import standin.FormView;
import standin.Store;
import standin.TestForms;
import standin.Values;

class ExRuleEditTest {

    private FormView view;

    /**
     * Reseeds exrule.json and reopens 6001 before every test, so the row indexes used below refer
     * to the stored rows.
     */
    @BeforeEach
    void open() {
        TestForms.seed("exrule.json");
        view = FormView.open("wtp_exrule", 6001L);
    }

    /**
     * Base-data values are reduced to their primary key and plain values are kept as they are, so
     * the result can be compared with a list of Longs.
     */
    private List<Object> ids(String entry, String field) {
        List<Object> ids = new ArrayList<>();
        for (DynamicObject row : view.getModel().getEntryEntity(entry)) {
            ids.add(row.get(field) instanceof DynamicObject ? row.getDynamicObject(field).getPkValue() : row.get(field));
        }
        return ids;
    }

    /**
     * Reads entryentity of whichever view the field holds at the time of the call.
     */
    private DynamicObject row(int index) {
        return view.getModel().getEntryEntity("entryentity").get(index);
    }

    /** Opens the detail dialog of the view with an operation (on a row), returns data from it and closes it. */
    static FormView detail(FormView view, String operation, Object data) {
        view.invokeOperation(operation);
        // The dialog is taken as the newest child, so the operation must open exactly one form.
        FormView dialog = view.getChildren().get(view.getChildren().size() - 1);
        // The data is returned before closing so that the parent's close callback finds it and
        // writes the row.
        dialog.returnDataToParent(data);
        dialog.close();
        return dialog;
    }

    /**
     * Pairs are read as key, value, key, value. An odd count throws at pairs[i + 1], a non-String
     * key fails the cast, and a repeated key keeps its last value. Null values are allowed and are
     * used to clear fields.
     */
    private static Map<String, Object> data(Object... pairs) {
        Map<String, Object> data = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            data.put((String) pairs[i], pairs[i + 1]);
        }
        return data;
    }

    /**
     * Compares the Store log size before and after the save, which proves a refused save stored
     * nothing, and checks that the exact tip is the last message.
     */
    private void assertRefused(String tip) {
        int saves = Store.get().getLog().size();
        assertFalse(view.invokeOperation("save").isSuccess());
        assertEquals("tip: " + tip, last(view));
        assertEquals(saves, Store.get().getLog().size());
    }

    @Test
    void bindDerivesTheConversionTextsAndTheMultiSelectMirrorsTheConfigurationEntry() {
        // Row 0's texts come from its stored values and units, and its maxvalues equals its
        // values.
        assertEquals("Late >= 30 min < 2 h", row(0).getString("ruleshow"));
        assertEquals("Absence: actual duration", row(0).getString("resultshow"));
        assertEquals(0, row(0).getBigDecimal("maxvalues").compareTo(row(0).getBigDecimal("values")));
        // the stored 86401 means no maximum
        assertNull(row(1).get("maxvalues"));
        assertEquals("Late >= 2 h", row(1).getString("ruleshow"));
        assertEquals("Absence: 1 day", row(1).getString("resultshow"));

        // The picked configurations fill ruleentryentity in pick order (5103, then 5102). Deleting
        // the first row narrows the multi-select to the remaining 5102.
        view.pick("exconfig", -1, 5103L, 5102L);
        assertEquals(Arrays.asList(5103L, 5102L), ids("ruleentryentity", "exconfigid"));
        view.setState("selected", "ruleentryentity", new int[]{0});
        view.invokeOperation("deleteentry");
        assertEquals(Arrays.asList(5102L), ids("ruleentryentity", "exconfigid"));
        assertEquals("[#5102 Late 2026]", Values.format(view.getModel().getValue("exconfig")));
    }

    @Test
    void lookupsOfferDurationItemsInEffectAndResultItemsOfTheDurationType() {
        // The item lookup lists only duration items; the result lookup leaves out the count item.
        // With no effective date the lookup is refused.
        view.openLookup("attitem", 0);
        assertEquals("lookup attitem: [#30101 Late, #30102 Early leave, #30103 Absence]", last(view));
        view.openLookup("resattitem", 0);
        assertFalse(last(view).contains("Times late"));
        view.getModel().setValue("bsed", null);
        assertFalse(view.openLookup("attitem", 0));
    }

    @Test
    void detailDialogRowsAreWrittenBackInTheCloseCallback() {
        // The dialog receives the create org as the string "101". The row built from the returned
        // data is the third row, and the range checks run when the dialog closes, not only on
        // save.
        FormView dialog = detail(view, "add", data("attitem", Arrays.asList(30102L), "rela", ">", "value", 10, "vunit", "minute",
                "maxvalues", 30, "vunits", "minute", "dealtype", "B", "appointvalue", 25, "appointunit", "hour",
                "resattitem", 30103L, "exattribute", 4001L));
        assertEquals("wtp_exruledetail", dialog.getMeta().getId());
        assertEquals("101", dialog.getFormShowParameter().getCustomParam("createorg"));
        assertEquals("Early leave > 10 min < 30 min", row(2).getString("ruleshow"));
        assertEquals(30, row(2).getBigDecimal("values").intValue());
        // the checks run at once: 25 hours is out of range
        assertEquals("tip: 第3行：指定单位为小时时，指定时长应为1~24的整数。", last(view));

        // For modifyentry the dialog gets the selected row object itself, and writing back updates
        // that row; the count stays 3.
        view.setState("selected", "entryentity", new int[]{2});
        FormView rowDialog = detail(view, "modifyentry", data("appointvalue", 4));
        assertSame(row(2), rowDialog.getFormShowParameter().getCustomParam("exruledetailview"));
        assertEquals("Absence: 4 h", row(2).getString("resultshow"));
        assertEquals(3, view.getModel().getEntryEntity("entryentity").size());

        // The see operation opens the detail in view-only status.
        view.invokeOperation("see");
        FormView seen = view.getChildren().get(view.getChildren().size() - 1);
        assertEquals(OperationStatus.VIEW, seen.getFormShowParameter().getStatus());
    }

    @Test
    void saveRunsTheChecksInTurnAndTheFirstFailureCancelsWithOneTip() {
        // Each pick brings in one failing case, in check order: one item in two attributions (5102
        // and 5104), overlapping effective dates (5102 and 5103), a configuration not in effect on
        // 2026-01-01 (5101), and then none at all.
        view.pick("exconfig", -1, 5102L, 5104L);
        assertRefused("同一考勤项目只能属于一个异常归属，请调整。");
        view.pick("exconfig", -1, 5102L, 5103L);
        assertRefused("同一异常归属下的异常配置生效日期存在交叉，请调整。");
        view.pick("exconfig", -1, 5101L);
        assertRefused("“Late 2024”在生效日期2026-01-01未生效，请调整。");
        view.getModel().setValue("exconfig", null);
        assertRefused("请填写“异常配置”。");
        view.pick("exconfig", -1, 5102L);

        // conversion rows: ranges of one item may not overlap; the maximum is exclusive
        detail(view, "add", data("attitem", Arrays.asList(30101L), "rela", ">=", "value", 1, "vunit", "hour",
                "dealtype", "A", "resattitem", 30103L, "exattribute", 4001L));
        assertEquals("tip: 第1行与第3行的考勤项目“Late”数值范围存在交叉，请调整。", last(view));
        assertRefused("第1行与第3行的考勤项目“Late”数值范围存在交叉，请调整。");
        // The following edits go through row 3's checks one by one. Each call changes only some
        // keys, so later steps rely on earlier edits staying on the row.
        view.setState("selected", "entryentity", new int[]{2});
        detail(view, "modifyentry", data("attitem", Arrays.asList(30102L), "value", 0));
        assertRefused("第3行：比较符为“>=”时数值不能为0。");
        detail(view, "modifyentry", data("value", 3, "maxvalues", 2, "vunits", "hour"));
        assertRefused("第3行：数值应小于最大值。");
        detail(view, "modifyentry", data("maxvalues", null, "dealtype", "B", "appointunit", "day", "appointvalue", 1.5));
        assertRefused("第3行：指定单位为天时，指定时长应大于0且不大于1。");
        detail(view, "modifyentry", data("appointvalue", 0.5, "resattitem", 30105L));
        assertRefused("“Long absence”在生效日期2026-01-01未生效，请调整。");
        detail(view, "modifyentry", data("resattitem", null));
        assertRefused("第3行：请填写“考勤项目”和“结果项目”。");
        detail(view, "modifyentry", data("resattitem", 30103L));

        // With every check passing the save stores three rows. Submit then replaces the editable
        // operation column with the see-only one.
        assertTrue(view.invokeOperation("save").isSuccess());
        assertEquals(3, Store.get().load("wtp_exrule", 6001L).getDynamicObjectCollection("entryentity").size());
        view.invokeOperation("submit");
        assertEquals(Boolean.TRUE, view.getState("visible", "operationcolumnapsee"));
        assertEquals(Boolean.FALSE, view.getState("visible", "operationcolumnap"));
    }
}
