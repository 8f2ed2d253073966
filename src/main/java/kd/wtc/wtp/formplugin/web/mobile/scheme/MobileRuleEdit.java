/*
 * Edits a mobile attendance rule whose workspace value "A" or "B" decides which configuration
 * fields are visible and required. One checkbox is built for each enabled record of
 * wtp_selectedbillcnf: loadCustomControlMetas and beforeBindData add them to panel flexpanelap2,
 * getEntityType registers matching boolean properties, and onGetControl supplies a control for
 * each "dynamicap" key. beforeBindData caches the bill list in the page cache, and
 * workSpaceVisible and cleaSelectedBill read it back from there. A workspace change is rolled back
 * when a mobile scheme using this rule has a different workspace. The same plugin adds captions, a
 * close callback and a workspace filter to the F7 pickers.
 */
package kd.wtc.wtp.formplugin.web.mobile.scheme;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BooleanProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.container.Container;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.entity.commonfield.CheckBoxField;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtp.business.mobile.MobileSchemaHelper;

/**
 * 移动考勤规则单据插件
 *
 */
public class MobileRuleEdit extends HRDataBaseEdit implements BeforeF7SelectListener {
    /**
     * 关闭回调的key值设置
     */
    private static final String F7_CLOSE_CALLBACK = "mobile_rule_callback";
    /**
     * Set to "1" just before a rejected workspace change is written back, so that the change event
     * raised by that write-back is skipped once and clears nothing.
     */
    private static final String PAGE_CACHE_F_WORKSPACE = "page_cache_f_workspace";

    @Override
    public void registerListener(EventObject evt) {
        // This plugin is the F7 listener for all four fields below, and beforeF7Select tells them
        // apart by property name.
        super.registerListener(evt);
        MulBasedataEdit attCommProblemControl = this.getControl("attcommproblem");
        attCommProblemControl.addBeforeF7SelectListener(this);

        BasedataEdit persumConfigControl = this.getControl("persumconfig");
        persumConfigControl.addBeforeF7SelectListener(this);

        BasedataEdit dailyDetConfigControl = this.getControl("dailydetconfig");
        dailyDetConfigControl.addBeforeF7SelectListener(this);

        BasedataEdit quotaconfig = this.getControl("quotaconfig");
        quotaconfig.addBeforeF7SelectListener(this);
    }

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs evt) {
        super.loadCustomControlMetas(evt);

        // canCache is false here, so building metadata never writes the page cache; only
        // beforeBindData does.
        FlexPanelAp dynamicAp = createDynamicSelectedBillAp(false);
        Map<String ,Object> dynamicMap = new HashMap<>();
        // The entry targets the existing panel flexpanelap2 and gives it the checkbox items built
        // from the enabled bills.
        dynamicMap.put("id", "flexpanelap2");
        dynamicMap.put("items", dynamicAp.createControl().get("items"));
        evt.getItems().add(dynamicMap);
    }

    /**
     * 动态表单（依赖于设置-选中考勤单据） 获取对象
     */
    public void getEntityType(GetEntityTypeEventArgs evt) {
        MainEntityType oldMainType = evt.getOriginalEntityType();
        MainEntityType newMainType;
        try {
            // The original entity type is cloned and the dynamic properties are added to the copy,
            // which is then handed back through setNewEntityType.
            newMainType = (MainEntityType) oldMainType.clone();
        } catch (CloneNotSupportedException exp) {
            // The checked CloneNotSupportedException is wrapped in a KDException, so a failed
            // clone aborts loading of the form.
            throw new KDException(exp, new ErrorCode("LoadCustomControlMetasSample", exp.getMessage()));
        }

        List<Map<String, Object>> billMapList = this.loadSelectedBillMapList();
        for (Map<String, Object> billMap: billMapList) {
            // The property name must match the checkbox key from createDynamicSelectedBillAp; for
            // example, bill number "K" gives "dynamicapk", the name that afterCreateNewData and
            // configEmpty look for.
            String number = ((String) billMap.get("number")).toLowerCase();
            String key = "dynamicap" + number;

            BooleanProp booleanProp = new BooleanProp();
            booleanProp.setName(key);
            booleanProp.setDisplayName(new LocaleString((String) billMap.get("name")));
            // The checkbox value is not stored in the database; the selection is kept in the
            // selectedbill field instead.
            booleanProp.setDbIgnore(true);
            booleanProp.setAlias("");
            newMainType.registerSimpleProperty(booleanProp);
        }
        evt.setNewEntityType(newMainType);
    }

    /**
     * 荷载启用的单据数据
     */
    private List<Map<String, Object>> loadSelectedBillMapList() {
        HRBaseServiceHelper selectedBillHelper = new HRBaseServiceHelper("wtp_selectedbillcnf");
        // Every record is read with no query filter, sorted by index ascending, and that order
        // becomes the order of the checkboxes.
        DynamicObject[] selectedBillDys = selectedBillHelper.queryOriginalArray("number,name,workspace,enable", new QFilter[0], "index asc");
        // Only records whose enable value is the string "1" are kept; the rest never get a
        // checkbox or property.
        return Arrays.stream(selectedBillDys).filter((dy) -> "1".equals(dy.getString("enable"))).map((dy) -> {
            Map<String,Object> map = new HashMap<>();
            map.put("number", dy.getString("number"));
            map.put("name", dy.getString("name"));
            map.put("workspace", dy.getString("workspace"));
            return map;
        }).collect(Collectors.toList());
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);

        // canCache is true, so the bill list is cached for workSpaceVisible and cleaSelectedBill,
        // which run later without querying again.
        FlexPanelAp dynamicAp = createDynamicSelectedBillAp(true);
        Container myFldPanel = this.getView().getControl("flexpanelap2");
        // Runtime controls built from the same metadata are added to the live panel.
        myFldPanel.getItems().addAll(((Container) dynamicAp.buildRuntimeControl()).getItems());
        // Indexes the newly added controls in the view, so later visibility and update calls by
        // key can reach them.
        this.getView().createControlIndex(myFldPanel.getItems());
    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);

        // workSpace==A
        String workSpace = (String)this.getModel().getValue("workspace");
        // A new record whose default workspace is "A" starts with bill "K" checked, and
        // selectedbill gets the comma-wrapped value ",K,".
        if("A".equals(workSpace)){
            // The property exists only when an enabled bill numbered "K" (in any letter case) was
            // registered by getEntityType.
            boolean containDynamicK = this.getModel().getDataEntity().containsProperty("dynamicapk");
            if(containDynamicK){
                this.getModel().setValue("dynamicapk", true);
                this.getModel().setValue("selectedbill", ",K,");
            }
        }
    }

    private FlexPanelAp createDynamicSelectedBillAp(boolean canCache) {
        FlexPanelAp headPanelAp = new FlexPanelAp();
        // If no bill is enabled, this panel is returned with no items, but when canCache is true
        // the empty list is still cached first.
        headPanelAp.setKey("dynamicAp");

        List<Map<String, Object>> billMapList = this.loadSelectedBillMapList();
        if (canCache) {
            //加入缓存
            String selectedBillCache = SerializationUtils.toJsonString(billMapList);
            this.getPageCache().put("page_cache_selectedbill", selectedBillCache);
        }

        if (WTCCollections.isEmpty(billMapList)) {
            return headPanelAp;
        }

        for (Map<String, Object> billMap: billMapList) {
            String number = ((String) billMap.get("number")).toLowerCase();
            String key = "dynamicap" + number;

            FieldAp fieldAp = new FieldAp();
            fieldAp.setId(key);
            fieldAp.setKey(key);
            fieldAp.setName(new LocaleString((String) billMap.get("name")));
            fieldAp.setBackColor("#FFFFFF");
            // Makes each checkbox raise propertyChanged when it is toggled, which is where the
            // selection is copied into selectedbill.
            fieldAp.setFireUpdEvt(true);

            CheckBoxField field = new CheckBoxField();
            field.setId(key);
            field.setKey(key);
            field.setShowStyle(1);
            fieldAp.setField(field);

            headPanelAp.getItems().add(fieldAp);
        }

        return headPanelAp;
    }

    /**
     * 动态表单-设置控件
     *
     */
    public void onGetControl(OnGetControlArgs evt) {
        //当前控件的key
        String key = evt.getKey();
        // Any key with the "dynamicap" prefix gets a TextEdit bound to this view, because those
        // keys exist only at run time.
        if (WTCStringUtils.isNotEmpty(key) && key.startsWith("dynamicap")) {
            TextEdit textEdit = new TextEdit();
            textEdit.setKey(key);
            textEdit.setView(getView());
            evt.setControl(textEdit);
        }
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        // Runs first so that attcommproblem visibility and required state match showproblem; when
        // showproblem is false, any loaded value is also cleared.
        isShowProblem();
        // 荷载界面选中考勤单据数据
        MobileSchemaHelper.getInstance().setSelectBillToData(this.getView());
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String workSpace = dataEntity.getString("workspace");
        // 作业空间为空时隐藏相关面板
        if (workSpace == null) {
            // With no workspace chosen, the field-setting, type and problem panels all stay
            // hidden.
            this.getView().setVisible(false, "fieldsetpanelap");
            this.getView().setVisible(false, "typepanelap");
            this.getView().setVisible(false, "problempanelap");
        } else if ("A".equals(workSpace)) {
            this.workSpaceVisible(false);
        } else if ("B".equals(workSpace)) {
            this.workSpaceVisible(true);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        String proName = evt.getProperty().getName();
        if (WTCStringUtils.isNotEmpty(proName) && proName.startsWith("dynamicap")) {
            // A checkbox toggle writes the set of checked bills back into the selectedbill data.
            MobileSchemaHelper.getInstance().setDataToSelectBill(getView());
            //用户点击下拉框内容不作数据改变标记
            this.getModel().setDataChanged(false);
        }else if(HRStringUtils.equals(proName, "showproblem")) {
            isShowProblem();
        }

        // Workspace handling is a separate check, so it runs whatever branch above was taken.
        if(HRStringUtils.equals(proName, "workspace")) {
            // A true result means the change is not allowed and the old value is written back.
            // That write fires this method again; checkWorkspace then finds the workspaces equal
            // and returns false, and the flag check below stops the rest of the work.
            if(checkWorkspace()) {
                ChangeData[] changeSet = evt.getChangeSet();
                // When the change set is empty there is nothing to restore, and the method returns
                // without setting the flag.
                if(changeSet != null && changeSet.length != 0) {
                    this.getView().getPageCache().put(PAGE_CACHE_F_WORKSPACE, "1");
                    this.getModel().setValue("workspace", changeSet[0].getOldValue());
                }
                return;
            }

            // Consumes the flag from a write-back, so restoring the old value does not run
            // clearData.
            if("1".equals(this.getView().getPageCache().get(PAGE_CACHE_F_WORKSPACE))) {
                this.getView().getPageCache().remove(PAGE_CACHE_F_WORKSPACE);
                return;
            }
            DynamicObject dataEntity = this.getModel().getDataEntity();
            String workSpace = dataEntity.getString("workspace");
            // A real switch updates visibility and resets every field that depends on the
            // workspace.
            if("A".equals(workSpace)) {
                this.workSpaceVisible(false);
                this.clearData();
            } else if("B".equals(workSpace)) {
                workSpaceVisible(true);
                this.clearData();
            }
        }
    }

    /**
     * 检查该规则是否被方案使用
     */
    private boolean checkWorkspace() {
        DynamicObject dy = this.getModel().getDataEntity();
        // A missing data entity counts as blocked, so propertyChanged treats it like a rejected
        // change.
        if(null == dy)
            return true;

        String workspace = dy.getString("workspace");
        Long mobileRuleId = dy.getLong("id");
        // An unsaved rule has id 0, so no scheme can reference it yet and the change is allowed.
        if(mobileRuleId == 0L)
            return false;

        HRBaseServiceHelper schemeServiceHelper = new HRBaseServiceHelper("wtp_mobilescheme");
        String selectFields = "id,workspace,staffmobilerule,teammobilerule";
        // Finds every scheme that uses this rule as either its staff rule or its team rule.
        QFilter qFilter = new QFilter("staffmobilerule", "=", mobileRuleId);
        qFilter.or("teammobilerule", "=", mobileRuleId);
        DynamicObject[] schemeDys = schemeServiceHelper.queryOriginalArray(selectFields, qFilter.toArray());
        String errMsg = "";
        if (schemeDys != null && schemeDys.length != 0) {
            for(DynamicObject schemeDy : schemeDys) {
                if(schemeDy != null) {
                    String schemeWorkSpace = schemeDy.getString("workspace");
                    // The workspace read here is already the new value. For example, if a scheme
                    // with workspace "A" uses this rule and the user picks "B", the values differ,
                    // the error text is set and the method returns true.
                    if (!StringUtils.equals(schemeWorkSpace, workspace)) {
                        errMsg = ResManager.loadKDString("已经被方案关联的规则不允许修改作业空间。", "MobileRuleEdit_4", "wtc-wtp-formplugin");
                        break;
                    }

                }
            }
        }
        if(!StringUtils.isBlank(errMsg)) {
            this.getView().showErrorNotification(errMsg);
            return true;
        }
        return false;
    }

    private void clearData() {
        DynamicObject dynamicObject = this.getModel().getDataEntity();
        String workSpace = dynamicObject.getString("workspace");

        // 切换配额策略单据要清空
        this.getModel().setValue("quotaconfig", null);

        if ("A".equals(workSpace)) {
            this.configEmpty(false);
        } else if ("B".equals(workSpace)) {
            this.configEmpty(true);
        }
    }

    /**
     * isTeam true stands for workspace "B". The staff configurations and selectedbill are shown
     * and required only for "A", and the team configurations and showboard only for "B".
     */
    private void workSpaceVisible(Boolean isTeam) {
        this.getView().setVisible(!isTeam, "persumconfig");
        this.getView().setVisible(!isTeam, "dailydetconfig");
        this.getView().setVisible(isTeam, "perstaconfig");
        this.getView().setVisible(isTeam, "dailystaconfig");
        this.getView().setVisible(isTeam, "showboard");
        FieldEdit selectedBill=this.getControl("selectedbill");
        selectedBill.setMustInput(!isTeam);

        this.getView().setVisible(!isTeam, "labelap1");
        // “移动端字段设置”始终可见
        this.getView().setVisible(Boolean.TRUE,"fieldsetpanelap");
        // B团队隐藏使用问题配置
        this.getView().setVisible(!isTeam,"problempanelap");

        final FieldEdit perSumConfig=this.getControl("persumconfig");
        final FieldEdit dailyDetConfig=this.getControl("dailydetconfig");
        perSumConfig.setMustInput(!isTeam);
        dailyDetConfig.setMustInput(!isTeam);


        final FieldEdit perStaConfig=this.getControl("perstaconfig");
        final FieldEdit dailyStaConfig=this.getControl("dailystaconfig");
        perStaConfig.setMustInput(isTeam);
        dailyStaConfig.setMustInput(isTeam);

        // If the cache holds nothing, the bill checkboxes keep their current visibility.
        String selectedBillCacheStr = this.getPageCache().get("page_cache_selectedbill");
        if (WTCStringUtils.isNotEmpty(selectedBillCacheStr)) {
            List<Map<String, Object>> billMapList = SerializationUtils.fromJsonString(selectedBillCacheStr, List.class);
            for (Map<String, Object> billMap: billMapList) {
                String number = (String) billMap.get("number");
                String key = "dynamicap" + number.toLowerCase();

                String workspace = (String) billMap.get("workspace");
                // A checkbox is shown only when its bill's workspace matches the mode. For
                // example, a bill with workspace "B" is hidden in staff mode, and a bill with "A"
                // or no workspace is hidden in team mode.
                boolean fromTeam = "B".equals(workspace);
                this.getView().setVisible(isTeam == fromTeam, key);
            }
        }
    }


    /**
     * 切换作业空间清除空数据
     */
    private void configEmpty(Boolean isTeam) {
        // Switching to team mode clears all staff-only data, turns showboard on and turns
        // showproblem off.
        if(isTeam) {
            this.getModel().setValue("persumconfig", null);
            this.getModel().setValue("dailydetconfig", null);
            this.getModel().setValue("selectedbill",null);
            this.getModel().setValue("showboard", true);
            this.getModel().setValue("showproblem", false);
            this.getModel().setValue("attcommproblem", null);
            this.cleaSelectedBill();
            // selectedbill is set to null again after the checkbox resets, so the last write
            // leaves it empty.
            this.getModel().setValue("selectedbill",null);
        }else {
            this.getModel().setValue("perstaconfig", null);
            this.getModel().setValue("dailystaconfig", null);
            this.getModel().setValue("showboard", false);
            // Every checkbox is unchecked first, so that only the default "K" selection below is
            // left.
            this.cleaSelectedBill();

            // As in afterCreateNewData, staff mode defaults to bill "K" whenever that bill is
            // enabled.
            boolean containDynamicK = this.getModel().getDataEntity().containsProperty("dynamicapk");
            if(containDynamicK){
                this.getModel().setValue("dynamicapk", true);
            }

            //将界面勾选的单据同步到数据
            MobileSchemaHelper.getInstance().setDataToSelectBill(this.getView());
        }

    }

    private void cleaSelectedBill() {
        String selectedBillCacheStr = this.getPageCache().get("page_cache_selectedbill");
        // Without a cached list there are no known dynamic keys to reset.
        if (WTCStringUtils.isEmpty(selectedBillCacheStr)) {
            return ;
        }
        List<Map<String, Object>> billMapList = SerializationUtils.fromJsonString(selectedBillCacheStr, List.class);
        for (Map<String, Object> billMap: billMapList) {
            String number = (String) billMap.get("number");
            String key = "dynamicap" + number.toLowerCase();
            this.getModel().setValue(key, false);
            // Each reset checkbox is refreshed on screen right after its value is set.
            this.getView().updateView(key);
        }

    }

    private void isShowProblem() {
        // The field is required only while it is visible, and hiding it also clears its value so
        // no hidden selection is saved.
        boolean showProblem = (Boolean)this.getModel().getValue("showproblem");
        this.getView().setVisible(showProblem, "attcommproblem");
        BasedataEdit attCommProblemControl = this.getControl("attcommproblem");
        attCommProblemControl.setMustInput(showProblem);
        if (!showProblem) {
            this.getModel().setValue("attcommproblem", null);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        ListShowParameter formShowParameter = (ListShowParameter) evt.getFormShowParameter();
        String name = evt.getProperty().getName();
        List<QFilter> customQFilters = evt.getCustomQFilters();
        if (HRStringUtils.equals(name, "persumconfig")) {
            formShowParameter.setCaption(ResManager.loadKDString("期间汇总组合", "MobileRuleEdit_0", "wtc-wtp-formplugin"));
        } else if (HRStringUtils.equals(name, "dailydetconfig")) {
            formShowParameter.setCaption(ResManager.loadKDString("日明细组合", "MobileRuleEdit_1", "wtc-wtp-formplugin"));
        } else if (HRStringUtils.equals(name, "attcommproblem")) {
            // Only the common-problem picker registers a close callback, so closedCallBack sees
            // only this picker's result.
            CloseCallBack closeCallBack = new CloseCallBack(this, F7_CLOSE_CALLBACK);
            formShowParameter.setCloseCallBack(closeCallBack);
            formShowParameter.setCaption(ResManager.loadKDString("常见问题", "MobileRuleEdit_2", "wtc-wtp-formplugin"));
        } else if(HRStringUtils.equals(name, "quotaconfig")) {
            String workSpace = this.getModel().getDataEntity().getString("workspace");
            // The quota picker cannot open until a workspace is set; after that it lists only
            // quota configurations with the same workspace.
            if(HRStringUtils.isEmpty(workSpace)) {
                this.getView().showTipNotification(ResManager.loadKDString("请先输入作业空间", "MobileRuleEdit_01", "wtc-wtp-formplugin"));
                evt.setCancel(true);
                return;
            }
            customQFilters.add(new QFilter("workspace", "=", this.getModel().getDataEntity().getString("workspace")));
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        ListSelectedRowCollection listSelectedRows = (ListSelectedRowCollection)closedCallBackEvent.getReturnData();
        // An empty result, such as a cancelled picker, leaves the field unchanged.
        if (CollectionUtils.isEmpty(listSelectedRows)) {
            return;
        }

        // More than four rows only shows a tip; for example, picking 5 rows writes nothing and the
        // earlier value stays.
        if (listSelectedRows.size() > 4) {
            this.getView().showTipNotification(ResManager.loadKDString("最多可选4个常用问题。", "MobileRuleEdit_3","wtc-wtp-formplugin"));
            return;
        }

        // The primary keys of the selected rows become the value of the multi-select
        // common-problem field.
        Object[] primaryKeyValues = listSelectedRows.getPrimaryKeyValues();
        //设置反写值
        this.getModel().setValue("attcommproblem", primaryKeyValues);
    }
}
