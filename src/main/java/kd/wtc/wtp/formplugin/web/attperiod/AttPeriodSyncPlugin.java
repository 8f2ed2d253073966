/*
 * Backs a form that starts an attendance-period sync job for chosen attendance files under one
 * organization. Default HR entity and permission parameters are set before opening, and the
 * organization is preset from a parent list. The file and organization pickers are filtered to the
 * current organization and to the permitted organizations. After a successful confirm, the form
 * data becomes a task request with a coded version number and a new global id. It is shown as a
 * progress form that can be stopped or sent to the background. When that progress form closes, the
 * "task" callback hands the page cache, where the task id was stored, to the sync service.
 */
package kd.wtc.wtp.formplugin.web.attperiod;

import java.util.EventObject;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.OrgEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl;
import kd.wtc.wtbs.business.formtask.WTCTaskForm;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.business.util.WTCOrgUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtp.business.attperiod.PeriodSyncFormService;
import kd.wtc.wtp.business.attperiod.task.model.PeriodTaskRepVo;
import kd.wtc.wtp.constants.attperiod.PerAttPeriodKDString;

/**
 * <p>考勤周期同步插件</p>
 */
public class AttPeriodSyncPlugin extends HRDynamicFormBasePlugin implements BeforeF7SelectListener {

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        FormShowParameter formShowParameter = e.getFormShowParameter();
        // Defaults apply only when the caller passes no entity number or an empty one. A caller
        // that supplies one keeps its own value, and its permission item and parent picker
        // property stay as passed.
        Object fromNumber = formShowParameter.getCustomParam("customHREntityNumber");
        if (fromNumber == null || WTCStringUtils.isEmpty(String.valueOf(fromNumber))) {
            formShowParameter.setCustomParam("customHREntityNumber", "wtp_perattperiod");
            formShowParameter.setCustomParam("customHRPermItemId", "47150e89000000ac");
            // The parent picker property names the organization path reached through the
            // attendance file field.
            formShowParameter.setCustomParam("custom_parent_f7_prop", "attfilevid.affiliateadminorg");
        }
    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);
        // A form opened with no parent page, or from a parent that is not a list view, keeps the
        // organization empty.
        if (StringUtils.isNotEmpty(this.getView().getFormShowParameter().getParentPageId())) {
            IFormView parentView = this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
            if (parentView instanceof ListView) {
                this.getModel().setValue("org", WTCOrgUtils.getDefaultOrgIdOfList((ListView) parentView));
            }
        }
    }

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        // 给f7加上切换过滤监听，弹出界面之前触发
        BasedataEdit baseDataEdit = this.getControl("attfilevid");
        baseDataEdit.addBeforeF7SelectListener(this);

        OrgEdit orgEdit = this.getControl("org");
        orgEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        boolean isSuccess = args.getOperationResult() != null && args.getOperationResult().isSuccess();
        // Both conditions are needed: a failed or missing operation result must not start a sync
        // task.
        if (isSuccess && "confirm".equals(operateKey)) {
            // This call caches the task id as a side effect, so it must run before the progress
            // form can close and read it.
            PeriodTaskRepVo periodTaskRepVo = getPerPeriodTaskRepVo();
            WTCTaskForm wtcTaskForm = genWTCTaskForm(periodTaskRepVo);
            WTCDistributeTaskHelper.showProgress(this.getView(), wtcTaskForm.getCloseCallBack(), wtcTaskForm.getCaption(), "wtp_period", wtcTaskForm);
        }
    }


    private WTCTaskForm genWTCTaskForm(PeriodTaskRepVo periodTaskRepVo) {
        WTCTaskForm taskForm = new WTCTaskForm();
        taskForm.setType("wtp_period");
        // The caption joins the task name and the version with a hyphen; for example version V001
        // gives the name, "-", then V001.
        taskForm.setCaption(WTCStringUtils.joinStr(PerAttPeriodKDString.periodSynTaskName(), "-", periodTaskRepVo.getVersion()));
        taskForm.setCanStop(true); // 启用停止按钮
        taskForm.setCanBackground(true);

        // The "task" action id routes the progress form's close to closedCallBack.
        CloseCallBack closeCallBack = new CloseCallBack(this, "task");
        taskForm.setCloseCallBack(closeCallBack);

        // 注册任务点击事件
        taskForm.setClickClassName("kd.wtc.wtp.formplugin.web.attperiod.PeriodTaskClick");
        Map<String, Object> params = Maps.newHashMapWithExpectedSize(10);
        // The request travels as a Base64 string under the PerPeriodTaskRepVo key, so it has to
        // remain serializable.
        params.put("PerPeriodTaskRepVo", SerializationUtils.serializeToBase64(periodTaskRepVo));
        taskForm.setCustomParams(params);

        return taskForm;
    }


    private PeriodTaskRepVo getPerPeriodTaskRepVo() {
        DynamicObject pageDy = this.getModel().getDataEntity();
        // attfilevid holds several files; each element's fbasedataid_id is the picked file's id,
        // and the set removes any duplicates.
        Set<Long> attFileVidSet = pageDy.getDynamicObjectCollection("attfilevid").stream()
                .map(dy -> dy.getLong("fbasedataid_id")).collect(Collectors.toSet());
        PeriodTaskRepVo periodTaskRepVo = new PeriodTaskRepVo();
        periodTaskRepVo.setAttFileVidSet(attFileVidSet);
        periodTaskRepVo.setDescription(pageDy.getString("description"));
        periodTaskRepVo.setOrgId(pageDy.getLong("org.id"));
        // 生成任务版本号
        String number = CodeRuleServiceHelper.getNumber("wtp_periodtask", BusinessDataServiceHelper.newDynamicObject("wtp_periodtask"), null);
        periodTaskRepVo.setVersion(number);
        // A fresh global id per confirm, so each confirm starts its own task.
        long taskId = DB.genGlobalLongId();
        periodTaskRepVo.setTaskId(taskId);
        // 任务id放到pageCache里
        this.getPageCache().put("taskId", String.valueOf(taskId));
        return periodTaskRepVo;
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        String propertyName = event.getProperty().getName();
        if ("attfilevid".equals(propertyName)) {
            long orgId = this.getModel().getDataEntity().getLong("org.id");
            // Only attendance files whose org equals the organization currently on the form are
            // offered.
            QFilter qFilter = new QFilter("org", "=", orgId);
            ((ListShowParameter) event.getFormShowParameter()).getListFilterParameter().getQFilters().add(qFilter);
        } else if ("org".equals(propertyName)) {
            HasPermOrgResult allPermOrgs = WTCBizDataPermissionServiceImpl.getInstance().getAllPermOrgs("wtam", "wtp_perattperiod");
            // With full organization access no filter is added; otherwise the picker lists only
            // the returned permitted organization ids.
            if (!allPermOrgs.hasAllOrgPerm()) {
                QFilter qFilter = new QFilter("id", "in", allPermOrgs.getHasPermOrgs());
                ((ListShowParameter) event.getFormShowParameter()).getListFilterParameter().getQFilters().add(qFilter);
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String actionId = event.getActionId();
        if ("task".equals(actionId)) {
            // The final argument is passed as false; the service receives the page cache holding
            // the task id stored at confirm.
            PeriodSyncFormService.getInstance().periodTaskEndCloseBack(this.getPageCache(), this.getView(), this, false);
        } else if ("showdetailcallback".equals(actionId)) {
            Object returnData = event.getReturnData();
            // Another form's result under this action id is passed straight to this form's parent,
            // and this form then closes.
            this.getView().returnDataToParent(returnData);
            this.getView().close();
        }
    }

}
