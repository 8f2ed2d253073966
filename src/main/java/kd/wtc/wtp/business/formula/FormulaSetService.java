/*
 * Services of the formula forms: the items a formula of a scene ("1" attendance, "2" quota) may calculate
 * with and the result items it may compute, read from the store.
 */
package kd.wtc.wtp.business.formula;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.hr.hbp.business.service.formula.entity.item.ResultItem;
import kd.hr.hbp.business.service.formula.entity.item.TreeNodeItem;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtp.constants.formula.FormulaConstants;

public class FormulaSetService {

    /**
     * One shared instance that holds no state, so concurrent callers can share it.
     */
    private static final FormulaSetService INSTANCE = new FormulaSetService();

    /** 考勤场景 */
    private static final String SCENE_ATT = "1";

    /** 定额可用的人员信息字段配置场景 */
    private static final String QT_FIELD_SCENE = "qt";

    public static FormulaSetService getInstance() {
        return INSTANCE;
    }

    /**
     * 参与计算项
     */
    public Optional<List<TreeNodeItem>> getCalItemList(String scene, DynamicObject formula) {
        // The Optional is never empty. An empty tree is returned as an empty list.
        return Optional.of(initItemTree(scene, formula));
    }

    /**
     * 计算项树：考勤场景为公式创建组织可用的已启用考勤项目，定额场景为定额可用的人员信息字段
     */
    public List<TreeNodeItem> initItemTree(String scene, DynamicObject formula) {
        DynamicObject[] items;
        // Only scene "1" takes the attendance branch. Every other value, including null, reads the
        // quota fields.
        if (SCENE_ATT.equals(scene)) {
            // Enabled attendance items, narrowed by the base data filter that lets the formula's
            // creating organisation use them.
            QFilter filter = new QFilter("enable", "=", "1").and(BaseDataServiceHelper.getBaseDataFilter("wtbd_attitem",
                    WTCDynamicObjectUtils.getBaseDataId(formula, "createorg")));
            items = getAttItemDyList("id,name", filter.toArray()).toArray(new DynamicObject[0]);
        } else {
            // Quota scenes read the scenario field configuration rows with scene "qt" instead of
            // attendance items.
            items = new HRBaseServiceHelper("wtbd_scenefieldcfg").query("id,name", new QFilter("scene", "=", QT_FIELD_SCENE).toArray());
        }
        List<TreeNodeItem> nodes = new ArrayList<>(items.length);
        for (DynamicObject item : items) {
            // Ids are passed as strings, because that is how the tree node holds them.
            nodes.add(new TreeNodeItem(item.getString("id"), item.getString("name")));
        }
        return nodes;
    }

    /**
     * 可选结果项：考勤场景为已启用的考勤项目，定额场景为预置的定额结果项
     */
    public Optional<List<ResultItem>> getSlResultItemList(String scene) {
        // Outside scene "1", the attendance item table is queried for the single preset quota
        // result item id, so at most one item is offered.
        QFilter filter = SCENE_ATT.equals(scene) ? new QFilter("enable", "=", "1")
                : new QFilter("id", "=", FormulaConstants.PRESET_QT_RESULTITEM_ID);
        List<ResultItem> resultItems = new ArrayList<>();
        for (DynamicObject item : getAttItemDyList("id,name", filter.toArray())) {
            resultItems.add(new ResultItem(item.getLong("id"), item.getString("name")));
        }
        return Optional.of(resultItems);
    }

    /**
     * 校验结果项取值是否与指定结果项一致，不一致时重新赋值
     */
    public void checkAndFillResultItem(IDataModel model, long resultItemId, String scene) {
        Object resultItem = model.getValue("resultitem");
        // The stored value is read as a Number. A null or different id is replaced by
        // resultItemId, and an equal one is left alone. The scene argument takes no part.
        if (resultItem == null || ((Number) resultItem).longValue() != resultItemId) {
            model.setValue("resultitem", resultItemId);
        }
    }

    /**
     * 考勤项目
     */
    public DynamicObjectCollection getAttItemDyList(String selectFields, QFilter[] filters) {
        // Both the tree and the result items go through this attendance item query with the
        // caller's fields and filters.
        return new HRBaseServiceHelper("wtbd_attitem").queryOriginalCollection(selectFields, filters);
    }
}
