package kd.wtc.wtp.formplugin.web.ex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowType;
import kd.bos.form.field.FieldEdit;
import standin.FormView;
import standin.Store;
import standin.Values;

class ExConfigureEditTest {

    private FormView view;

    @BeforeEach
    void seed() throws IOException {
        Store.reset();
        Store.get().seed(new String(Files.readAllBytes(Paths.get("example/exconfig.json")), StandardCharsets.UTF_8));
    }

    private FormView child(int index) {
        return view.getChildren().get(index);
    }

    private String lastMessage() {
        return view.getMessages().get(view.getMessages().size() - 1);
    }

    private List<String> cards(String entry, String field) {
        List<String> cards = new ArrayList<>();
        for (DynamicObject row : view.getModel().getEntryEntity(entry)) {
            cards.add(Values.format(row.get(field)));
        }
        return cards;
    }

    /** Opens the detail dialog with an operation and returns the JSON from it. */
    private void detail(String operation, String json) {
        view.invokeOperation(operation);
        FormView dialog = child(view.getChildren().size() - 1);
        assertEquals("wtp_exconfiguredetail", dialog.getMeta().getId());
        dialog.returnDataToParent(com.alibaba.fastjson.JSON.parseObject(json));
        dialog.close();
    }

    @Test
    void categoryARowsAreGroupedByPunchCardIntoSubFormsAndFoldedBackOnSave() {
        view = FormView.open("wtp_exconfig", 8001L);
        assertEquals(0, view.getModel().getEntryEntity("entryentity").size());
        assertEquals("[dynamicflex0, dynamicflex1]", Values.format(view.getState("controls", "notmergeflex")));
        assertEquals("2", view.getPageCache().get("wtam_excep_punchcard_index"));
        assertEquals("[\"" + child(0).getPageId() + "\",\"" + child(1).getPageId() + "\"]", view.getPageCache().get("wtp_exshiftset"));
        assertEquals(ShowType.InContainer, child(1).getFormShowParameter().getOpenStyle().getShowType());
        assertEquals("#61010 1st pair", Values.format(child(0).getModel().getValue("punchcardshow")));
        assertEquals(2, child(0).getModel().getEntryEntity("entryentity").size());
        assertEquals(1, child(1).getModel().getEntryEntity("entryentity").size());

        view.click("addpunchcardset");
        FormView sub = child(2);
        assertEquals("dynamicflex2", sub.getFormShowParameter().getOpenStyle().getTargetKey());
        sub.getModel().setValue("punchcardshow", 61010L);
        sub.getModel().setValue("originalitemshowtwo", 31010L);
        sub.getModel().createNewEntryRow("entryentity");
        sub.getModel().setValue("culvalue", 15, 0);
        sub.getModel().setValue("attitems", new Object[]{31050L}, 0);
        assertFalse(view.invokeOperation("save").isSuccess());
        assertEquals("tip: 各例外规则的“打卡内容”不能重复。", lastMessage());

        sub.getModel().setValue("punchcardshow", 61030L);
        assertTrue(view.invokeOperation("save").isSuccess());
        DynamicObject stored = Store.get().find("wtp_exconfig", 8001L);
        List<String> storedCards = new ArrayList<>();
        stored.getDynamicObjectCollection("entryentity").forEach(row -> storedCards.add(Values.format(row.get("punchcard"))));
        assertEquals("[#61010 1st pair, #61010 1st pair, #61020 2nd pair, #61030 3rd pair]", storedCards.toString());
    }

    @Test
    void aNewCategoryABillSwitchesFromTheParentRowsToASubForm() {
        view = FormView.open("wtp_exconfig", null);
        view.getModel().setValue("exattribute", 41020L);
        assertEquals("#31020 Early leave time", Values.format(view.getModel().getValue("originalitemshowtwo")));
        assertTrue(view.isVisible("dealtypeshow"));
        assertFalse(view.isVisible("specflex"));
        assertTrue(((FieldEdit) view.getControl("originalitemshowtwo")).isMustInput());

        view.getModel().setValue("isallpunchcard", false);
        assertTrue(view.isVisible("specflex"));
        assertFalse(view.isVisible("dealtypeshow"));
        assertFalse(((FieldEdit) view.getControl("originalitemshowtwo")).isMustInput());
        assertEquals("1", view.getPageCache().get("wtam_excep_punchcard_index"));
        assertEquals(1, child(0).getModel().getEntryEntity("entryentity").size());
        assertEquals("#41020 Early leave", Values.format(child(0).getModel().getValue("exattribute")));
    }

    @Test
    void categoryBStepsFollowTheStoredRowsAndMustJoin() {
        view = FormView.open("wtp_exconfig", 8002L);
        assertEquals("B", view.getModel().getValue("dealtypeshow"));
        assertEquals("#31040 Day shortfall", Values.format(view.getModel().getValue("originalitemshowtwo")));
        assertEquals("【Day shortfall】> 0s and <= 3600s", view.getModel().getValue("bruleshow", 0));
        assertEquals("按1h计入【Late deduction】", view.getModel().getValue("bresultshow", 0));
        assertTrue(view.isVisible("bruleshow"));
        assertFalse(view.isVisible("aruleshow"));

        view.setState("selected", "entryentity", new int[]{0});
        detail("modifyentry", "{\"maxvalue\": 1800}");
        assertEquals("【Day shortfall】> 0s and <= 1800s", view.getModel().getValue("bruleshow", 0));
        assertFalse(view.invokeOperation("save").isSuccess());
        assertEquals("tip: 第2行的最小值须等于上一行的最大值。", lastMessage());
    }

    @Test
    void aDetailAddedThroughTheDialogTakesTheHeaderItemAndTexts() {
        view = FormView.open("wtp_exconfig", null);
        view.getModel().setValue("bsed", "2026-01-01");
        view.getModel().setValue("exattribute", 41050L);
        view.getModel().setValue("dealtypeshow", "B");
        assertEquals(0, view.getModel().getEntryEntity("entryentity").size());
        detail("add", "{\"culvalue\": 600, \"culunit\": \"second\", \"are\": \">\", \"dealmethod\": \"A\", \"attitems\": [31060]}");
        assertEquals("[#31040 Day shortfall]", cards("entryentity", "originalitem").toString());
        assertEquals("B", view.getModel().getValue("dealtype", 0));
        assertEquals("按实际时长计入【Absence】", view.getModel().getValue("bresultshow", 0));
        assertEquals("不限", view.getModel().getValue("conditionfiltershow", 0));
    }

    @Test
    void categoryCMirrorsRowsIntoAbsenceRowsAndNeedsACardForEach() {
        view = FormView.open("wtp_exconfig", 8003L);
        assertEquals("[#61010 1st pair, #61020 2nd pair]", cards("absentryentity", "punchcard_abs").toString());
        view.invokeOperation("absnewentry");
        assertEquals("#31030 Missing punch time", Values.format(view.getModel().getValue("originalitem_abs", 2)));
        assertFalse(view.invokeOperation("save").isSuccess());
        assertEquals("tip: 请选择“打卡内容”。", lastMessage());
        view.getModel().setValue("punchcard_abs", 61010L, 2);
        assertFalse(view.invokeOperation("save").isSuccess());
        assertEquals("tip: 异常状况的“打卡内容”不能重复。", lastMessage());

        view.getModel().setValue("punchcard_abs", 61030L, 2);
        assertTrue(view.invokeOperation("save").isSuccess());
        assertEquals("[#61010 1st pair, #61020 2nd pair, #61030 3rd pair]", cards("entryentity", "punchcard").toString());
        assertEquals(3, view.getModel().getEntryEntity("absentryentity").size());

        view.getModel().setValue("isallpunchcard", true);
        assertTrue(view.invokeOperation("save").isSuccess());
        assertEquals("[(empty)]", cards("entryentity", "punchcard").toString());
        assertEquals("[#31030 Missing punch time]", cards("entryentity", "originalitem").toString());
        assertEquals(0, Store.get().find("wtp_exconfig", 8003L).getDynamicObjectCollection("absentryentity").size());
    }

    @Test
    void anAttributeOfItsOwnNeedsAPeriodFilterAndTheLastAbsenceRowStays() {
        view = FormView.open("wtp_exconfig", null);
        view.getModel().setValue("exattribute", 41901L);
        assertTrue(view.isVisible("periodfilter"));
        assertTrue(((FieldEdit) view.getControl("periodfilter")).isMustInput());
        assertTrue(view.openLookup("periodfilter", -1));
        assertEquals("lookup periodfilter: [#1401 Weekly period filter]", lastMessage());

        view = FormView.open("wtp_exconfig", 8003L);
        view.setState("selected", "absentryentity", new int[]{0});
        view.invokeOperation("absdeleteentry");
        view.setState("selected", "absentryentity", new int[]{0});
        assertFalse(view.invokeOperation("absdeleteentry").isSuccess());
        assertEquals("tip: 至少需要保留一条数据。", lastMessage());
        assertEquals(1, view.getModel().getEntryEntity("absentryentity").size());
    }
}
