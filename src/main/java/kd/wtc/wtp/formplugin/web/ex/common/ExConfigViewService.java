/*
 * View work of the exception configuration form and its punch-card sub forms: the detail dialog of
 * a rule row and what it returns, the display columns of the rows, the operation columns, the
 * condition column and the help texts.
 */
package kd.wtc.wtp.formplugin.web.ex.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.wtc.wtbs.business.history.service.WTCHisService;
import kd.wtc.wtp.business.ex.ExConditionFilterService;
import kd.wtc.wtp.business.ex.ExConfigService;
import kd.wtc.wtp.business.ex.ExRuleService;
import kd.wtc.wtp.common.ex.ExConstants;
import kd.wtc.wtp.utils.WTCSheetUtil;

/**
 * Every method is static and keeps no state of its own; each works only on the model and view it
 * is passed, and every rule row it reads or writes lives in the entry named by ENTRY.
 */
public class ExConfigViewService {

    private static final String ENTRY = "entryentity";

    //region detail dialog

    /**
     * 新增规则：打开明细界面，返回的数据由 detailClosedCallBack 写入新行
     */
    public static void addExConfigDetail(AbstractFormPlugin plugin, IDataModel model, IFormView view) {
        // An empty map is passed, so the dialog gets only the two values that detailParameter
        // adds. The dialog takes the configuration form's own status, and the fixed action id
        // ExConstants.EXCONFIGDETAIL marks its close as belonging to a new row.
        view.showForm(detailParameter(plugin, model, view, ExConstants.EXCONFIGDETAIL, new HashMap<>(),
                view.getFormShowParameter().getStatus()));
    }

    /**
     * 评估规则的新增指引：明细界面同时提供筛选条件
     */
    public static void dealWithAdd(IDataModel model, IFormView view, BeforeDoOperationEventArgs args, AbstractFormPlugin plugin) {
        Map<String, Object> params = new HashMap<>();
        params.put("showcondition", Boolean.TRUE);
        // Apart from the extra showcondition flag, this opens the same dialog as
        // addExConfigDetail, with the same new-row action id.
        view.showForm(detailParameter(plugin, model, view, ExConstants.EXCONFIGDETAIL, params, view.getFormShowParameter().getStatus()));
    }

    /**
     * 修改或查看当前行：明细界面带出该行，查看时为查看状态；回调标识带行号
     */
    public static void editExConfigDetail(AbstractFormPlugin plugin, IDataModel model, IFormView view, String operateKey) {
        int row = model.getEntryCurrentRowIndex(ENTRY);
        // A negative index means the entry has no current row, so nothing is opened.
        if (row < 0) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("exconfigdetail", model.getEntryRowEntity(ENTRY, row));
        // Only the operate key "see" forces VIEW; any other key takes the configuration form's
        // status, so a locked form still opens the dialog read-only if its status says so.
        OperationStatus status = "see".equals(operateKey) ? OperationStatus.VIEW : view.getFormShowParameter().getStatus();
        // The row index is carried in the callback id, so it can be read back on close;
        // ExConfigService.editEntryIndex(getEditActionId(2)) gives 2, while entryIndex gives -1
        // for the same id.
        view.showForm(detailParameter(plugin, model, view, ExConfigService.getEditActionId(row), params, status));
    }

    /**
     * Writes into the caller's map rather than a copy, adding the attribute id and the header's
     * dealtypeshow as "dealtype". The dialog is modal, with a null target key and the caller's
     * close callback.
     */
    private static FormShowParameter detailParameter(AbstractFormPlugin plugin, IDataModel model, IFormView view, String actionId,
            Map<String, Object> params, OperationStatus status) {
        params.put("exAttributeId", ExConfigService.getExAttributeId(model));
        params.put("dealtype", model.getValue("dealtypeshow"));
        return WTCSheetUtil.showFormParameter(ShowType.Modal, null, ExConstants.EXCONFIGDETAIL,
                new CloseCallBack(plugin, actionId), params, status);
    }

    public static void detailClosedCallBack(Map<String, Object> returnData, IDataModel model, IFormView view) {
        // A new row is appended first, and its index is handed on, so the rest of the work matches
        // editing an existing row.
        editDetailClosedCallBack(returnData, model, view, model.createNewEntryRow(ENTRY));
    }

    /**
     * 明细返回的字段写入该行；未返回的原始考勤项目和处理类型取表头，并重新生成显示列
     */
    public static void editDetailClosedCallBack(Map<String, Object> returnData, IDataModel model, IFormView view, int row) {
        DynamicObject entry = model.getEntryRowEntity(ENTRY, row);
        // The row's values are written between beginInit and endInit, and the entry is redrawn
        // only once, by the updateView that follows.
        model.beginInit();
        ExRuleService.setReturnedFields(returnData, model, entry, row);
        // The dialog may leave originalitem or dealtype null. In that case the row takes the
        // header's originalitemshowtwo or dealtypeshow, so a saved row never lacks either value.
        if (entry.get("originalitem") == null) {
            model.setValue("originalitem", model.getValue("originalitemshowtwo"), row);
        }
        if (entry.get("dealtype") == null) {
            model.setValue("dealtype", model.getValue("dealtypeshow"), row);
        }
        // This runs after the fallbacks above, so the display columns are built from the row's
        // final values.
        setRowShow(model, entry, row);
        model.endInit();
        view.updateView(ENTRY);
    }

    /**
     * Rebuilds a row's five display columns from the row itself: the rule and result texts for
     * non-step (a) and step (b) handling, plus the condition text. A row without a condition shows
     * "不限", as getStrOfSettingCondition(null) returns that.
     */
    private static void setRowShow(IDataModel model, DynamicObject entry, int row) {
        model.setValue("aruleshow", ExConfigService.getNoStepRuleStr(entry), row);
        model.setValue("aresultshow", ExConfigService.getNoStepResultStr(entry), row);
        model.setValue("bruleshow", ExConfigService.getStepRuleStr(entry), row);
        model.setValue("bresultshow", ExConfigService.getStepResultStr(entry), row);
        model.setValue("conditionfiltershow", ExConditionFilterService.getStrOfSettingCondition(entry.getString("conditionfilter")), row);
    }

    //endregion

    //region entry

    public static void clearEntryData(IFormView view) {
        view.getModel().deleteEntryData(ENTRY);
        view.updateView(ENTRY);
    }

    /**
     * 分类B选择简单处理时只有一条规则，预先新增该行；分段处理由用户逐行新增
     */
    public static void dealTypeChange(String dealTypeShow, boolean categoryB, IDataModel model) {
        // Only category B with the simple type "A" gets a row created here, set to dealtype "A"
        // and dealmethod "A". Any rows already in the entry are left as they are.
        if (categoryB && "A".equals(dealTypeShow)) {
            int row = model.createNewEntryRow(ENTRY);
            model.setValue("dealtype", dealTypeShow, row);
            model.setValue("dealmethod", "A", row);
        }
    }

    /**
     * 规则行的原始考勤项目跟随表头，并重新生成显示列
     */
    public static void updateRuleShow(IFormView view) {
        IDataModel model = view.getModel();
        model.beginInit();
        // The header's original item overwrites every row, including rows that held another item.
        // The row count is read again on each pass.
        for (int row = 0; row < model.getEntryEntity(ENTRY).size(); row++) {
            model.setValue("originalitem", model.getValue("originalitemshowtwo"), row);
            setRowShow(model, model.getEntryRowEntity(ENTRY, row), row);
        }
        model.endInit();
        view.updateView(ENTRY);
    }

    /**
     * 父页面中与该打卡内容子页面同一打卡内容的规则行
     */
    public static List<DynamicObject> getListByEntry(IFormView subView) {
        long cardId = HistoryEntityUtils.getDynamicObjectFieldId(subView.getModel().getDataEntity(), "punchcardshow");
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject entry : subView.getParentView().getModel().getEntryEntity(ENTRY)) {
            // Rows are matched by punch card id, so the result is empty when the sub page's
            // punchcardshow matches no parent row.
            if (HistoryEntityUtils.getDynamicObjectFieldId(entry, "punchcard") == cardId) {
                rows.add(entry);
            }
        }
        return rows;
    }

    //endregion

    //region show

    /**
     * 锁定（已提交、已审核）时显示查看列，否则显示操作列；lockView 判断锁定，view 设置显示
     */
    public static void setOpColumnShow(IFormView lockView, IFormView view) {
        // The lock is read from lockView and applied to view, which lets a sub form follow the
        // parent's lock. Exactly one of the two operation columns is visible at a time.
        boolean isLock = WTCHisService.isLock(lockView);
        view.setVisible(isLock, "operationcolumnapsee");
        view.setVisible(!isLock, "operationcolumnap");
    }

    public static void dealWithConditionShow(IFormView view) {
        view.setVisible(ExConditionFilterService.showCondition(), "conditionfiltershow");
    }

    /**
     * 标签（key）显示字段（value）的帮助信息
     */
    public static void setTips(Map<String, String> labelFieldMap, IFormView view) {
        // Each label is set only when the control exists and its field has a tip, so any other
        // label keeps its text.
        for (Map.Entry<String, String> labelField : labelFieldMap.entrySet()) {
            Label label = view.getControl(labelField.getKey());
            String tips = getTips(labelField.getValue());
            if (label != null && tips != null) {
                label.setText(tips);
            }
        }
    }

    private static String getTips(String fieldKey) {
        // Only dealtypeshow, originalitemshow and attitems have tips; every other key gives null.
        switch (fieldKey) {
            case "dealtypeshow":
                return ResManager.loadKDString("简单：例外时长满足规则即全部计入考勤项目；分段：按例外时长所在的区间分别处理。",
                        "ExConfigViewService_0", "wtc-wtp-formplugin");
            case "originalitemshow":
                return ResManager.loadKDString("例外时长取自该考勤项目。", "ExConfigViewService_1", "wtc-wtp-formplugin");
            case "attitems":
                return ResManager.loadKDString("例外的结果计入这些考勤项目。", "ExConfigViewService_2", "wtc-wtp-formplugin");
            default:
                return null;
        }
    }

    //endregion
}
