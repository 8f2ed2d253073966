/*
 * Resets the Store, seeds two formula rules and checks that the wtp_qtformularule list shows both.
 */
package kd.wtc.wtp.formplugin.web.formula;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import standin.ListView;
import standin.Store;

class QtFormulaRuleListTest {

    @Test
    void listsTheSeededRules() {
        Store.reset();
        Store.get().seed("{\"wtp_qtformularule\": [{\"number\": \"F1\"}, {\"number\": \"F2\"}]}");
        assertEquals(2, ListView.openList("wtp_qtformularule").getRows().size());
    }
}
