/*
 * These tests drive the wtp_selectedbillcnf edit form against a Store that is reset and then
 * seeded with one preset record numbered K and twenty records in workspace B. One test walks a new
 * config through the save refusals in the order they are checked, and each refusal must be the
 * last tip shown. Another follows the wtbd_billtype record that shares the config's id as
 * issupportex is turned on and off. The third checks that switching an option clears the fields
 * that depend on it.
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
import standin.FormView;
import standin.Store;

class SelectedBillConfEditTest {

    /**
     * Store.reset runs before seeding so that records saved by one test never reach the next, and
     * the twenty B rows fill workspace B to the app limit that the first test runs into.
     */
    @BeforeEach
    void seed() {
        Store.reset();
        StringBuilder teamApps = new StringBuilder();
        // Each appended object starts with a comma so that it follows K's object inside the array,
        // and the single quotes are swapped for JSON double quotes afterwards.
        for (int i = 1; i <= 20; i++) {
            teamApps.append(", {'number': 'B").append(i).append("', 'workspace': 'B'}");
        }
        Store.get().seed(("{'wtp_selectedbillcnf': [{'id': 1, 'number': 'K', 'name': 'Clock-in', 'issyspreset': true}" + teamApps + "]}")
                .replace('\'', '"'));
    }

    /**
     * A null primary key opens a new record, and it is given a name so that a missing name never
     * masks the check under test.
     */
    private static FormView newConfig(String number) {
        FormView view = FormView.open("wtp_selectedbillcnf", null);
        view.getModel().setValue("name", "Trip");
        view.getModel().setValue("number", number);
        return view;
    }

    /**
     * Checks both that save fails and that the last message is exactly the given tip, which rules
     * out a failure that has some other cause.
     */
    private static void assertRefused(FormView view, String tip) {
        assertFalse(view.invokeOperation("save").isSuccess());
        assertEquals("tip: " + tip, last(view));
    }

    @Test
    void saveRefusesTheFirstFailingCheckWithATip() {
        // "TRIP-1" has six characters and a hyphen, so the number format check refuses it first
        // and clears the number, as the next assertion shows.
        FormView view = newConfig("TRIP-1");
        assertRefused(view, "编码长度应小于等于5字符，且只能为数字或者字母。");
        assertNull(view.getModel().getValue("number"));
        // The seed holds uppercase K, yet lowercase k is refused as already existing, so the
        // duplicate check matches numbers regardless of case.
        view.getModel().setValue("number", "k");
        assertRefused(view, "编码已存在，请修改。");
        view.getModel().setValue("number", "TRIP");
        // Workspace B already holds twenty records, so a new one is refused there, and that
        // refusal clears the number too, which is why it is set again after the switch to
        // workspace A.
        view.getModel().setValue("workspace", "B");
        assertRefused(view, "新增应用应小于等于20个。");
        assertNull(view.getModel().getValue("number"));
        view.getModel().setValue("workspace", "A");
        view.getModel().setValue("number", "TRIP");
        // The page checks run in the order pcjumppage, then pcotherpage only while isshowchoices
        // is on, then quickpage only while issupportquick is on. An unset page appears as [null]
        // in the tip.
        view.getModel().setValue("pcjumppage", "wtp_nosuchpage");
        assertRefused(view, "验权页面标识[wtp_nosuchpage]不存在。");
        view.getModel().setValue("pcjumppage", "wtp_mobilerule");
        view.getModel().setValue("isshowchoices", true);
        view.getModel().setValue("pcotherpage", "wtp_nosuchpage");
        assertRefused(view, "为他人申请验权页面标识[wtp_nosuchpage]不存在。");
        // Once isshowchoices is off, the invalid pcotherpage left in place no longer blocks the
        // save.
        view.getModel().setValue("isshowchoices", false);
        view.getModel().setValue("issupportquick", true);
        assertRefused(view, "快速发起跳转页面标识[null]不存在。");
        view.getModel().setValue("quickpage", "wtp_mobilerule");
        assertTrue(view.invokeOperation("save").isSuccess());
        // saved again, the record's own number is no duplicate
        assertTrue(view.invokeOperation("save").isSuccess());
    }

    @Test
    void aBillFilterTypeWithTheSameIdFollowsTheExceptionHandlingFlag() {
        FormView view = newConfig("TRIP");
        // With issupportex on, expagepc must name an existing page before save succeeds.
        view.getModel().setValue("issupportex", true);
        assertRefused(view, "PC端异常处理跳转页面标识[null]不存在。");
        view.getModel().setValue("expagepc", "wtp_mobilerule");
        assertTrue(view.invokeOperation("save").isSuccess());
        // The bill filter type is looked up under the config's own primary key, because both
        // records share that id.
        Object id = view.getModel().getDataEntity().getPkValue();
        DynamicObject billType = Store.get().find("wtbd_billtype", id);
        assertEquals("TRIP", billType.getString("number"));
        assertEquals("C", billType.getString("status"));
        view.getModel().setValue("name", "Business trip");
        view.invokeOperation("save");
        assertEquals("Business trip", Store.get().find("wtbd_billtype", id).getString("name"));
        // a failed save leaves the bill filter type as it was
        view.getModel().setValue("name", null);
        assertFalse(view.invokeOperation("save").isSuccess());
        assertEquals("Business trip", Store.get().find("wtbd_billtype", id).getString("name"));
        view.getModel().setValue("name", "Business trip");

        // Turning issupportex off clears expagepc, and the next save removes the bill filter type.
        view.getModel().setValue("issupportex", false);
        assertNull(view.getModel().getValue("expagepc"));
        view.invokeOperation("save");
        assertNull(Store.get().find("wtbd_billtype", id));

        // On the preset record 1, a successful save with issupportex on still creates no bill
        // filter type.
        FormView preset = FormView.open("wtp_selectedbillcnf", 1L);
        preset.getModel().setValue("issupportex", true);
        preset.getModel().setValue("expagepc", "wtp_mobilerule");
        assertTrue(preset.invokeOperation("save").isSuccess());
        assertNull(Store.get().find("wtbd_billtype", 1L));
    }

    @Test
    void switchingAnOptionClearsItsFields() {
        FormView view = newConfig("TRIP");
        // quickname is cleared when issupportquick turns on, while pcjumppage and otherauthapp are
        // cleared when isauth turns on.
        view.getModel().setValue("quickname", "Go");
        view.getModel().setValue("pcjumppage", "wtp_mobilerule");
        view.getModel().setValue("otherauthapp", "app");
        view.getModel().setValue("issupportquick", true);
        assertNull(view.getModel().getValue("quickname"));
        view.getModel().setValue("isauth", true);
        assertNull(view.getModel().getValue("pcjumppage"));
        assertNull(view.getModel().getValue("otherauthapp"));
    }
}
