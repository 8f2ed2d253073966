/*
 * Tests imports into the attendance schedule entities wtp_attfilews_dg and wtp_attfilear_dg.
 * importRows opens the entity's list and runs the import of Sheet1. A schedule is linked to the
 * current file named by number and takes that file's org. Its start date comes from the file or
 * the row, and its end date is set to 2999-12-31. An import that changes a schedule which keeps no
 * time history saves nothing.
 */
package kd.wtc.wtp.formplugin.web.attfile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.parser.Feature;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Importer;
import standin.ListView;
import standin.Store;
import standin.TestForms;
import standin.Values;

class AttFileScheduleImportPlusPluginTest {

    @BeforeEach
    void seed() {
        TestForms.seed("attfileimport.json");
    }

    private ListView importRows(String entity, String type, String rows) {
        ListView list = ListView.openList(entity);
        // Feature.OrderedField keeps the JSON key order, so the reported header lists the columns
        // as written.
        Importer.run(list, type, "Sheet1", (JSONArray) JSON.parse(rows, Feature.OrderedField));
        return list;
    }

    @Test
    void aNewScheduleLinksItsCurrentFileTakesItsOrgAndDatesAndIsSubmitted() {
        // The row names org ORG1, yet the schedule is saved with the org of file F002 (11).
        ListView list = importRows("wtp_attfilews_dg", "new",
                "[{\"wtp_attfilews_dg\": {\"attfileid\": {\"number\": \"F002\"}, \"org\": {\"number\": \"ORG1\"}, \"shift\": \"Night\"}}]");
        List<String> messages = list.getMessages();
        // Start-page parameters name the form and the wtam app for the rights check, and the model
        // choices stay hidden.
        assertTrue(messages.contains("import: start page parameters {\"formId\":\"wtp_attfilews_dg\",\"checkRightAppId\":\"wtam\"},"
                + " model view choice hidden, model item choice hidden"));
        assertTrue(messages.contains("import: new import of wtp_attfilews_dg: operation standard expense 30000, sequence in store false,"
                + " validate batch size 1/2, queue size 1"));
        // The header holds only attfileid and shift; the org column is not part of it.
        assertTrue(messages.contains("import: header [wtp_attfilews_dg.attfileid, wtp_attfilews_dg.shift]"));
        // New schedules are submitted, not just saved.
        assertTrue(messages.contains("import: operation submit (submit) on wtp_attfilews_dg, options {}"));
        DynamicObject schedule = Store.get().query("wtp_attfilews_dg", null, null).get(0);
        assertEquals(1002L, schedule.getLong("attfileid.id"));
        assertEquals(11L, schedule.getLong("org.id"));
        // Without a date in the row, the schedule starts with the file on 2022-01-01 and ends on
        // 2999-12-31.
        assertEquals("2022-01-01", Values.format(schedule.getDate("bsed")));
        assertEquals("2999-12-31", Values.format(schedule.getDate("bsled")));
    }

    @Test
    void aChangedScheduleTakesTheOrgOfItsFileAndAnOpenEnd() {
        importRows("wtp_attfilews_dg", "updateandnew",
                "[{\"wtp_attfilews_dg\": {\"attfileid\": {\"number\": \"F001\"}, \"shift\": \"Evening\", \"bsed\": \"2024-01-01\"}}]");
        DynamicObject schedule = Store.get().query("wtp_attfilews_dg", null, null).get(0);
        // updateandnew gives the schedule F001's org (10) and the row's start date, with the end
        // date set to 2999-12-31.
        assertEquals(10L, schedule.getLong("org.id"));
        assertEquals("2024-01-01", Values.format(schedule.getDate("bsed")));
        assertEquals("2999-12-31", Values.format(schedule.getDate("bsled")));
    }

    @Test
    void aChangeImportDropsSchedulesThatAreNoTimeHistory() {
        ListView list = importRows("wtp_attfilear_dg", "updateandnew",
                "[{\"wtp_attfilear_dg\": {\"attfileid\": {\"number\": \"F001\"}, \"attrule\": \"Standard\"}}]");
        // The rule change on wtp_attfilear_dg ends with "nothing to save", and the store stays
        // empty.
        assertTrue(list.getMessages().contains("import: nothing to save"));
        assertTrue(Store.get().query("wtp_attfilear_dg", null, null).isEmpty());
    }
}
