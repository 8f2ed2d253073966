/*
 * Covers the increase/decrease condition dialog wtp_incdeccond. The dialog is opened from a parent
 * configuration (5001, or 5003 for the period type D) with custom parameters that preload its
 * model. Confirming is a two-step exchange: the dialog first asks the custom control
 * customcontrolap for the logic. Then the test's answer runs the checks in turn, and the dialog
 * either reports the first error or closes and returns the condition and result texts to the
 * parent.
 */
package kd.wtc.wtp.formplugin.web.incrdecrrules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.TestForms.last;

import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.wtc.wtp.business.incrdecrrules.IncDecConfKDStringHelper;
import standin.FormView;
import standin.Store;
import standin.TestForms;

class IncDecConfCondPluginTest {

    /**
     * Serial-limit item data: period "1", item 41003, relation "A", value 2. It is passed as
     * load_item_sub_view.
     */
    private static final String SERIAL = "{\"seriallimit\":true,\"serialperiod\":\"1\",\"shifttype\":\"A\",\"daytype\":\"B\","
            + "\"curattitem\":{\"id\":41003},\"indecrrel\":\"A\",\"indecrvalue\":2}";
    /**
     * One condition row T1 "> 30" over item 41001, whose unit "C" is copied into the row's unit
     * field. It is passed as load_cond_sub_view.
     */
    private static final String CONDS = "[{\"limitno\":\"T1\",\"condrel\":\">\",\"condvalue\":30,"
            + "\"condattitem\":[{\"fbasedataid\":{\"id\":41001,\"datatype\":\"1\",\"unit\":\"C\"}}]}]";

    @BeforeEach
    void seed() {
        TestForms.seed("incdecconf.json");
    }

    /** The dialog as the configuration with that id opens it, with custom parameters given as JSON. */
    private static FormView open(long parentId, String params) {
        // Each call opens a new parent view, and the close callback is keyed "parent", so the
        // returned data goes to that parent.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtp_incdeccond");
        parameter.setCustomParams(JSON.parseObject(params));
        parameter.setCloseCallBack(new CloseCallBack("parent", "wtp_incdeccond"));
        return FormView.open(parameter, FormView.open("wtp_incdecconf", parentId));
    }

    /** Confirms: the first pass asks the condition-logic control, whose answer confirms again; the last message. */
    private static String confirm(FormView view, String logic) {
        view.click("sure");
        assertEquals("data to customcontrolap: {\"method\":\"getData\"}", last(view));
        view.customEvent("customcontrolap", "getData", logic);
        return last(view);
    }

    /**
     * Writes item(s), relation and value of one condition row in that order; null clears a field.
     */
    private static void condition(IDataModel model, int row, Object items, String rel, Object value) {
        model.setValue("condattitem", items, row);
        model.setValue("condrel", rel, row);
        model.setValue("condvalue", value, row);
    }

    @Test
    void theParentsParametersFillTheModelAndPickThePanels() {
        // The string createorg "100" becomes org 100, and the item picked in curattitem is copied
        // to battitem. With seriallimit on, curattitem shows and both flex panels stay hidden. The
        // first message sends logictype A to the custom control.
        FormView view = open(5001L, "{\"createorg\":\"100\",\"triggertype\":\"A\",\"isAdd\":false,\"seriallimit\":true,"
                + "\"load_item_sub_view\":" + SERIAL + ",\"load_cond_sub_view\":" + CONDS + ",\"logictype\":\"A\"}");
        assertEquals(100L, view.getModel().getDataEntity().getLong("createorg.id"));
        assertEquals("C", view.getModel().getValue("unit", 0));
        view.getModel().setValue("curattitem", 41002L);
        assertEquals(41002L, view.getModel().getDataEntity().getLong("battitem.id"));
        assertTrue(view.isVisible("curattitem"));
        assertFalse(view.isVisible("parentflex") || view.isVisible("istriggeritempanelap"));
        assertEquals(true, view.getState("mustinput", "indecrvalue"));
        assertEquals("data to customcontrolap: {\"logictype\":\"A\"}", view.getMessages().get(0));
        view.getModel().setValue("istriggeritem", true);
        assertTrue(view.isVisible("triggerresult"));
        view.getModel().setValue("seriallimit", false);
        assertTrue(view.isVisible("parentflex"));
        assertEquals(false, view.getState("mustinput", "curattitem"));

        // For trigger type D, seriallimit and curattitem are hidden. The loaded result value 2
        // appears in priodresultvalue instead of resultvalue, and resultrel offers two options.
        FormView period = open(5003L, "{\"triggertype\":\"D\",\"isAdd\":false,\"seriallimit\":true,"
                + "\"load_result_sub_view\":[{\"resultitem\":{\"id\":41006},\"resultrel\":\"B\",\"resultvalue\":2}]}");
        assertFalse(period.isVisible("seriallimit") || period.isVisible("curattitem"));
        assertTrue(period.isVisible("parentflex"));
        assertFalse(period.isVisible("resultvalue"));
        assertEquals("2", period.getModel().getValue("priodresultvalue", 0).toString());
        assertEquals(2, ((List<?>) period.getState("options", "resultrel")).size());
    }

    @Test
    void confirmChecksTheConditionsAndTheLogicThenReturnsToTheParent() {
        // A new dialog is checked in order: no conditions, then a row without items, then
        // relation, value and result. Mixing units (41005 with the others) is reported as soon as
        // it is set. A negative value (-0.01) for relation C fails the increase-value check.
        FormView view = open(5001L, "{\"triggertype\":\"A\",\"isAdd\":true}");
        IDataModel model = view.getModel();
        assertEquals("error: " + IncDecConfKDStringHelper.cond(), confirm(view, "{}"));
        assertNull(view.getPageCache().get("IS_SYN"));
        view.invokeOperation("newentry");
        assertEquals("error: " + IncDecConfKDStringHelper.item(), confirm(view, "{}"));
        condition(model, 0, new Object[]{41001L, 41002L, 41005L, 41003L}, null, null);
        assertEquals("error: " + IncDecConfKDStringHelper.sameUnit(), last(view));
        assertEquals("error: " + IncDecConfKDStringHelper.rel(), confirm(view, "{}"));
        condition(model, 0, new Object[]{41001L, 41002L}, ">=", null);
        assertEquals("error: " + IncDecConfKDStringHelper.value(), confirm(view, "{}"));
        condition(model, 0, new Object[]{41001L, 41002L}, ">=", 30);
        view.invokeOperation("newentry");
        condition(model, 1, 41003L, "=", 1);
        assertEquals("error: " + IncDecConfKDStringHelper.result(), confirm(view, "{}"));
        model.createNewEntryRow("resultentryentity");
        model.setValue("resultitem", 41004L, 0);
        model.setValue("resultrel", "C", 0);
        model.setValue("resultvalue", new java.math.BigDecimal("-0.01"), 0);
        assertEquals("error: " + IncDecConfKDStringHelper.incValue(), confirm(view, "{}"));
        model.setValue("resultvalue", 0, 0);
        // Each string is refused: missing operator, dangling operator, unbalanced parentheses,
        // unknown number T3, unknown operator xor.
        for (String bad : new String[]{"T1 T2", "T1 and", "(T1 or T2", "T1) and (T2", "T1 or T3", "T1 xor T2"}) {
            assertEquals("error: " + IncDecConfKDStringHelper.logicStr(bad), confirm(view, "{\"logictype\":\"C\",\"logicstr\":\"" + bad + "\"}"));
        }
        assertEquals("T2", model.getValue("limitno", 1));
        // The second row was numbered T2 automatically. The valid expression closes the dialog,
        // and each Tn in the returned text is replaced by its condition, with localized operators.
        confirm(view, "{\"logictype\":\"C\",\"logicstr\":\"(T2 " + IncDecConfKDStringHelper.or() + " T1) and T1\"}");
        assertTrue(view.isClosed());
        Map<?, ?> data = (Map<?, ?>) view.getReturnData();
        assertEquals("(【Absent days】= 1 Day 或 【Late minutes+Early leave minutes】>= 30 Minute) 且 【Late minutes+Early leave minutes】>= 30 Minute",
                data.get("conditionstr"));
        assertEquals("【Attendance bonus days】Reset 0", data.get("resultstr"));
        assertEquals(false, data.get("seriallimit"));
    }

    @Test
    void aSerialLimitChecksItsFieldsAndTheTriggerItem() {
        // A serial limit with value 0 fails the increase-value check. Turning the trigger item on
        // requires its value, item and sign, and the "Required." tip on the sign clears once it is
        // filled. A trigger value of 1 against increase value 2 is refused, and a trigger result
        // of 0 lies outside (0, 9999999999.99].
        FormView view = open(5001L, "{\"triggertype\":\"A\",\"isAdd\":false,\"seriallimit\":true,"
                + "\"load_item_sub_view\":" + SERIAL + ",\"load_cond_sub_view\":" + CONDS + "}");
        IDataModel model = view.getModel();
        model.setValue("indecrvalue", 0);
        assertEquals("error: " + IncDecConfKDStringHelper.incValue(), confirm(view, "{}"));
        model.setValue("indecrvalue", 2);
        model.setValue("istriggeritem", true);
        assertEquals("error: 请按要求填写【Trigger value】、【触发考勤项目】、【Trigger sign】。", confirm(view, "{}"));
        assertEquals("Required.", view.getState("tip", "triggersign"));
        model.setValue("triggerval", 1);
        model.setValue("triggeritem", 41002L);
        model.setValue("triggersign", "B");
        assertNull(view.getState("tip", "triggersign"));
        assertEquals("error: " + IncDecConfKDStringHelper.triggerVal(1, new java.math.BigDecimal(2)), confirm(view, "{}"));
        model.setValue("triggerval", 2);
        model.setValue("triggerresult", 0);
        assertEquals("error: “Trigger result”允许调整的范围为(0,9999999999.99]。", confirm(view, "{}"));
        // Turning the trigger item off resets triggerresult to 1, and the returned data then has
        // no trigger item and no resultdata.
        model.setValue("istriggeritem", false);
        assertEquals(1, model.getDataEntity().getBigDecimal("triggerresult").intValue());
        confirm(view, "{}");
        Map<?, ?> data = (Map<?, ?>) view.getReturnData();
        assertEquals("【Absent days】Increase 2", data.get("resultstr"));
        assertNull(data.get("triggeritem"));
        assertNull(data.get("resultdata"));
    }

    @Test
    void lookupsFollowTheParentsDateAndLeaveOutItemsInUse() {
        // The curattitem lookup leaves out 41001, which the loaded condition uses, and the
        // condition lookup leaves out 41003, the serial item.
        FormView view = open(5001L, "{\"triggertype\":\"A\",\"isAdd\":false,\"seriallimit\":true,"
                + "\"load_item_sub_view\":" + SERIAL + ",\"load_cond_sub_view\":" + CONDS + "}");
        view.openLookup("curattitem", -1);
        assertEquals("lookup curattitem: [#41002 Early leave minutes, #41003 Absent days, #41004 Attendance bonus days]", last(view));
        view.openLookup("triggeritem", -1);
        assertEquals("lookup triggeritem: [#41002 Early leave minutes, #41004 Attendance bonus days, #41005 Monthly late minutes, "
                + "#41006 Monthly bonus days]", last(view));
        view.openLookup("condattitem", 0);
        assertFalse(last(view).contains("#41003") || last(view).contains("#41007") || last(view).contains("#41008"));
        // With the loaded row plus nine new rows the entry holds ten, so the eleventh is refused
        // with the condMax tip.
        for (int i = 1; i < 10; i++) {
            view.invokeOperation("newentry");
        }
        assertFalse(view.invokeOperation("newentry").isSuccess());
        assertEquals("tip: " + IncDecConfKDStringHelper.condMax(), last(view));

        // Under parent 5003 the condition lookup offers only 41005 and 41006. Once the parent's
        // bsed is cleared in the Store, a newly opened dialog refuses the result-item lookup.
        FormView period = open(5003L, "{\"triggertype\":\"D\",\"isAdd\":true}");
        period.invokeOperation("newentry");
        period.openLookup("condattitem", 0);
        assertEquals("lookup condattitem: [#41005 Monthly late minutes, #41006 Monthly bonus days]", last(period));
        Store.get().find("wtp_incdecconf", 5003L).set("bsed", null);
        FormView noDate = open(5003L, "{\"triggertype\":\"D\",\"isAdd\":true}");
        noDate.getModel().createNewEntryRow("resultentryentity");
        assertFalse(noDate.openLookup("resultitem", 0));
    }
}
