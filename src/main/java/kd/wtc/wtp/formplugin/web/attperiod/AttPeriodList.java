/*
 * Lists attendance-period records and adds behaviour to that list. When the list is opened as a
 * lookup, only rows with status "C" and enable "1" are offered, and in every mode rows are ordered
 * newest-modified first. The period-maintenance operation takes the first selected row and checks
 * the data permission for it. It then reloads the record, refuses disabled ones and opens enabled
 * ones as a bill in a new main tab. The delete operation gets an option naming two period-entry
 * entities before it runs.
 */
package kd.wtc.wtp.formplugin.web.attperiod;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbs.business.auth.WTCDataPermissionServiceImpl;
import kd.wtc.wtbs.business.history.service.WTCHisService;
import kd.wtc.wtbs.common.enums.DataEnable;
import kd.wtc.wtbs.common.enums.DataStatus;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;

public class AttPeriodList extends HRDataBaseList {

    /**
     * One shared helper for the wtp_attperiod entity; the maintenance branch uses it to reload the
     * selected record by primary key.
     */
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("wtp_attperiod");

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);

        // isLookUp is true when this list serves as a selection picker, so the normal list view
        // keeps all statuses and disabled rows.
        if (((ListShowParameter) this.getView().getFormShowParameter()).isLookUp()) {
            List<QFilter> qFilters = setFilterEvent.getQFilters();
            QFilter filter = new QFilter("status", "=", "C");
            filter.and(new QFilter("enable", "=", "1"));
            qFilters.add(filter);
        }
        // Set outside the lookup branch, so ordering applies to both the picker and the normal
        // list.
        setFilterEvent.setOrderBy("modifytime desc");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String key = operate.getOperateKey();
        if ("period-maintenance".equals(key)) {
            // Only the first selected row is checked; with no selection or no key, the permission
            // check is skipped.
            Optional<ListSelectedRow> firstSelectedRow = WTCCollectionIndexUtil.getEleFromList(args.getListSelectedData(), 0);
            if (firstSelectedRow.isPresent() && firstSelectedRow.get().getPrimaryKeyValue() != null) {
                QFilter[] qFilters = new QFilter[]{new QFilter("id", "=", firstSelectedRow.get().getPrimaryKeyValue())};
                // The permission item id is passed unchanged, and the filter limits the data-rule
                // match to the selected record.
                boolean hasPerm = WTCDataPermissionServiceImpl.getInstance()
                        .checkPermissionAndMatchDataRule("wtp", "wtp_attperiod", "4715a0df000000ac", qFilters, null);
                if (!hasPerm) {
                    this.getView().showErrorNotification(ResManager.loadKDString("无“考勤周期”的“修改”权限，请联系管理员。", "AttPeriodList_0", "wtc-wtp-formplugin"));
                    args.setCancel(true);
                    return;
                }
            }
            ListSelectedRowCollection listSelectedRows = args.getListSelectedData();
            if (listSelectedRows != null && listSelectedRows.size() > 0) {
                ListSelectedRow listSelectedRow = listSelectedRows.get(0);
                DynamicObject dynamicObject = HELPER.loadSingle(listSelectedRow.getPrimaryKeyValue());
                // Status and enable are read from the freshly loaded record, not from the list
                // row.
                String status = dynamicObject.getString("status");
                String enable = dynamicObject.getString("enable");
                if (DataEnable.DISABLED.getCode().equals(enable)) {
                    this.getView().showTipNotification(ResManager.loadKDString("禁用的数据不允许维护期间数据。", "AttPeriodList_1", "wtc-wtp-formplugin"));
                    args.setCancel(true);
                    return;
                }
                // A value that is neither enabled nor disabled falls through: no form opens and
                // the operation is not cancelled.
                if (DataEnable.ENABLED.getCode().equals(enable)) {
                    BillShowParameter showParameter = new BillShowParameter();
                    String pkId = (listSelectedRow.getPrimaryKeyValue()).toString();
                    // The page cache maps the record's key to a page id. For example, the first
                    // open of key 100 stores the new page id under "100", and a later open reuses
                    // it so the same tab is shown again.
                    String pageId = this.getView().getPageCache().get(pkId);
                    if (!HRStringUtils.isEmpty(pageId)) {
                        showParameter.setPageId(pageId);
                    } else {
                        this.getView().getPageCache().put(pkId, showParameter.getPageId());
                    }
                    showParameter.setPkId(listSelectedRow.getPrimaryKeyValue());
                    showParameter.setFormId("wtp_attperiod");
                    showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                    showParameter.setShowTitle(true);
                    String caption = ResManager.loadKDString("考勤周期", "AttPeriodList_2", "wtc-wtp-formplugin");
                    showParameter.setCaption(caption);
                    Map<String, Object> map = new HashMap(2);
                    // The bill status is derived from the record's status, while the operation
                    // status is always edit.
                    showParameter.setBillStatus(WTCHisService.transStatusToBillStaus(status));
                    showParameter.setStatus(OperationStatus.EDIT);
                    // The isShowMaintenance flag is passed only for audited records; other
                    // statuses open without custom parameters.
                    if (DataStatus.AUDIT.getCode().equals(status)) {
                        map.put("isShowMaintenance", "true");
                        showParameter.setCustomParams(map);
                    }

                    this.getView().showForm(showParameter);
                }
            }
        }
        if ("delete".equals(key)) {
            FormOperate formOperate = (FormOperate) args.getSource();
            // The two period-entry entity ids are set as the ignorerefentityids variable on the
            // delete operation's option.
            formOperate.getOption().setVariableValue("ignorerefentityids", "wtp_attperiodentry,wtss_attperiodentryperson");
        }
    }

}
