/*
 * Tests the phase dialog "wtp_schemephase", opened as a child of account scheme 5001. It is given
 * custom parameters: the event, the insert position, the account type, any other phase names, and
 * the current steps as a JSON string. On OK the dialog validates the phase type, the name, the
 * selected step rows and their order. It then closes and returns a map that holds the event, the
 * position and a "data" list whose first entry is the built PhaseVo.
 */
package kd.wtc.wtp.formplugin.web.accountsteps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.TestForms.last;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.list.BillList;
import kd.wtc.wtp.formplugin.web.vo.PhaseVo;
import kd.wtc.wtp.formplugin.web.vo.StepVo;
import standin.FormView;
import standin.TestForms;

class OrgTreeViewPluginTest {

    /**
     * An edit event for an existing phase. Its "steps" value is itself a JSON string inside the
     * JSON, hence the double escaping. Step 3001 may not be deleted or moved and has return
     * handler "2", while step 3002 may be deleted.
     */
    private static final String EDIT = "{\"event\": \"editphase\", \"position\": 0, \"accounttype\": \"A\", \"phasetype.id\": 2101,"
            + " \"phasenamelang\": \"Evaluation\", \"otherphasenames\": [\"Summary\"], \"edit\": false, \"del\": false, \"phaseresultdeal\": \"2\","
            + " \"steps\": \"[{\\\"id\\\": 3001, \\\"del\\\": false, \\\"move\\\": false, \\\"noReturnHandler\\\": \\\"2\\\"}, {\\\"id\\\": 3002, \\\"del\\\": true}]\"}";

    @BeforeEach
    void seed() {
        TestForms.seed("accountsteps.json");
    }

    /**
     * The close callback is needed so that the dialog's return data reaches the parent scheme form
     * when it closes.
     */
    private static FormView dialog(String params) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtp_schemephase");
        parameter.setCustomParams(JSON.parseObject(params));
        parameter.setCloseCallBack(new CloseCallBack("parent", "phase"));
        return FormView.open(parameter, FormView.open("wtp_accountscheme", 5001L));
    }

    /**
     * Replaces the list's selection with the given ids in the given order, and that order becomes
     * the phase's step order.
     */
    private static void tick(FormView view, Long... ids) {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        Arrays.stream(ids).forEach(id -> rows.add(new ListSelectedRow(id)));
        ((BillList) view.getControl("billlistap")).putSelectedRows(rows);
    }

    private static String clickOk(FormView view) {
        view.click("btnok");
        return last(view);
    }

    /**
     * Asserts the dialog has closed before reading the return data, because the data is only set
     * by a successful OK.
     */
    @SuppressWarnings("unchecked")
    private static PhaseVo returned(FormView view) {
        assertTrue(view.isClosed());
        return ((List<PhaseVo>) ((Map<String, Object>) view.getReturnData()).get("data")).get(0);
    }

    private static List<Long> stepIds(PhaseVo phase) {
        return phase.getSteps().stream().map(StepVo::getIdLong).collect(Collectors.toList());
    }

    @Test
    void aNewPhaseReturnsItsTypeNameAndStepsInSelectionOrderToTheParent() {
        FormView view = dialog("{\"event\": \"addphase\", \"position\": 2, \"accounttype\": \"A\", \"steps\": \"[]\"}");
        view.pick("phasetype", -1, 2101L);
        view.getModel().setValue("phasename", "Summary");
        // 3006 is ticked before 3002, so the returned steps keep that order rather than id order.
        tick(view, 3006L, 3002L);
        clickOk(view);
        @SuppressWarnings("unchecked")
        Map<String, Object> response = (Map<String, Object>) view.getReturnData();
        assertEquals(2, response.get("position"));
        assertEquals("addphase", response.get("event"));
        PhaseVo phase = returned(view);
        assertEquals("Summary", phase.getPhase());
        assertEquals("2101", phase.getPhaseId());
        assertEquals("PT-A", phase.getPhasenumber());
        assertEquals(Arrays.asList(3006L, 3002L), stepIds(phase));
        // With no phaseresultdeal passed in, a new phase gets "1", and the new phase and its steps
        // may be edited and deleted.
        assertEquals("1", phase.getPhaseResultDeal());
        assertTrue(phase.getEdit() && phase.getDel() && phase.getSteps().get(0).getDel());
    }

    @Test
    void okRefusesNoTypeAnEmptyOrDuplicateNameNoStepAndATimePairAfterAnItemValue() {
        FormView view = dialog("{\"event\": \"addphase\", \"position\": 2, \"accounttype\": \"A\", \"otherphasenames\": [\"Evaluation\"], \"steps\": \"[]\"}");
        // The checks run in a fixed order and each click reports only the first failure: missing
        // type, empty name, a name already in otherphasenames, no rows ticked, and then step
        // order.
        assertEquals("error: “阶段类型”不能为空。", clickOk(view));
        view.pick("phasetype", -1, 2101L);
        assertEquals("error: 阶段名称不能为空。", clickOk(view));
        view.getModel().setValue("phasename", "Evaluation");
        assertEquals("error: 阶段与方案中其他阶段名称重复，请调整后重试。", clickOk(view));
        view.getModel().setValue("phasename", "Summary");
        assertEquals("error: 至少选择一条数据。", clickOk(view));
        // Ticking 3002 before 3001 puts the time-pair step 3001 after the item-value step 3002,
        // which the order check refuses.
        tick(view, 3002L, 3001L);
        assertEquals("error: Summary中Clock-in pairs结果类型为时间对，不能位于结果类型为项目值的步骤Detail evaluation之后。", clickOk(view));
        assertFalse(view.isClosed());
    }

    @Test
    void editingRestoresThePhaseKeepsTheStepFlagsAndRefusesToDropAStepThatMayNotBeDeleted() {
        FormView view = dialog(EDIT);
        assertEquals(2101L, view.getModel().getDataEntity().getLong("phasetype.id"));
        assertEquals("Evaluation", view.getModel().getDataEntity().getString("phasename"));
        BillList list = view.getControl("billlistap");
        // On open, the edit event restores the type, the name and the selection from the passed
        // steps.
        assertEquals(Arrays.asList(3001L, 3002L), list.getSelectedRows().stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList()));

        // Dropping 3001, whose del flag is false, is refused.
        tick(view, 3002L);
        assertEquals("error: 步骤: Clock-in pairs,不可删除", clickOk(view));
        tick(view, 3001L, 3002L, 3004L);
        // This time 3001 is kept and 3004 is added, so OK succeeds.
        clickOk(view);
        PhaseVo phase = returned(view);
        assertEquals(Arrays.asList(3001L, 3002L, 3004L), stepIds(phase));
        // The passed result handling "2", the edit, del and move flags, and 3001's return handler
        // all carry over. The added step 3004 gets return handler "1".
        assertEquals("2", phase.getPhaseResultDeal());
        assertFalse(phase.getEdit() || phase.getDel() || phase.getSteps().get(0).getMove());
        assertEquals("2", phase.getSteps().get(0).getNoReturnHandler());
        assertEquals("1", phase.getSteps().get(2).getNoReturnHandler());
    }
}
