/*
 * Backs the edit page of a mobile scheme. It narrows the rule pickers by workspace, moves
 * organizations picked in the multi-select "adminorg" field into rows of the "adminorgentry"
 * entry, and embeds the child form "wtp_mobileschemefilter", whose TargetCondition control holds
 * the range condition. setMetaShow opens that child page and stores its page id under the page
 * cache key "childpageId". getTargetCondition, beforeDoOperation, afterDoOperation and
 * afterBindData all find the child view through that id, so setMetaShow must run first, which is
 * why afterBindData calls it before anything else. After every operation the child's status and
 * lock state are recomputed from the record's status and the "fromPage" custom parameter.
 */
package kd.wtc.wtp.formplugin.web.mobile.scheme;

import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;
import kd.bos.ext.hr.ruleengine.utils.RuleValidateUtil;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;

public class MobileRuleRangeEdit extends HRDataBaseEdit implements BeforeF7SelectListener {

    private static final Log LOG = LogFactory.getLog(MobileRuleRangeEdit.class);

    private static HRBaseServiceHelper schemeServiceHelper = new HRBaseServiceHelper("wtp_mobilescheme");

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        BasedataEdit controlStaff = this.getControl("staffmobilerule");
        controlStaff.addBeforeF7SelectListener(this);
        BasedataEdit controlTeam = this.getControl("teammobilerule");
        controlTeam.addBeforeF7SelectListener(this);
        MulBasedataEdit adminOrgEdit = this.getView().getControl("adminorg");
        adminOrgEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String propLongName = beforeF7SelectEvent.getProperty().getName();
        List<QFilter> qFilters = beforeF7SelectEvent.getCustomQFilters();
        if ("staffmobilerule".equals(propLongName)) {
           qFilters.add(new QFilter("workspace", "=", "A"));
        }else if ("teammobilerule".equals(propLongName)) {
           qFilters.add(new QFilter("workspace", "=", "B"));
        }else if ("adminorg".equals(propLongName)) {
            qFilters.add(new QFilter("id", "not in", getEntryAdminOrg()));
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String controlKey = e.getProperty().getName();
        if ("workspace".equals(controlKey)) {
            this.getModel().setValue("attfilebaserange", null);
            this.setMetaShow();
            this.getModel().deleteEntryData("adminorgentry");
        }else if ("adminorg".equals(controlKey)) {
            Set<Long> ids = this.getAdminOrg();
            this.addEntry(ids);
        }
    }

    /**
     * 获取行政组分录行政组
     * @return
     */
    private Set<Long> getEntryAdminOrg() {
        // Reads the referenced organization id of each entry row. Collecting into a set drops
        // duplicates, and an empty entry yields an empty set.
        DynamicObjectCollection adminOrgs = this.getModel().getEntryEntity("adminorgentry");
        if (!CollectionUtils.isEmpty(adminOrgs)) {
            return adminOrgs.stream().map(row -> row.getLong("adminorgname.id")).collect(Collectors.toSet());
        }else {
            return Collections.emptySet();
        }
    }

    /**
     * 获取行政组集合
     * @return
     */
    private Set<Long> getAdminOrg() {
        // Each row of the multi-select collection wraps the picked base data object under
        // "fbasedataid", so the id is read one level down.
        DynamicObject dynamicObject = this.getModel().getDataEntity();
        DynamicObjectCollection adminOrgs = dynamicObject.getDynamicObjectCollection("adminorg");
        if (!CollectionUtils.isEmpty(adminOrgs)) {
            return adminOrgs.stream().map(row -> row.getDynamicObject("fbasedataid").getLong("id")).collect(Collectors.toSet());
        }else {
            return Collections.emptySet();
        }
    }

    /**
     *  新增分录
     * @param ids 行政组集合
     */
    private void addEntry(Set<Long> ids) {
        if (!CollectionUtils.isEmpty(ids)) {
            int count = ids.size();
            DynamicObjectCollection adminOrgs = this.getModel().getEntryEntity("adminorgentry");
            // Index of the first newly created row, because batchCreateNewEntryRow appends after
            // the current last row.
            int curNum = adminOrgs.size();
            this.getModel().batchCreateNewEntryRow("adminorgentry", count);
            for (Long id : ids) {
                this.getModel().setValue("adminorgname", id, curNum);
                ++curNum;
            }
            this.getModel().endInit();
            // Emptying the picker keeps already moved organizations from staying in it, so the
            // next pick starts from nothing.
            this.getModel().setValue("adminorg", null);
            this.getView().updateView("adminorgentry");
        }
    }

    /**
     * Shows and makes mandatory only the rule field that matches the workspace. When the workspace
     * is "B" the team rule is used, and any other value, including empty, uses the staff rule. The
     * hidden field is cleared so a value chosen under the other workspace is not saved. The method
     * then opens a fresh child condition page and overwrites the cached page id with it.
     */
    private void setMetaShow() {
        String workspace = this.getModel().getDataEntity().getString("workspace");
        if (HRStringUtils.equals("B", workspace)){
            this.getView().setVisible(false, "staffmobilerule");
            this.getModel().setValue("staffmobilerule", null);
            this.getView().setVisible(true, "teammobilerule");
            ((FieldEdit)this.getControl("teammobilerule")).setMustInput(true);
            ((FieldEdit)this.getControl("staffmobilerule")).setMustInput(false);
        } else {
            this.getView().setVisible(true, "staffmobilerule");
            this.getModel().setValue("teammobilerule", null);
            this.getView().setVisible(false, "teammobilerule");
            ((FieldEdit)this.getControl("teammobilerule")).setMustInput(false);
            ((FieldEdit)this.getControl("staffmobilerule")).setMustInput(true);
        }
        // The page id is read from the parameter after showForm has shown it, and later lookups of
        // the child view depend on it.
        FormShowParameter formShowParameter = getShowContainerView("wtp_mobileschemefilter");
        String pageId = formShowParameter.getPageId();
        getPageCache().put("childpageId", pageId);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        String workspace = this.getModel().getDataEntity().getString("workspace");
        String operateKey = ((FormOperate) args.getSource()).getOperateKey();
        if (HRStringUtils.equals("B", workspace)){
            if (HRStringUtils.equals("addbatch", operateKey)) {//新增行政组
                MulBasedataEdit basedataEdit = getView().getControl("adminorg");
                basedataEdit.click();
            }
        }else {
            switch (operateKey) {
                case "save":
                case "submit":
                case "audit":
                    TargetCondition targetCondition = getTargetCondition();
                    this.getModel().setValue("attfilebaserange", targetCondition.getValue());
                    RuleValidateInfo info = RuleValidateUtil.validCondition(targetCondition.getValue());
                    if (!info.isSuccess()) {
                        args.setCancel(true);
                        args.setCancelMessage(info.getMsgList().toString());
                        this.getView().showErrorNotification(info.getMsgList().toString());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String pageId = getPageCache().get("childpageId");
        IFormView view = getView().getView(pageId);
        //执行后动态更新组件的状态
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        view.setStatus(this.getFormStatus(operateKey));
        this.setFormStatus(getFormStatus(operateKey).getValue());
        this.getView().sendFormAction(view);
        this.getView().updateView(pageId);
    }

    /**
     * Puts the condition control into "VIEW" when its lock string covers the given status, and
     * into "EDIT" otherwise.
     */
    private void setFormStatus(int status) {
        TargetCondition targetCondition = getTargetCondition();
        if (isLock(status, targetCondition.getLock())) {
            targetCondition.setPageState("VIEW");
        } else {
            targetCondition.setPageState("EDIT");
        }
    }

    /**
     * A null or empty lock never locks. Otherwise each status is matched by substring against its
     * own keyword: for example, lock "edit" locks when the status is the edit status and does not
     * lock under the view status.
     */
    public boolean isLock(int operationStatus, String targetLock) {

        if (StringUtils.isEmpty(targetLock)) {
            return false;
        } else {
            return BillOperationStatus.ADDNEW.getValue() == operationStatus && targetLock.contains("new")
                    || BillOperationStatus.EDIT.getValue() == operationStatus && targetLock.contains("edit")
                    || BillOperationStatus.VIEW.getValue() == operationStatus && targetLock.contains("view")
                    || BillOperationStatus.SUBMIT.getValue() == operationStatus && targetLock.contains("submit")
                    || BillOperationStatus.AUDIT.getValue() == operationStatus && targetLock.contains("audit");
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        this.setMetaShow();
        String attFileBaseRange = this.getModel().getDataEntity().getString("attfilebaserange");
        if (attFileBaseRange != null) {
            this.getTargetCondition().setValue(attFileBaseRange);
        }
    }


    /**
     * Opens the given form inside the "targetconditionflex" container with the status worked out
     * from the current record, and returns the parameter that carries the new page id.
     */
    private FormShowParameter getShowContainerView(String formId) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setStatus(this.getFormStatus());
        formShowParameter.setFormId(formId);
        formShowParameter.getOpenStyle().setTargetKey("targetconditionflex");
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        this.getView().showForm(formShowParameter);
        return formShowParameter;
    }

    /**
     * Depends on the page id that setMetaShow cached, so it can only be used after setMetaShow has
     * run in this page.
     */
    private TargetCondition getTargetCondition() {
        String pageId = getPageCache().get("childpageId");
        IFormView view = getView().getView(pageId);
        return view.getControl("targetconditionap");
    }

    /**
     * Maps the record status to a form status: "A" gives EDIT, "B" and "C" give VIEW, and anything
     * else gives ADDNEW. When opened with fromPage "revise" the form is always EDIT, except after
     * a "save" operation, when it becomes VIEW so the revised record is shown read-only.
     */
    private OperationStatus getFormStatus(String operation) {
        String status = this.getModel().getDataEntity().getString("status");
        Object fromPageObj = this.getView().getFormShowParameter().getCustomParams().get("fromPage");
        String fromPage = (String) fromPageObj;
        OperationStatus operationStatus;
        switch(status) {
            case "A":
                operationStatus = OperationStatus.EDIT;
                break;
            case "B":
                operationStatus = OperationStatus.VIEW;
                break;
            case "C":
                operationStatus = OperationStatus.VIEW;
                break;
            default:
                operationStatus = OperationStatus.ADDNEW;
        }
        if (HRStringUtils.equals(fromPage, "revise")) {
            operationStatus = OperationStatus.EDIT;
        }
        if(HRStringUtils.equals(fromPage, "revise") && operation.equals("save")){
            operationStatus = OperationStatus.VIEW;
        }
        return operationStatus;

    }


    /**
     * Uses the same mapping as the other overload but takes no operation into account, so "revise"
     * always gives EDIT. It supplies the status the child condition page opens with.
     */
    private OperationStatus getFormStatus() {
        String status = this.getModel().getDataEntity().getString("status");
        Object fromPageObj = this.getView().getFormShowParameter().getCustomParams().get("fromPage");
        String fromPage = (String) fromPageObj;
        OperationStatus operationStatus;
        switch(status) {
            case "A":
                operationStatus = OperationStatus.EDIT;
                break;
            case "B":
                operationStatus = OperationStatus.VIEW;
                break;
            case "C":
                operationStatus = OperationStatus.VIEW;
                break;
            default:
                operationStatus = OperationStatus.ADDNEW;
        }
        if (HRStringUtils.equals(fromPage, "revise")) {
            operationStatus = OperationStatus.EDIT;
        }
        return operationStatus;
    }

}
