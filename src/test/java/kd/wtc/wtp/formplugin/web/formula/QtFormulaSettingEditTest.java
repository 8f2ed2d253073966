/*
 * Covers the quota formula setting form on record 8101. The attendance item field is hidden and
 * optional, the result item stays pinned to FormulaConstants.PRESET_QT_RESULTITEM_ID (2001 here),
 * and the item tree keeps only scene fields of the "qt" scene.
 */
package kd.wtc.wtp.formplugin.web.formula;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.wtc.wtp.constants.formula.FormulaConstants;
import standin.FormView;
import standin.Store;

class QtFormulaSettingEditTest {

    @BeforeEach
    void seed() {
        Store.reset();
        Store.get().seed("{\"wtbd_attitem\": [{\"id\": 51, \"name\": \"Late\"}, {\"id\": 2001, \"name\": \"Quota value\"}],"
                + "\"wtbd_scenefieldcfg\": [{\"name\": \"Children\", \"scene\": \"va\"}, {\"name\": \"Age\", \"scene\": \"qt\"}],"
                + "\"wtp_qtformulasetting\": [{\"id\": 8101, \"number\": \"Q1\", \"name\": \"n\", \"bsed\": \"2025-01-01\"}]}");
    }

    @Test
    void theItemIsHiddenAndTheResultItemPinnedToThePresetOne() {
        FormView view = FormView.open("wtp_qtformulasetting", 8101L);
        assertEquals(false, view.getState("visible", "attitem"));
        assertEquals(false, view.getState("mustinput", "attitem"));
        assertEquals(FormulaConstants.PRESET_QT_RESULTITEM_ID, view.getModel().getValue("resultitem"));
        // "Children" is a "va" scene field, so the tree shows only "Age".
        assertEquals("[Age]", view.snapshot().get("nodes itemtree"));
        assertEquals("[#2001 Quota value]", view.snapshot().get("items resultitem"));
    }

    @Test
    void theResultItemIsRefilledBeforeToolbarClicksAndOperations() {
        FormView view = FormView.open("wtp_qtformulasetting", 8101L);
        // A user-chosen result item is overwritten with the preset before the toolbar click and
        // again before save, so 2001 is what gets stored.
        view.getModel().setValue("resultitem", 51L);
        view.clickItem("tbmain", "bar_test");
        assertEquals(2001L, view.getModel().getValue("resultitem"));
        view.getModel().setValue("resultitem", 51L);
        assertTrue(view.invokeOperation("save").isSuccess());
        assertEquals(2001L, Store.get().find("wtp_qtformulasetting", 8101L).get("resultitem"));
    }
}
