/*
 * Customises a list of quota line details: it guards the discard and enable operations, opens
 * drill-down pages from hyperlinked amount columns, rewrites the usedate filter and enriches each
 * page of rows before display. Discard runs in two passes. First, beforeDoOperation checks the
 * selection and cancels the operation to show a confirm box. Then confirmCallBack re-invokes the
 * operation with a flag that lets the second pass through. The data provider adds extra stored
 * amounts into the pastvalue, invalidodvalue and cdedvalue columns, and viewQTDetail sums the same
 * amounts so the opened detail matches the list figure. Filter defaults are built in
 * filterContainerInit, whose arguments are kept so that filterContainerSearchClick can rebuild
 * them after caching the chosen org.
 */
package kd.wtc.wtp.formplugin.web.quota;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.IListColumn;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbs.business.util.WTCOrgUtils;
import kd.wtc.wtbs.business.web.file.AttFileBusiness;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.DateRange;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtp.business.cumulate.trading.QTLineDetailDBService;
import kd.wtc.wtp.business.quota.QTLineDetailNumHelper;

public class QTLineDetailListPlugin extends HRDataBaseList {

    /**
     * Maps a hyperlinked list field key to the form that shows its detail; billListHyperLinkClick
     * treats a field as a drill-down only if it is a key here, and getFormId reads the target form
     * from it.
     */
    private static final Map<String, String> FORMID_MAP = Maps.newHashMapWithExpectedSize(10);

    static {
        FORMID_MAP.put("usablevalue", "wtte_usabledetail");
        FORMID_MAP.put("freezevalue", "wtte_freezedetail");
        FORMID_MAP.put("usedvalue", "wtte_useddetail");
        FORMID_MAP.put("useodvalue", "wtte_useoddetail");
        FORMID_MAP.put("pastvalue", "wtte_pastdetail");
        FORMID_MAP.put("cdedvalue", "wtte_cdeddetail");
        FORMID_MAP.put("ownvalue", "wtte_owndetail");
        FORMID_MAP.put("invalidodvalue", "wtte_odinvliddetail");
    }

    /**
     * Operation key for discarding. It is also used as the confirm callback id, so confirmCallBack
     * can recognise the answer to the discard prompt.
     */
    private static final String DISCARD_OP = "discard";

    private static final String QTENABLE_OP = "qtenable";
    /**
     * Option variable set when discard is re-invoked after the user confirms. When it is present,
     * discardConfirm lets the operation run instead of prompting again.
     */
    private static final String AFTER_CONFIRM = "afterconfirm";
    private static final String DATE_FORMAT_YYYY = "yyyy";
    //查询年份
    private static final String SELECTED_YEAR = "selectYear";
    /**
     * Arguments of the last filterContainerInit call, kept so filterContainerSearchClick can
     * re-run the init; it stays null until the filter container has been initialised once.
     */
    private FilterContainerInitArgs initArgs;

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String opKey = formOperate.getOperateKey();
        ListSelectedRowCollection listSelectedRowCollection = getSelectedRows();

        // Discard is refused while any selected line has a non-zero used, frozen or useod amount.
        if (DISCARD_OP.equals(opKey)) {
            if (listSelectedRowCollection.size() == 0) {
                getView().showTipNotification(ResManager.loadKDString("请选择需要废弃的数据。",
                        "QTLineDetailListPlugin_1", "wtc-wtp-formplugin"));
                args.setCancel(true);
                return;
            }
            StringBuilder tips = new StringBuilder();
            int useCount = 0;
            int count = 0;
            // Primary keys arrive as objects and are parsed through their string form into longs
            // for the in-filter.
            List<Long> lineIds =
                    Arrays.stream(listSelectedRowCollection.getPrimaryKeyValues()).map(id -> Long.valueOf(id.toString()))
                            .collect(Collectors.toList());
            QFilter qFilter = new QFilter("id", "in", lineIds);
            DynamicObject[] lineDetails =
                    QTLineDetailDBService.lineDetailDao.query("usedvalue,freezevalue,useodValue", new QFilter[]{qFilter});

            for (DynamicObject lineDetail : lineDetails) {
                BigDecimal usedValue = lineDetail.getBigDecimal("usedvalue");
                BigDecimal freezeValue = lineDetail.getBigDecimal("freezevalue");
                BigDecimal useOdValue = lineDetail.getBigDecimal("useodvalue");
                String num = QTLineDetailNumHelper.convertNum(lineDetail.getLong("id"));
                // A line counts as consumed when any one of the three amounts differs from zero,
                // whatever its sign.
                if (BigDecimal.ZERO.compareTo(usedValue) != 0 || BigDecimal.ZERO.compareTo(freezeValue) != 0
                        || BigDecimal.ZERO.compareTo(useOdValue) != 0) {
                    // At most three numbers are named in the message, each followed by a
                    // full-width comma, while useCount keeps counting every consumed line.
                    if (useCount < 3) {
                        tips.append(num).append("，");
                    }
                    useCount++;
                }
                count++;
                // The verdict is given only after the last row, and the trailing comma is removed
                // first. For example, five consumed lines show the first three numbers with the
                // "and others" wording, while two consumed lines show both numbers with the plain
                // wording.
                if (useCount != 0 && count == lineDetails.length) {
                    tips.deleteCharAt(tips.length() - 1);
                    if (useCount <= 3) {
                        getView().showTipNotification(
                                ResManager.loadKDString("%s的明细已被消费，无法变更状态。", "QTLineDetailListPlugin_3",
                                        "wtc-wtp-formplugin", tips));
                    } else {
                        getView().showTipNotification(
                                ResManager.loadKDString("%s等的明细已被消费，无法变更状态。", "QTLineDetailListPlugin_11", "wtc-wtp-formplugin",
                                        tips));
                    }
                    args.setCancel(true);
                    return;
                }
            }
            // Reached when no consumed line was found, including when the query returned no rows,
            // so the discard moves on to the confirmation step.
            discardConfirm(args);
        } else if (QTENABLE_OP.equals(opKey) && listSelectedRowCollection.size() == 0) {
            getView().showTipNotification(ResManager.loadKDString("请选择需要启用的数据。", "QTLineDetailListPlugin_14", "wtc-wtp-formplugin"));
            args.setCancel(true);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        final String opKey = afterDoOperationEventArgs.getOperateKey();
        // The first selected main org, or 0 when none is selected, is passed to the add form as
        // its org parameter.
        List<Long> mainOrgIds = this.getSelectedMainOrgIds();
        Long selectedMainOrgId = 0L;
        if (!mainOrgIds.isEmpty()) {
            selectedMainOrgId = mainOrgIds.get(0);
        }
        // qtadd opens the add form as a modal dialog in add-new status.
        if ("qtadd".equals(opKey)) {
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId("wtte_qtadd");
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            formShowParameter.setStatus(OperationStatus.ADDNEW);
            formShowParameter.setCustomParam("org", selectedMainOrgId);
            this.getView().showForm(formShowParameter);
        }
        // After a discard or enable, a success is reported when the operation succeeded, the list
        // is refreshed and its selection is cleared in both the control and its row collection.
        // The form action is then sent so the client receives these changes.
        if (DISCARD_OP.equals(opKey) || QTENABLE_OP.equals(opKey)) {
            ListView listView = (ListView) this.getView();
            BillList billList = listView.getControl("billlistap");
            String opSuccessDes;
            if (DISCARD_OP.equals(opKey)) {
                opSuccessDes = ResManager.loadKDString("所选明细数据已废弃。", "QTLineDetailListPlugin_5",
                        "wtc-wtp-formplugin");
            } else {
                opSuccessDes = ResManager.loadKDString("所选明细数据已生效。", "QTLineDetailListPlugin_7",
                        "wtc-wtp-formplugin");
            }
            if (afterDoOperationEventArgs.getOperationResult() != null && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
                this.getView().showSuccessNotification(opSuccessDes);
            }
            billList.refresh();
            billList.clearSelection();
            billList.getSelectedRows().clear();
            listView.sendFormAction(listView);

        }
    }

    /**
     * Fixes the attfileid.name and attfileid.attperson.number columns in place; every other column
     * keeps its settings.
     */
    @Override public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        List<IListColumn> columns = args.getListColumns();
        Iterator<IListColumn> iterator = columns.iterator();
        while (iterator.hasNext()) {
            IListColumn listColumn = iterator.next();
            if (listColumn != null) {
                String key = listColumn.getListFieldKey();
                if ("attfileid.name".equals(key) || "attfileid.attperson.number".equals(key)) {
                    listColumn.setFixed(true);
                }
            }
        }
        // 重新设置列集合
        args.setListColumns(columns);
    }

    /**
     * Every hyperlink click re-reads the line from storage, so a row that is gone or has no key
     * shows the refresh-the-list tip instead of opening a page.
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        String fieldName = args.getFieldName();
        BillListHyperLinkClickEvent hyperLinkClickEvent = (BillListHyperLinkClickEvent) args.getHyperLinkClickEvent();
        if (hyperLinkClickEvent == null || hyperLinkClickEvent.getCurrentRow() == null || hyperLinkClickEvent.getCurrentRow().getPrimaryKeyValue() == null) {
            this.getView().showTipNotification(ResManager.loadKDString("数据已发生变更，请刷新列表。",
                    "QTLineDetailListPlugin_10", "wtc-wtp-formplugin"));
            return;
        }
        Object pkValue = hyperLinkClickEvent.getCurrentRow().getPrimaryKeyValue();
        DynamicObject dynamicObject = QTLineDetailDBService.lineDetailDao.queryOne(pkValue);
        if (dynamicObject ==null){
            this.getView().showTipNotification(ResManager.loadKDString("数据已发生变更，请刷新列表。",
                    "QTLineDetailListPlugin_10", "wtc-wtp-formplugin"));
            return;
        }

        // The name link cancels the default link behaviour and opens the detail of the record
        // referenced by attfileid.
        if (StringUtils.equals("attfileid_name", fieldName)) {
            long attfileid = dynamicObject.getLong("attfileid.id");
            args.setCancel(true);
            genShowAttFilePage(this, attfileid, this.getView());
        } else if (FORMID_MAP.containsKey(fieldName)) {
            args.setCancel(true);
            boolean hasView = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),
                    "wtte", ((ListView) getView()).getBillFormId(), "47150e89000000ac");
            if (!hasView) {
                this.getView().showTipNotification(ResManager.loadKDString("无“定额明细”的“查看”权限，请联系管理员。",
                        "QTLineDetailListPlugin_13", "wtc-wtp-formplugin"));
                return;
            }
            viewQTDetail(dynamicObject, fieldName);
        }

    }

    /**
     * 查看额度取值明细页面
     *
     * @param rowData   额度记录行
     * @param fieldName 字段名
     */
    private void viewQTDetail(DynamicObject rowData, String fieldName) {
        //定额明细ids
        List<Long> qtlineDetailIds = Lists.newArrayListWithExpectedSize(1);
        //行id与定额明细id的对照
        Map<Long, Long> qtlineDetailMap = Maps.newHashMapWithExpectedSize(1);
        // The detail id is read from a reference named after the column plus "id", so pastvalue
        // reads pastvalueid.id. An id of 0 means no detail was generated and is not collected.
        long qtdetailid = rowData.getLong(fieldName + "id.id");
        qtlineDetailMap.put(rowData.getLong("id"), qtdetailid);
        BigDecimal fieldValue = rowData.getBigDecimal(fieldName);
        if (0L != qtdetailid) {
            qtlineDetailIds.add(qtdetailid);
        }
        boolean noDetailId = false;
        // For pastvalue, the amount and the detail ids are widened with three more sources, giving
        // the same sum the data provider shows in that column.
        if ("pastvalue".equals(fieldName)) {
            fieldValue = processIfNonZero(qtlineDetailIds, "invalidvalueId.id", "invalidvalue", rowData,
                    fieldValue);
            fieldValue = processIfNonZero(qtlineDetailIds, "invalidodvalueid.id", "canbeodinvlidvalue", rowData,
                    fieldValue);
            fieldValue = processIfNonZero(qtlineDetailIds, "fmcdinvalidvalueid.id", "fmcdinvalidvalue", rowData,
                    fieldValue);
            // noDetailId ends up true only when no collected id is usable, that is, every id is 0
            // or Long.MIN_VALUE.
            boolean hasDetailId = false;
            for (Long lineid : qtlineDetailIds) {
                if (lineid != Long.MIN_VALUE && lineid != 0) {
                    hasDetailId = true;
                    break;
                }
            }
            noDetailId = !hasDetailId;
        }
        // cdedvalue likewise adds the settlement amount and its detail id, matching the displayed
        // column.
        if ("cdedvalue".equals(fieldName)) {
            fieldValue = processIfNonZero(qtlineDetailIds, "slementvalueid.id", "settlementvalue", rowData, fieldValue);
        }
        // For invalidodvalue, noDetailId is set when the line has no invalidodvalueid reference.
        if ("invalidodvalue".equals(fieldName)) {
            fieldValue = processIfNonZero(qtlineDetailIds, "invalidodvalueid.id", "canbeodinvlidvalue", rowData,
                    fieldValue);
            long invalidodid = rowData.getLong("invalidodvalueid.id");
            if (invalidodid == 0L) {
                noDetailId = true;
            }
        }
        Map<String, Object> params = Maps.newHashMapWithExpectedSize(3);
        // The tip and early return happen only when the summed amount is non-zero and noDetailId is
        // true. For example, an invalidodvalue of 2 with invalidodvalueid 0 stops here, while an
        // amount of 0 falls through to the empty-id check.
        int compairValue = fieldValue.compareTo(BigDecimal.ZERO);
        if (compairValue == 0 || !noDetailId) {
        } else {
            if ("invalidodvalue".equals(fieldName)) {
                this.getView().showTipNotification(ResManager.loadKDString("未存储到“透支失效时长”的考勤项目中，无法查看核算详情。",
                        "QTLineDetailListPlugin_12", "wtc-wtp-formplugin"));
                return;
            } else if ("pastvalue".equals(fieldName)) {
                this.getView().showTipNotification(ResManager.loadKDString("未存储到“透支失效时长”的考勤项目中，无法查看核算详情。",
                        "QTLineDetailListPlugin_12", "wtc-wtp-formplugin"));
                return;
            }

        }

        // With no detail id collected there is nothing for the detail page to show, so the jump is
        // refused.
        if (CollectionUtils.isEmpty(qtlineDetailIds)) {
            this.getView().showTipNotification(ResManager.loadKDString("定额核算未生成此数据，无法跳转。",
                    "QTLineDetailListPlugin_0", "wtc-wtp-formplugin"));
            return;
        }

        // The detail form receives the ids, the column name, the line-to-detail map, the line's
        // genstartdate as the year, a query type of "1" and the parent list's form id.
        params.put("detailIds", qtlineDetailIds);

        params.put("fieldName", fieldName);
        params.put("lineToDetailMap", qtlineDetailMap);
        Date year = rowData.getDate("genstartdate");
        params.put("year", year);
        params.put("querytype", "1");
        params.put("parentpage", ((ListView) getView()).getBillFormId());
        FormShowParameter showDetail = new FormShowParameter();
        // The form id comes from FORMID_MAP. When the form config is found, the caption is the
        // form's configured caption, a hyphen, then the line's attfilebo name.
        String formid = getFormId(fieldName);
        showDetail.setFormId(formid);
        if (HRStringUtils.isNotEmpty(formid)) {
            FormConfig formConfig = FormMetadataCache.getFormConfig(formid);
            if (formConfig != null) {
                showDetail.setCaption(
                        formConfig.getCaption().getLocaleValue() + '-' + rowData.getString("attfilebo.name"));
            }
        }
        showDetail.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showDetail.setStatus(OperationStatus.VIEW);
        showDetail.setCustomParams(params);
        // The page id joins this page's id, the line's key and the column name, so each line and
        // column pair gets its own stable page id.
        showDetail.setPageId(this.getView().getPageId() + rowData.getPkValue() + fieldName);
        showDetail.setAppId("wtte");
        this.getView().showForm(showDetail);
    }

    /**
     * Adds the id read from idKey to the list when it is non-zero, and adds the amount read from
     * valueKey to fieldValue when that amount is not null. The list is changed in place and the
     * new total is returned.
     */
    private BigDecimal processIfNonZero(List<Long> qtlineDetailIds, String idKey, String valueKey, DynamicObject rowData,
                                        BigDecimal fieldValue) {
        long detailId = rowData.getLong(idKey);
        if (detailId != 0L) {
            qtlineDetailIds.add(detailId);
        }
        BigDecimal extraValue = rowData.getBigDecimal(valueKey);
        if (extraValue != null) {
            fieldValue = fieldValue.add(extraValue);
        }
        return fieldValue;
    }

    /**
     * 获取不同额度显示页面
     */
    private String getFormId(String fieldName) {
        return FORMID_MAP.get(fieldName);
    }

    /**
     * On the first pass this cancels the operation and shows a confirm box. When the option
     * already carries AFTER_CONFIRM, which confirmCallBack sets, it returns without cancelling so
     * the discard runs.
     */
    private void discardConfirm(BeforeDoOperationEventArgs args) {
        final RefObject<String> afterconfirm = new RefObject();
        FormOperate formOperate = (FormOperate) args.getSource();
        if (formOperate.getOption().tryGetVariableValue(AFTER_CONFIRM, afterconfirm)) {
            return;
        }

        args.setCancel(true);

        ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(DISCARD_OP, this);
        this.getView()
                .showConfirm(ResManager.loadKDString("废弃数据后，状态将变更为无效。无效数据将不再使用。是否继续？",
                        "QTLineDetailListPlugin_2", "wtc-wtp-formplugin"), MessageBoxOptions.OKCancel,
                        ConfirmTypes.Default, confirmCallBackListener);

    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        String callBackId = event.getCallBackId();
        // Only a Yes on the discard prompt re-invokes discard with AFTER_CONFIRM set.
        // beforeDoOperation then runs the consumption check again before discardConfirm lets the
        // operation through. Cancel does nothing.
        if (DISCARD_OP.equals(callBackId)) {
            Integer result = event.getResult().getValue();
            if (result == MessageBoxResult.Yes.getValue()) {
                OperateOption operateOption = OperateOption.create();
                operateOption.setVariableValue(AFTER_CONFIRM, "true");
                this.getView().invokeOperation(DISCARD_OP, operateOption);
            }
        }
    }

    /**
     * 根据档案id查询考勤档案并展示档案详情
     */
    private void genShowAttFilePage(IFormPlugin iFormPlugin, long attfileid, IFormView iFormView) {
        // Queries the record by its single id. An empty result shows nothing, while a null first
        // element shows an error.
        List<Long> attfileIds =
                Collections.singletonList(attfileid);
        List<DynamicObject> attfileList = AttFileQueryServiceImpl.getInstance().queryAttFileByIds(
                AttFileQueryParam.usuallyProperties, attfileIds);
        if (WTCCollections.isNotEmpty(attfileList)) {
            DynamicObject attfile = attfileList.get(0);
            if (attfile == null) {
                iFormView.showErrorNotification(ResManager.loadKDString("未找到对应的汇总记录人员的历史档案。",
                        "AttRecordService_4", "wtc-wtp-formplugin"));
            } else {
                // The id taken from the loaded record is the one handed to the detail form.
                Object attFileId = attfile.getLong("id");
                AttFileBusiness.showAttFileDetailForm(iFormView, iFormPlugin, null, attFileId);
            }
        }
    }

    @Override
    public void setFilter(SetFilterEvent event) {
        // Order matters here. processFilter first reads each usedate condition's values and ANDs a
        // range filter on usestartdate and useenddate. updateUsedateFilter then turns every
        // usedate condition, top-level or nested, into an always-true condition so the raw field
        // no longer filters. Reversing the two steps would lose the date values.
        List<QFilter> qFilters = event.getQFilters();

        for (QFilter qFilter : qFilters) {
            if (qFilter != null) {
                processFilter(qFilter);
            }
        }

        // 处理查询字段与定额的生效日期多值字段的冲突
        if (WTCCollections.isNotEmpty(qFilters)) {
            qFilters.stream().filter(Objects::nonNull)
                    .forEach(this::updateUsedateFilter);
            qFilters.stream().filter(Objects::nonNull)
                    .flatMap(qFilter -> qFilter.getNests(true).stream())
                    .map(QFilter.QFilterNest::getFilter)
                    .filter(qFilter -> "usedate".equals(qFilter.getProperty()))
                    .forEach(this::updateUsedateFilter);
        }
        // Rows whose source is DT-006 are always excluded from the list.
        qFilters.add(new QFilter("source", "!=", "DT-006"));
    }

    private void processFilter(QFilter qFilter) {
        // 自定义组合条件的情况为筛选项为【且】；过滤器的情况为筛选项为【或】
        // 所以这里处理的是自定义组合条件，在此时生效日期对时间区间的处理分为【相交】和【包含】两种情况
        if ("usedate".equals(qFilter.getProperty())) {
            // A top-level usedate condition gets its range filter ANDed to itself. Otherwise, each
            // nested usedate condition is converted and the non-null results are ANDed to the
            // parent filter.
            QFilter filter = usedateFilter(qFilter);
            qFilter.and(filter);
            // 当过滤器再嵌套过滤器时，与生效日期逻辑相关的字段条件被拆分成多个
            // 此时取得的根过滤器只有一个，它的关系连接为等号，其他的关系连接变为了【或】
        } else if (qFilter.getNests(false).size() > 0) {
            qFilter.getNests(true).stream()
                    .map(QFilter.QFilterNest::getFilter)
                    .filter(filter -> "usedate".equals(filter.getProperty()))
                    .map(this::usedateFilter)
                    .filter(Objects::nonNull).forEach(qFilter::and);
        }
    }

    /**
     * The condition's own value is the start, and the value of its first nested condition is the
     * end. The end is moved back one day before the intersection filter is built through DateRange
     * on usestartdate and useenddate. If either value is not a Date, null is returned and no range
     * is added. For example, an end value of day 11 makes the range end on day 10.
     */
    private QFilter usedateFilter(QFilter qFilter) {
        Object from = qFilter.getValue();
        if (!(from instanceof Date)) {
            return null;
        }
        Date fromDate = (Date) from;
        Object to = WTCCollectionIndexUtil.getEleFromList(qFilter.getNests(true), 0)
                .map(QFilter.QFilterNest::getFilter)
                .map(QFilter::getValue)
                .orElse(null);
        if (!(to instanceof Date)) {
            return null;
        }
        Date toDate = (Date) to;
        toDate = WTCDateUtils.addDays(toDate, -1);
        return DateRange.range(fromDate, toDate).getFilterIntersectionLCRC("usestartdate",
                "useenddate");
    }

    /**
     * Rewrites a usedate condition in place to property 1, operator = and value 1, a condition
     * that always holds; filters on other properties are left untouched.
     */
    private void updateUsedateFilter(QFilter filter) {
        if ("usedate".equals(filter.getProperty())) {
            filter.__setProperty("1");
            filter.__setCP("=");
            filter.__setValue(1);
        }
    }

    /**
     * 在过滤器搜索事件中记录orgid
     */
    @Override
    public void filterContainerSearchClick(final FilterContainerSearchClickArgs args) {
        super.filterContainerSearchClick(args);
        // Values of org fields in the custom filter are cached for the page under their field
        // name, and the entry is removed when the value is cleared, so filterContainerInit can
        // restore it.
        Map<String, List<Map<String, List<Object>>>> filterValues = args.getSearchClickEvent().getFilterValues();
        if (filterValues.containsKey("customfilter")) {
            final List<Map<String, List<Object>>> customfilter =
                    args.getSearchClickEvent().getFilterValues().get("customfilter");
            for (Map<String, List<Object>> filterItem : customfilter) {
                if (CollectionUtils.isEmpty(filterItem.get("FieldName"))) {
                    continue;
                }
                String fieldName = filterItem.get("FieldName").get(0).toString();
                List<Object> values = filterItem.get("Value");
                if (fieldName.startsWith("org")) {
                    if (!values.isEmpty() && !"".equals(values.get(0))) {
                        String orgIdValue = values.get(0).toString();
                        getPageCache().put(fieldName, orgIdValue);
                    } else {
                        getPageCache().remove(fieldName);
                    }
                }
            }

            // Re-runs init with the stored arguments so the org default follows the cached choice.
            // This relies on filterContainerInit having run earlier.
            this.filterContainerInit(initArgs);
        }
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        initArgs = args;
        Date date;
        // The year comes from the selectYear custom parameter in yyyy form; when it is absent or
        // empty, the current date's year is used.
        String selectedYear = (String) getView().getFormShowParameter().getCustomParam(SELECTED_YEAR);
        //如果未选择则默认当前年
        if (StringUtils.isEmpty(selectedYear)) {
            date = new Date();
        } else {
            date = WTCDateUtils.str2Date(selectedYear, DATE_FORMAT_YYYY);
        }
        Date begin = WTCDateUtils.getBeginDayOfYear(date);
        Date end = WTCDateUtils.getEndDayOfYear(date);
        List<FilterColumn> commonFilterColumns = args.getFilterContainerInitEvent().getCommonFilterColumns();
        for (FilterColumn filterColumn : commonFilterColumns) {
            String fieldName = filterColumn.getFieldName();
            // usedate defaults to the whole year, from its first to its last day, written as
            // yyyy-MM-dd strings.
            if ("usedate".equals(fieldName)) {
                filterColumn.setDefaultValues(new Object[]{WTCDateUtils.date2Str(begin, "yyyy-MM-dd"),
                        WTCDateUtils.date2Str(end, "yyyy-MM-dd")});
            }

            // Org columns default to the value cached under org.id, and only that key is read.
            // Without a cached value they use the list's default org, and a default id of 0 leaves
            // no default set.
            if (fieldName.startsWith("org")) {
                CommonFilterColumn commonFilterColumn = (CommonFilterColumn) filterColumn;
                if (getPageCache().get("org.id") != null) {
                    commonFilterColumn.setDefaultValue(String.valueOf(getPageCache().get("org.id")));
                } else {
                    ListView listView = (ListView) this.getView();
                    long defaultOrgId = WTCOrgUtils.getDefaultOrgIdOfList(listView);
                    if (defaultOrgId != 0L) {
                        commonFilterColumn.setDefaultValue(String.valueOf(defaultOrgId));
                    }
                }
            }
        }
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        // Each page of rows is enriched after the standard load, and one query fetches four extra
        // amounts for all ids on the page.
        args.setListDataProvider(new ListDataProvider() {
            @Override
            public DynamicObjectCollection getData(final int start, final int limit) {
                DynamicObjectCollection rows = super.getData(start, limit);
                // The row type gets a string number property that carries the display number
                // derived from each line's id.
                DynamicSimpleProperty property = new DynamicSimpleProperty("number", String.class, null);
                Set<Object> ids =
                        rows.stream().map(dy -> dy.getLong("id")).collect(Collectors.toSet());

                DynamicObject[] lineDetail =
                        QTLineDetailDBService.lineDetailDao.query("id,invalidvalue,settlementvalue,fmcdinvalidvalue,canbeodinvlidvalue"
                                , new QFilter("id", "in", ids).toArray());
                // The four maps are keyed by line id so each row can look up its extra amounts
                // without another query.
                Map<Long, BigDecimal> invalidValueMap = new HashMap<>(lineDetail.length);
                Map<Long, BigDecimal> settlementValueMap = new HashMap<>(lineDetail.length);
                Map<Long, BigDecimal> canbeOdInvalidMap = new HashMap<>(lineDetail.length);
                Map<Long, BigDecimal> fmCdInvalidMap = new HashMap<>(lineDetail.length);
                for (DynamicObject dy : lineDetail) {
                    invalidValueMap.put(dy.getLong("id"), dy.getBigDecimal("invalidvalue"));
                    canbeOdInvalidMap.put(dy.getLong("id"), dy.getBigDecimal("canbeodinvlidvalue"));
                    settlementValueMap.put(dy.getLong("id"), dy.getBigDecimal("settlementvalue"));
                    fmCdInvalidMap.put(dy.getLong("id"), dy.getBigDecimal("fmcdinvalidvalue"));
                }
                // The number property is registered on the row type before the loop, so that
                // row.set can store the number on each row.
                rows.getDynamicObjectType().registerSimpleProperty(property);
                for (DynamicObject row : rows) {
                    long id = row.getLong("id");
                    String num = QTLineDetailNumHelper.convertNum(id);
                    row.set("number", num);
                    // Lines missing from the query count as zero. pastvalue becomes itself plus
                    // the invalid, fmcdinvalid and canbeodinvlid amounts, so 2 + 1 + 0.5 + 0.5
                    // shows 4. invalidodvalue adds canbeodinvlid and cdedvalue adds settlement,
                    // matching the sums viewQTDetail computes.
                    BigDecimal invalidValue = invalidValueMap.getOrDefault(id, BigDecimal.ZERO);
                    BigDecimal fmCdInvalidValue = fmCdInvalidMap.getOrDefault(id, BigDecimal.ZERO);
                    BigDecimal odInvalidValue = canbeOdInvalidMap.getOrDefault(id, BigDecimal.ZERO);
                    BigDecimal pastValue = row.getBigDecimal("pastvalue");
                    row.set("pastvalue", invalidValue.add(pastValue).add(fmCdInvalidValue).add(odInvalidValue));
                    BigDecimal invalidodvalue = row.getBigDecimal("invalidodvalue");
                    row.set("invalidodvalue", odInvalidValue.add(invalidodvalue));
                    BigDecimal settlementValue = settlementValueMap.getOrDefault(id, BigDecimal.ZERO);
                    BigDecimal cdvalue = row.getBigDecimal("cdedvalue");
                    row.set("cdedvalue", cdvalue.add(settlementValue));
                }

                return rows;
            }

        });
    }
}
