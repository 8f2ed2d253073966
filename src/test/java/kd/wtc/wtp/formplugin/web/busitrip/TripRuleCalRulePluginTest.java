/*
 * Tests the dialog that edits one calculation row of a trip rule. The dialog opens with a close
 * callback to the parent rule, which holds rows for types 1010 and 1030. Picking a type sets a
 * default result item. Saving refuses a type another parent row holds, checks the condition
 * expression, stores the condition, builds a description from it and returns the data entity to
 * the parent.
 */
package kd.wtc.wtp.formplugin.web.busitrip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.TestForms.last;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import standin.FormView;
import standin.Store;

class TripRuleCalRulePluginTest {

    /**
     * A single >= condition on age whose paramName gives the description text.
     */
    private static final String AGE = "{\"conditionExpressStr\":\"1\",\"conditionList\":[{\"id\":\"1\","
            + "\"param\":\"limitscope.wtp_limitscope.age\",\"paramName\":\"Age\",\"operator\":\">=\",\"value\":\"18\"}]}";

    private FormView parent;

    @BeforeEach
    void seed() {
        Store.reset();
        // Items 11030 and 11040 differ only in data type; items 11010 and 11020 carry no type
        // fields.
        Store.get().seed("{\"bos_org\": [{\"id\": 100, \"name\": \"HQ\"}],"
                + " \"wtbd_traveltype\": [{\"id\": 1010, \"name\": \"Domestic\"}, {\"id\": 1030, \"name\": \"Training\"}, {\"id\": 1040, \"name\": \"Other\"}],"
                + " \"wtbd_attitem\": [{\"id\": 11010, \"name\": \"Hours\"}, {\"id\": 11020, \"name\": \"Days\"},"
                + " {\"id\": 11030, \"name\": \"Late\", \"datatype\": \"1\", \"issave\": true, \"itemtype\": \"1\", \"firstbsed\": \"2024-01-01\"},"
                + " {\"id\": 11040, \"name\": \"Count\", \"datatype\": \"2\", \"issave\": true, \"itemtype\": \"1\", \"firstbsed\": \"2024-01-01\"}],"
                + " \"wtp_tarvelrule\": [{\"id\": 1, \"number\": \"R\", \"name\": \"n\", \"entryentity\": [{\"traveltype\": 1010}, {\"traveltype\": 1030}]}]}");
        parent = FormView.open("wtp_tarvelrule", 1L);
    }

    /**
     * The action tells the parent whether to add or replace a row; editIndex names the parent row
     * being edited, and a null model opens an empty row.
     */
    private FormView dialog(String action, String editIndex, String model) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtp_tripcalrule");
        parameter.setCloseCallBack(new CloseCallBack("parent", action));
        parameter.setCustomParam("createorg", "100");
        parameter.setCustomParam("editIndex", editIndex);
        parameter.setCustomParam("model", model == null ? null : JSON.parseObject(model));
        return FormView.open(parameter, parent);
    }

    @Test
    void aNewRowGetsItsItemsAndConditionsAndGoesBackToTheParent() {
        FormView view = dialog("addrow", null, null);
        view.pick("traveltype", -1, 1010L);
        // Any picked type gets 11020 as its result item.
        assertEquals(11020L, view.getModel().getDataEntity().getLong("resultprj.id"));
        assertFalse(view.invokeOperation("save").isSuccess());
        // Type 1010 is already used by parent row 0.
        assertEquals("tip: 已存在该出差类型的规则，请重新选择。", view.getMessages().get(1));
        view.getFormShowParameter().setCustomParam("bsed", "2026-01-01");
        view.openLookup("resultprj", -1);
        // With an effective date set, the result lookup offers only 11030, so the data type of
        // 11040 keeps it out.
        assertEquals("lookup resultprj: [#11030 Late]", last(view));

        view.pick("traveltype", -1, 1040L);
        assertEquals(11020L, view.getModel().getDataEntity().getLong("resultprj.id"));
        // The expression names condition 2, which does not exist, so the save is refused and
        // nothing is stored.
        view.setState("condition", "customcontrollimit", AGE.replace("\"1\",\"conditionList", "\"1 and 2\",\"conditionList"));
        assertFalse(view.invokeOperation("save").isSuccess());
        assertNull(view.getModel().getValue("limitscope"));

        view.setState("condition", "customcontrollimit", AGE);
        assertTrue(view.invokeOperation("save").isSuccess());
        // The description is built as paramName, operator and value.
        assertEquals("Age >= 18", view.getModel().getValue("calculdes"));
        assertEquals(AGE, view.getModel().getValue("limitscope"));
        // The returned data is the dialog's own data entity.
        assertSame(view.getModel().getDataEntity(), view.getReturnData());
    }

    @Test
    void anEditedRowMayKeepItsOwnTypeAndShowsItsStoredConditions() {
        // Stored form of the condition, using a different param than the control shows.
        String limit = AGE.replace("limitscope.wtp_limitscope.age", "pernontsprop.hrpi_pernontsprop.age");
        FormView view = dialog("editrow", "1", "{\"createorg\": 100, \"traveltype\": {\"id\": 1030}, \"limitscope\": "
                + JSON.toJSONString(limit) + "}");
        // The control shows the stored condition under the limitscope param.
        assertEquals(AGE, view.getState("condition", "customcontrollimit"));
        assertTrue(view.invokeOperation("save").isSuccess());
        // Saving translates the control's condition back to the stored param.
        assertEquals(limit, view.getModel().getValue("limitscope"));
        view.setState("condition", "customcontrollimit", null);
        assertTrue(view.invokeOperation("save").isSuccess());
        // An empty condition clears the stored field.
        assertNull(view.getModel().getValue("limitscope"));

        // Row 1 holds 1030, so keeping its own type passed, but 1010 belongs to row 0 and is
        // refused.
        view.getModel().setValue("traveltype", 1010L);
        assertFalse(view.invokeOperation("save").isSuccess());
    }
}
