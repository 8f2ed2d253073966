/*
 * Tests the exception push-rule form on rule 7301, seeded from exrule.json. The tests cover what
 * binding fills in and shows, how lookups are narrowed, and how rows follow the recipient, the
 * template and the scene. They also check the order in which a save is refused and what a
 * successful save stores. The person range is an embedded child form, found through the page
 * cache, whose condition control holds the JSON.
 */
package kd.wtc.wtp.formplugin.web.abnormal;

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
import standin.TestForms;

class ExPushRulePluginTest {

    /**
     * The first %s is the operator and the second %s is an optional value member, such as
     * ,"value":"101".
     */
    private static final String RANGE = "{\"conditionExpressStr\":\"1\",\"conditionList\":[{\"id\":\"1\","
            + "\"param\":\"empposorgrel.adminorg\",\"operator\":\"%s\"%s}],\"conditionExpressList\":[{}]}";

    private FormView view;

    @BeforeEach
    void open() {
        TestForms.seed("exrule.json");
        view = FormView.open("wtp_expushrule", 7301L);
    }

    private FormView personRange() {
        // The child page id is kept in the parent's page cache under "childpageid".
        return (FormView) view.getView(view.getPageCache().get("childpageid"));
    }

    private void assertRefused(String tip) {
        // Asserts that the save is refused and that its tip is the last message on the view.
        assertFalse(view.invokeOperation("save").isSuccess());
        assertEquals("tip: " + tip, last(view));
    }

    @Test
    void bindFillsTheRowsShowsThePanelOfTheRangeKindAndEmbedsThePersonRange() {
        DynamicObject first = view.getModel().getEntryEntity("pussetentity").get(0);
        assertEquals("Email", first.getString("msgtypeshow"));
        // The recipient plugin is editable only on rows whose recipient allows it; here row 0
        // allows it and row 1 does not.
        assertEquals(true, view.getState("enabled", "recipientplugin[0]"));
        assertEquals(false, view.getState("enabled", "recipientplugin[1]"));
        assertTrue(view.isVisible("flexmonth"));
        assertFalse(view.isVisible("flexweek"));
        assertEquals("flexperscope", personRange().getFormShowParameter().getOpenStyle().getTargetKey());
        assertTrue(personRange().getState("condition", "targetconditionap").toString().contains("\"value\":\"101\""));
        assertEquals("7001", view.getPageCache().get("tplscene"));
        // Filling the rows while binding does not mark the data as changed.
        assertFalse(view.getModel().getDataChanged());

        // Range type "D" shows its panel and makes the data range field required.
        view.getModel().setValue("pushdatarange", "D");
        assertTrue(view.isVisible("flexdatarange"));
        assertEquals(true, view.getState("mustinput", "datarange"));
    }

    @Test
    void lookupsAreLimitedAndRowsFollowRecipientsTemplatesAndTheScene() {
        view.openLookup("attenditem", 0);
        // Attendance items 30101 and 30104 are left out of the lookup; each other lookup offers
        // exactly one record.
        assertFalse(last(view).contains("#30101") || last(view).contains("#30104"));
        view.openLookup("msgtemplate", 0);
        assertEquals("lookup msgtemplate: [#7103 Early leave notice]", last(view));
        view.openLookup("recipientplugin", 0);
        assertEquals("lookup recipientplugin: [#7201 Line managers]", last(view));
        // An index of -1 opens the lookup of a header field rather than an entry row.
        view.openLookup("datarange", -1);
        assertEquals("lookup datarange: [#7202 Last thirty days]", last(view));

        // Choosing recipient A disables the plugin field on the row and clears it.
        view.getModel().setValue("recipient", ",A,", 0);
        assertEquals(false, view.getState("enabled", "recipientplugin[0]"));
        assertNull(view.getModel().getValue("recipientplugin", 0));
        view.getModel().setValue("msgtemplate", 7103L, 1);
        assertEquals("Email", view.getModel().getValue("msgtypeshow", 1));

        // A new scene rebuilds the template rows, leaving one, and refreshes the cached scene,
        // which then narrows the template lookup.
        view.getModel().setValue("tplscene", 7002L);
        assertEquals(1, view.getModel().getEntryEntity("pussetentity").size());
        assertEquals("7002", view.getPageCache().get("tplscene"));
        view.openLookup("msgtemplate", 0);
        assertEquals("lookup msgtemplate: [#7104 Approval notice]", last(view));
    }

    @Test
    void saveIsValidatedInTurnAndThenStoresThePersonRangeAndTheOwnId() {
        // The checks run in a fixed order: first the dates, then the person range, then the
        // templates and message rows. Each step is made valid before the next is tested.
        view.getModel().setValue("enddays", null);
        assertRefused("“选择日期”字段填写不完整。");
        view.getModel().setValue("enddays", 10);
        view.getModel().setValue("endmonth", "A");
        assertRefused("开始日期应小于或等于结束日期。");
        view.getModel().setValue("endmonth", "B");
        // weekly: Sunday (1) counts after Saturday
        view.getModel().setValue("pushdatarange", "B");
        view.getModel().setValue("startweektype", "A");
        view.getModel().setValue("endweektype", "A");
        view.getModel().setValue("startweek", "1");
        view.getModel().setValue("endweek", "7");
        assertRefused("开始日期应小于或等于结束日期。");
        view.getModel().setValue("startweek", "7");
        view.getModel().setValue("endweek", "1");

        // "is_or_isSub" is refused even with a value, while "=" without a value fails on the
        // missing value.
        personRange().setState("condition", "targetconditionap", String.format(RANGE, "is_or_isSub", ",\"value\":\"101\""));
        assertRefused("暂不支持“等于/...的下级”，请重新选择其他选项。");
        personRange().setState("condition", "targetconditionap", String.format(RANGE, "=", ""));
        assertRefused("condition 1 has no value");
        // Both empty condition lists and a null condition count as a missing person range.
        personRange().setState("condition", "targetconditionap", "{\"conditionList\":[],\"conditionExpressList\":[]}");
        assertRefused("请按要求填写“人员范围”。");
        personRange().setState("condition", "targetconditionap", null);
        assertRefused("请按要求填写“人员范围”。");

        String range = String.format(RANGE, "=", ",\"value\":\"102\"");
        personRange().setState("condition", "targetconditionap", range);
        assertTrue(view.invokeOperation("save").isSuccess());
        // The valid range is stored in the existing filter record 7401, and the rule's exdataid
        // points to the rule itself.
        assertEquals(range, Store.get().load("wtbd_perfilterconfig", 7401L).getString("conditions"));
        assertEquals(7301L, Store.get().load("wtp_expushrule", 7301L).getLong("exdataid"));

        // After the scene changes, the rebuilt row has no template, so the save fails; once the
        // message rows are deleted, the save fails because they are missing.
        view.getModel().setValue("tplscene", 7002L);
        assertRefused("请按要求填写“消息模板”。");
        view.getModel().deleteEntryData("messetentity");
        assertRefused("请按要求填写“消息设置”。");
    }

    @Test
    void aNewRuleStoresANewPersonRange() {
        view = FormView.open("wtp_expushrule", null);
        // A new rule opens with an empty person range.
        assertNull(personRange().getState("condition", "targetconditionap"));
        view.getModel().setValue("number", "EP-02");
        view.getModel().setValue("name", "Weekly");
        view.getModel().setValue("tplscene", 7001L);
        view.getModel().setValue("msgtemplate", 7101L, 0);
        view.getModel().createNewEntryRow("messetentity");
        view.getModel().setValue("attenditem", 30102L, 0);
        personRange().setState("condition", "targetconditionap", String.format(RANGE, "=", ",\"value\":\"101\""));
        assertTrue(view.invokeOperation("save").isSuccess());
        long id = (Long) view.getModel().getDataEntity().getPkValue();
        assertEquals(id, Store.get().load("wtp_expushrule", id).getLong("exdataid"));
        // The new rule adds a second filter record rather than reusing 7401, and its exdataid
        // equals its own generated id.
        assertEquals(2, Store.get().query("wtbd_perfilterconfig", null, null).size());
    }
}
