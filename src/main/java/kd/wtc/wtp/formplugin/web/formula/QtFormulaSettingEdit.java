/*
 * Runs the formula edit form for scene "2", where no attitem is used and resultitem is pinned to
 * the preset PRESET_QT_RESULTITEM_ID. Calculation items and selectable result items both come from
 * FormulaSetService with the same scene key "2". Before any operation and before any toolbar
 * click, checkAndFillResultItem is run on the model with the preset id, and only then does the
 * parent handler run. This order means the parent always works with a corrected result item.
 */
package kd.wtc.wtp.formplugin.web.formula;

import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.hr.hbp.business.service.formula.entity.item.ResultItem;
import kd.hr.hbp.business.service.formula.entity.item.TreeNodeItem;
import kd.hr.hbp.formplugin.web.formula.FormulaSettingEdit;
import kd.wtc.wtp.business.formula.FormulaSetService;
import kd.wtc.wtp.constants.formula.FormulaConstants;

/**
 * 前端：公式维护页面扩展类
 */
public class QtFormulaSettingEdit extends FormulaSettingEdit implements FormulaConstants {

    @Override
    public void afterBindData(final EventObject event) {
        super.afterBindData(event);
        // The field is hidden and also made non-mandatory, so an empty, invisible attitem is not
        // demanded when the record is saved.
        this.getView().setVisible(Boolean.FALSE, "attitem");
        ((BasedataEdit) this.getView().getControl("attitem")).setMustInput(false);
        // Every bind resets resultitem to the preset constant rather than deriving it from an
        // attendance item.
        this.getModel().setValue("resultitem", PRESET_QT_RESULTITEM_ID);
    }

    /**
     * 获取分组计算项信息
     * @return 可选参与计算项列表
     */
    @Override
    protected Optional<List<TreeNodeItem>> getTreeNodeItemList() {
        // The current record is passed with scene "2", the same scene key used in every service
        // call in this class.
        return FormulaSetService.getInstance().getCalItemList("2",
                this.getModel().getDataEntity());
    }

    /**
     * 公式定义结果项：可选项
     *
     * @return 可选结果项列表
     */
    @Override
    protected Optional<List<ResultItem>> getResultItemList() {
        return FormulaSetService.getInstance().getSlResultItemList("2");
    }

    @Override
    protected Set<String> getExtFuncTypeNumbers() {
        final Set<String> excludeFuncTypeNumbers = new HashSet<>();
        // The returned set holds this single function type number.
        excludeFuncTypeNumbers.add("1090_S");
        return excludeFuncTypeNumbers;
    }

    /**
     * 保存/提交操作，校验结果项取值是否存在错位
     */
    @Override
    public void beforeDoOperation(final BeforeDoOperationEventArgs args) {
        // The check runs before super, so the parent's operation handling sees the refilled result
        // item.
        FormulaSetService.getInstance().checkAndFillResultItem(this.getModel(), PRESET_QT_RESULTITEM_ID, "2");
        super.beforeDoOperation(args);
    }

    /**
     * 测试：校验结果项取值是否存在错位，如果错位，则自动赋值。
     */
    @Override
    public void beforeItemClick(final BeforeItemClickEvent evt) {
        // Same check as before operations, so a test run from the toolbar uses a corrected result
        // item too.
        FormulaSetService.getInstance().checkAndFillResultItem(this.getModel(), PRESET_QT_RESULTITEM_ID, "2");
        super.beforeItemClick(evt);
    }


}
