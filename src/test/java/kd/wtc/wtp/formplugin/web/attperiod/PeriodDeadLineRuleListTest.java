/*
 * Checks that the deadline rule list sorts by create time, newest first, and breaks ties by modify
 * time, newest first.
 */
package kd.wtc.wtp.formplugin.web.attperiod;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import standin.ListView;
import standin.Store;

class PeriodDeadLineRuleListTest {

    @Test
    void listsNewestFirstByCreateTimeThenModifyTime() {
        Store.reset();
        Store.get().seed("{\"wtp_perioddeadlinerule\": ["
                + "{\"number\": \"old\", \"createtime\": \"2026-01-01 08:00:00\", \"modifytime\": \"2026-05-01 08:00:00\"},"
                + "{\"number\": \"new\", \"createtime\": \"2026-02-01 08:00:00\", \"modifytime\": \"2026-02-01 08:00:00\"},"
                + "{\"number\": \"newer-edit\", \"createtime\": \"2026-02-01 08:00:00\", \"modifytime\": \"2026-03-01 08:00:00\"}]}");
        List<String> numbers = ListView.openList("wtp_perioddeadlinerule").getRows().stream()
                .map(row -> row.getString("number")).collect(Collectors.toList());
        // "new" and "newer-edit" share a create time, so modify time orders them; "old" has the
        // latest modify time but the earliest create time, so it is last.
        assertEquals(java.util.Arrays.asList("newer-edit", "new", "old"), numbers);
    }
}
