/*
 * These tests call checkAttItemUnit on rule 1's rows, with quota type 11 of unit A. It returns
 * true when a configuration names an item whose unit differs and adds one error for each such
 * configuration. Row 0 uses only item 1 (Days, unit A) and passes. Row 1 reaches item 2 (Hours,
 * unit B) through its generation, use and overdraw configs, and item 3 (Paid hours, unit B)
 * through its convert config.
 */
package kd.wtc.wtp.formplugin.web.quota;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import standin.FormView;
import standin.Store;

class QTRuleAttItemUnitUtilsTest {

    private FormView view;
    private DynamicObjectCollection rows;

    @BeforeEach
    void seed() {
        Store.reset();
        Store.get().seed("{\"wtbd_attitem\": [{\"id\": 1, \"name\": \"Days\", \"unit\": \"A\"}, {\"id\": 2, \"name\": \"Hours\", \"unit\": \"B\"},"
                + " {\"id\": 3, \"name\": \"Paid hours\", \"unit\": \"B\"}],"
                + " \"wtp_qttype\": [{\"id\": 11, \"name\": \"Annual\", \"unit\": \"A\"}],"
                + " \"wtp_qtgenconfig\": [{\"id\": 21, \"entryentity\": [{\"resultattitem\": 1}]},"
                + " {\"id\": 22, \"entryentity\": [{\"resultattitem\": 1}, {\"usableattitem\": 2}]}],"
                + " \"wtp_qtuseconfig\": [{\"id\": 31, \"useduration\": 1}, {\"id\": 32, \"useduration\": 2, \"freeze\": 1}],"
                + " \"wtp_qtoverdraw\": [{\"id\": 33, \"odvalue\": 2}],"
                + " \"wtp_qtconvert\": [{\"id\": 34, \"settlementitem\": 3}],"
                + " \"wtp_qtrule\": [{\"id\": 1, \"entryentity\": [{\"qttype\": 11, \"qtgenconfig\": 21, \"qtuseconfig\": 31},"
                + " {\"qttype\": 11, \"qtgenconfig\": 22, \"qtuseconfig\": 32, \"qtoverdraw\": 33, \"toconvert\": 34}]}]}");
        view = FormView.open("wtp_qtrule", 1L);
        rows = view.getModel().getEntryEntity("entryentity");
    }

    @Test
    void aRuleWhoseItemsUseTheUnitOfItsQuotaTypePasses() {
        assertFalse(QTRuleAttItemUnitUtils.checkAttItemUnit(rows.get(0), view));
        assertTrue(view.getMessages().isEmpty());
    }

    @Test
    void theFirstMismatchedItemIsReportedForEachConfigurationThatNamesIt() {
        // Generation config 22 reports its second item, 2, after the matching item 1, and use
        // config 32 reports useduration 2 rather than freeze 1. Convert config 34 adds no message.
        // Comparing as a set ignores order, and the size check rules out duplicates.
        assertTrue(QTRuleAttItemUnitUtils.checkAttItemUnit(rows.get(1), view));
        String tail = "“Hours”项目的单位和“Annual”定额类型的单位“天”不一致，请统一后再保存。";
        assertEquals(new HashSet<>(Arrays.asList("error: 生成配置" + tail, "error: 使用配置" + tail, "error: 透支配置" + tail)),
                new HashSet<>(view.getMessages()));
        assertEquals(3, view.getMessages().size());
    }
}
