/*
 * Tests the wtp_mobilerule edit form, which builds one checkbox per enabled wtp_selectedbillcnf
 * record and keeps the ticked bill numbers as comma-delimited text in selectedbill. The workspace
 * field decides which fields, checkboxes and panels are visible and required, and changing it
 * clears the values that belong to the other workspace. A rule already referenced by a scheme
 * cannot change workspace. The lookups show captions, filter by workspace, and limit the number of
 * common problems that can be picked.
 */
package kd.wtc.wtp.formplugin.web.mobile.scheme;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.TestForms.last;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.TextEdit;
import standin.FormView;
import standin.Store;

class MobileRuleEditTest {

    @BeforeEach
    void seed() {
        Store.reset();
        // Single quotes are swapped for double quotes before seeding. Bill 4 (number X) has enable
        // "0", and rule 41 is referenced by scheme 51.
        Store.get().seed(("{'wtp_selectedbillcnf': ["
                + "{'id': 1, 'number': 'K', 'name': 'Clock-in', 'workspace': 'A', 'index': 1},"
                + "{'id': 2, 'number': 'L', 'name': 'Leave', 'workspace': 'A', 'index': 2},"
                + "{'id': 3, 'number': 'TB', 'name': 'Team board', 'workspace': 'B', 'index': 3},"
                + "{'id': 4, 'number': 'X', 'name': 'Off', 'workspace': 'A', 'index': 4, 'enable': '0'}],"
                + " 'wtp_mobilefieldconf': [{'id': 11}, {'id': 12}, {'id': 13}, {'id': 14}],"
                + " 'wtp_mobilequotaconf': [{'id': 21, 'workspace': 'A'}, {'id': 22, 'workspace': 'B'}],"
                + " 'wtp_attcommproblem': [{'id': 31}, {'id': 32}, {'id': 33}, {'id': 34}, {'id': 35}],"
                + " 'wtp_mobilerule': [{'id': 41, 'number': 'R1', 'name': 'Used', 'workspace': 'A', 'selectedbill': ',K,L,',"
                + "   'persumconfig': 11, 'dailydetconfig': 12}],"
                + " 'wtp_mobilescheme': [{'id': 51, 'workspace': 'A', 'staffmobilerule': 41}]}").replace('\'', '"'));
    }

    @Test
    void enabledBillsBecomeCheckboxesWhoseTicksAreStoredAndRestoredThroughSelectedBill() {
        FormView view = FormView.open("wtp_mobilerule", null);
        DynamicObject rule = view.getModel().getDataEntity();
        // Each checkbox field is named dynamicap plus the lower-cased bill number; a new rule
        // starts with K ticked and selectedbill ",K,", and the disabled bill X gets no property.
        assertTrue(rule.getBoolean("dynamicapk"));
        assertEquals(",K,", rule.getString("selectedbill"));
        assertFalse(rule.containsProperty("dynamicapx"));
        assertTrue(view.getControl("dynamicapl") instanceof TextEdit);
        // The team-board checkbox, which belongs to bill TB of workspace B, is hidden, and hiding
        // flexpanelap2 also hides the checkboxes inside it.
        assertFalse(view.isVisible("dynamicaptb"));
        view.setVisible(false, "flexpanelap2");
        assertFalse(view.isVisible("dynamicapk"));

        // Ticking L rewrites selectedbill to ",K,L," with a leading and a trailing comma.
        view.getModel().setValue("dynamicapl", true);
        assertEquals(",K,L,", rule.getString("selectedbill"));
        view.getModel().setValue("number", "R2");
        view.getModel().setValue("name", "New");
        view.getModel().setValue("persumconfig", 11L);
        view.getModel().setValue("dailydetconfig", 12L);
        assertTrue(view.invokeOperation("save").isSuccess());
        Object id = rule.getPkValue();
        // The checkbox value itself is stored as false; on reopen the ticks are rebuilt from
        // selectedbill, giving K and L ticked and TB not ticked.
        assertFalse(Store.get().find("wtp_mobilerule", id).getBoolean("dynamicapl"));

        DynamicObject reopened = FormView.open("wtp_mobilerule", id).getModel().getDataEntity();
        assertTrue(reopened.getBoolean("dynamicapk"));
        assertTrue(reopened.getBoolean("dynamicapl"));
        assertFalse(reopened.getBoolean("dynamicaptb"));
    }

    @Test
    void theWorkspaceDecidesTheFieldsShownAndRequiredAndSwitchingClearsTheOthers() {
        FormView view = FormView.open("wtp_mobilerule", null);
        view.getModel().setValue("persumconfig", 11L);
        // Switching to workspace B clears persumconfig and selectedbill, unticks K and sets
        // showboard; afterwards dailystaconfig is required and selectedbill is not.
        view.getModel().setValue("workspace", "B");
        DynamicObject rule = view.getModel().getDataEntity();
        assertNull(rule.get("persumconfig"));
        assertNull(rule.get("selectedbill"));
        assertFalse(rule.getBoolean("dynamicapk"));
        assertTrue(rule.getBoolean("showboard"));
        assertTrue(view.isVisible("perstaconfig") && view.isVisible("dynamicaptb"));
        assertFalse(view.isVisible("persumconfig") || view.isVisible("dynamicapk") || view.isVisible("problempanelap"));
        assertEquals(Boolean.TRUE, view.getState("mustinput", "dailystaconfig"));
        assertEquals(Boolean.FALSE, view.getState("mustinput", "selectedbill"));

        view.getModel().setValue("perstaconfig", 13L);
        // Switching back to A clears the B field perstaconfig, ticks K again with selectedbill
        // ",K,", and makes persumconfig required.
        view.getModel().setValue("workspace", "A");
        assertNull(rule.get("perstaconfig"));
        assertTrue(rule.getBoolean("dynamicapk"));
        assertEquals(",K,", rule.getString("selectedbill"));
        assertEquals(Boolean.TRUE, view.getState("mustinput", "persumconfig"));
    }

    @Test
    void aRuleThatASchemeOfAnotherWorkspaceUsesKeepsItsWorkspace() {
        // Rule 41 is loaded with L ticked, since its selectedbill is ",K,L,".
        FormView view = FormView.open("wtp_mobilerule", 41L);
        assertTrue(view.getModel().getDataEntity().getBoolean("dynamicapl"));
        // Because scheme 51 uses this rule, the change to B is reverted to A with an error, and
        // the A values persumconfig and selectedbill are kept.
        view.getModel().setValue("workspace", "B");
        assertEquals("A", view.getModel().getValue("workspace"));
        assertEquals("error: 已经被方案关联的规则不允许修改作业空间。", last(view));
        assertEquals(11L, view.getModel().getDataEntity().getDynamicObject("persumconfig").getPkValue());
        assertEquals(",K,L,", view.getModel().getValue("selectedbill"));
    }

    @Test
    void lookupsGetCaptionsTheWorkspaceFilterAndAtMostFourCommonProblems() {
        FormView view = FormView.open("wtp_mobilerule", null);
        view.openLookup("persumconfig", -1);
        // The lookup title carries the field caption in brackets after the field name.
        assertTrue(last(view).startsWith("lookup persumconfig (期间汇总组合): "));
        view.openLookup("quotaconfig", -1);
        // The quota lookup is filtered to the rule's workspace, so only 21 (workspace A) is
        // offered.
        assertEquals("lookup quotaconfig: [#21]", last(view));
        view.getModel().setValue("showproblem", true);
        // Picking five problems is refused with the limit tip and keeps none; picking two keeps
        // both.
        assertTrue(view.pick("attcommproblem", -1, 31L, 32L, 33L, 34L, 35L));
        assertEquals("tip: 最多可选4个常用问题。", last(view));
        assertTrue(view.getModel().getDataEntity().getDynamicObjectCollection("attcommproblem").isEmpty());
        view.pick("attcommproblem", -1, 31L, 34L);
        assertEquals(2, view.getModel().getDataEntity().getDynamicObjectCollection("attcommproblem").size());
        // hiding the problems clears them
        view.getModel().setValue("showproblem", false);
        assertTrue(view.getModel().getDataEntity().getDynamicObjectCollection("attcommproblem").isEmpty());

        view.getModel().setValue("workspace", null);
        // With no workspace set, the quota lookup does not open and the user is asked to enter a
        // workspace first.
        assertFalse(view.openLookup("quotaconfig", -1));
        assertEquals("tip: 请先输入作业空间", last(view));
    }
}
