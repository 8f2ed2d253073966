package kd.wtc.wtp.formplugin.web.attfile.validate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.FormView;
import standin.Store;

class AttFileValidatorEditTest {

    private FormView form;

    @BeforeEach
    void open() throws IOException {
        Store.reset();
        try (InputStream in = Files.newInputStream(Paths.get("example/attfileimport.json"))) {
            Store.get().loadSeed(in);
        }
        form = FormView.open("wtp_attfilevalidator", null);
    }

    private String lastMessage() {
        List<String> messages = form.getMessages();
        return messages.get(messages.size() - 1);
    }

    @Test
    void addingRowsOffersTheEnabledStepsOfTheTypeAndTheGeneralTypeThatAreNotListed() {
        form.getModel().setValue("validatetype", 1011L);
        form.invokeOperation("addentry");
        assertEquals("lookup validatorclassf7: [#2001 Person check, #2002 Org check, #2005 Common check]", lastMessage());
        form.pick("validatorclassf7", -1, 2001L, 2005L);
        assertEquals(2, form.getModel().getEntryEntity("entryentity").size());
        assertEquals(2005L, form.getModel().getEntryRowEntity("entryentity", 1).getLong("validatestep.id"));
        form.openLookup("validatestep", 0);
        assertEquals("lookup validatestep: [#2002 Org check]", lastMessage());
    }

    @Test
    void addingRowsWithoutAValidationTypeIsRefused() {
        form.invokeOperation("addentry");
        assertEquals("tip: 请先选择校验类型。", lastMessage());
        assertEquals(0, form.getModel().getEntryEntity("entryentity").size());
    }

    @Test
    void anotherValidationTypeEmptiesTheSteps() {
        form.getModel().setValue("validatetype", 1011L);
        form.pick("validatorclassf7", -1, 2001L);
        form.getModel().setValue("validatetype", 1012L);
        assertEquals(0, form.getModel().getEntryEntity("entryentity").size());
    }
}
