/*
 * Exercises the exception-configuration form wtp_exconfig through FormView, reading back the
 * model, the page cache, control states and the Store. Category A records (8001) move their
 * configuration rows into one child sub-form per punch card and fold them back into the parent
 * entry on save. Category B records (8002) show range and result texts built from the stored rows,
 * and their steps must join end to end. Category C records (8003) mirror the rows into the absence
 * entry. Each test assigns the shared view field itself, and the child and cards helpers read that
 * field.
 */
package kd.wtc.wtp.formplugin.web.ex;

import static kd.wtc.wtp.formplugin.web.ex.ExRuleEditTest.detail;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.TestForms.last;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowType;
import standin.FormView;
import standin.Store;
import standin.TestForms;
import standin.Values;

class ExConfigureEditTest {

    /**
     * Null until a test opens a form, so child and cards must only be called after that
     * assignment.
     */
    private FormView view;

    /**
     * Runs before every test and loads the exconfig.json records that the tests open by id (8001,
     * 8002, 8003).
     */
    @BeforeEach
    void seed() {
        TestForms.seed("exconfig.json");
    }

    /**
     * Children are indexed in the order the parent opened them. For a category A bill these are
     * the punch-card sub-forms, so child(2) is the one that addpunchcardset just added.
     */
    private FormView child(int index) {
        return view.getChildren().get(index);
    }

    /**
     * Formats one field of each row of the entry in row order. Tests compare the list's toString,
     * for example "[#61010 1st pair, #61020 2nd pair]"; an empty entry gives "[]".
     */
    private List<String> cards(String entry, String field) {
        List<String> cards = new ArrayList<>();
        for (DynamicObject row : view.getModel().getEntryEntity(entry)) {
            cards.add(Values.format(row.get(field)));
        }
        return cards;
    }

    @Test
    void categoryARowsAreGroupedByPunchCardIntoSubFormsAndFoldedBackOnSave() {
        // After loading 8001 the parent entry is empty because its rows went into two sub-forms:
        // two rows with card #61010 in child 0 and one row in child 1. The cache holds the next
        // flex index ("2") and a JSON array of the child page ids in opening order.
        view = FormView.open("wtp_exconfig", 8001L);
        assertEquals(0, view.getModel().getEntryEntity("entryentity").size());
        assertEquals("[dynamicflex0, dynamicflex1]", Values.format(view.getState("controls", "notmergeflex")));
        assertEquals("2", view.getPageCache().get("wtam_excep_punchcard_index"));
        assertEquals("[\"" + child(0).getPageId() + "\",\"" + child(1).getPageId() + "\"]", view.getPageCache().get("wtp_exshiftset"));
        assertEquals(ShowType.InContainer, child(1).getFormShowParameter().getOpenStyle().getShowType());
        assertEquals("#61010 1st pair", Values.format(child(0).getModel().getValue("punchcardshow")));
        assertEquals(2, child(0).getModel().getEntryEntity("entryentity").size());
        assertEquals(1, child(1).getModel().getEntryEntity("entryentity").size());

        // The new sub-form is placed in dynamicflex2, the index the cache held.
        view.click("addpunchcardset");
        FormView sub = child(2);
        assertEquals("dynamicflex2", sub.getFormShowParameter().getOpenStyle().getTargetKey());
        // Card 61010 repeats child 0's card, so the following save is refused with the
        // duplicate-card tip.
        sub.getModel().setValue("punchcardshow", 61010L);
        sub.getModel().setValue("originalitemshowtwo", 31010L);
        sub.getModel().createNewEntryRow("entryentity");
        sub.getModel().setValue("culvalue", 15, 0);
        sub.getModel().setValue("attitems", new Object[]{31050L}, 0);
        assertFalse(view.invokeOperation("save").isSuccess());
        assertEquals("tip: 各例外规则的“打卡内容”不能重复。", last(view));

        // With a distinct card the save succeeds and the stored entry has 2 + 1 + 1 = 4 rows, in
        // sub-form order.
        sub.getModel().setValue("punchcardshow", 61030L);
        assertTrue(view.invokeOperation("save").isSuccess());
        DynamicObject stored = Store.get().find("wtp_exconfig", 8001L);
        List<String> storedCards = new ArrayList<>();
        stored.getDynamicObjectCollection("entryentity").forEach(row -> storedCards.add(Values.format(row.get("punchcard"))));
        assertEquals("[#61010 1st pair, #61010 1st pair, #61020 2nd pair, #61030 3rd pair]", storedCards.toString());
    }

    @Test
    void aNewCategoryABillSwitchesFromTheParentRowsToASubForm() {
        // On a new bill, attribute 41020 fills the original item with #31020. While isallpunchcard
        // is on, the deal type shows, the spec flex stays hidden and the item is required.
        view = FormView.open("wtp_exconfig", null);
        view.getModel().setValue("exattribute", 41020L);
        assertEquals("#31020 Early leave time", Values.format(view.getModel().getValue("originalitemshowtwo")));
        assertTrue(view.isVisible("dealtypeshow"));
        assertFalse(view.isVisible("specflex"));
        assertEquals(true, view.getState("mustinput", "originalitemshowtwo"));

        // Turning the all-card switch off swaps the panels, drops the requirement and opens one
        // sub-form. That sub-form holds one row carrying the header attribute, and the index cache
        // now reads "1".
        view.getModel().setValue("isallpunchcard", false);
        assertTrue(view.isVisible("specflex"));
        assertFalse(view.isVisible("dealtypeshow"));
        assertNotEquals(true, view.getState("mustinput", "originalitemshowtwo"));
        assertEquals("1", view.getPageCache().get("wtam_excep_punchcard_index"));
        assertEquals(1, child(0).getModel().getEntryEntity("entryentity").size());
        assertEquals("#41020 Early leave", Values.format(child(0).getModel().getValue("exattribute")));
    }

    @Test
    void categoryBStepsFollowTheStoredRowsAndMustJoin() {
        // Record 8002 is category B, so the B texts show and the A texts stay hidden.
        view = FormView.open("wtp_exconfig", 8002L);
        assertEquals("B", view.getModel().getValue("dealtypeshow"));
        assertEquals("#31040 Day shortfall", Values.format(view.getModel().getValue("originalitemshowtwo")));
        assertEquals("【Day shortfall】> 0s and <= 3600s", view.getModel().getValue("bruleshow", 0));
        assertEquals("按1h计入【Late deduction】", view.getModel().getValue("bresultshow", 0));
        assertTrue(view.isVisible("bruleshow"));
        assertFalse(view.isVisible("aruleshow"));

        // With row 0 selected, the dialog's maximum of 1800 rewrites that row's range text. The
        // save then fails because the second row's minimum no longer equals the first row's new
        // maximum.
        view.setState("selected", "entryentity", new int[]{0});
        assertEquals("wtp_exconfiguredetail", detail(view, "modifyentry", JSON.parseObject("{\"maxvalue\": 1800}")).getMeta().getId());
        assertEquals("【Day shortfall】> 0s and <= 1800s", view.getModel().getValue("bruleshow", 0));
        assertFalse(view.invokeOperation("save").isSuccess());
        assertEquals("tip: 第2行的最小值须等于上一行的最大值。", last(view));
    }

    @Test
    void aDetailAddedThroughTheDialogTakesTheHeaderItemAndTexts() {
        view = FormView.open("wtp_exconfig", null);
        // A new category B bill starts with no rows. The row added through the dialog takes its
        // original item (#31040) and deal type B from the header, not from the dialog's data. Its
        // texts are built from the returned values, and with no condition filter it shows the
        // default filter text.
        view.getModel().setValue("bsed", "2026-01-01");
        view.getModel().setValue("exattribute", 41050L);
        view.getModel().setValue("dealtypeshow", "B");
        assertEquals(0, view.getModel().getEntryEntity("entryentity").size());
        assertEquals("wtp_exconfiguredetail", detail(view, "add", JSON.parseObject("{\"culvalue\": 600, \"culunit\": \"second\","
                + " \"are\": \">\", \"dealmethod\": \"A\", \"attitems\": [31060]}")).getMeta().getId());
        assertEquals("[#31040 Day shortfall]", cards("entryentity", "originalitem").toString());
        assertEquals("B", view.getModel().getValue("dealtype", 0));
        assertEquals("按实际时长计入【Absence】", view.getModel().getValue("bresultshow", 0));
        assertEquals("不限", view.getModel().getValue("conditionfiltershow", 0));
    }

    @Test
    void categoryCMirrorsRowsIntoAbsenceRowsAndNeedsACardForEach() {
        // Record 8003 is category C: its absence rows mirror the two stored punch cards. A new
        // absence row gets item #31030, and the save first needs a card, then a card that no other
        // absence row uses.
        view = FormView.open("wtp_exconfig", 8003L);
        assertEquals("[#61010 1st pair, #61020 2nd pair]", cards("absentryentity", "punchcard_abs").toString());
        view.invokeOperation("absnewentry");
        assertEquals("#31030 Missing punch time", Values.format(view.getModel().getValue("originalitem_abs", 2)));
        assertFalse(view.invokeOperation("save").isSuccess());
        assertEquals("tip: 请选择“打卡内容”。", last(view));
        view.getModel().setValue("punchcard_abs", 61010L, 2);
        assertFalse(view.invokeOperation("save").isSuccess());
        assertEquals("tip: 异常状况的“打卡内容”不能重复。", last(view));

        // The successful save copies the three absence rows back into entryentity, one row per
        // card.
        view.getModel().setValue("punchcard_abs", 61030L, 2);
        assertTrue(view.invokeOperation("save").isSuccess());
        assertEquals("[#61010 1st pair, #61020 2nd pair, #61030 3rd pair]", cards("entryentity", "punchcard").toString());
        assertEquals(3, view.getModel().getEntryEntity("absentryentity").size());

        // Switching all punch cards on collapses entryentity to a single row with no card and item
        // #31030, and the stored absence entry is emptied.
        view.getModel().setValue("isallpunchcard", true);
        assertTrue(view.invokeOperation("save").isSuccess());
        assertEquals("[(empty)]", cards("entryentity", "punchcard").toString());
        assertEquals("[#31030 Missing punch time]", cards("entryentity", "originalitem").toString());
        assertEquals(0, Store.get().find("wtp_exconfig", 8003L).getDynamicObjectCollection("absentryentity").size());
    }

    @Test
    void anAttributeOfItsOwnNeedsAPeriodFilterAndTheLastAbsenceRowStays() {
        // Attribute 41901 shows a required period filter, and its lookup offers the seeded weekly
        // period filter.
        view = FormView.open("wtp_exconfig", null);
        view.getModel().setValue("exattribute", 41901L);
        assertTrue(view.isVisible("periodfilter"));
        assertEquals(true, view.getState("mustinput", "periodfilter"));
        assertTrue(view.openLookup("periodfilter", -1));
        assertEquals("lookup periodfilter: [#1401 Weekly period filter]", last(view));

        // Deleting one of the two absence rows works, but deleting the last one is refused and the
        // row stays.
        view = FormView.open("wtp_exconfig", 8003L);
        view.setState("selected", "absentryentity", new int[]{0});
        view.invokeOperation("absdeleteentry");
        view.setState("selected", "absentryentity", new int[]{0});
        assertFalse(view.invokeOperation("absdeleteentry").isSuccess());
        assertEquals("tip: 至少需要保留一条数据。", last(view));
        assertEquals(1, view.getModel().getEntryEntity("absentryentity").size());
    }
}
