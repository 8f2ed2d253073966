/*
 * These tests drive the wtp_qtcalrule dialog, opened as a child of wtp_qtrule record 1 with
 * operation, rowIndex and entryRow passed as custom params. Rule 1 (bsed 2026-01-01) already has
 * rows for quota types 11 and 13. The seeded attendance items carry units A or B, and the configs
 * have firstbsed dates either side of that bsed. Picking a generation config fills in the row's
 * quota type, and save runs the unit check before handing the row back to the parent. Lookups are
 * limited by the parent's date and by the types and configs already in use.
 */
package kd.wtc.wtp.formplugin.web.quota;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.TestForms.last;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import standin.FormView;
import standin.Store;

class QTCalRulePluginTest {

    /**
     * SICK_ROW matches rule 1's existing row (generation config 23, type 13), so it can stand in
     * for the row being edited or copied.
     */
    private static final String SICK_ROW = "{\"createorg\": 100, \"qtgenconfig\": 23, \"qttype\": 13, \"qtuseconfig\": 31,"
            + " \"qtcarrydown\": 41, \"ruledesc\": \"Sick\"}";

    @BeforeEach
    void seed() {
        Store.reset();
        Store.get().seed("{\"bos_org\": [{\"id\": 100}],"
                + " \"wtbd_attitem\": [{\"id\": 1, \"name\": \"Days\", \"unit\": \"A\"}, {\"id\": 2, \"name\": \"Hours\", \"unit\": \"B\"}],"
                + " \"wtp_qttype\": [{\"id\": 11, \"name\": \"Annual\", \"unit\": \"A\", \"gentype\": \"A\"},"
                + " {\"id\": 12, \"name\": \"Lieu\", \"unit\": \"B\", \"gentype\": \"B\"}, {\"id\": 13, \"name\": \"Sick\", \"unit\": \"A\", \"gentype\": \"A\"}],"
                + " \"wtp_qtgenconfig\": [{\"id\": 21, \"firstbsed\": \"2024-01-01\", \"qttype\": 11, \"entryentity\": [{\"resultattitem\": 1}]},"
                + " {\"id\": 22, \"firstbsed\": \"2024-01-01\", \"qttype\": 12, \"entryentity\": [{\"resultattitem\": 2}]},"
                + " {\"id\": 23, \"firstbsed\": \"2024-01-01\", \"qttype\": 13, \"entryentity\": [{\"resultattitem\": 1}]},"
                + " {\"id\": 29, \"firstbsed\": \"2026-07-01\", \"qttype\": 12}],"
                + " \"wtp_qtuseconfig\": [{\"id\": 31, \"firstbsed\": \"2024-01-01\", \"useduration\": 1},"
                + " {\"id\": 32, \"firstbsed\": \"2024-01-01\", \"useduration\": 2}],"
                + " \"wtp_qtcarrydown\": [{\"id\": 41, \"firstbsed\": \"2024-01-01\"}],"
                + " \"wtp_qtconvert\": [{\"id\": 51, \"settlementitem\": 2}],"
                + " \"wtp_qtrule\": [{\"id\": 1, \"bsed\": \"2026-01-01\", \"entryentity\": [{\"qtgenconfig\": 21, \"qttype\": 11},"
                + " {\"qtgenconfig\": 23, \"qttype\": 13}]}]}");
    }

    /**
     * The parent rule view is opened first and passed as the dialog's parent, and the
     * CloseCallBack's action id is the operation name.
     */
    private static FormView dialog(String operation, Integer rowIndex, String entryRow) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtp_qtcalrule");
        parameter.setCloseCallBack(new CloseCallBack("parent", operation));
        parameter.setCustomParam("operation", operation);
        parameter.setCustomParam("rowIndex", rowIndex);
        parameter.setCustomParam("entryRow", JSON.parseObject(entryRow));
        return FormView.open(parameter, FormView.open("wtp_qtrule", 1L));
    }

    /**
     * Reads a base-data field's id through the dotted property path key.id.
     */
    private static long id(FormView view, String key) {
        return view.getModel().getDataEntity().getLong(key + ".id");
    }

    @Test
    void aNewRowTakesTheTypeOfItsGenerationConfigAndGoesBackToTheParentAfterTheUnitCheck() {
        FormView view = dialog("addrow", null, "{}");
        assertEquals(100L, id(view, "createorg"));
        view.pick("toconvert", -1, 51L);
        // Config 21's type 11 is already used in rule 1, so a tip is shown and both qttype and
        // qtgenconfig are cleared.
        view.pick("qtgenconfig", -1, 21L);
        assertEquals("tip: 已存在该定额类型的规则，请重新选择。", last(view));
        assertNull(view.getModel().getValue("qttype"));
        assertNull(view.getModel().getValue("qtgenconfig"));

        // Config 22's type 12 is new, so it is filled in, and the pick also clears the toconvert
        // chosen earlier. Save then fails because the use and carry-down configs are still empty.
        view.pick("qtgenconfig", -1, 22L);
        assertEquals(12L, id(view, "qttype"));
        assertNull(view.getModel().getValue("toconvert"));
        assertFalse(view.invokeOperation("save").isSuccess());

        // Use config 31's duration item is 1 (Days, unit A), but type 12 has unit B, so the unit
        // check fails and no data is returned.
        view.pick("qtuseconfig", -1, 31L);
        view.pick("qtcarrydown", -1, 41L);
        assertFalse(view.invokeOperation("save").isSuccess());
        assertTrue(last(view).startsWith("error: 使用配置“Days”"));
        assertNull(view.getReturnData());

        // Use config 32's duration item is 2 (Hours, unit B), which matches type 12. Save then
        // returns the row to the parent and closes the dialog.
        view.pick("qtuseconfig", -1, 32L);
        assertTrue(view.invokeOperation("save").isSuccess());
        Map<?, ?> returned = (Map<?, ?>) view.getReturnData();
        assertEquals(12L, ((DynamicObject) returned.get("qttype")).getLong("id"));
        assertEquals(32L, ((DynamicObject) returned.get("qtuseconfig")).getLong("id"));
        assertTrue(returned.containsKey("ruledesc") && returned.containsKey("rowIndex") && returned.containsKey("inconvert"));
        assertTrue(view.isClosed());
    }

    @Test
    void lookupsOfferConfigurationsInForceByTheParentsDateButNotTheCurrentOne() {
        FormView view = dialog("addrow", null, "{}");
        // Config 29 is left out because its firstbsed 2026-07-01 falls after the rule's bsed
        // 2026-01-01.
        view.openLookup("qtgenconfig", -1);
        assertEquals("lookup qtgenconfig: [#21, #22, #23]", view.getMessages().get(0));
        view.pick("qtgenconfig", -1, 22L);
        // Once 22 is picked, it drops out of the generation lookup, and type 12 drops out of the
        // type lookup.
        view.openLookup("qtgenconfig", -1);
        view.openLookup("qttype", -1);
        assertEquals("[lookup qtgenconfig: [#21, #23], lookup qttype: [#11 Annual, #13 Sick]]", view.getMessages().subList(1, 3).toString());
    }

    @Test
    void anEditedRowKeepsItsOwnTypeAndACopiedRowStartsWithoutOne() {
        // Editing row 1 keeps type 13 without a duplicate tip even though the rule already has
        // type 13, because that row is the one being edited. rowIndex 1 and ruledesc come back
        // unchanged.
        FormView view = dialog("editrow", 1, SICK_ROW);
        assertEquals(13L, id(view, "qttype"));
        assertEquals(31L, id(view, "qtuseconfig"));
        assertTrue(view.getMessages().isEmpty());
        assertTrue(view.invokeOperation("save").isSuccess());
        assertEquals(1, ((Map<?, ?>) view.getReturnData()).get("rowIndex"));
        assertEquals("Sick", ((Map<?, ?>) view.getReturnData()).get("ruledesc"));

        // A copied row loses qttype and qtgenconfig but keeps the other configs, such as use
        // config 31.
        FormView copy = dialog("copyrow", null, SICK_ROW);
        assertNull(copy.getModel().getValue("qttype"));
        assertNull(copy.getModel().getValue("qtgenconfig"));
        assertEquals(31L, id(copy, "qtuseconfig"));
    }
}
