/*
 * Edit-form plugin for attendance file records. On the first bind of a page, it can copy a chosen
 * version's data into the model. In "addversion" mode it clears the assignment fields. Save is
 * stopped once to show a modal confirm dialog describing the effective date range. The dialog's
 * close callback sets the "confirmresult" custom param and invokes save again, so the second pass
 * goes through without a prompt. An edit mutex keyed by file id under "wtp_attfilemodify" is taken
 * in preOpenForm and on modify. It is freed on refresh and in pageRelease, with "mutex_file_id"
 * carrying the modify-time id to release.
 */
package kd.wtc.wtp.formplugin.web.attfile;

import java.util.Date;
import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.mutex.DataMutex;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.web.DataBaseEditService;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.enums.AttendEnum;
import kd.wtc.wtbs.common.enums.ConfirmDlgTypeEnum;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.formplugin.util.WTCBillViewUtils;
import kd.wtc.wtbs.formplugin.util.WTCFormUtils;
import kd.wtc.wtp.business.attfile.AttFileHelper;

/**
 * 考勤档案-编辑插件
 */
public class AttFileBaseModifyEdit extends HRDataBaseEdit implements BeforeF7SelectListener {
    /**
     * 首次打开时，缓存中没有数据
     */
    private static final String IS_FIRST = "isfirst";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // The IS_FIRST entry is absent on the first bind, so the reload block below runs once per
        // page; later binds read "false" and skip it.
        String isfirst = this.getView().getPageCache().get(IS_FIRST);
        DynamicObject dataEntity = this.getModel().getDataEntity();
        //每次重新打开编辑后，进行以下操作
        if (!"false".equals(isfirst)) {
            this.getView().getPageCache().put(IS_FIRST, "false");
            Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
            Object attfileid = params.get("attfileid");
            Object boid = params.get("boid");
            // Only when both attfileid and boid are passed is the given version queried and copied
            // over the bound entity. Keys in WTCHisServiceHelper.getHisIgnoreKeysSet() are left as
            // they are.
            if (attfileid != null && boid != null && attfileid != boid) {
                //查询指定版本的档案，重新载入dataEntity
                DynamicObject attFileVersion = AttFileQueryServiceImpl.getInstance().queryOneAttFile(null, attfileid);
                HRDynamicObjectUtils.copy(attFileVersion, dataEntity, WTCHisServiceHelper.getHisIgnoreKeysSet());
            }
        }
        //设置人员职位关系信息
        if (dataEntity.getLong("empposorgrel.id") != 0 && dataEntity.get("hrpiempposorgrel") == null) {
            // An empposorgrel id of 0 means no relation. Otherwise hrpiempposorgrel is filled from
            // it when still empty.
            this.getModel().setValue("hrpiempposorgrel", dataEntity.getLong("empposorgrel.id"));
        }
        //所属组织不可编辑，为空时可编辑
        this.getView().setEnable(Boolean.FALSE, "org");
        // org is disabled first, then enabled again only when the entity has no org.
        if (null == dataEntity.get("org")) {
            this.getView().setEnable(Boolean.TRUE, "org");
        }
        if ("addversion".equals(this.getView().getFormShowParameter().getCustomParams().get("optype"))) {
            IPageCache pageCache = this.getView().getPageCache();
            // The "addversion" page-cache marker makes the clearing run once. Later binds return
            // here, which also skips setTips and the final setDataChanged below.
            if (!HRStringUtils.isEmpty(pageCache.get("addversion"))) {
                return;
            }

            //在编辑页进行新增版本操作时，清空以下字段
            pageCache.put("addversion", "addversion");
            this.getModel().setValue("position", null);
            this.getModel().setValue("adminorg", null);
            this.getModel().setValue("managingscope", null);
            this.getModel().setValue("cmpemp", null);
            this.getModel().setValue("depemp", null);
            this.getModel().setValue("empposorgrel", null);
            this.getModel().setValue("affiliateadminorg", null);
            this.getModel().setValue("empgroup", null);
            this.getModel().setValue("dependency", null);
            this.getModel().setValue("dependencytype", null);
            this.getModel().setValue("atttag", null);
            this.getModel().setValue("workplace", null);
            this.getModel().setValue("bsed", null);
            this.getModel().setValue("bsled", null);

            this.getModel().setValue("sourcetype", null);
            this.getModel().setValue("description", null);
            // The setValue calls above mark the model dirty, and this resets that flag.
            this.getModel().setDataChanged(false);
        }
        WTCFormUtils.setTips(getView(), "wtp_attfilebase");
        this.getModel().setDataChanged(false);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registers this plugin on the empgroup field so beforeF7Select can filter its lookup
        // list. It is skipped when the form has no such control.
        BasedataEdit empGroupEdit = this.getView().getControl("empgroup");
        if (!HRObjectUtils.isEmpty(empGroupEdit)) {
            empGroupEdit.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String name = beforeF7SelectEvent.getProperty().getName();
        if (HRStringUtils.equals("empgroup", name)) {
            ListShowParameter parameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            // Limits selectable employee groups to those whose bussinessfield is in the set
            // returned by AttFileHelper.getAuthEmpGroupType().
            QFilter filter = new QFilter("bussinessfield", "in", AttFileHelper.getAuthEmpGroupType());
            parameter.getListFilterParameter().setFilter(filter);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // Handles the confirm dialog opened in beforeDoOperation. Only "Yes" sets the
        // confirmresult flag and reruns save; any other answer leaves the save cancelled.
        if (HRStringUtils.equals("save", actionId)) {
            Object retData = closedCallBackEvent.getReturnData();
            if ("Yes".equals(retData)) {
                this.getView().getFormShowParameter().setCustomParam("confirmresult", "confirmresult");
                this.getView().invokeOperation("save");
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        if ("save".equals(operateKey)) {
            DynamicObject dataEntity = this.getModel().getDataEntity();
            Date oriBsed = dataEntity.getDate("bsed");
            String oriBsedStr = null;
            // A prompt is shown only when bsed is set. With no bsed, save proceeds without
            // confirmation.
            if (oriBsed != null) {
                oriBsedStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(oriBsed);
            }
            if (HRStringUtils.isNotEmpty(oriBsedStr)) {
                Object confirmresult = this.getView().getFormShowParameter().getCustomParam("confirmresult");
                // This is the second pass after the user confirmed. The flag is cleared so the
                // next save prompts again, and this save continues.
                if ("confirmresult".equals(confirmresult)) {
                    this.getView().getFormShowParameter().setCustomParam("confirmresult", null);
                    return;
                }
                String tips;
                Date oriBsled = dataEntity.getDate("bsled");
                // With no end date, the message gives bsed, the date from
                // WTCDateUtils.getMaxEndDate(), and warns that data after bsed will be
                // overwritten.
                if (oriBsled == null) {
                    tips = String.format(ResManager.loadKDString("因您未填写失效日期，将从%1$s开始生效，失效日期默认为%2$s。%3$s之后的原数据将被覆盖删除。确认继续？", "AttFileBaseModifyEdit_3", "wtc-wtp-formplugin"), oriBsedStr, WTCInteDateUtil.formatDateBySysTzAndUserFmt(WTCDateUtils.getMaxEndDate()), oriBsedStr);
                } else {
                    // When AttFileHelper.isStopAttendance is true for the entity, the save
                    // continues with no prompt.
                    if (AttFileHelper.isStopAttendance(this.getModel().getDataEntity())) {
                        return;
                    }

                    String oriBsledStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(oriBsled);
                    tips = String.format(ResManager.loadKDString("将插入从%1$s开始生效，至%2$s失效的数据，是否继续？", "AttFileBaseModifyEdit_2", "wtc-wtp-formplugin"), oriBsedStr, oriBsledStr);
                }
                // Cancels this save; the real save is reissued by closedCallBack through the
                // "save" callback id.
                args.setCancel(true);
                FormShowParameter showParameter = DataBaseEditService.getFormShowParameter("wtbs_confirmdlg", ShowType.Modal);
                showParameter.setCustomParam("message", tips);
                showParameter.setCustomParam("confirmType", ConfirmDlgTypeEnum.OK_CANCEL.name());
                showParameter.setCloseCallBack(new CloseCallBack(this, "save"));
                this.getView().showForm(showParameter);
            }
        } else if ("modify".equals(operateKey)) {
            //编辑互斥
            Object isCurrentVersion = this.getView().getModel().getDataEntity().get("iscurrentversion");
            Object fileId = this.getView().getModel().getDataEntity().get("id");
            // For the current version the lock key is sourcevid rather than the row's own id.
            // Refresh builds the key the same way so that it releases the same lock.
            if (Boolean.TRUE.equals(isCurrentVersion)) {
                fileId = this.getView().getModel().getDataEntity().get("sourcevid");
            }
            StringBuilder errMsg = new StringBuilder();
            boolean require = WTCBillViewUtils.requireMutex(String.valueOf(fileId), "wtp_attfilemodify", "edit", errMsg);
            if (!require) {
                String strMessage = ResManager.loadKDString("编辑", "AttFileBaseModifyEdit_1", "wtc-wtp-formplugin");
                // The mutex error text contains the literal word "edit", which is replaced with
                // the localized label.
                this.getView().showErrorNotification(errMsg.toString().replace("edit", strMessage));
                args.setCancel(true);
            }
            // Stored even when the lock was refused. pageRelease later releases whatever id is
            // here.
            this.getView().getFormShowParameter().setCustomParam("mutex_file_id", String.valueOf(fileId));
        } else if ("refresh".equals(operateKey)) {
            // Refresh releases the lock using the form id as entity key, with the same
            // sourcevid/id choice as modify.
            String formId = this.getView().getFormShowParameter().getFormId();
            Object isCurrentVersion = this.getView().getModel().getDataEntity().get("iscurrentversion");
            Object fileId = this.getView().getModel().getDataEntity().get("id");
            if (Boolean.TRUE.equals(isCurrentVersion)) {
                fileId = this.getView().getModel().getDataEntity().get("sourcevid");
            }
            DataMutex.create().release(String.valueOf(fileId), formId, "edit");
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        OperationResult result = args.getOperationResult();
        String opKey = args.getOperateKey();
        if (HRStringUtils.equals(opKey, "save")) {
            if (result.isSuccess()) {
                // A success message longer than 10 characters is hidden here and shown as a tip on
                // the parent view. sendFormAction pushes that parent action to the client.
                if (result.getMessage() != null && result.getMessage().length() > 10) {
                    result.setShowMessage(false);
                    IFormView parentView = this.getView().getParentView();
                    if (parentView != null) {
                        parentView.showTipNotification(result.getMessage());
                        this.getView().sendFormAction(parentView);
                    }
                }
                AbstractOperate abstractOperate = (AbstractOperate) args.getSource();
                // Schedule and business-period messages are read from the operation option
                // variables "schedule_Msg" and "errMsg". They are skipped when atttag is
                // AttendEnum.LEAVE or there is no parent view.
                if (null != abstractOperate && null != abstractOperate.getOption()
                        && !AttendEnum.LEAVE.getId().equals(this.getModel().getDataEntity().getLong("atttag.id"))) {
                    // 获取排班 errMsg
                    String scheduleErrMsg = abstractOperate.getOption().getVariables().get("schedule_Msg");
                    IFormView parentView = this.getView().getParentView();
                    if (HRStringUtils.isNotEmpty(scheduleErrMsg) && null != parentView) {
                        parentView.showTipNotification(scheduleErrMsg);
                        this.getView().sendFormAction(parentView);
                    }
                    // 获取业务归属期间 errMsg
                    String errMsg = abstractOperate.getOption().getVariables().get("errMsg");
                    if (HRStringUtils.isNotEmpty(errMsg) && null != parentView) {
                        parentView.showTipNotification(errMsg);
                        this.getView().sendFormAction(parentView);
                    }
                }
            }
        }
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs preOpenFormEventArgs) {
        super.preOpenForm(preOpenFormEventArgs);
        Map<String, Object> customParams = ((BillShowParameter) preOpenFormEventArgs.getSource()).getCustomParams();
        String operation = (String) customParams.get("operation");
        // For modify or edit, the attfileid record is locked before the form opens. If the lock is
        // refused, opening is cancelled with the localized message.
        if ("modify".equals(operation) || "edit".equals(operation)) {
            //编辑互斥
            StringBuilder errMsg = new StringBuilder();
            Object pkId = customParams.get("attfileid");
            boolean require = WTCBillViewUtils.requireMutex(String.valueOf(pkId), "wtp_attfilemodify", "edit", errMsg);
            if (!require) {
                String strMessage = ResManager.loadKDString("编辑", "AttFileBaseModifyEdit_1", "wtc-wtp-formplugin");
                preOpenFormEventArgs.setCancel(true);
                preOpenFormEventArgs.setCancelMessage(errMsg.toString().replace("edit", strMessage));
            }
        }
    }

    @Override
    public void pageRelease(EventObject e) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Object operation = formShowParameter.getCustomParam("operation");
        Object attFileId = formShowParameter.getCustomParam("attfileid");
        // Releases both the lock taken in preOpenForm and any id saved by the modify operation,
        // since either may be held when the page closes.
        if ("modify".equals(operation) || "edit".equals(operation)) {
            DataMutex.create().release(String.valueOf(attFileId), "wtp_attfilemodify", "edit");
        }
        Object mutexFileId = formShowParameter.getCustomParam("mutex_file_id");
        if (mutexFileId != null) {
            DataMutex.create().release(String.valueOf(mutexFileId), "wtp_attfilemodify", "edit");
        }
    }

}
