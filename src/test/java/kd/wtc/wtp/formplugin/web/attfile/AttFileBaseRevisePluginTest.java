/*
 * Tests the confirm dialog wtp_adjustattconfirmdlg that the adjust dialog opens, and holds two
 * helpers the other tests in this package import statically. open builds a dialog from a JSON
 * string of custom params with a close callback on the parent. locked checks a record lock without
 * leaving one behind. Each tip passed in becomes a row of plan name and influence. OK then passes
 * the sync choice, version id and start date to the btnok operation and closes the adjust dialog
 * beneath. Missing tips hide the plan, and an expired record or a missing permission stops OK.
 */
package kd.wtc.wtp.formplugin.web.attfile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.TestForms.last;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.mutex.DataMutex;
import standin.FormView;
import standin.TestForms;

class AttFileBaseRevisePluginTest {

    @BeforeEach
    void seed() {
        TestForms.seed("attfile.json");
    }

    /** The dialog opened by the adjust dialog (parent) of a version list (grandparent), as the adjust dialog opens it. */
    static FormView open(String formId, String params, FormView parent) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        // fastjson reads numbers with an L suffix as Long, so the ids arrive as Long custom
        // params.
        parameter.setCustomParams(JSON.parseObject(params));
        // The close callback on the parent, with action id "2", mirrors how the adjust dialog
        // opens its children.
        parameter.setCloseCallBack(new CloseCallBack("parent", "2"));
        return FormView.open(parameter, parent);
    }

    /** Whether the record is locked for the operation; a lock this check takes is dropped again. */
    static boolean locked(String id, String entity, String operation) {
        // require returns true only when the lock was free and this call took it. The lock is then
        // released at once, so checking leaves no lock behind, and the assertion proves the
        // release worked. The result is true when another holder has the lock.
        boolean free = DataMutex.create().require(id, entity, operation);
        if (free) {
            assertTrue(DataMutex.create().release(id, entity, operation));
        }
        return !free;
    }

    @Test
    void tipsBecomeRowsAndOkPassesTheChoiceToTheOperationThenClosesTheAdjustDialog() {
        FormView grandparent = FormView.open("wtp_attfilebase", 1001L);
        FormView parent = open("wtp_attfilebase", "{}", grandparent);
        // tips is a JSON string array. Each "name:influence" entry becomes one row, and an entry
        // without a colon gets an empty influence.
        FormView view = open("wtp_adjustattconfirmdlg", "{\"selectattfileversionid\": 1002L, \"cache_boid\": 1001L,"
                + " \"bsed\": \"2022-12-01 00:00:00\", \"tips\": \"[\\\"Work schedule:ahead\\\", \\\"Attendance rule\\\"]\"}", parent);
        assertEquals("Work schedule", view.getModel().getValue("planname", 0));
        assertEquals("ahead", view.getModel().getValue("influence", 0));
        assertEquals("", view.getModel().getValue("influence", 1));
        view.getModel().setValue("syncplan", true);
        // OK carries syncplan together with the version id and start date.
        view.click("btnok");
        assertEquals("operation btnok carries {syncplan=true, selectattfileversionid=1002, bsed=2022-12-01 00:00:00}", last(view));
        // After the operation, the adjust dialog beneath closes and the page under it gets the
        // success message.
        assertTrue(parent.isClosed());
        assertEquals("success: 更新成功。", last(grandparent));
    }

    @Test
    void withoutTipsThePlanIsHiddenAndScheduleMessagesOrAMissingPermissionCancel() {
        FormView parent = FormView.open("wtp_attfilebase", 1001L);
        FormView view = open("wtp_adjustattconfirmdlg", "{\"selectattfileversionid\": 1002L, \"cache_boid\": 1001L, \"bsed\": \"2023-08-01 00:00:00\"}", parent);
        // With no tips, the plan area is hidden.
        assertFalse(view.isVisible("plan"));
        view.getModel().setValue("syncplan", true);
        // Syncing to 2023-08-01 is refused because one record expired before that date, and the
        // adjust dialog stays open.
        view.click("btnok");
        assertEquals("tip: 有1条数据在2023-08-01之前已失效，无法同步调整。", last(view));
        assertFalse(parent.isClosed());

        view = open("wtp_adjustattconfirmdlg", "{\"selectattfileversionid\": 1202L, \"cache_boid\": 1201L, \"bsed\": \"2024-01-01 00:00:00\"}", parent);
        // Version 1202 of file 1201 is refused for lack of the revise permission, and nothing
        // closes.
        view.click("btnok");
        assertEquals("error: 无“考勤档案”的“修订”权限，请联系管理员。", last(view));
        assertFalse(parent.isClosed());
    }
}
