/*
 * Exercises the wtp_vacalculaterule dialog, which is opened over a wtp_varule parent (bsed
 * 2026-03-01) with a close callback to that parent. In the first test, an edited row is loaded
 * with its vacation type locked, its items filled and its conditions shown under rewritten param
 * paths. A save then closes the dialog and hands the row back as return data. The second test
 * checks that the item lookups filter candidates by save flag, data type and effective date. The
 * third checks that refused saves give their tips in a fixed order as fields are filled in.
 */
package kd.wtc.wtp.formplugin.web.vacation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import standin.FormView;
import standin.Store;

class VaCalculateRuleEditTest {

    /**
     * One condition, age >= 18, with the paramName "Age"; it is used as the limit scope and, with
     * its param swapped, as the date range condition.
     */
    private static final String AGE = "{\"conditionExpressStr\":\"1\",\"conditionList\":[{\"id\":\"1\","
            + "\"param\":\"pernontsprop.hrpi_pernontsprop.age\",\"paramName\":\"Age\",\"operator\":\">=\",\"value\":\"18\"}]}";

    @BeforeEach
    void seed() {
        Store.reset();
        // Shared attributes of the items that every lookup may offer; 6001 differs only by issave
        // false, 6002 only by datatype "0", and 6003 only by a firstbsed in 2027, after the
        // parent's bsed.
        String item = "\"datatype\": \"1\", \"itemtype\": \"1\", \"issave\": true, \"firstbsed\": \"2020-01-01\"";
        Store.get().seed("{\"wtbd_vacationtype\": [{\"id\": 1010}, {\"id\": 1060}],"
                + " \"wtbd_attitem\": [{\"id\": 31010, " + item + "}, {\"id\": 31170, " + item + "}, {\"id\": 31280, " + item + "},"
                + " {\"id\": 31070, " + item + "}, {\"id\": 31230, " + item + "}, {\"id\": 31340, " + item + "},"
                + " {\"id\": 6001, \"datatype\": \"1\", \"itemtype\": \"1\", \"issave\": false, \"firstbsed\": \"2020-01-01\"},"
                + " {\"id\": 6002, \"datatype\": \"0\", \"itemtype\": \"1\", \"issave\": true, \"firstbsed\": \"2020-01-01\"},"
                + " {\"id\": 6003, " + item.replace("2020", "2027") + "}],"
                + " \"wtbd_deductrule\": [{\"id\": 7101, \"lowerlimit\": 0.5, \"firstbsed\": \"2020-01-01\"}],"
                + " \"wtp_vabaseset\": [{\"id\": 1, \"timecalctype\": \"A\", \"isapplyspan\": true, \"firstbsed\": \"2020-01-01\"},"
                + " {\"id\": 2, \"timecalctype\": \"B\", \"isspecialholiday\": true, \"firstbsed\": \"2020-01-01\"}],"
                + " \"wtp_varule\": [{\"id\": 1, \"bsed\": \"2026-03-01\"}]}");
    }

    /**
     * The parent record is opened first so the dialog has a parent view and a bsed to filter by;
     * the callback is keyed "calculaterule".
     */
    private static FormView openDialog(Map<String, Object> params) {
        FormView parent = FormView.open("wtp_varule", 1L);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtp_vacalculaterule");
        parameter.setCustomParams(params);
        parameter.setCloseCallBack(new CloseCallBack("parent", "calculaterule"));
        return FormView.open(parameter, parent);
    }

    /**
     * Builds a map from alternating keys and values, so row("a", 1, "b", 2) gives {a=1, b=2}; an
     * odd count throws on pairs[i + 1], and a key that is not a String fails the cast.
     */
    private static Map<String, Object> row(Object... pairs) {
        Map<String, Object> info = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            info.put((String) pairs[i], pairs[i + 1]);
        }
        return info;
    }

    @Test
    void anEditedRowIsLoadedCheckedAndSentBackToTheParent() {
        FormView view = openDialog(row("rowIndex", 2, "editrow", "editrow", "datastatus", "1",
                "singleInfo", row("vatype", 1010L, "vabasesetid", 1L, "limitscope", AGE)));
        assertFalse(view.isEnabled("vatype"));
        // The test expects these items to be filled from vacation type 1010 with base set 1.
        assertEquals(31010L, view.getModel().getDataEntity().getLong("vaitem.id"));
        assertEquals(31280L, view.getModel().getDataEntity().getLong("timebyshiftitem.id"));
        // The limit scope is expected under limitscope.wtp_limitscope instead of the path it was
        // passed in.
        assertEquals(AGE.replace("pernontsprop.hrpi_pernontsprop", "limitscope.wtp_limitscope"), view.getState("condition", "cuslimitconditionap"));

        // The date range is set in the control's path daterange.wtp_vadaterangestd; the returned
        // data must carry daterange.wtbd_stddaterange.
        view.setState("condition", "cusdrconditionap", AGE.replace("pernontsprop.hrpi_pernontsprop.age", "daterange.wtp_vadaterangestd.days"));
        assertTrue(view.invokeOperation("save").isSuccess());
        assertTrue(view.isClosed());
        Map<?, ?> data = (Map<?, ?>) view.getReturnData();
        assertEquals(2, data.get("rowIndex"));
        // The description is expected to be built from paramName, operator and value: "Age" ">="
        // "18" gives "Age >= 18".
        assertEquals("Age >= 18", data.get("calculdes"));
        assertEquals(AGE.replace("pernontsprop.hrpi_pernontsprop.age", "daterange.wtbd_stddaterange.days"), data.get("daterangecondition"));
        assertEquals(data.get("daterange"), data.get("daterangecondition"));
    }

    @Test
    void itemLookupsOfferDurationItemsEffectiveByTheParentsDate() {
        FormView view = openDialog(new HashMap<>());
        // Each lookup leaves one message listing the offered records as "#id ...", so the vaitem
        // list is at index 0 and the resultitem list at index 1.
        view.openLookup("vaitem", -1);
        assertFalse(view.getMessages().get(0).contains("#6001"));
        view.openLookup("resultitem", -1);
        // The test expects resultitem to offer 6001 although its issave is false, and to leave out
        // 6002 (datatype "0") and 6003 (not yet effective on 2026-03-01).
        assertTrue(view.getMessages().get(1).contains("#6001"));
        assertFalse(view.getMessages().get(1).contains("#6002") || view.getMessages().get(1).contains("#6003"));
    }

    @Test
    void saveIsRefusedInItsOrder() {
        // vatypeset already holds 1010, so picking 1010 again is expected to clash once a base set
        // is chosen.
        FormView view = openDialog(row("singleInfo", row("vatypeset", Arrays.asList(1010L))));
        view.getModel().setValue("vatype", 1010L);
        // With no base set chosen, the first refusal is an error rather than the duplicate-type
        // tip.
        assertFalse(view.invokeOperation("save").isSuccess());
        assertTrue(view.getMessages().get(0).startsWith("error: "));

        view.getModel().setValue("vabasesetid", 1L);
        assertFalse(view.invokeOperation("save").isSuccess());
        // The tip reads "A rule for this vacation type already exists."
        assertEquals("tip: 已存在该休假类型的规则。", view.getMessages().get(1));

        view.getModel().setValue("vatype", 1060L);
        view.getModel().setValue("vabasesetid", 2L);
        // Changing the type and base set is expected to refill the shift item, here to 31340 for
        // 1060 with base set 2.
        assertEquals(31340L, view.getModel().getDataEntity().getLong("timebyshiftitem.id"));
        view.getModel().setValue("isquota", true);
        view.getModel().setValue("deductrule", 7101L);
        // Setting values may add messages, so the count is taken just before the save to find its
        // tip.
        int shown = view.getMessages().size();
        assertFalse(view.invokeOperation("save").isSuccess());
        // Base set 2 is a special holiday; with isquota on, the tip reads "Quota leave cannot be a
        // special leave, please adjust."
        assertEquals("tip: 定额假不能为特殊假，请调整。", view.getMessages().get(shown));
    }
}
