/*
 * Drives an edit form that pairs one base attendance item (attitem) with an entry list of extra
 * items (attcustimeattentity, field attitemcus) and a condition panel whose rows point at items
 * from that list. On afterBindData the panel is rebuilt from condentity. Every F7 picker is
 * filtered by the effective date bsed, the createorg and the chosen attitem. A save is blocked
 * until every item picked in a condition also appears in the entry list. attitem is locked once
 * the record has an id or a his_action parameter, and it cannot be re-picked while entry or
 * condition rows exist, so both always stay consistent with it.
 */
package kd.wtc.wtp.formplugin.web.attconfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.web.attitem.AttItemFilterHelper;
import kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.formplugin.util.WTCFormUtils;
import kd.wtc.wtbs.wtbd.common.attitem.AttItemItemType;
import kd.wtc.wtp.common.attend.AttConfigRes;
import kd.wtc.wtp.formplugin.utils.WTPMultiLangUtils;
import kd.wtc.wtp.formplugin.web.attconfig.utils.AttConfigEditUtils;
import kd.wtc.wtp.formplugin.web.attconfig.utils.ConditionPanelUtils;

/**
 * Acts as its own F7 and grid-hyperlink listener; the hooks are attached in registerListener, and
 * addcondition button clicks arrive through click.
 */
public class AttCusTimeEdit extends HRDataBaseEdit implements BeforeF7SelectListener, HyperLinkClickListener {

    @Override
    public void afterBindData(EventObject object) {
        super.afterBindData(object);
        // 清除全部条件
        ConditionPanelUtils.deleteAllConditions(this.getView());
        // 绑定附加行数据
        DynamicObjectCollection col = this.getModel().getEntryEntity("condentity");
        // The panel is rebuilt only when condentity has rows and the first row has existatt; each
        // row then becomes one panel row, keyed by the pk values of its existatt and nocountatt (an
        // empty item leaves its slot empty).
        if (col != null && !col.isEmpty() && col.get(0).getDynamicObject("existatt") != null) {
            for (DynamicObject dy : col) {
                Map<String, Object> params = Maps.newHashMapWithExpectedSize(2);
                DynamicObject existAtt = dy.getDynamicObject("existatt");
                DynamicObject noCountAtt = dy.getDynamicObject("nocountatt");
                params.put("existatt", existAtt == null ? null : existAtt.getPkValue());
                params.put("nocountatt", noCountAtt == null ? null : noCountAtt.getPkValue());
                ConditionPanelUtils.addConditionRow(this.getView(), params);
            }
        }
        // An absent or empty his_action leaves attitem editable for a record without an id.
        String hisAction = (String) this.getView().getFormShowParameter().getCustomParam("his_action");
        Long id = (Long) this.getModel().getValue("id");
        // && binds tighter than ||, so attitem is locked when the record has a non-zero id, or
        // whenever his_action is set, even for a new record with id 0.
        if (id != null && id != 0 || HRStringUtils.isNotEmpty(hisAction)) {
            this.getView().setEnable(Boolean.FALSE, "attitem");
        }
        //打开插入新数据页面时，删除分录数据
        if ("open_insert_new_data_page".equals(hisAction)) {
            this.getModel().deleteEntryData("attcustimeattentity");
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        IFormView view = this.getView();
        // The operation key is read before the save check because the switch below also runs after
        // a save passes that check.
        String key = ((AbstractOperate) args.getSource()).getOperateKey();
        //保存/保存并新增时,判断条件里的考勤项目是否满足分录里有，满足执行原单保存逻辑，不满足取消保存并给出提示信息
        if (WTCFormUtils.isSave(args)) {
            // conDys holds the attendance items currently picked in the condition panel; each must
            // match an entry row whose attitemcus_id equals its id.
            List<DynamicObject> conDys = ConditionPanelUtils.getChosenConditionDys(view);
            DynamicObjectCollection entity = this.getModel().getEntryEntity("attcustimeattentity");
            //不存在的考勤项目名称列表
            List<String> noMatchNames = new ArrayList<>(10);
            //存在未匹配到的考勤项目
            boolean hasNoMatchFlag = false;
            for (DynamicObject conItemDy : conDys) {
                // The flag is true if any entry row points at this condition item; e.g. condition
                // items {10, 11} against entry rows {10} leave 11 unmatched, and its name is
                // collected.
                boolean matched = entity.stream()
                        .anyMatch(dy -> dy != null && dy.getLong("attitemcus_id") == conItemDy.getLong("id"));
                if (!matched) {
                    hasNoMatchFlag = true;
                    noMatchNames.add(conItemDy.getString("name"));
                }
            }
            // All unmatched names are joined with the common separator into one tip, and the save
            // is cancelled before saveAttCusTime runs.
            if (hasNoMatchFlag) {
                args.setCancel(true);
                view.showTipNotification(ResManager.loadKDString(
                        "“附加条件”配置的考勤项目{0}在“时长配置”中不存在。",
                        "AttCusTimeEdit_1", "wtc-wtp-formplugin",
                        String.join(WTCSymbolMultiLanguageUtil.getCommonSymbol(), noMatchNames)
                ));
                return;
            }
            // Reached only when every condition item is present in the entry; afterwards control
            // still falls into the switch on key.
            AttConfigEditUtils.saveAttCusTime(view, args);
        }

        switch (key) {
            case "newentry":
                // A new entry row needs attitem, because every item filter in getQFilterForF7 is
                // derived from it.
                if (this.getModel().getValue("attitem") == null) {
                    args.setCancel(true);
                    view.showTipNotification(AttConfigRes.ATTITEM_EMPTY.load());
                    WTCFormUtils.showFieldEmptyWarning(this.getView(), new String[]{"attitem"});
                }
                break;
            case "deleteentry":
                // items holds the names of selected rows still used in a condition, or is empty if
                // none are; deleting is refused until those conditions are removed first.
                String items = this.getSelectedItemsInConditions();
                if (StringUtils.isNotBlank(items)) {
                    args.setCancel(true);
                    view.showTipNotification(
                            String.format(Locale.ROOT, AttConfigRes.PLEASE_DEL_COND.load(), items));
                }
                break;
            case "deletecon":
                // 删除附加条件
                ConditionPanelUtils.deleteCondition(view);
                break;
            case "addentry":
                // 新增分录,调用addEntry的F7界面
                this.showAddEntryF7(key);
                break;
            default:
                break;
        }
    }

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // addcondition clicks are handled in click().
        this.addClickListeners("addcondition");
        BasedataEdit attItem = this.getControl("attitem");
        // Both base-data fields share beforeF7Select, which switches on the control key.
        attItem.addBeforeF7SelectListener(this);
        //监听附加考勤项目的F7选择事件
        BasedataEdit attItemCus = this.getControl("attitemcus");
        attItemCus.addBeforeF7SelectListener(this);
        // 点击编号链接，弹出选项项目基础资料数据
        EntryGrid attCusTimeAttEntityGrid = this.getControl("attcustimeattentity");
        // Hyperlink clicks in the entry grid go to hyperLinkClick.
        attCusTimeAttEntityGrid.addHyperClickListener(this);
    }


    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String key = ((Control) evt.getSource()).getKey();
        // A condition row can be added only after attitem is set; it starts empty (null params),
        // unlike the rows rebuilt in afterBindData.
        if ("addcondition".equals(key)) {
            DynamicObject attItem = (DynamicObject) this.getModel().getValue("attitem");
            if (attItem == null) {
                this.getView().showTipNotification(AttConfigRes.ATTITEM_EMPTY.load());
                WTCFormUtils.showFieldEmptyWarning(this.getView(), new String[]{"attitem"});
                return;
            }
            ConditionPanelUtils.addConditionRow(this.getView(), null);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        String key = ((Control) event.getSource()).getKey();
        // bsed is read once for both cases; a missing date cancels the picker with a tip.
        Date date = this.getModel().getDataEntity().getDate("bsed");
        switch (key) {
            case "attitem":
                if (date == null) {
                    this.getView()
                            .showTipNotification(WTPMultiLangUtils.loadKDString("请按要求填写“生效日期”。", "AttendRuleEdit_7"));
                    event.setCancel(true);
                } else {
                    this.addBsedQfilter(date, event);
                }
                // The caption is set even when the picker was cancelled just above.
                event.getFormShowParameter().setCaption(
                        ResManager.loadKDString("出勤项目", "AttCusTimeEdit_0", "wtc-wtp-formplugin"));
                List<String> items = new ArrayList<>();
                // 分录或条件中已选时不允许修改
                if (!this.getChosenAttItemCusIds().isEmpty()) {
                    items.add(AttConfigRes.ATTCUSTIME.load());
                }
                if (!ConditionPanelUtils.getChosenConditionIds(this.getView()).isEmpty()) {
                    items.add(AttConfigRes.COND.load());
                }
                if (!items.isEmpty()) {
                    this.getView().showTipNotification(String.format(Locale.ROOT, AttConfigRes.PLEASE_DEL.load(),
                            String.join(AttConfigRes.IDEOGRAPHIC_COMMA.load(), items)));
                    event.setCancel(true);
                    // Refreshes the attitem field after the cancel.
                    this.getView().updateView("attitem");
                    return;
                }
                break;
            case "attitemcus":
                if (date == null) {
                    this.getView()
                            .showTipNotification(WTPMultiLangUtils.loadKDString("请按要求填写“生效日期”。", "AttendRuleEdit_7"));
                    event.setCancel(true);
                } else {
                    this.addBsedQfilter(date, event);
                }
                // 点击时改为弹出新增分录的F7，关闭后的处理在下方closedCallBack方法
                if ("click".equals(event.getSourceMethod())) {
                    event.setCancel(true);
                    this.showAddEntryF7(key);
                } else if ("getLookUpList".equals(event.getSourceMethod())) {
                    QFilter filter = this.getQFilterForF7(key);
                    if (filter != null) {
                        filter.and(new QFilter("id", "not in", this.getChosenAttItemCusIds()));
                        event.addCustomQFilter(filter);
                    }
                }
            default:
                break;
        }
    }


    /**
     * 添加生效日期过滤FILTER
     *
     * @param date
     * @param beforeF7SelectEvent
     */
    private void addBsedQfilter(Date date, BeforeF7SelectEvent beforeF7SelectEvent) {
        if (date != null) {
            // Only items whose firstbsed is on or before bsed are listed, scoped to the record's
            // createorg.
            QFilter qFilter = new QFilter("firstbsed", "<=", date);
            // createorg must be set here; its pk is cast to Long.
            Long org = (Long) this.getView().getModel().getDataEntity().getDynamicObject("createorg").getPkValue();
            beforeF7SelectEvent.addCustomQFilter(qFilter);
            // The cast holds because a base-data F7 opens as a list form.
            ListShowParameter formShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            formShowParameter.setUseOrgId(org);
        }
    }


    @Override
    public void hyperLinkClick(HyperLinkClickEvent event) {
        // 点击编号链接，弹出选项项目基础资料数据
        if ("attitemnumber".equals(event.getFieldName())) {
            // The clicked row index is sent as rowKey, so viewDetail opens the attitemcus value of
            // that same row.
            Integer rowIndex = event.getRowIndex();
            BasedataEdit control = this.getControl("attitemcus");
            Map<String, Object> requestMap = new HashMap<String, Object>();
            requestMap.put("rowKey", rowIndex);
            control.viewDetail(requestMap);
        }
    }


    @Override
    public void propertyChanged(PropertyChangedArgs event) {
        String key = event.getProperty().getName();

        // Events with an empty change set are ignored, which also keeps getChangeSet()[0] below in
        // range.
        if (event.getChangeSet() == null || event.getChangeSet().length <= 0) {
            return;
        }

        if ("useorg".equals(key)) {
            //当修改使用组织，清除条件设置中的所有条件
            ConditionPanelUtils.deleteAllConditions(this.getView());
        }

        // Only an earlier bsed clears data: items passing firstbsed <= old date still pass for any
        // later date. An old value of null clears nothing.
        if ("bsed".equals(key)) {
            Object oldValue = event.getChangeSet()[0].getOldValue();
            if (oldValue != null) {
                Date oldDate = (Date) oldValue;
                Date newEffStartDate = this.getModel().getDataEntity().getDate("bsed");
                if (newEffStartDate != null && newEffStartDate.before(oldDate)) {
                    // 当修改生效日期,将生效日期改早时,清除分录信息,和“附加条件”页签中所有数据
                    this.getModel().deleteEntryData("attcustimeattentity");
                    // attitem is cleared too, since the entries and conditions were filtered
                    // against it and the old date.
                    this.getModel().setValue("attitem",null);
                    ConditionPanelUtils.deleteAllConditions(this.getView());
                }
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        // Rows picked in the add-entry list opened by showAddEntryF7 are written into attitemcus
        // rows by the shared callback.
        WTCFormUtils.addEntryClosedCallBack(this.getView(), "attitemcus", event);
    }


    private List<Long> getChosenAttItemCusIds() {
        // Ids of the attitemcus values across all entry rows; used to block re-picking attitem and
        // to keep duplicates out of lookups.
        return WTCFormUtils.getChosenIds(this.getModel(), "attcustimeattentity", "attitemcus");
    }

    /**
     * Names of selected entry rows whose attitemcus is used in a condition, joined by an
     * ideographic comma; an empty string means no selected row is referenced and callers let the
     * action go ahead.
     */
    private String getSelectedItemsInConditions() {
        List<Long> conIds = ConditionPanelUtils.getChosenConditionIds(this.getView());
        DynamicObjectCollection entity = this.getModel().getEntryEntity("attcustimeattentity");
        return Arrays
                .stream(((EntryGrid) this.getControl("attcustimeattentity")).getSelectRows())
                .mapToObj(i -> entity.get(i).getDynamicObject("attitemcus"))
                .filter(dy -> dy != null && conIds.contains(dy.getLong("id")))
                .map(dy -> dy.getString("name"))
                .collect(Collectors.joining(AttConfigRes.IDEOGRAPHIC_COMMA.load()));
    }

    /**
     * @param key 按钮key
     */
    private void showAddEntryF7(String key) {
        ListShowParameter parameter = WTCFormUtils.getListShowParameterAddEntry(this, "attitemcus", null, null);
        Long org = (Long) this.getView().getModel().getDataEntity().getDynamicObject("createorg").getPkValue();
        parameter.setUseOrgId(org);
        // The list opens only when getQFilterForF7 returns a filter; null means it has already
        // shown a tip, so nothing is shown.
        QFilter filter = this.getQFilterForF7(key);
        if (filter != null) {
            parameter.getListFilterParameter().setFilter(filter);
            parameter.setCustomParam("isorginattitem", Boolean.TRUE);
            this.getView().showForm(parameter);
        }
    }

    /**
     * @return Qfilter
     */
    private QFilter getQFilterForF7(String key) {
        // Each failed precondition shows its own tip and returns null, which callers take as "do
        // not open or filter".
        Date date = this.getModel().getDataEntity().getDate("bsed");
        if (date == null) {
            this.getView()
                    .showTipNotification(WTPMultiLangUtils.loadKDString("请按要求填写“生效日期”。", "AttendRuleEdit_7"));
            return null;
        }
        DynamicObject attItem = (DynamicObject) this.getModel().getValue("attitem");
        if (HRObjectUtils.isEmpty(attItem)) {
            this.getView().showTipNotification(AttConfigRes.ATTITEM_EMPTY.load());
            WTCFormUtils.showFieldEmptyWarning(this.getView(), new String[]{"attitem"});
            return null;
        }
        // Only keys other than addentry check the selected rows against conditions.
        if (!"addentry".equals(key)) {
            String items = this.getSelectedItemsInConditions();
            if (StringUtils.isNotBlank(items)) {
                this.getView().showTipNotification(String.format(Locale.ROOT, AttConfigRes.PLEASE_DEL_COND.load(), items));
                return null;
            }
        }
        // The base attitem itself is excluded from the candidates.
        List<Long> ids = Collections.singletonList(attItem.getLong("id"));
        // 需要和考勤项目的dataType一致并且时长项目的生效日期不能晚于人员附加时长配置的生效日期
        QFilter qFilter = new QFilter("datatype", "=", attItem.get("datatype"))
                .and(new QFilter("id", "not in", ids))
                .and(new QFilter("firstbsed", "<=", date));
        // Narrows candidates further with AttItemFilterHelper's issave and itemtype filters, with
        // the itemtype part limited to detail and detail-sum types.
        qFilter
                .and(AttItemFilterHelper.issaveQFilter(true)
                        .and(AttItemFilterHelper.itemtypeQFilter(new String[]{AttItemItemType.DETAIL_ITEM.type, AttItemItemType.DETAIL_SUM_ITEM.type}))
                        .or(AttItemFilterHelper.issaveQFilter(false)));
        return qFilter;
    }
}
