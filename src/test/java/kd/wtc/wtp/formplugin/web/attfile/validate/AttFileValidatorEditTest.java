/*
 * Checks the validator edit form against a JSON seed: adding rows needs a validation type, opens a
 * multi-select lookup of steps, and changing the type empties the grid.
 */
package kd.wtc.wtp.formplugin.web.attfile.validate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static standin.TestForms.last;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.FormView;
import standin.TestForms;

class AttFileValidatorEditTest {

    private FormView form;

    @BeforeEach
    void open() {
        TestForms.seed("attfileimport.json");
        form = FormView.open("wtp_attfilevalidator", null);
    }

    @Test
    void addingRowsOffersTheEnabledStepsOfTheTypeAndTheGeneralTypeThatAreNotListed() {
        form.getModel().setValue("validatetype", 1011L);
        form.invokeOperation("addentry");
        // For type 1011 the lookup offers 2001, 2002 and 2005, each shown with its name after the
        // id.
        assertEquals("lookup validatorclassf7: [#2001 Person check, #2002 Org check, #2005 Common check]", last(form));
        // Index -1 targets no existing row, so each picked id becomes a new row in pick order,
        // which puts 2005 in row 1.
        form.pick("validatorclassf7", -1, 2001L, 2005L);
        assertEquals(2, form.getModel().getEntryEntity("entryentity").size());
        assertEquals(2005L, form.getModel().getEntryRowEntity("entryentity", 1).getLong("validatestep.id"));
        form.openLookup("validatestep", 0);
        // Row 0 holds 2001 and row 1 holds 2005, so the row lookup offers only 2002: steps already
        // in any row, the row's own included, are left out.
        assertEquals("lookup validatestep: [#2002 Org check]", last(form));
    }

    @Test
    void addingRowsWithoutAValidationTypeIsRefused() {
        form.invokeOperation("addentry");
        assertEquals("tip: 请先选择校验类型。", last(form));
        assertEquals(0, form.getModel().getEntryEntity("entryentity").size());
    }

    @Test
    void anotherValidationTypeEmptiesTheSteps() {
        form.getModel().setValue("validatetype", 1011L);
        form.pick("validatorclassf7", -1, 2001L);
        // Moving from type 1011 to 1012 drops the row picked under the old type.
        form.getModel().setValue("validatetype", 1012L);
        assertEquals(0, form.getModel().getEntryEntity("entryentity").size());
    }
}
