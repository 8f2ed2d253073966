/*
 * Customizes the attendance file base list and its version, time and history sub-lists. Depending
 * on the bill form a list shows, it hides or pins columns and filter fields, builds query filters,
 * and makes edit, add-version, adjust and revise open dedicated dialogs or slide panels instead of
 * running the default operation. Most hooks return early when the list is opened as a lookup, so
 * lookup lists keep the platform behaviour. Revising follows a fixed order: afterDoOperation takes
 * a mutex on the selected row, adjustShowForm opens the adjust dialog or releases the lock if
 * validation fails, and closedCallBack releases the lock when the dialog closes. packageData keeps
 * per-version revise counts in the view's custom params under "college_reviseRecord", so later
 * rows read that map instead of calling the service again.
 */
package kd.wtc.wtp.formplugin.web.attfile;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.filter.FilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mutex.impl.MutexLockInfo;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.domain.model.newhismodel.api.revise.HisReviseRecordReturnParamBo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.constants.newhismodel.EnumHisDataVersionStatus;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbs.business.auth.WTCDataPermissionServiceImpl;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.DataBaseEditService;
import kd.wtc.wtbs.business.web.WTCAttFileService;
import kd.wtc.wtbs.business.web.file.AttFileBusiness;
import kd.wtc.wtbs.business.web.file.AttFileQueryHelper;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.concurrent.WTCMutexHelper;
import kd.wtc.wtbs.common.concurrent.WTCMutexLockInfo;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.enums.file.FileTypeEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCMaps;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtp.business.attfile.AttFileCheckService;
import kd.wtc.wtp.business.attfile.AttFileHelper;
import kd.wtc.wtp.business.attfile.AttFileServiceImpl;
import kd.wtc.wtp.business.attstateinfo.AttStateInfoService;
import kd.wtc.wtp.common.enums.FileGroupEnum;
import kd.wtc.wtp.common.kdstring.AttFileKDString;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;

/**
 * 档案基础信息 列表插件
 *
 */
public class AttFileBaseList extends HRDataBaseList {
    /**
     * Used only to log the result of the modify-permission check.
     */
    private final static Log log = LogFactory.getLog(AttFileBaseList.class);

    /**
     * Close-callback id for forms whose closing should reload this list: the detail form, the
     * modify form and the add-version form. closedCallBack reloads on this id and on
     * "importattfile".
     */
    private static final String RELOAD_ACTION_ID = "reloadCloseCallBack";
    /**
     * Serves as both key and value of a custom param. viewHisAuth sets it on the history list it
     * opens, and setFilter compares the param against this same string to pick the history branch.
     */
    private static final String LIST_HIS_VIEW = "listHisView";
    /**
     * Key of the operation column. beforeCreateListColumns pins it, and packageData fills
     * visibility only for cells in this column.
     */
    private static final String LISTOPERATIONCOLUMNAP_1 = "listoperationcolumnap1";
    /**
     * Operation key of the revise-record button in the operation column. beforeDoOperation routes
     * it to viewReviseRecord, and packageData hides it for versions with no revisions.
     */
    private static final String REVISE_RECORD = "reviserecord";
    /**
     * JSON key inside a revise record. fillMap counts the entries of the array stored under it.
     */
    private final static String HIS_MODEL = "hisModel";

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        // Lookup lists keep every column.
        if (this.isLookUp()) {
            return;
        }

        // An explicit iterator is needed because columns are removed during the walk, and list
        // removal inside a for-each would fail.
        Iterator<IListColumn> iterator = args.getListColumns().iterator();
        while (iterator.hasNext()) {
            IListColumn listColumn = iterator.next();
            // Once the operation column is reached it is pinned and the loop stops. Columns after
            // it are never checked, so a usablestatus column placed after the operation column
            // stays visible.
            if (LISTOPERATIONCOLUMNAP_1.equals(listColumn.getListFieldKey())) {
                listColumn.setFixed(true);
                break;
            }
            // The usablestatus column survives only on the wtp_attfilebase list. Every other bill
            // form drops it.
            if ("usablestatus".equals(listColumn.getListFieldKey())
                && !"wtp_attfilebase"
                    .equals(((ListView)this.getView()).getBillFormId())) {
                iterator.remove();
            }
        }
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        // The parent builds the common filter columns first; this loop then prunes and adjusts
        // them.
        super.filterContainerInit(args);
        Iterator<FilterColumn> iterator = args.getCommonFilterColumns().iterator();
        while (iterator.hasNext()) {
            FilterColumn column = iterator.next();
            String fieldName = column.getFieldName();
            // Same rule as the list columns: usablestatus is kept only on wtp_attfilebase. The
            // continue skips the org check for this column.
            if ("usablestatus".equals(fieldName)) {
                if (!"wtp_attfilebase"
                    .equals(((ListView)this.getView()).getBillFormId())) {
                    iterator.remove();
                }
                continue;
            }
            // 组织的筛选项去掉默认值
            if ("org.name".equals(fieldName)) {
                column.setDefaultValue(null);
            }
        }

    }

    @Override
    public void packageData(PackageDataEvent evt) {
        // packageData runs once per cell. Only cells of the operation column on the
        // wtp_attfilebaseversion list are changed; the form id is compared case-insensitively.
        ColumnDesc source = (ColumnDesc)evt.getSource();
        String key = source.getKey();
        if (LISTOPERATIONCOLUMNAP_1.equals(key)
            && "wtp_attfilebaseversion"
                .equalsIgnoreCase(((ListView)this.getView()).getBillFormId())) {
            DynamicObject rowData = evt.getRowData();
            // pkId is this row's version id. It is the key looked up in the version-to-count map.
            Long pkId = WTCDynamicObjectUtils.getBaseDataId(rowData, "id");
            // Expects the opener of the version list to pass the file's business id as a Long
            // under "boid".
            Long attFileId = (Long)this.getView().getFormShowParameter().getCustomParams().get("boid");
            Object cachedCounts = this.getView().getFormShowParameter().getCustomParams().get("college_reviseRecord");
            // The first row, or any row while the cached map is still empty, fetches every revise
            // record of the file and builds a map from version id to revision count. Later rows
            // read the cached map. An empty result caches an empty map, so the service is called
            // again for the next row.
            if (cachedCounts == null || WTCMaps.isEmpty((Map<Long, Integer>)cachedCounts)) {
                HrApiResponse<List<HisReviseRecordReturnParamBo>> listHrApiResponse =
                    AttFileHelper.obtainReviseRecordByBoId(attFileId);
                Map<Long, Integer> countMap = new HashMap<>(8);
                if (listHrApiResponse != null && listHrApiResponse.getData() != null
                    && listHrApiResponse.getData().size() > 0) {
                    List<HisReviseRecordReturnParamBo> data = listHrApiResponse.getData();
                    // For duplicate version ids a stored 0 is kept, while a non-zero count is
                    // overwritten by the later record. Example: records for one version with
                    // counts 2 then 0 end at 0, and counts 0 then 3 also end at 0.
                    for (HisReviseRecordReturnParamBo paramBo : data) {
                        Long versionId = paramBo.getVersionId();
                        Integer storedCount = countMap.get(versionId);
                        if (storedCount == null) {
                            this.fillMap(countMap, paramBo, versionId);
                        } else {
                            if (storedCount != 0) {
                                this.fillMap(countMap, paramBo, versionId);
                            }
                        }
                    }
                }
                // A version with no entry or a zero count gets its revise-record button hidden.
                Integer reviseCount = countMap.get(pkId);
                if (reviseCount == null || reviseCount == 0) {
                    this.fillColItemVisible(evt, REVISE_RECORD);
                }
                // Storing the map makes the else branch handle following rows as long as the map
                // is non-empty.
                this.getView().getFormShowParameter().setCustomParam("college_reviseRecord", countMap);
            } else {
                Object cachedValue = this.getView().getFormShowParameter().getCustomParams().get("college_reviseRecord");
                // If the cached value is not a map, nothing is hidden for this row.
                if (cachedValue instanceof Map) {
                    Map<Long, Integer> countMap = (Map<Long, Integer>)cachedValue;
                    Integer reviseCount = countMap.get(pkId);
                    // Same rule as the first branch: a missing entry or a zero count hides the
                    // button.
                    if (null == reviseCount) {
                        this.fillColItemVisible(evt, REVISE_RECORD);
                    } else {
                        if (reviseCount == 0) {
                            this.fillColItemVisible(evt, REVISE_RECORD);
                        }
                    }
                }
            }
            // Each row loads its version record to reach the file's boid. The discard check works
            // on the file, not on the version.
            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtp_attfilebase");
            Long boid = hrBaseServiceHelper.loadSingle(pkId).getLong("boid");
            // A non-empty result string means the file is discarded.
            String discardResultStr = AttFileHelper.checkAttFileIsDiscard(boid);
            // 作废的档案只能查看不能编辑
            if (HRStringUtils.isNotEmpty(discardResultStr)) {
                fillColItemVisible(evt, "edit");
                fillColItemVisible(evt, "revisefile");
            }

        }

    }

    /**
     * The count is the size of the JSON array under hisModel in the record's revise string, or 0
     * when the record has no revise string. Example: a revise string holding a two-element
     * hisModel array stores 2 for that version id.
     */
    private void fillMap(Map<Long, Integer> countMap, HisReviseRecordReturnParamBo paramBo, Long versionId) {
        countMap.put(versionId,
            paramBo.getReviseRecord() == null ? 0
                : ((JSONArray)JSONObject.parseObject(paramBo.getReviseRecord()).get(HIS_MODEL)).size());
    }

    /**
     * Hides only the first operation item whose key matches. A format value that is not a list, or
     * an empty list, is left unchanged.
     */
    private void fillColItemVisible(PackageDataEvent evt, String item) {
        Object formatValue = evt.getFormatValue();
        if (formatValue instanceof List) {
            List<OperationColItem> operationColItems = (List<OperationColItem>)formatValue;
            if (!CollectionUtils.isEmpty(operationColItems)) {
                for (OperationColItem colItem : operationColItems) {
                    if (item.equals(colItem.getOperationKey())) {
                        colItem.setVisible(false);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void setFilter(SetFilterEvent event) {
        // The parent's filters apply even to lookup lists; only the filters below are skipped for
        // lookups.
        super.setFilter(event);
        if (this.isLookUp()) {
            return;
        }
        // There are three cases. Version and time lists, including the VA group pages, show one
        // file's versions. A list marked as history view shows history rows of the passed file
        // types. Any other list shows current versions of the file types that belong to its page.
        String billFormId = ((ListView)this.getView()).getBillFormId();
        if ("wtp_attfilebaseversion".equals(billFormId)
            || "wtp_attfilebasevertime".equals(billFormId)
            || FileGroupEnum.VA.getVersionPageId().equals(billFormId)
            || FileGroupEnum.VA.getTimePageId().equals(billFormId)) {

            // Restricts the rows to one file through the "attfileid" custom param. packageData
            // reads "boid" instead.
            Long attFileId = (Long)this.getView().getFormShowParameter().getCustomParams().get("attfileid");
            event.getQFilters().add(new QFilter("boid", "=", attFileId));
            // Excludes datastatus "-3", then and-s the helper's current-version condition built
            // with false and the attendance-file authority filter.
            QFilter qFilter =
                WTCHisServiceHelper.statusNotInQFilter("datastatus", new String[] {"-3"});
            qFilter.and(WTCHisServiceHelper.isCurrentVersion(false));
            qFilter.and(AttFileQueryHelper.getAttFileAuthQFilter());
            event.getQFilters().add(qFilter);
            // 不按主组织过滤
            event.setMainOrgQFilter(null);
        } else if (LIST_HIS_VIEW.equals(this.getView().getFormShowParameter().getCustomParam(LIST_HIS_VIEW))) {
            // id != 0 only serves as a base condition that the other conditions are and-ed onto.
            QFilter qFilter = new QFilter("id", "!=", 0);
            // 历史数据不需要过滤当前版本
            qFilter.and(WTCHisServiceHelper.isCurrentVersion(false));
            qFilter.and(AttFileQueryHelper.getAttFileAuthQFilter());
            // The file types set by viewHisAuth when it opened this history list.
            Object customParam = this.getView().getFormShowParameter().getCustomParam("filetype");
            qFilter.and(new QFilter("type", "in", customParam));
            event.getQFilters().add(qFilter);
        } else {
            // The ordinary list shows current versions within the user's authority, limited to the
            // file types mapped from its page id.
            List<QFilter> qFilters = event.getQFilters();
            qFilters.add(WTCHisServiceHelper.isCurrentVersion(true).and(AttFileQueryHelper.getAttFileAuthQFilter()));
            qFilters.add(new QFilter("type", "in", FileTypeEnum.getFileTypeByPageId(billFormId)));
        }
        // Every non-lookup list also hides revised rows.
        event.getQFilters()
            .add(new QFilter("datastatus", "!=", EnumHisDataVersionStatus.REVISED.getStatus()));
    }

    /**
     * 过滤条件中人员组 过滤基础人员组列表
     */
    @Override
    public void filterColumnSetFilter(SetFilterEvent args) {
        // Unlike the F7 hook below, this one has no lookup check, so lookup lists also get the
        // employee-group restriction.
        super.filterColumnSetFilter(args);
        String fieldName = args.getFieldName();
        // Only the employee-group name filter column is restricted, to the business field values
        // returned by AttFileHelper.getAuthEmpGroupType.
        if ("empgroup.name".equals(fieldName)) {
            List<QFilter> qFilters = args.getQFilters();
            qFilters.add(new QFilter("bussinessfield", "in",
                AttFileHelper.getAuthEmpGroupType()));
        }
    }

    /**
     * 过滤条件中人员组F7弹框 过滤基础人员组列表
     */
    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        if (this.isLookUp()) {
            return;
        }
        String fieldName = args.getFieldName();
        if ("empgroup.id".equals(fieldName) || "empgroup.name".equals(fieldName)) {
            List<QFilter> qfilters = args.getQfilters();
            // Without a filter list there is nothing to add to, so the F7 opens unrestricted.
            if (qfilters == null) {
                return;
            }
            // 过滤基础人员组
            qfilters.add(new QFilter("bussinessfield", "in",
                AttFileHelper.getAuthEmpGroupType()));
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        // The slide panel has to be registered on the client before viewReviseRecord sends
        // showSlideBill for wtp_revisepage.
        this.initReviseForm();

        String discardResultStr = AttFileHelper.checkIsDiscard(this.getView());
        // 作废的档案数据只能查看
        if (HRStringUtils.isNotEmpty(discardResultStr)) {
            // Hides the two toolbar items so a discarded file cannot be changed from this list.
            this.getView().setVisible(Boolean.FALSE, "baritemap2", "bar_adjust");
        }
    }

    private void initReviseForm() {
        // Sends the setSlideBillFormId client action describing the revise slide panel. It opens
        // from the right with an 82px top offset, and its height, calc(100% - 82px), fills the
        // space below that offset.
        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        // The capacity of 1 is only a sizing hint; the map still grows to hold all five entries.
        Map<String, Object> map = new HashMap<>(1);
        map.put("direction", "right");
        map.put("formId", "wtp_revisepage");
        map.put("visualStyle", "newDesign");
        Map<String, Object> offset = new HashMap<>();
        offset.put("top", 82);
        map.put("offsetInAllDC", offset);

        Map<String, Object> styleMap = new HashMap<>();
        styleMap.put("borderRadius", "2px");
        styleMap.put("boxShadow", "0px 9px 24px 6px rgb(0 0 0 / 10%)");
        styleMap.put("height", "calc(100% - 82px)");

        map.put("style", styleMap);
        proxy.addAction("setSlideBillFormId", map);
    }

    /**
     * 列表超链击增加跳转
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        if (this.isLookUp()) {
            return;
        }
        // Only the textname hyperlink is taken over. The default navigation is cancelled, and the
        // detail form of the focused row opens with the reload callback, so the list refreshes
        // when it closes.
        if (HRStringUtils.equals("textname", args.getHyperLinkClickEvent().getFieldName())) {
            args.setCancel(true);
            IListView listview = (IListView)getView();
            AttFileBusiness.showAttFileDetailForm(this.getView(), this, RELOAD_ACTION_ID,
                listview.getFocusRowPkId());
        }
    }

    /**
     * 弹框回调
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        if (this.isLookUp()) {
            return;
        }
        // An empty action id leaves only the parent's handling.
        String actionId = closedCallBackEvent.getActionId();
        // 模态弹窗回调处理
        if (HRStringUtils.isNotEmpty(actionId)) {
            switch (actionId) {
                case RELOAD_ACTION_ID:
                // Imports and closes of the detail, modify and add-version forms all refresh the
                // list.
                case "importattfile":
                    this.reload();
                    break;
                // The adjust dialog serves both adjust and revisefile, so this branch runs for
                // both. It refreshes the parent's file header first, then releases the revise
                // lock.
                case "adjust": {
                    IFormView iFormView = this.getView().getParentView();
                    if (iFormView != null) {
                        // 档案Id
                        String attFileId =
                            (String)iFormView.getFormShowParameter().getCustomParam("currentObjectPKId");
                        if (WTCStringUtils.isNotEmpty(attFileId)) {
                            Long attFileIdLong = Long.valueOf(attFileId);
                            HRBaseServiceHelper fileService =
                                new HRBaseServiceHelper("wtp_attfilebase");
                            DynamicObject file = fileService.queryOriginalOne("empposorgrel.id", attFileIdLong);
                            AttFileServiceImpl.getInstance().openFileHeader(
                                this.getView(), file.getLong("empposorgrel.id"), attFileIdLong, "personheader");
                            // Pushes the parent view's queued actions to the client so the
                            // reopened header shows up there.
                            this.getView().sendFormAction(iFormView);
                        }
                    }
                    // The lock is released for the first selected row, under the same entity,
                    // operation and id string that afterDoOperation used to take it.
                    ListSelectedRowCollection selectedRows = getSelectedRows();
                    // 释放修订锁
                    ListSelectedRow selectedRow = WTCCollectionIndexUtil.getEleFromList(selectedRows, 0).orElse(null);
                    if (selectedRow != null) {
                        Object primaryKeyValue = selectedRow.getPrimaryKeyValue();
                        if (primaryKeyValue != null) {
                            WTCMutexHelper.release("wtp_attfilebase", "revisefile", String.valueOf(primaryKeyValue));
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public void beforeShowBill(BeforeShowBillFormEvent args) {
        if (this.isLookUp()) {
            return;
        }
        // 档案基础信息打开单据界面，新开主页面tab界面
        BillShowParameter parameter = args.getParameter();
        // Opening the bill in a new main tab with this page as parent keeps the tab linked to the
        // list.
        parameter.setParentPageId(this.getView().getPageId());
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        if (this.isLookUp()) {
            return;
        }
        // Lookups skip all interception.
        FormOperate operate = (FormOperate)args.getSource();
        String opKey = operate.getOperateKey();
        if ("edit".equals(opKey) || "addversion".equals(opKey) || "adjust".equals(opKey)
            || "revisefile".equals(opKey)) {
            // Every modifying operation is refused on a discarded file. The operation is cancelled
            // and the discard message is shown.
            String discardResultStr = AttFileHelper.checkIsDiscard(this.getView());
            // 作废的档案数据只能查看
            if (WTCStringUtils.isNotEmpty(discardResultStr)) {
                args.setCancel(true);
                this.getView().showErrorNotification(discardResultStr);
                return;
            }
        }
        // Only edit, addversion, hisauthview, fileinfoview and reviserecord are handled here.
        // Adjust and revisefile run normally and are picked up in afterDoOperation.
        if ("edit".equals(opKey)) {
            modifyOrEditOp(args, "edit");
        } else if ("addversion".equals(opKey)) {
            addVersionOp();
        } else if ("hisauthview".equals(opKey)) {
            viewHisAuth();
        } else if ("fileinfoview".equals(opKey)) {
            viewFileInfoGroup();
        } else if (REVISE_RECORD.equals(opKey)) {
            viewReviseRecord(args);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // 作废操作成功时
        if ("discard".equals(operateKey)
            && afterDoOperationEventArgs.getOperationResult() != null
            && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            FormOperate source = (FormOperate)afterDoOperationEventArgs.getSource();
            // A message the discard operation may leave in its option variables. It is shown only
            // after a successful discard.
            String msgTip =
                source.getOption().getVariables().get("rollbackFileOnly");
            if (WTCStringUtils.isNotEmpty(msgTip)) {
                this.getView().showConfirm(msgTip, MessageBoxOptions.OK);
            }
        }
        // A failed or missing result opens nothing.
        if (afterDoOperationEventArgs.getOperationResult() != null
            && afterDoOperationEventArgs.getOperationResult().isSuccess()
            && ("adjust".equals(operateKey) || "revisefile".equals(operateKey))) {

            if ("revisefile".equals(operateKey)) {
                ListSelectedRowCollection selectedRows = getSelectedRows();
                ListSelectedRow selectedRow = WTCCollectionIndexUtil.getEleFromList(selectedRows, 0).orElse(null);
                if (selectedRow != null) {
                    Object primaryKey = selectedRow.getPrimaryKeyValue();
                    if (primaryKey != null) {
                        // The lock is non-strict, keyed by entity wtp_attfilebase, group
                        // wtp_attfilebase, operation revisefile and the row id as a string. These
                        // values must match the release calls in closedCallBack and
                        // adjustShowForm.
                        MutexLockInfo lockInfo = new MutexLockInfo();
                        lockInfo.setEntityNumber("wtp_attfilebase");
                        lockInfo.setDataObjId(String.valueOf(primaryKey));
                        lockInfo.setStrict(false);
                        lockInfo.setGroupId("wtp_attfilebase");
                        lockInfo.setOperationKey("revisefile");
                        StringBuilder stringBuilder = new StringBuilder();
                        // Stores the locked id in the view's custom params before the lock
                        // attempt.
                        this.getView().getFormShowParameter().getCustomParams()
                            .put("primaryKey", String.valueOf(primaryKey));
                        WTCMutexLockInfo info = new WTCMutexLockInfo(this.getView(), lockInfo, stringBuilder);
                        boolean require = WTCMutexHelper.require(info);
                        // When the lock is held elsewhere, the builder carries the failure text
                        // and the dialog is not opened.
                        if (!require) {
                            this.getView().showErrorNotification(stringBuilder.toString());
                            return;
                        }
                    }
                }
            }
            adjustShowForm(operateKey);
        }
    }

    private void viewReviseRecord(BeforeDoOperationEventArgs args) {
        // The operation itself is always cancelled; only the slide panel is shown.
        args.setCancel(true);
        ListSelectedRowCollection coll = args.getListSelectedData();
        if (kd.wtc.wtbs.common.util.third.util.CollectionUtils.isEmpty(coll)) {
            return;
        }
        String billFormId = ((ListView)this.getView()).getBillFormId();
        // Only the first selected row is used. Its version record is loaded to find the file's
        // boid for the panel.
        String pkId = String.valueOf(coll.get(0).getPrimaryKeyValue());
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtp_attfilebase");
        String boId = String.valueOf(hrBaseServiceHelper.loadSingle(pkId).get("boid"));

        Map<String, Object> actionParams = Maps.newLinkedHashMapWithExpectedSize(8);

        actionParams.put("formId", "wtp_revisepage");
        Map<String, Object> params = Maps.newLinkedHashMapWithExpectedSize(8);
        params.put("entity", billFormId);
        params.put("boid", boId);
        params.put("pkId", pkId);
        actionParams.put("params", params);
        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        // showSlideBill opens the panel registered in initReviseForm, passing the list entity, the
        // boid and the version id.
        proxy.addAction("showSlideBill", actionParams);
    }

    private void viewFileInfoGroup() {
        ListView view = (ListView)this.getView();
        String billFormId = view.getBillFormId();
        FileGroupEnum fileGroupEnum = FileGroupEnum.of(billFormId);
        // The permission check uses the app derived from the bill form and the file group's page
        // with the given permission item. A denied check stops here with an error.
        String appNumber = WTCAttFileService.getAppName(billFormId);
        boolean hasPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),
            appNumber, fileGroupEnum.getPageId(), "47150e89000000ac");
        if (!hasPerm) {
            this.getView().showErrorNotification(ResManager.loadKDString("无档案信息维护权限，请联系管理员。", "AttFileBaseList_5", "wtc-wtp-formplugin"));
            return;
        }
        FormShowParameter formShowParameter =
            DataBaseEditService.getFormShowParameter(fileGroupEnum.getPageId(), ShowType.MainNewTabPage);
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        // These params tell the opened page which entity type and related page it belongs to, and
        // which app it runs in.
        customParams.put("wtbs_entitytype_id", fileGroupEnum.getId());
        customParams.put("currentRelatePage",
            AttFileScheduleEnum.WS.getPageId() + "_dg");
        customParams.put("appName", appNumber);
        // 上方有公共过滤项，已设置成true。
        customParams.put("is_show_top_common_search", Boolean.TRUE);
        // 显示标题
        customParams.put("isShowTitle", Boolean.TRUE);
        formShowParameter.setCustomParams(customParams);
        // The page id is built from the session id, "fileinfoview" and the bill form id, so
        // reopening it from the same session targets the same page id.
        formShowParameter
            .setPageId(RequestContext.getOrCreate().getGlobalSessionId() + "fileinfoview" + billFormId);
        this.getView().showForm(formShowParameter);
    }

    private void viewHisAuth() {
        // Opens the file group's history list in the org-tree list frame.
        FileGroupEnum fileGroupEnum = FileGroupEnum.of(((ListView)this.getView()).getBillFormId());
        ListShowParameter listShowParameter = DataBaseEditService.getListShowParameter(
            fileGroupEnum.getHisPageId(), "wtp_fileorgtreelist", ShowType.MainNewTabPage);
        listShowParameter.setParentPageId(this.getView().getPageId());
        ListView view = (ListView)this.getView();
        String billFormId = view.getBillFormId();
        listShowParameter
            .setPageId(RequestContext.getOrCreate().getGlobalSessionId() + "hisauthview" + billFormId);
        // The marker and the file types make setFilter take its history branch on the opened list.
        listShowParameter.setCustomParam(LIST_HIS_VIEW, LIST_HIS_VIEW);
        listShowParameter.setCustomParam("filetype", FileTypeEnum.getFileTypeByPageId(billFormId));
        listShowParameter.setHasRight(true);
        this.getView().showForm(listShowParameter);
    }

    private void addVersionOp() {
        // Passing null checks only the function permission, since there is no row yet.
        if (checkFileModifyPerm(null)) {
            return;
        }
        FormShowParameter addVersionShowParameter = DataBaseEditService.getBillShowParameter("wtp_attfilemodify",
            ShowType.MainNewTabPage, this.getView().getFormShowParameter().getCustomParam("attfileid"));
        addVersionShowParameter.setCloseCallBack(new CloseCallBack(this, RELOAD_ACTION_ID));
        DataBaseEditService.setListDefaultWidthAndHeight(addVersionShowParameter);
        addVersionShowParameter.setCustomParam("optype", "addversion");
        addVersionShowParameter.setParentPageId(this.getView().getPageId());
        addVersionShowParameter.setCaption(ResManager.loadKDString("添加档案信息", "AttFileBaseList_4",
            "wtc-wtp-formplugin"));
        // The 960×556 modal style replaces the open style after the default size is applied, so
        // the modal settings are the ones the form opens with.
        OpenStyle style = new OpenStyle();
        StyleCss cssValue = new StyleCss();
        cssValue.setWidth("960px");
        cssValue.setHeight("556px");
        style.setInlineStyleCss(cssValue);
        style.setShowType(ShowType.Modal);
        addVersionShowParameter.setOpenStyle(style);
        this.getView().showForm(addVersionShowParameter);
    }

    private void modifyOrEditOp(BeforeDoOperationEventArgs args, String opKey) {
        // The default edit is always cancelled. Every exit below leaves nothing to run unless the
        // modify form is shown.
        args.setCancel(true);
        ListSelectedRowCollection listSelectedData = args.getListSelectedData();
        // Exactly one selected row is required: zero and several each get their own tip.
        if (listSelectedData == null || listSelectedData.size() == 0) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "AttFileBaseList_1",
                "wtc-wtp-formplugin"));
            return;
        }
        // 仅允许对单条数据操作
        if (listSelectedData.size() > 1) {
            this.getView().showTipNotification(ResManager.loadKDString("不支持选中多条数据，请重新选择。",
                "AttFileBaseList_2", "wtc-wtp-formplugin"));
            return;
        }
        // 编辑操作需要校验数据状态
        FormOperate operate = (FormOperate)args.getSource();
        // The focused row's key is used for both the permission check and the status check.
        Object primaryKeyValue = operate.getListFocusRow().getPrimaryKeyValue();
        if (checkFileModifyPerm(primaryKeyValue)) {
            return;
        }
        // The list's boid is passed both as the form pk and as a custom param.
        Object boIdObj = this.getView().getFormShowParameter().getCustomParam("boid");
        BillShowParameter modifyFileShowParameter = DataBaseEditService.getBillShowParameter("wtp_attfilemodify",
            ShowType.MainNewTabPage, boIdObj);
        modifyFileShowParameter.setCustomParam("attfileid", primaryKeyValue);
        modifyFileShowParameter.setCustomParam("boid", boIdObj);
        modifyFileShowParameter.setCustomParam("operation", opKey);
        Object attFileId = this.getView().getFormShowParameter().getCustomParam("attfileid");
        // The status check applies only when the list was opened for one file, which is when
        // "attfileid" is present. Only datastatus "1", "0" and "2" may be edited.
        if (attFileId != null) {
            HRBaseServiceHelper file = new HRBaseServiceHelper("wtp_attfilebase");
            DynamicObject selectDy = file.queryOriginalOne("datastatus", primaryKeyValue);
            String dataStatus = selectDy.getString("datastatus");
            if (!"1".equals(dataStatus)
                && !"0".equals(dataStatus)
                && !"2".equals(dataStatus)) {
                this.getView().showErrorNotification(
                    ResManager.loadKDString("只能编辑“已失效“、“生效中”、“待生效”状态的数据。",
                        "AttFileBaseList_3", "wtc-wtp-formplugin"));
                return;
            }
        }
        modifyFileShowParameter.setCloseCallBack(new CloseCallBack(this, RELOAD_ACTION_ID));
        OpenStyle style = new OpenStyle();
        StyleCss cssValue = new StyleCss();
        cssValue.setWidth("960px");
        cssValue.setHeight("556px");
        style.setInlineStyleCss(cssValue);
        style.setShowType(ShowType.Modal);
        modifyFileShowParameter.setOpenStyle(style);
        modifyFileShowParameter.setParentPageId(this.getView().getPageId());
        this.getView().showForm(modifyFileShowParameter);
    }

    /**
     * 调整/校正入口 构造参数弹框
     *
     * @param opKey 操作标识 adjust 或 revisefile
     */
    private void adjustShowForm(String opKey) {
        // A modal adjust dialog whose close triggers the "adjust" branch of closedCallBack.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("wtp_attfilebaseadjust");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCloseCallBack(new CloseCallBack(this, "adjust"));
        ListView view = (ListView)getView();
        // The boid comes from the first row of the whole current list, not from the selection. If
        // no file is found, no dialog opens.
        DynamicObject dy = queryFirstRowFile(view.getCurrentListAllRowCollection());
        if (null != dy) {
            Map<String, Object> map = new HashMap<>(8);
            Long boId = dy.getLong("boid");
            if ("adjust".equals(opKey)) {
                // 校验是否允许打开调整页面，不允许时给出提示
                Map<Long, List<String>> showErrMap = AttFileCheckService.getInstance().checkAdjustShow(Collections.singletonList(boId));
                // All check messages for the file are joined with line breaks into one confirm,
                // and the dialog is not opened.
                if (showErrMap != null && showErrMap.size() > 0) {
                    List<String> errMsgList = new ArrayList<>(10);
                    showErrMap.values().forEach(errMsgList::addAll);
                    String errMsg = String.join("\n", errMsgList);
                    this.getView().showConfirm(errMsg, MessageBoxOptions.OK);
                    return;
                }
                map.put("cache_type", "adjust");
            } else if ("revisefile".equals(opKey)) {
                ListSelectedRowCollection selectedRows = getSelectedRows();
                // With no selected row, the dialog still opens, carrying only cache_boid.
                if (WTCCollections.isNotEmpty(selectedRows)) {
                    Object keyValue = selectedRows.get(0).getPrimaryKeyValue();
                    // 修订前的校验
                    if (reviseFileValidator(keyValue)) {
                        WTCMutexHelper.release("wtp_attfilebase", "revisefile", String.valueOf(keyValue));
                        return;
                    }
                    map.put("selectattfileversionid", keyValue);
                    map.put("cache_type", "revisefile");
                    map.put("operation", "revisefile");
                    map.put("primaryKey", String.valueOf(keyValue));
                }
            }
            // Every dialog opened here receives the file's boid.
            map.put("cache_boid", boId);
            showParameter.setCustomParams(map);
            this.getView().showForm(showParameter);
        }
    }

    /**
     * 修订前的校验
     */
    private boolean reviseFileValidator(Object keyValue) {
        // 数据状态为已删除或已失效时，不允许打开修订功能。
        DynamicObject attFileDy =
            AttFileQueryServiceImpl.getInstance().queryOneAttFile("empposorgrel.startdate, datastatus, id, boid", keyValue);
        // Returns true when revising must be blocked, after showing the reason. A missing record,
        // or any other status that passes the settlement check, returns false.
        if (attFileDy != null) {
            String dataStatus = attFileDy.getString("datastatus");
            // datastatus "-2" and "-1" each block the revise with their own tip.
            if ("-2".equals(dataStatus)) {
                getView().showTipNotification(AttFileKDString.getAdjustDeleteVersionTips());
                return true;
            } else if ("-1"
                .equals(dataStatus)) {
                getView().showTipNotification(AttFileKDString.getAdjustDiscardVersionTips());
                return true;
            } else {
                // 参数可关闭结算校验
                String isCloseAdjustCheck = WTCAppContextHelper.getWTCParams()
                    .getString("kd.wtc.wtp.attfile.isCloseAdjustCheck", "false");
                if ("false".equals(isCloseAdjustCheck)) {
                    // 根据档案boid查询结算信息
                    List<AttStateInfoBO> attStateInfoBOList = AttStateInfoService.getInstance()
                        .queryAttStateInfoByBoid(Lists.newArrayList(attFileDy.getLong("boid")));
                    // 不为空说明已有结算信息
                    if (WTCCollections.isNotEmpty(attStateInfoBOList)) {
                        Date empStartDate = attFileDy.getDate("empposorgrel.startdate");
                        // 只取第一条，查询条件就准备了一条
                        AttStateInfoBO stateInfoBO = attStateInfoBOList.get(0);
                        Date storageTo = stateInfoBO.getStorageTo();
                        // 开始日期不晚于结算截止日期时不允许修订
                        if (storageTo != null && empStartDate != null
                            && empStartDate.compareTo(storageTo) <= 0) {
                            getView().showTipNotification(AttFileKDString.getAdjustHaveBeenSettledTips());
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the first row's file record with its boid, or null when the collection is empty, the
     * row is null, its key is null, or no file is found. The key is cast to Long.
     */
    private DynamicObject queryFirstRowFile(ListSelectedRowCollection allRows) {

        if (kd.wtc.wtbs.common.util.third.util.CollectionUtils.isEmpty(allRows)) {
            return null;
        }
        ListSelectedRow row = allRows.get(0);
        if (null == row) {
            return null;
        }
        Long pkId = (Long)row.getPrimaryKeyValue();
        if (null == pkId) {
            return null;
        }
        DynamicObject dynamicObject = AttFileQueryServiceImpl.getInstance().queryOneAttFile("boid", pkId);
        if (null == dynamicObject) {
            return null;
        }
        return dynamicObject;
    }

    /**
     * @param primaryKeyValue
     *            增加的时候传null
     * @return 返回 true时，说明没有权限
     */
    private boolean checkFileModifyPerm(Object primaryKeyValue) {
        // Returns true when the user lacks the modify permission, after showing an error. The file
        // group is resolved from the list's app id.
        String appId = this.getView().getFormShowParameter().getAppId();
        FileGroupEnum fileGroupEnum = FileGroupEnum.getEnumByAppId(appId);
        boolean hasEditPerm;
        // Without a row only the function permission on the group's file page is checked. With a
        // row, the data rules must also match that single id.
        if (primaryKeyValue == null) {
            // 新增无需校验数据权限，但校验功能权限。
            hasEditPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),
                appId, fileGroupEnum.getFilePageId(), "4715a0df000000ac");
        } else {
            // 筛选出对应的当前id，再校验对应的权限
            QFilter[] qFilters = new QFilter[] {new QFilter("id", "=", primaryKeyValue)};
            hasEditPerm = WTCDataPermissionServiceImpl.getInstance().checkPermissionAndMatchDataRule(appId, fileGroupEnum.getFilePageId(),
                "4715a0df000000ac", qFilters, null);
        }
        log.info("”档案“的“修改”权限:{}", hasEditPerm);
        if (!hasEditPerm) {
            // Every group other than ATT gets the holiday-file message.
            if (FileGroupEnum.ATT == fileGroupEnum) {
                this.getView().showErrorNotification(
                    ResManager.loadKDString("没有“考勤档案”的“修改”权限，请联系管理员。", "AttFileBaseList_0",
                        "wtc-wtp-formplugin"));
            } else {
                this.getView().showErrorNotification(
                    ResManager.loadKDString("没有“假期档案”的“修改”权限，请联系管理员。", "AttFileBaseList_6",
                        "wtc-wtp-formplugin"));
            }
            return true;
        }
        return false;
    }

    private boolean isLookUp() {
        // Assumes the list was opened with a ListShowParameter, so the cast holds for every hook
        // that calls this.
        return ((ListShowParameter)this.getView().getFormShowParameter()).isLookUp();
    }

    @Override
    public void customEvent(CustomEventArgs e) {
        // Only delegates to the parent; custom events get no extra handling here.
        super.customEvent(e);
    }

}
