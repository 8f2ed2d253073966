/*
 * Dialog plugin for revising an attendance file version. On bind, it turns a JSON list of
 * "planname:influence" strings from the "tips" param into entry rows, or hides "plan" when there
 * are none. On btnok, it checks revise permission on the selected version. When syncplan is ticked
 * it also runs schedule revision verification, and any messages cancel the operation. It then
 * passes syncplan, the version id and bsed to the server operation as option variables; on success
 * it refreshes the grandparent view and closes the parent.
 */
package kd.wtc.wtp.formplugin.web.attfile;

import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.business.auth.WTCDataPermissionServiceImpl;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.business.attfile.AttFileHelper;

public class AttFileBaseRevisePlugin extends HRDynamicFormBasePlugin {
    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        String tips = (String) customParams.get("tips");
        if (WTCStringUtils.isNotEmpty(tips)) {
            List<String> tipList = SerializationUtils.fromJsonString(tips, List.class);
            IDataModel model = this.getModel();
            // All rows are created in one batch, then filled by index in list order. "A:B" gives
            // planname A and influence B; a missing part becomes "", so "A" gives influence "".
            model.batchCreateNewEntryRow("entryentity", tipList.size());
            int index = 0;
            for (String tip : tipList) {
                String[] split = tip.split(":");
                DynamicObject entryRow = model.getEntryEntity("entryentity").get(index);
                entryRow.set("planname", WTCCollectionIndexUtil.getEleFromArr(split, 0).orElse(""));
                entryRow.set("influence", WTCCollectionIndexUtil.getEleFromArr(split, 1).orElse(""));
                index++;
            }
        } else {
            this.getView().setVisible(false, "plan");
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        final FormOperate formOperate = (FormOperate) args.getSource();
        final String operateKey = formOperate.getOperateKey();
        if ("btnok".equals(operateKey)) {
            Object selectAttFileVersionId = customParams.get("selectattfileversionid");
            String currentAppId = this.getView().getFormShowParameter().getAppId();
            if (selectAttFileVersionId != null) {
                QFilter[] qFilters = new QFilter[]{new QFilter("id", "=", selectAttFileVersionId)};
                // Permission is checked on wtp_attfilebase with a filter on the selected version
                // id. The check is skipped when no id was passed.
                boolean hasPerm = WTCDataPermissionServiceImpl.getInstance().checkPermissionAndMatchDataRule(currentAppId, "wtp_attfilebase", "0NXNH9TN69JH", qFilters, null);
                if (!hasPerm) {
                    this.getView().showErrorNotification(ResManager.loadKDString("无“考勤档案”的“修订”权限，请联系管理员。", "AttFileBaseAdjustPlugin_7", "wtc-wtp-formplugin"));
                    args.setCancel(true);
                    return;
                }
            }

            Long fileBoId = (Long) customParams.get("cache_boid");
            Map<Long, Date> verifyMap = new HashMap(16);
            // The bsed param must parse with the "yyyy-MM-dd HH:mm:ss" pattern, and the verify map
            // holds only this file's boid.
            verifyMap.put(fileBoId, WTCDateUtils.str2Date(customParams.get("bsed").toString(), "yyyy-MM-dd HH:mm:ss"));
            if (this.getModel().getDataEntity().getBoolean("syncplan")) {
                // The loading mask is hidden here on cancel, or in afterDoOperation when the
                // operation fails.
                this.getView().showLoading(null);
                Map<String, Object> extParam = new HashMap(2);
                final Map<Long, Long> attFileMap = new HashMap(2);
                attFileMap.put(fileBoId, (Long) selectAttFileVersionId);
                extParam.put("attFileMap", attFileMap);
                // attFileMap maps boid to the selected version id, and the result is keyed by
                // boid. Any message for this boid is joined with spaces and cancels btnok.
                final Map<Long, Map<AttFileScheduleEnum, String>> result = AttFileHelper.attFileScheduleReviseVerify(verifyMap, extParam);
                if (WTCCollections.isNotEmpty(result)) {
                    Map<AttFileScheduleEnum, String> msgMap = result.get(fileBoId);
                    if (WTCCollections.isNotEmpty(msgMap)) {
                        this.getView().showTipNotification(String.join(" ", msgMap.values()));
                        args.setCancel(true);
                        this.getView().hideLoading();
                        return;
                    }
                }
            }
            // 保存前端勾选信息
            final OperateOption option = formOperate.getOption();
            // Values go to the server operation as strings. A missing version id becomes the text
            // "null" through String.valueOf.
            option.setVariableValue("syncplan", String.valueOf(this.getModel().getDataEntity().getBoolean("syncplan")));
            option.setVariableValue("selectattfileversionid", String.valueOf(customParams.get("selectattfileversionid")));
            option.setVariableValue("bsed", customParams.get("bsed").toString());
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();
        final String operateKey = source.getOperateKey();
        OperationResult operationResult = args.getOperationResult();
        if (operationResult.isSuccess()) {
            if ("btnok".equals(operateKey)) {
                // The file view is two levels up; it is refreshed and notified, then the immediate
                // parent is closed.
                this.getView().getParentView().getParentView().updateView();
                this.getView().getParentView().getParentView().showSuccessNotification(ResManager.loadKDString("更新成功。", "AttFileBaseAdjustPlugin_1", "wtc-wtp-formplugin"));
                this.getView().getParentView().close();
            }
        } else {
            // On failure the mask shown before verification is removed so the dialog is usable
            // again.
            this.getView().hideLoading();
        }
    }
}
