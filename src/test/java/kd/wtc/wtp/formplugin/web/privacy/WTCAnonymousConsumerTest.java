/*
 * These tests deliver anonymization messages to WTCAnonymousConsumer through MessageQueue and
 * check both the outcome string it returns and the records in a Store seeded from privacy.json.
 * MESSAGE names the subjects 2001 and 2002. In the normal case their rows in wtp_attfilebase and
 * wtp_vafilebase are rewritten and their hrcs_anonymousexec records are marked B with a
 * completetime. The other cases cover an unreadable message, failed rows, and a failed chunk, the
 * last two checked through the Store's write log or the fields left unchanged.
 */
package kd.wtc.wtp.formplugin.web.privacy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import standin.MessageQueue;
import standin.Store;
import standin.TestForms;

class WTCAnonymousConsumerTest {

    private static final String MESSAGE = "{\"dataSubjectIds\": [2001L, 2002L], \"dataSubjectIdType\": \"person\", \"bizAppId\": \"wtp\"}";

    @BeforeEach
    void seed() {
        TestForms.seed("privacy.json");
    }

    /**
     * The consumer is looked up by its class name, and every delivery uses the same message id.
     */
    private static String deliver(Object message) {
        return MessageQueue.deliver(WTCAnonymousConsumer.class.getName(), "msg-1", message);
    }

    private static String field(String entity, long id, String field) {
        return Store.get().find(entity, id).getString(field);
    }

    /** Changes the stored record itself, which the records referring to it see. */
    private static void change(String entity, long id, String field, Object value) {
        Store.get().find(entity, id).set(field, value);
    }

    @Test
    void theSubjectsRowsOfEveryConfiguredEntityAreRewrittenByTheirRulesAndTheMessageAcknowledged() {
        assertEquals("acknowledged", deliver(JSON.parse(MESSAGE)));

        // Each field follows its own rule: name becomes "***" and personnum becomes "000000".
        assertEquals("***", field("wtp_attfilebase", 4001L, "name"));
        assertEquals("000000", field("wtp_attfilebase", 4001L, "personnum"));
        assertEquals("***", field("wtp_attfilebase", 4002L, "name"));
        assertEquals("***", field("wtp_vafilebase", 4101L, "name"));
        // Rows 4003 and 4102 keep their name, so only rows belonging to the message's subjects are
        // rewritten.
        assertEquals("Carol Clark", field("wtp_attfilebase", 4003L, "name"));
        assertEquals("Carol Clark", field("wtp_vafilebase", 4102L, "name"));
        for (long exec : new long[]{4201L, 4202L}) {
            assertEquals("B", field("hrcs_anonymousexec", exec, "execstatus"));
            assertNotNull(Store.get().find("hrcs_anonymousexec", exec).getDate("completetime"));
        }
    }

    @Test
    void aMessageThatCannotBeReadIsDeniedAndChangesNothing() {
        // A plain string is not a readable message, and the empty write log shows that nothing was
        // saved before it was denied.
        assertEquals("denied", deliver("persons 2001 and 2002"));
        assertTrue(Store.get().getLog().isEmpty());
    }

    @Test
    void aSubjectWithAFailedRowIsNotReportedCompletedWhileTheOthersAreSavedAndTheMessageAcknowledged() {
        // Removing row 4001 and pointing rule 3102 at a class that does not exist makes rows fail.
        // Exec 4201 is still completed and 4101 is still rewritten, while 4002 keeps its name and
        // exec 4202 stays A, yet the message is still acknowledged.
        Store.get().delete("wtp_attfilebase", 4001L);
        change("hrcs_anonymousrule", 3102L, "handleclass", "kd.hr.hbp.formplugin.web.privacy.rule.NoSuchRule");

        assertEquals("acknowledged", deliver(JSON.parse(MESSAGE)));

        assertEquals("***", field("wtp_vafilebase", 4101L, "name"));
        assertEquals("B", field("hrcs_anonymousexec", 4201L, "execstatus"));
        assertEquals("Bob Brown", field("wtp_attfilebase", 4002L, "name"));
        assertEquals("A", field("hrcs_anonymousexec", 4202L, "execstatus"));
    }

    @Test
    void aChunkThatFailsDeniesTheMessageBeforeAnyEntityIsSaved() {
        // Renaming entity object 3002 to a number that has no entity makes a chunk fail, and the
        // empty write log shows that no entity was saved before the denial.
        change("bos_entityobject", 3002L, "number", "wtp_nosuchentity");

        assertEquals("denied", deliver(JSON.parse(MESSAGE)));
        assertTrue(Store.get().getLog().isEmpty());
    }
}
