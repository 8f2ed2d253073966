/*
 * Drives the other-info section, where one person's first-effective date is viewed, edited, saved
 * or opened in history from a toolbar. The form opens in view mode. Edit checks permission, backs
 * up the current date in the page cache as a "yyyy-MM-dd" string and switches to edit mode. Cancel
 * restores that backup, and save sends a map of person id to changed fields to updateOtherInfo.
 * Permission filters target the wtp_attperotherinfo record found by the person id in the model's
 * "attendperson" field. A usablestatus page-cache value of "-1" keeps the edit button hidden.
 */
package kd.wtc.wtp.formplugin.web.attendperson;

import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.business.auth.WTCDataPermissionServiceImpl;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.attendperson.AttendPersonUpdateServiceImpl;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * 人员其他信息界面插件
 *
 */
public class AttendPersonOtherInfoEdit extends HRDynamicFormBasePlugin {
    /**
     * Item keys of the toolbar buttons; the switch in itemClick and resetEnableAndVisible both
     * depend on these values.
     */
    private static final String BAR_OTHERINFO_SAVE = "bar_otherinfo_save";
    private static final String BAR_OTHERINFO_CANCLE = "bar_otherinfo_cancle";
    private static final String BAR_OTHERINFO_EDIT = "bar_otherinfo_edit";
    private static final String BAR_OTHERINFO_VIEWHIS = "bar_otherinfo_viewhis";

    /**
     * 获取人员其他信息的权限过滤条件
     *
     * @return QFilter[]，未选择人员时为null
     */
    private QFilter[] getPerQFilter() {
        // The person id is read from the model each time, and is 0 when no person is selected.
        long personId = WTCDynamicObjectUtils.getBaseDataId(this.getModel().getDataEntity(), "attendperson");
        if (personId != 0) {
            long personOtherInfoPkId = this.getPersonOtherInfoPkId(personId);
            // If the person has no other-info record, the filter becomes id = 0, so the permission
            // check looks at a record that does not exist.
            return new QFilter[]{new QFilter("id", "=", personOtherInfoPkId)};
        }
        return null;
    }

    /**
     * 获取人员其他信息的数据
     *
     * @param personId 考勤人员ID
     * @return 人员其他信息ID，不存在时为0
     */
    private long getPersonOtherInfoPkId(long personId) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtp_attperotherinfo");
        DynamicObject dynamicObject = hrBaseServiceHelper.queryOne("id", new QFilter[] {new QFilter("person", "=", personId)});
        if (dynamicObject == null) {
            return 0;
        }
        return dynamicObject.getLong("id");
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Toolbar toolbar = this.getControl("tbmain_otherinfo");
        // Without this listener the toolbar clicks never reach itemClick.
        toolbar.addItemClickListener(this);
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);

        String appId = this.getView().getFormShowParameter().getAppId();
        // Always starts in view mode: the date field is disabled, save and cancel are hidden, and
        // edit is shown.
        resetEnableAndVisible(false);
        //初始化动态权限
        QFilter[] perQFilter = this.getPerQFilter();
        if (perQFilter != null) {
            // Hides all three edit-related buttons when this check fails; with no person selected
            // the check is skipped and the buttons stay as set above.
            boolean hasOtherInfoPerm = WTCDataPermissionServiceImpl.getInstance().checkPermissionAndMatchDataRule(appId, "wtp_attperotherinfo", "4715a0df000000ac", perQFilter, null);
            if (!hasOtherInfoPerm) {
                this.getView().setVisible(false, BAR_OTHERINFO_CANCLE, BAR_OTHERINFO_SAVE, BAR_OTHERINFO_EDIT);
            }
        }
        //已失效状态，不允许编辑
        String usableStatus = getPageCache().get("usablestatus");
        // Hides edit even when the permission check passed; "-1" is the only value handled.
        if ("-1".equals(usableStatus)) {
            this.getView().setVisible(false, BAR_OTHERINFO_EDIT);
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();

        // Built once per click, even for save and cancel, which do not use it; each build runs a
        // query.
        QFilter[] perQFilter = this.getPerQFilter();
        switch (itemKey) {
            case BAR_OTHERINFO_VIEWHIS:
                // With no person selected the check is skipped and the history list opens with a
                // person filter of 0.
                if (perQFilter != null) {
                    boolean hasOtherInfoViewPerm = WTCDataPermissionServiceImpl.getInstance().checkPermissionAndMatchDataRule(this.getView().getFormShowParameter().getAppId(), "wtp_attperotherinfo",
                            "47150e89000000ac", perQFilter, null);
                    if (!hasOtherInfoViewPerm) {
                        // 没有“人员其他信息”的“查询”权限，请联系管理员。
                        String tips = ResManager.loadKDString("没有“人员其他信息”的“查询”权限，请联系管理员。", "AttendPersonOtherInfoEdit_0", "wtc-wtp-formplugin");
                        this.getView().showErrorNotification(tips);
                        return;
                    }
                }
                genShowAttPerOtherInfoPage();
                break;
            case BAR_OTHERINFO_SAVE:
                saveAttPerOtherInfoData();
                break;
            case BAR_OTHERINFO_CANCLE:
                resetEnableAndVisible(false);
                // Restores the date backed up when edit was clicked; the string format keeps only
                // the day part.
                Date date = WTCDateUtils.str2Date(getPageCache().get("qtfirsteffectdate"),"yyyy-MM-dd");
                getModel().setValue("qtfirsteffectdate",date);
                break;
            case BAR_OTHERINFO_EDIT:
                // 校验人员其他信息的“修改”权限
                if (perQFilter != null) {
                    boolean hasOtherInfoPerm = WTCDataPermissionServiceImpl.getInstance().checkPermissionAndMatchDataRule(this.getView().getFormShowParameter().getAppId(), "wtp_attperotherinfo",
							"4715a0df000000ac", perQFilter, null);
                    if (!hasOtherInfoPerm) {
                        //没有“修改”权限，需要联系管理员。
                        String tips = ResManager.loadKDString("没有“修改”权限，需要联系管理员。", "AttendPersonOtherInfoEdit_1", "wtc-wtp-formplugin");
                        this.getView().showErrorNotification(tips);
                        return;
                    }
                }
                //点击【修改】之前备份数据，用以【取消】操作的数据恢复
                getPageCache().put("qtfirsteffectdate", WTCDateUtils.date2Str(getModel().getDataEntity().getDate("qtfirsteffectdate"), "yyyy-MM-dd"));
                resetEnableAndVisible(true);
                break;
		default:
			break;
		}
	}

	private void saveAttPerOtherInfoData() {
        // Only the first-effective date is sent; the map is keyed by field name so the update
        // service can match fields.
        Map<String, Object> fieldMap = Maps.newHashMapWithExpectedSize(16);
        Object qtFirstEffectDate = this.getModel().getValue("qtfirsteffectdate");
        fieldMap.put("qtfirsteffectdate", qtFirstEffectDate);

        HashMap<Long, Map<String, Object>> personOtherInfoMap = new HashMap<>();
        Long personId = WTCDynamicObjectUtils.getBaseDataId(this.getModel().getDataEntity(), "attendperson");
        personOtherInfoMap.put(personId, fieldMap);
        // The result is checked here; on failure the form stays in edit mode so the user can
        // correct the value and save again.
        OperationResult operationResult = AttendPersonUpdateServiceImpl.getInstance().updateOtherInfo(personOtherInfoMap, null);
        if (!operationResult.isSuccess()) {
            List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
            // Shows only the first error or validation message, even when the result holds
            // several.
            if (!CollectionUtils.isEmpty(allErrorOrValidateInfo) && allErrorOrValidateInfo.size() > 0) {
                this.getView().showErrorNotification(allErrorOrValidateInfo.get(0).getMessage());
            }
        } else {
            resetEnableAndVisible(false);
            this.getView().showSuccessNotification(ResManager.loadKDString("保存成功。", "AttendPersonOtherInfoEdit_2", "wtc-wtp-formplugin"));
        }
    }

    /**
     * 打开人员其他信息历史列表界面
     *
     */
    private void genShowAttPerOtherInfoPage() {
        Long personId = WTCDynamicObjectUtils.getBaseDataId(this.getModel().getDataEntity(), "attendperson");
        ListShowParameter listShowParameter = new ListShowParameter();
        // Opens the history entity in a standard list on a new main tab, limited to rows whose
        // person matches the current one.
        listShowParameter.setFormId("bos_list");
        listShowParameter.setBillFormId("wtp_attperotherinfohis");
        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        listShowParameter.setShowTitle(false);
        ListFilterParameter listFilterParameter = new ListFilterParameter();
        listFilterParameter.setFilter(new QFilter("person", "=", personId));
        listShowParameter.setListFilterParameter(listFilterParameter);
        listShowParameter.setMultiSelect(true);
		this.getView().showForm(listShowParameter);
	}

    /**
     * 编辑状态控制
     *
     * @param isEdit true：编辑状态，false：查看状态
     */
    private void resetEnableAndVisible(boolean isEdit) {
        // True means edit mode: the date field is enabled, save and cancel are shown, and edit is
        // hidden; false reverses all three.
        this.getView().setEnable(isEdit, "qtfirsteffectdate");
        this.getView().setVisible(isEdit, BAR_OTHERINFO_CANCLE, BAR_OTHERINFO_SAVE);
        this.getView().setVisible(!isEdit, BAR_OTHERINFO_EDIT);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String key = afterDoOperationEventArgs.getOperateKey();
        if (afterDoOperationEventArgs.getOperationResult() != null) {
            //保存成功后，控制当前表单为查看状态
            if (afterDoOperationEventArgs.getOperationResult().isSuccess() && "save".equalsIgnoreCase(key)) {
                getView().setStatus(OperationStatus.VIEW);
            }
        }
    }
}
