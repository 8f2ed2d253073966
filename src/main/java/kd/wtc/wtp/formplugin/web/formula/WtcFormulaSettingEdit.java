/*
 * Runs the formula edit form for scene "1", where each formula is bound to an attitem record whose
 * id is also written into resultitem. The attitem F7 lookup is narrowed by the formula's
 * bsed/bsled window, its create org and its createtime, and the chosen row is written back in
 * closedCallBack. propertyChanged keeps the pair valid when dates change: it clears both fields if
 * the item's range no longer covers the formula. Before operations and toolbar clicks, the result
 * item is checked and refilled from the attitem id. The page cache remembers createorg.id so that
 * the item tree is rebuilt when a new record has a different org.
 */
package kd.wtc.wtp.formplugin.web.formula;

import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.bill.BillModel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.hr.hbp.business.service.formula.entity.item.ResultItem;
import kd.hr.hbp.business.service.formula.entity.item.TreeNodeItem;
import kd.hr.hbp.formplugin.web.formula.FormulaSettingEdit;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCGrayscaleUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtp.business.formula.FormulaSetService;
import kd.wtc.wtp.constants.formula.FormulaConstants;

/**
 * @Description 考勤项目公式维护页面扩展类
 */
public class WtcFormulaSettingEdit extends FormulaSettingEdit implements BeforeF7SelectListener, FormulaConstants {

    private static final Log LOG = LogFactory.getLog(WtcFormulaSettingEdit.class);

    @Override
    public void afterBindData(final EventObject event) {
        super.afterBindData(event);
        // Unlike the scene "2" form, attitem is shown and required here, because resultitem is
        // derived from it.
        this.getView().setVisible(Boolean.TRUE, "attitem");
        ((BasedataEdit) this.getView().getControl("attitem")).setMustInput(true);
        this.getView().setVisible(Boolean.TRUE, "opermorepanel");
    }

    /**
     * 获取计算项信息
     */
    @Override
    protected Optional<List<TreeNodeItem>> getTreeNodeItemList() {
        return FormulaSetService.getInstance().getCalItemList("1",
            this.getModel().getDataEntity());
    }

    @Override
    public void afterCreateNewData(EventObject arg) {
        // The event source is cast to BillModel, so this handler assumes the form runs on a bill
        // model.
        BillModel model = (BillModel) arg.getSource();
        long createOrgId = model.getDataEntity().getLong("createorg.id");
        // The previous org id is read before the put below overwrites it, so the two can be
        // compared.
        String lastCreateOrgId = this.getView().getPageCache().get("createorg.id");
        this.getView().getPageCache().put("createorg.id", String.valueOf(createOrgId));
        // 如果和之前不一样，则需要重置数据请求列表
        if (WTCStringUtils.isNotEmpty(lastCreateOrgId) && Long.parseLong(lastCreateOrgId) != createOrgId) {
            // Example: the cache held "100" and the new record's createorg is 200, so the tree is
            // rebuilt for scene "1" with a cache update. On the first creation the cache is empty
            // and nothing is rebuilt.
            initItemTree(FormulaSetService.getInstance().initItemTree("1", this.getModel().getDataEntity()), true);
        }
    }

    /**
     * 公式定义结果项：可选项
     *
     * @return 可选结果项列表
     */
    @Override
    protected Optional<List<ResultItem>> getResultItemList() {
        // Selectable result items are fetched for scene "1".
        return FormulaSetService.getInstance().getSlResultItemList("1");
    }

    @Override
    protected void initFuncTree(List<TreeNodeItem> treeNodeCacheList, boolean isUpdateCache) {
        // 弹性未开启的，函数不可选择
        if (!WTCGrayscaleUtils.isElastictityOpen()) {
            List<String> flxFuncId = Arrays.asList("2017457748437916672", "2007335953059927040", "2015187653263118336",
                    "2015466718847161344", "2015293966748060672", "2015471462789508096", "2010276307903982592", "2005260282296797184",
                    "2060910634119220224", "2060942207111913472");
            // Nodes whose id is in the list above are removed, and all other nodes are kept in
            // their original order.
            treeNodeCacheList = treeNodeCacheList.stream().filter(node -> !flxFuncId.contains(node.getId())).collect(Collectors.toList());
            // Forced to true so the parent is told to update its cache with the filtered list.
            isUpdateCache = true;
        }
        super.initFuncTree(treeNodeCacheList, isUpdateCache);
    }

    @Override
    protected Set<String> getExtFuncTypeNumbers() {
        final Set<String> excludeFuncTypeNumbers = new HashSet<>();
        // The returned set holds this single function type number.
        excludeFuncTypeNumbers.add("1100_S");
        return excludeFuncTypeNumbers;
    }

    @Override
    public void registerListener(final EventObject eventObject) {
        super.registerListener(eventObject);
        BasedataEdit attItem = this.getControl("attitem");
        // Without this registration, beforeF7Select below would never run and the attitem lookup
        // would be unfiltered.
        attItem.addBeforeF7SelectListener(this);
    }

    /**
     * 保存：提交
     */
    @Override
    public void beforeDoOperation(final BeforeDoOperationEventArgs args) {
        FormOperate operate = (FormOperate) args.getSource();
        String key = operate.getOperateKey();
        DynamicObject dy = this.getModel().getDataEntity().getDynamicObject("attitem");
        // Only grammarcheck is blocked when attitem is empty; other operations continue and just
        // skip the attitem step.
        if ("grammarcheck".equals(key) && dy == null) {
            this.getView().showErrorNotification(ResManager.loadKDString("考勤项目为空。",
                "WtcFormulaSettingEdit_01", "wtc-wtp-formplugin"));
            // Cancelling and returning also skips setting the scene variable and calling super.
            args.setCancel(true);
            return;
        }
        if (dy != null) {
            // resultitem is set to the attitem id before the check, so the check compares against
            // the same id.
            this.getModel().setValue("resultitem", dy.getLong("id"));
            FormulaSetService.getInstance().checkAndFillResultItem(getModel(), dy.getLong("id"), "1");
        }
        // Every operation that is not cancelled carries scene "1".
        operate.getOption().setVariableValue("scene", "1");
        super.beforeDoOperation(args);
    }

    /**
     * 校验结果项取值是否存在错位，如果错位，则自动赋值
     */
    @Override
    public void beforeItemClick(final BeforeItemClickEvent evt) {
        DynamicObject dy = this.getModel().getDataEntity().getDynamicObject("attitem");
        // When no attitem is chosen, the check is skipped and the click goes on unchanged.
        if (dy != null) {
            FormulaSetService.getInstance().checkAndFillResultItem(getModel(), dy.getLong("id"), "1");
        }
        super.beforeItemClick(evt);
    }

    /**
     * 生效截止日期不能早于考勤项目的生效截止日期 联动清空默认值
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String name = args.getProperty().getName();
        // A change to either date revalidates the selected attitem against the formula's new
        // window.
        if (StringUtils.equalsAny(name, "bsed", "bsled")) {
            DynamicObject dy = this.getModel().getDataEntity();
            Date bsed = dy.getDate("bsed");
            // Without bsed there is no window to test, so both linked fields are cleared.
            if (bsed == null) {
                dy.set("resultitem", null);
                dy.set("attitem", null);
                this.getView().updateView("attitem");
                return;
            }
            // An open end date is treated as the maximum end date, so an open-ended formula needs
            // an item that is also open-ended.
            Date bsled = dy.getDate("bsled") == null ? WTCDateUtils.getMaxEndDate() : dy.getDate("bsled");
            long baseDataId = WTCDynamicObjectUtils.getBaseDataId(dy, "attitem");
            // An id of 0 means no attitem is selected, and nothing needs checking.
            if (baseDataId != 0) {
                // 查询已启用的考勤项目
                QFilter filter = new QFilter("id", "=", baseDataId);
                // Only enabled items are queried; if the item is disabled, the result is empty and
                // the fields are left as they are.
                filter.and(new QFilter("enable", "=", "1"));
                DynamicObjectCollection attItemDyList = FormulaSetService.getInstance()
                    .getAttItemDyList(null, new QFilter[] {filter});
                if (CollectionUtils.isNotEmpty(attItemDyList)) {
                    // 考勤项目生效范围未覆盖公式生效范围时清空
                    DynamicObject attItemDy = attItemDyList.get(0);
                    Date startDate = attItemDy.getDate("firstbsed");
                    Date endDate = attItemDy.getDate("bsled");
                    // Both fields are cleared when the item starts after bsed or ends before the
                    // formula's end. Example: an item from day 10 to day 20 and a formula from day
                    // 5 gives a start later than bsed, so both are cleared.
                    if (startDate.compareTo(bsed) > 0 || endDate.compareTo(bsled) < 0) {
                        dy.set("resultitem", null);
                        dy.set("attitem", null);
                        this.getView().updateView("attitem");
                    }
                }
            }
        } else if ("attitem".equals(name)) {
            DynamicObject dy = this.getModel().getDataEntity().getDynamicObject("attitem");
            if (dy != null) {
                // Picking an item copies its id into resultitem; clearing attitem leaves
                // resultitem as it was.
                this.getModel().setValue("resultitem", dy.getLong("id"));
            }
        }
    }


    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String name = beforeF7SelectEvent.getProperty().getName();
        // Lookups on other fields pass through untouched.
        if ("attitem".equals(name)) {
            Date date = this.getModel().getDataEntity().getDate("bsed");
            // The lookup is refused until bsed is filled, since the date filter below needs it.
            if (date == null) {
                this.getView().showTipNotification(ResManager.loadKDString("请按要求填写“生效日期”。", "WtcFormulaSettingEdit_0", "wtc-wtp-formplugin"));
                beforeF7SelectEvent.setCancel(true);
                return;
            }
            DynamicObject dy = this.getModel().getDataEntity();
            // Uses the same max-end default as propertyChanged, so items offered here also pass
            // the later coverage check.
            Date endDate = dy.getDate("bsled") == null ? WTCDateUtils.getMaxEndDate() : dy.getDate("bsled");
            // Only items created before this formula's createtime are offered.
            QFilter createTimeQFilter = new QFilter("createtime", "<", this.getModel().getDataEntity().get("createtime"));
            // An item qualifies only if it starts on or before bsed and ends on or after the
            // formula's end, which is the same coverage propertyChanged tests.
            QFilter dateFilter = new QFilter("firstbsed", "<=", dy.getDate("bsed")).and("bsled", ">=", endDate);
            // Restricts the lookup to wtbd_attitem records available to the formula's createorg.
            QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("wtbd_attitem",
                    WTCDynamicObjectUtils.getBaseDataId(dy, "createorg"));
            ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            ListFilterParameter listFilterParameter = listShowParameter.getListFilterParameter();
            List<QFilter> qFilters = listFilterParameter.getQFilters();
            // Filters are added to the list's existing QFilter list, so they combine with any
            // filters already there.
            qFilters.add(dateFilter);
            qFilters.add(baseDataFilter);
            qFilters.add(createTimeQFilter);
            listShowParameter.setMustInput(true);
            // The "attitem" action id routes the selection back to closedCallBack below.
            listShowParameter.setCloseCallBack(new CloseCallBack(this, "attitem"));
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // super runs first, so callbacks for other action ids are still handled by the parent.
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if ("attitem".equals(actionId)) {
            ListSelectedRowCollection returnData = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
            // 未选择
            if (CollectionUtils.isEmpty(returnData)) {
                return;
            }
            // Only the first selected row is used; any further rows are ignored.
            ListSelectedRow selectedRow = returnData.get(0);
            getModel().setValue("resultitem", selectedRow.getPrimaryKeyValue());
            getModel().setValue("attitem", selectedRow.getPrimaryKeyValue());
        }
    }
}
