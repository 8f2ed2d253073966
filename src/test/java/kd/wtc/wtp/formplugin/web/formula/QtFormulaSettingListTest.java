/*
 * Seeds three formula setting versions with effective dates in 2025, 2026 and 2024 to check list
 * operations and the order of history versions.
 */
package kd.wtc.wtp.formplugin.web.formula;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import standin.ListView;
import standin.Store;

class QtFormulaSettingListTest {

    @BeforeEach
    void seed() {
        Store.reset();
        Store.get().seed("{\"wtp_qtformulasetting\": [{\"id\": 1, \"bsed\": \"2025-01-01\"}, {\"id\": 2, \"bsed\": \"2026-01-01\"},"
                + " {\"id\": 3, \"bsed\": \"2024-01-01\"}]}");
    }

    @Test
    void everyOperationCarriesSceneTwo() {
        ListView list = ListView.openList("wtp_qtformulasetting");
        list.select(0);
        list.invokeOperation("delete");
        assertEquals("operation delete carries {scene=2}", list.getMessages().get(0));
        assertEquals(2, list.getRows().size());
    }

    @Test
    void theHistoryVersionsAreSortedByEffectiveDateNewestFirst() {
        assertEquals(1L, ListView.openList("wtp_qtformulasetting").getRows().get(0).getPkValue());
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtp_qtformulasetting");
        parameter.setCustomParam("option", "showhisversion");
        ListView history = ListView.openList(parameter);
        assertEquals(2L, history.getRows().get(0).getPkValue());
        assertEquals(3L, history.getRows().get(2).getPkValue());
    }
}
