/*
 * Tests the exception-configuration services against a fresh store that holds one attendance item,
 * 31050, on a new wtp_exconfig form. The tests cover how callback ids carry a row index, how step
 * rows must join and be complete, and how a condition JSON is rendered as text and checked. Each
 * check that fails leaves a tip on the view, and the tests read that tip back with last(view).
 */
package kd.wtc.wtp.business.ex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.TestForms.last;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.datamodel.IDataModel;
import kd.wtc.wtp.business.ex.helper.ExKDStringHelper;
import standin.FormView;
import standin.Store;

class ExConfigServiceTest {

    private FormView view;
    private IDataModel model;

    @BeforeEach
    void open() {
        Store.reset();
        Store.get().seed("{\"wtbd_attitem\": [{\"id\": 31050, \"name\": \"Late deduction\"}]}");
        view = FormView.open("wtp_exconfig", null);
        model = view.getModel();
    }

    /**
     * The row index must be the index of the row being appended, since createNewEntryRow adds at
     * the end and the values are then written at `row`.
     */
    private void step(int row, int culValue, String culUnit, Integer maxValue, String maxUnit) {
        model.createNewEntryRow("entryentity");
        model.setValue("culvalue", culValue, row);
        model.setValue("culunit", culUnit, row);
        model.setValue("maxvalue", maxValue, row);
        model.setValue("maxunit", maxUnit, row);
        model.setValue("attitems", new Object[]{31050L}, row);
    }

    @Test
    void callbackIdsCarryTheirIndexUnderTheirOwnPrefix() {
        // An id carries its index only under its own prefix: an edit id gives -1 to entryIndex,
        // and an unknown string gives -1.
        assertEquals(3, ExConfigService.entryIndex(ExConfigService.getActionId(3)));
        assertEquals(2, ExConfigService.editEntryIndex(ExConfigService.getEditActionId(2)));
        assertEquals(-1, ExConfigService.entryIndex(ExConfigService.getEditActionId(2)));
        assertEquals(-1, ExConfigService.editEntryIndex("wtp_exconfiguredetail"));
        assertEquals(-1, ExConfigService.entryAbsIndex("absentryentity_x"));
    }

    @Test
    void stepsMustJoinInSecondsAndEachStepNeedsItemsARangeAndItsAppointedValue() {
        // Row 0 ends at 60 minutes, which is 3600 seconds, and row 1 starts at 3600 seconds.
        // Because the two meet exactly, the duration check passes.
        step(0, 0, "second", 60, "minute");
        step(1, 3600, "second", 86401, null);
        assertTrue(ExConfigService.durationDataCheck(view));
        assertTrue(ExConfigService.dataCheckCategoryA(view, model.getEntryEntity("entryentity"), true, true, null));

        // A maximum of 30 minutes ends at 1800 seconds, leaving a gap before 3600. The check
        // therefore fails, naming row 2, the row that does not join.
        model.setValue("maxvalue", 30, 0);
        assertFalse(ExConfigService.durationDataCheck(view));
        assertEquals("tip: " + String.format(ExKDStringHelper.durationContinueError(), 2), last(view));

        // A maximum of 0 is not above the start of 0, so the row fails while the fourth argument
        // is true, and the message carries the last argument as a 【】 prefix. With that argument
        // false, the same rows pass.
        model.setValue("maxvalue", 0, 0);
        assertFalse(ExConfigService.dataCheckCategoryA(view, model.getEntryEntity("entryentity"), true, true, "1st pair"));
        assertEquals("tip: 【1st pair】" + String.format(ExKDStringHelper.compareValueRow(), 1), last(view));
        assertTrue(ExConfigService.dataCheckCategoryA(view, model.getEntryEntity("entryentity"), false, true, null));

        // Row 2, the one whose dealmethod is set to "B", needs an appointed value first and then
        // its unit, and each missing one is reported separately.
        model.setValue("dealmethod", "B", 1);
        assertFalse(ExConfigService.dataCheckCategoryB(view, model.getEntryEntity("entryentity"), false, true, "none"));
        assertEquals("tip: " + String.format(ExKDStringHelper.appointValueMustInput(), 2), last(view));
        model.setValue("appointvalue", 1, 1);
        assertFalse(ExConfigService.dataCheckCategoryB(view, model.getEntryEntity("entryentity"), false, true, "none"));
        assertEquals("tip: " + String.format(ExKDStringHelper.appointUnitMustInput(), 2), last(view));

        model.setValue("attitems", null, 0);
        assertFalse(ExConfigService.dataCheckCategoryB(view, model.getEntryEntity("entryentity"), false, false, "none"));
        assertEquals("tip: " + String.format(ExKDStringHelper.rowItemError(), 1), last(view));
        // With no rows at all, the last boolean decides the outcome: false passes, while true
        // fails and shows the last argument by itself as the tip.
        model.deleteEntryData("entryentity");
        assertTrue(ExConfigService.dataCheckCategoryB(view, model.getEntryEntity("entryentity"), false, false, "none"));
        assertFalse(ExConfigService.dataCheckCategoryB(view, model.getEntryEntity("entryentity"), false, true, "none"));
        assertEquals("tip: none", last(view));
    }

    @Test
    void conditionsReadAsTextAndMustBeCompleteWithoutEqualOrBelow() {
        // Three conditions joined as 1 and (2 or 3). The third has no paramName and no value.
        String condition = "{\"conditionExpressStr\":\"1 and (2 or 3)\",\"conditionList\":["
                + "{\"id\":\"1\",\"param\":\"p.age\",\"paramName\":\"Age\",\"operator\":\">=\",\"value\":\"50\"},"
                + "{\"id\":\"2\",\"param\":\"p.org\",\"paramName\":\"Org\",\"operator\":\"is_or_isSub\",\"value\":\"100\"},"
                + "{\"id\":\"3\",\"param\":\"p.leader\",\"operator\":\"is null\"}]}";
        // Each id becomes 【paramName】operator“value”, falling back to the param when there is no
        // name and dropping the quotes when there is no value; "and" and "or" become 且 and 或.
        assertEquals("【Age】>=“50” 且 (【Org】is_or_isSub“100” 或 【p.leader】is null)",
                ExConditionFilterService.getStrOfSettingCondition(condition));
        assertEquals("不限", ExConditionFilterService.getStrOfSettingCondition(null));

        // The JSON is complete but uses is_or_isSub, so the last message is shown.
        assertFalse(ExConditionFilterService.checkConditionJson(condition, view, "incomplete", "grade"));
        assertEquals("tip: grade", last(view));
        // With a value emptied, the "incomplete" tip wins even though is_or_isSub is still
        // present, so completeness is checked first.
        assertFalse(ExConditionFilterService.checkConditionJson(condition.replace("\"50\"", "\"\""), view, "incomplete", "grade"));
        assertEquals("tip: incomplete", last(view));
        assertTrue(ExConditionFilterService.checkConditionJson(condition.replace("is_or_isSub", "="), view, "incomplete", "grade"));
    }
}
