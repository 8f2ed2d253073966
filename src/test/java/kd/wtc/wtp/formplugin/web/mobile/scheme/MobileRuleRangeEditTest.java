/*
 * Tests the wtp_mobilescheme edit form together with its embedded wtp_mobileschemefilter child,
 * which holds the range condition saved in attfilebaserange. The scheme's workspace decides which
 * rule field is used and which rules each lookup offers. Picked organisations become adminorgentry
 * rows, and the child's status follows each operation and the revise page.
 * MobileRuleRangeEdit.isLock is also checked directly against a comma-separated list of status
 * names.
 */
package kd.wtc.wtp.formplugin.web.mobile.scheme;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.TestForms.last;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import standin.FormView;
import standin.Store;

class MobileRuleRangeEditTest {

    /**
     * Both conditions filter on org; NO_VALUE leaves out the value, which fails the save check in
     * workspace A.
     */
    private static final String VALID = "{\"conditionExpressStr\":\"1\",\"conditionList\":[{\"id\":\"1\",\"param\":\"org\",\"operator\":\"in\",\"value\":\"61\"}]}";
    private static final String NO_VALUE = "{\"conditionExpressStr\":\"1\",\"conditionList\":[{\"id\":\"1\",\"param\":\"org\",\"operator\":\"in\"}]}";

    @BeforeEach
    void seed() {
        Store.reset();
        // Rules 41 and 43 are in workspace A and 42 is in B, and scheme 51 uses rule 41 as its
        // staff rule.
        Store.get().seed(("{'wtp_mobilerule': [{'id': 41, 'workspace': 'A'}, {'id': 42, 'workspace': 'B'}, {'id': 43, 'workspace': 'A'}],"
                + " 'bos_org': [{'id': 61}, {'id': 62}, {'id': 63}],"
                + " 'wtp_mobilescheme': [{'id': 51, 'number': 'S1', 'name': 'Head office', 'workspace': 'A', 'staffmobilerule': 41}]}")
                .replace('\'', '"'));
    }

    /**
     * Returns the one child that is still open and asserts that it is the filter form; closed
     * children, such as one replaced after a workspace change, are skipped.
     */
    private static FormView child(FormView view) {
        List<FormView> children = view.getChildren().stream().filter(c -> !c.isClosed()).collect(Collectors.toList());
        assertEquals(1, children.size());
        assertEquals("wtp_mobileschemefilter", children.get(0).getMeta().getId());
        return children.get(0);
    }

    @Test
    void ruleLookupsFollowTheWorkspacePickedOrganisationsBecomeRowsAndSaveChecksTheCondition() {
        FormView view = FormView.open("wtp_mobilescheme", null);
        view.getModel().setValue("number", "S2");
        view.getModel().setValue("name", "Sales");
        view.openLookup("staffmobilerule", -1);
        // The staff rule lookup offers only the workspace A rules, 41 and 43.
        assertEquals("lookup staffmobilerule: [#41, #43]", last(view));
        view.pick("staffmobilerule", -1, 43L);
        // Picked organisations are moved into adminorgentry rows and the adminorg field is left
        // empty, so the next lookup offers only the one not yet chosen, 63.
        assertTrue(view.pick("adminorg", -1, 61L, 62L));
        assertEquals(2, view.getModel().getEntryEntity("adminorgentry").size());
        assertTrue(view.getModel().getDataEntity().getDynamicObjectCollection("adminorg").isEmpty());
        view.openLookup("adminorg", -1);
        assertEquals("lookup adminorg: [#63]", last(view));

        child(view).setState("condition", "targetconditionap", NO_VALUE);
        assertFalse(view.invokeOperation("save").isSuccess());
        // The condition error comes back wrapped in brackets; with a valid condition the save
        // stores the JSON unchanged in attfilebaserange.
        assertEquals("error: [condition 1 has no value]", last(view));
        child(view).setState("condition", "targetconditionap", VALID);
        assertTrue(view.invokeOperation("save").isSuccess());
        assertEquals(VALID, Store.get().find("wtp_mobilescheme", view.getModel().getDataEntity().getPkValue()).getString("attfilebaserange"));
    }

    @Test
    void workspaceBUsesTheTeamRuleAddsOrganisationsInBatchesAndSkipsTheConditionCheck() {
        FormView view = FormView.open("wtp_mobilescheme", 51L);
        FormView first = child(view);
        // Changing to workspace B closes the old filter child and opens a new one with no
        // condition, and clears and hides the staff rule.
        view.getModel().setValue("workspace", "B");
        assertTrue(first.isClosed());
        assertNull(child(view).getState("condition", "targetconditionap"));
        assertNull(view.getModel().getDataEntity().get("staffmobilerule"));
        assertFalse(view.isVisible("staffmobilerule"));
        view.openLookup("teammobilerule", -1);
        assertEquals("lookup teammobilerule: [#42]", last(view));
        view.pick("teammobilerule", -1, 42L);
        // addbatch opens the adminorg lookup with all three organisations, since none is chosen
        // yet.
        view.invokeOperation("addbatch");
        assertEquals("lookup adminorg: [#61, #62, #63]", last(view));
        child(view).setState("condition", "targetconditionap", NO_VALUE);
        // In workspace B the save succeeds even though the condition has no value.
        assertTrue(view.invokeOperation("save").isSuccess());
    }

    @Test
    void afterEachOperationTheConditionFormFollowsTheStatusAndTheRevisePage() {
        FormView view = FormView.open("wtp_mobilescheme", 51L);
        // After submit, the filter child is shown in VIEW status and its condition control's
        // pagestate is VIEW.
        assertTrue(view.invokeOperation("submit").isSuccess());
        assertEquals(OperationStatus.VIEW, child(view).getFormShowParameter().getStatus());
        assertEquals("VIEW", child(view).getState("pagestate", "targetconditionap"));

        FormView revise = FormView.open("wtp_mobilescheme", 51L);
        // With fromPage set to revise, a refresh puts the child in EDIT, and a later save puts it
        // back to VIEW.
        revise.getFormShowParameter().setCustomParam("fromPage", "revise");
        revise.invokeOperation("refresh");
        assertEquals(OperationStatus.EDIT, child(revise).getFormShowParameter().getStatus());
        assertEquals("EDIT", child(revise).getState("pagestate", "targetconditionap"));
        revise.invokeOperation("save");
        assertEquals(OperationStatus.VIEW, child(revise).getFormShowParameter().getStatus());
    }

    @Test
    void aLockCoversOnlyTheStatusesItNames() {
        MobileRuleRangeEdit plugin = new MobileRuleRangeEdit();
        // A null lock list locks nothing; otherwise a status is locked only when its name appears
        // in the list, so "new,edit" locks EDIT but not VIEW.
        assertFalse(plugin.isLock(BillOperationStatus.VIEW.getValue(), null));
        assertTrue(plugin.isLock(BillOperationStatus.EDIT.getValue(), "new,edit"));
        assertFalse(plugin.isLock(BillOperationStatus.VIEW.getValue(), "new,edit"));
        assertTrue(plugin.isLock(BillOperationStatus.AUDIT.getValue(), "audit"));
    }
}
