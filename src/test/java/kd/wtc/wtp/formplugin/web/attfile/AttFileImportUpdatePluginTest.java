/*
 * Tests imports into the attendance file list, using the attfileimport.json fixture. importRows
 * parses the JSON rows and runs an update or new import of Sheet1 on the list. file reads a record
 * back from the store. Update imports relink each file to the employment that covers it, or clear
 * the relation. They also list the files whose relation failed in the save option
 * importEmpPoOrgRelFailList, and set ismanaged when the affiliated org changes. New imports reject
 * rows without a person or with a repeated person.
 */
package kd.wtc.wtp.formplugin.web.attfile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Importer;
import standin.ListView;
import standin.Store;
import standin.TestForms;

class AttFileImportUpdatePluginTest {

    private ListView list;

    @BeforeEach
    void seed() {
        TestForms.seed("attfileimport.json");
        list = ListView.openList("wtp_attfilebase");
    }

    private DynamicObject file(long id) {
        return Store.get().find("wtp_attfilebase", id);
    }

    private void importRows(String type, String rows) {
        Importer.run(list, type, "Sheet1", JSON.parseArray(rows));
    }

    /**
     * Row F001 changes only the name, but the import also relinks depemp 802 and relation 901 and
     * leaves ismanaged false. Row F002 changes the affiliated org, loses its relation, is listed
     * in importEmpPoOrgRelFailList and gets ismanaged true.
     */
    @Test
    void aChangeImportRelinksTheCoveringEmploymentClearsAnUnmatchedRelationAndFlagsTheAffiliatedOrg() {
        importRows("update", "[{\"wtp_attfilebase\": {\"number\": \"F001\", \"name\": \"Alice A.\"}},"
                + " {\"wtp_attfilebase\": {\"number\": \"F002\", \"affiliateadminorg\": {\"number\": \"ORG2\"}}}]");
        // The start page offers only the FILE-CHG template for an update import, and hides the
        // model choices.
        assertTrue(list.getMessages().contains("import: start page offers templates [FILE-CHG (update)]"));
        assertTrue(list.getMessages().contains("import: start page parameters null, model view choice hidden, model item choice hidden"));
        assertTrue(list.getMessages().contains("import: operation file_modify (save) on wtp_attfilebase, options {importEmpPoOrgRelFailList=[1002]}"));
        assertEquals("Alice A.", file(1001).getString("name"));
        assertEquals(802L, file(1001).getLong("depemp.id"));
        assertEquals(901L, file(1001).getLong("empposorgrel.id"));
        assertFalse(file(1001).getBoolean("ismanaged"));
        assertNull(file(1002).get("empposorgrel"));
        assertTrue(file(1002).getBoolean("ismanaged"));
    }

    @Test
    void aChangeImportOfAFileThatStoppedAttendanceChangesThatFile() {
        importRows("update", "[{\"wtp_attfilebase\": {\"number\": \"F004\", \"name\": \"Dave D.\"}}]");
        assertEquals("Dave D.", file(1004).getString("name"));
        // The change updates the existing F004 record; the store still holds five files.
        assertEquals(5, Store.get().query("wtp_attfilebase", null, null).size());
    }

    @Test
    void aFileStartingBeforeItsEmploymentLosesItsRelation() {
        // A start date of 2020-06-01 before the employment clears the relation, and the file is
        // listed as failed.
        importRows("update", "[{\"wtp_attfilebase\": {\"number\": \"F002\", \"bsed\": \"2020-06-01\"}}]");
        assertNull(file(1002).get("empposorgrel"));
        assertTrue(list.getMessages().contains("import: operation file_modify (save) on wtp_attfilebase, options {importEmpPoOrgRelFailList=[1002]}"));
    }

    @Test
    void aBatchWhosePersonsHaveNoEmploymentIsNeitherRelinkedNorFlagged() {
        // The org change is saved, but F003's person has no employment, so ismanaged stays false.
        importRows("update", "[{\"wtp_attfilebase\": {\"number\": \"F003\", \"affiliateadminorg\": {\"number\": \"ORG2\"}}}]");
        assertEquals(11L, file(1003).getLong("affiliateadminorg.id"));
        assertFalse(file(1003).getBoolean("ismanaged"));
    }

    @Test
    void aRowNamingBaseDataThatIsNotAuditedIsRejected() {
        importRows("update", "[{\"wtp_attfilebase\": {\"number\": \"F003\", \"position\": {\"number\": \"POS3\"}}}]");
        // Row errors count the header as sheet row 1, so the first data row is row 2. POS3 is
        // rejected, and the stored position stays 701.
        assertTrue(list.getMessages().contains("import: row error Sheet1 row 2: wtp_attfilebase.position: no usable hbpm_position POS3"));
        assertEquals(701L, file(1003).getLong("position.id"));
    }

    @Test
    void aNewImportRejectsRowsWithoutOrWithARepeatedPersonAndClearsTheNumbers() {
        // N1 and N4 are valid; N2 repeats N1's person (sheet row 3) and N3 has no person (row 4).
        importRows("new", "[{\"wtp_attfilebase\": {\"number\": \"N1\", \"person\": {\"number\": \"P003\"}}},"
                + " {\"wtp_attfilebase\": {\"number\": \"N2\", \"person\": {\"number\": \"P003\"}}},"
                + " {\"wtp_attfilebase\": {\"number\": \"N3\"}}, {\"wtp_attfilebase\": {\"number\": \"N4\", \"person\": {\"number\": \"P002\"}}}]");
        assertTrue(list.getMessages().contains("import: row error Sheet1 row 3: 新增导入人员不能重复。"));
        assertTrue(list.getMessages().contains("import: row error Sheet1 row 4: 人员不能为空。"));
        // A new import shows the model view and item choices on the start page.
        assertTrue(list.getMessages().contains("import: start page parameters null, model view choice shown, model item choice shown"));
        // Records with an id above 1004 are taken as the ones this import created; the two saved
        // keep row order, persons 503 then 502.
        DynamicObject[] saved = Store.get().query("wtp_attfilebase", null, null).stream()
                .filter(f -> f.getLong("id") > 1004L).toArray(DynamicObject[]::new);
        assertEquals(2, saved.length);
        assertEquals(503L, saved[0].getLong("person.id"));
        assertEquals(502L, saved[1].getLong("person.id"));
        // The imported numbers are not kept.
        assertNull(saved[0].get("number"));
    }
}
