/*
 * Backs a query list that traces quota deduction bills for chosen persons or a bill number. The
 * count toolbar button checks that one of those conditions is filled, then setData builds filters,
 * loads wtp_qtbilldeal bills and passes them to getStatistical. getStatistical rebuilds the entry
 * grid with one row per deduction entry, or one row for a bill that has none. The two grid
 * operations open modal forms for the first selected row: the deduction check passes "billentryid"
 * and the application data check passes the bill's "billid". These are the same custom parameter
 * keys that QuotaDataCheckPlugin and QuotaApplyDataPlugin read.
 */
package kd.wtc.wtp.formplugin.web.quota.quotabilllist;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IEntryOperate;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.web.file.AttFileBusiness;

public class QuotaBillListPlugin extends AbstractListPlugin implements CellClickListener, RowClickEventListener, HyperLinkClickListener {

    /**
     * Toolbar item key compared in beforeItemClick; it must match the item key on the toolbarap
     * bar, or the count never runs.
     */
    private static final String KEY_BARITEM_COUNT = "baritem_deductioncount";
    private static final String KEY_MAINBAR = "toolbarap";

    private static final String KEY_ENTRYENTITY = "entryentity";                   // 分录
    private static final String KEY_ENTRY_NAME = "name";                           // 分录-姓名
    private static final String KEY_ENTRY_QUOTANUMBER = "quotanumber";             // 分录-扣减单据号
    private static final String KEY_ENTRY_OPERATETYPE = "operatetype";             // 分录-扣减操作类型
    private static final String KEY_ENTRY_TRANSACTIONSTATUS = "transactionstatus"; // 分录-扣减状态
    private static final String KEY_ENTRY_ENTRYAPPLYTIME = "entryapplytime";       // 分录-扣减通道申请时长
    private static final String KEY_ENTRY_ENTRYAPPLYTIMEUNIT = "entryapplytimeunit";// 分录-扣减通道申请时长单位
    private static final String KEY_ENTRY_ENTRYAPPLYSTARTTIME = "entryapplystarttime";// 分录-开始日期
    private static final String KEY_ENTRY_ENTRYAPPLYENDTIME = "entryapplyendtime";// 分录-结束日期
    private static final String KEY_ENTRY_DEDUCTIONRULE = "deductionrule";         // 分录-扣减规则
    private static final String KEY_ENTRY_OPERATE = "operate";                     // 分录-操作
    /**
     * A row whose billentryid is empty belongs to a bill with no deduction entries, and both grid
     * operations refuse to open their forms for such a row.
     */
    private static final String KEY_ENTRY_ID = "billentryid";                      // 分录-分录ID
    private static final String KEY_ENTRY_ATTFILEID = "attfile";                   // 分录-人员

    private static final String KEY_BASEDATAFILED_PERSON = "person";               // 基础资料-人员
    private static final String KEY_BASEDATAFILED_ATTORG = "bdattendanceorg";      // 基础资料-考勤组织
    private static final String KEY_BASEDATAFILED_BILLNUMBER = "billno";           // 基础资料-扣减单据号
    private static final String KEY_BASEDATAFILED_APPLYTIME = "applytime";         // 基础资料-申请日期

    /**
     * Entity services: deduction bills, their entries (linked through pid to the bill id) and
     * attendance files (matched by boid).
     */
    private static final HRBaseServiceHelper quotaDeductionDao = new HRBaseServiceHelper("wtp_qtbilldeal");
    private static final HRBaseServiceHelper entryDao = new HRBaseServiceHelper("wtp_qtbillentrydeal");
    private static final HRBaseServiceHelper BODao = new HRBaseServiceHelper("wtp_attfilebase");
    private static final HRBaseServiceHelper bedDao = new HRBaseServiceHelper("wtp_qtbeddetail");
    private static final HRBaseServiceHelper packageDao = new HRBaseServiceHelper("t_wtp_qtbillpackage");

    /**
     * Operation keys tested in beforeDoOperation; each opens a different modal form for the
     * selected row.
     */
    private static final String KEY_QDCHECK = "quotadeductioncheck";
    private static final String KEY_QADCHECK = "quotaapplydatacheck";

    /**
     * Registration is required for the callbacks below to fire: the toolbar click reaches
     * beforeItemClick, and the grid's hyperlink clicks reach hyperLinkClick.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addItemClickListeners(KEY_MAINBAR);
        EntryGrid entryGrid = this.getView().getControl(KEY_ENTRYENTITY);
        entryGrid.addCellClickListener(this);
        entryGrid.addRowClickListener(this);
        entryGrid.addHyperClickListener(this);
    }

    /**
     * 打开姓名的超链接
     *
     * @param event
     */
    @Override
    public void hyperLinkClick(HyperLinkClickEvent event) {
        String name = event.getFieldName();
        int rowIndex = event.getRowIndex();
        if (HRStringUtils.equals(KEY_ENTRY_NAME, name)) {
            // The attfile value read here is the bill's attfileboid, which getStatistical writes
            // on every row of that bill, including its later entry rows.
            long attFileId = getModel().getEntryEntity(KEY_ENTRYENTITY).get(rowIndex).getLong(KEY_ENTRY_ATTFILEID);
            AttFileBusiness.showAttFileDetailForm(getView(), this, null, attFileId);
        }
    }

    /**
     * 工具栏按钮监听：对应我们点的什么按钮（此处是统计按钮）
     *
     * @param evt
     */
    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        // 【统计】按钮的key值为：baritem_deductioncount
        if (StringUtils.equals(KEY_BARITEM_COUNT, evt.getItemKey())) {
            // 没有人员/申请单号给提示——至少填写其中一个条件
            MulBasedataDynamicObjectCollection person = (MulBasedataDynamicObjectCollection) this.getModel().getValue(KEY_BASEDATAFILED_PERSON);
            // Either condition is enough; a bill number with no persons selected still runs the
            // count.
            if (person.size() == 0 && this.getModel().getValue(KEY_BASEDATAFILED_BILLNUMBER).toString().equals("")) {
                this.getView().showMessage(ResManager.loadKDString("至少填写其中一个条件", "QuotaBillList_1", "wtc-wtp-formplugin"));
            } else {
                // 获取符合条件的扣减单数据，并进行统计
                setData();
            }
        }
    }

    /**
     * 绑定操作栏：扣减单数据校验、申请单数据校验的点击监听
     *
     * @param args
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        EntryGrid entryGrid = this.getControl(KEY_ENTRYENTITY);
        // Both checks act only on the first selected grid row; without one they find no data.
        int[] selectRows = entryGrid.getSelectRows();
        DynamicObject selectedRow = selectRows.length == 0 ? null : this.getModel().getEntryRowEntity(KEY_ENTRYENTITY, selectRows[0]);
        if (StringUtils.equals(KEY_QDCHECK, formOperate.getOperateKey())) {
            if (selectedRow == null || selectedRow.get(KEY_ENTRY_ID) == null) {
                this.getView().showMessage(ResManager.loadKDString("无扣减明细数据", "QuotaBillList_2", "wtc-wtp-formplugin"));
            } else {
                showCustomForm(selectedRow);
            }
        } else if (StringUtils.equals(KEY_QADCHECK, formOperate.getOperateKey())) {
            if (selectedRow == null || selectedRow.get(KEY_ENTRY_ID) == null) {
                this.getView().showMessage(ResManager.loadKDString("无单据申请结构数据", "QuotaBillList_3", "wtc-wtp-formplugin"));
            } else {
                showPop(selectedRow);
            }
        }
    }

    /**
     * 申请单数据校验，弹出单据申请结构弹框
     *
     * @param selectedRow
     */
    private void showPop(DynamicObject selectedRow) {
        FormShowParameter parameter = new FormShowParameter();
        // 获取编码
        String formId = "wtp_qtapplystr";
        Map<String, Object> customParams = new HashMap<>();
        // Only a bill's first grid row keeps its bill number, so the bill is reloaded through the
        // row's deduction entry to get the billid the modal form expects.
        DynamicObject entryDeal = entryDao.loadDynamicObject(new QFilter(KEY_ENTRY_ID, "=", selectedRow.get(KEY_ENTRY_ID)));
        QFilter billFilter = new QFilter("id", "=", entryDeal.get("pid"));
        DynamicObject qtbilldeal = quotaDeductionDao.loadDynamicObject(billFilter);
        customParams.put("billid", qtbilldeal.get("billid"));
        parameter.setCustomParams(customParams);
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(parameter);
    }

    /**
     * 弹出详情
     *
     * @param selectedRow
     */
    private void showCustomForm(DynamicObject selectedRow) {
        FormShowParameter parameter = new FormShowParameter();
        // 获取编码
        String formId = "wtp_quotadatacheck";
        Map<String, Object> customParams = new HashMap<>();
        // Only the entry id is passed; the opened form looks up the deduction entry and its quota
        // lines from it.
        customParams.put("billentryid", selectedRow.get(KEY_ENTRY_ID));
        parameter.setCustomParams(customParams);
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(parameter);
    }

    /**
     * 获取相关的额度扣减/扣减明细表，进行统计
     */
    private void setData() {
        IDataModel model = this.getModel();
        IEntryOperate operate = this.getModel();
        // 先清空原有数据
        operate.deleteEntryData(KEY_ENTRYENTITY);
        // 选中的人员
        DynamicObjectCollection rows = (DynamicObjectCollection) this.getModel().getValue(KEY_BASEDATAFILED_PERSON);
        QFilter boFilter = null;
        // Each selected person's fbasedataid boid becomes an equality filter, and these are OR-ed
        // together, so persons A and B give attfileboid = A or attfileboid = B. With no persons
        // selected, boFilter stays null.
        for (DynamicObject row : rows) {
            DynamicObject basedataObj = row.getDynamicObject("fbasedataid");
            // 筛选第一个人
            if (boFilter == null) {
                boFilter = new QFilter("attfileboid", "=", basedataObj.get("boid"));
            } else {
                // 多个人员筛选，需要进行拼接
                boFilter.or(new QFilter("attfileboid", "=", basedataObj.get("boid")));
            }
        }
        // Each optional condition is left null when its input is blank, so only filled inputs
        // restrict the query. The start and end times bound applytime inclusively.
        QFilter billFilter = model.getValue(KEY_BASEDATAFILED_BILLNUMBER).toString().equals("") ? null : new QFilter("billnumber", "=", model.getValue(KEY_BASEDATAFILED_BILLNUMBER));

        QFilter startTimeFilter = model.getValue("starttime") == null ? null :
                new QFilter("applytime", ">=", model.getValue("starttime"));
        QFilter endTimeFilter = model.getValue("endtime") == null ? null :
                new QFilter("applytime", "<=", model.getValue("endtime"));
        QFilter[] filters = {boFilter, billFilter, startTimeFilter, endTimeFilter};
        // 获取筛选的扣减单
        DynamicObject[] quotaDeduction = quotaDeductionDao.loadDynamicObjectArray(filters);

        getStatistical(quotaDeduction);
    }

    /**
     * 统计计算
     *
     * @param quotaDeduction
     */
    private void getStatistical(DynamicObject[] quotaDeduction) {
        // count is the absolute grid row index and keeps advancing across all bills, not per bill.
        int count = 0;
        IDataModel model = this.getModel();
        IEntryOperate operate = this.getModel();
        // 遍历扣减单数据
        for (DynamicObject qd : quotaDeduction) {
            /*
              获取扣减人BO
             */
            DynamicObject personBO = BODao.loadDynamicObject(
                    new QFilter("boid", "=", qd.get("attfileboid"))
            );
            QFilter entryFilter = new QFilter("pid", "=", qd.get("id"));
            /*
              根据扣减单据获取扣减分录
             */
            DynamicObject[] quotaEntryDeduction = entryDao.loadDynamicObjectArray(new QFilter[]{entryFilter});
            /*
              新建分录行，存入数据
             */
            operate.createNewEntryRow(KEY_ENTRYENTITY);

            model.setValue(KEY_ENTRY_NAME, personBO.get("name"), count);
            model.setValue(KEY_ENTRY_QUOTANUMBER, qd.get("billnumber"), count);
            model.setValue(KEY_ENTRY_OPERATETYPE, qd.get("dealoperate"), count);
            model.setValue(KEY_ENTRY_TRANSACTIONSTATUS, qd.get("dealstate"), count);
            model.setValue(KEY_ENTRY_ATTFILEID, qd.get("attfileboid"), count);
            model.setValue("qtapplytime", qd.get("applytime"), count);
            // 如果没有找到扣减分录，则这一行只填写上面的数据，下面为空
            if (quotaEntryDeduction.length == 0) {
                count++;
            } else {
                // 批量创建New Entry Row
                if (quotaEntryDeduction.length != 1) {
                    // The first entry reuses the row already created, so only length minus one
                    // rows are added. For example, with count at 2 and three entries, two rows are
                    // added and the loop fills indexes 2, 3 and 4, leaving count at 5.
                    operate.batchCreateNewEntryRow(KEY_ENTRYENTITY, quotaEntryDeduction.length - 1);
                }
                // 如果找到扣减分录，则有几个扣减分录则有几行，逐一填写
                for (DynamicObject ed : quotaEntryDeduction) {
                    model.setValue(KEY_ENTRY_ENTRYAPPLYTIME, ed.get("applyvalue"), count);
                    model.setValue(KEY_ENTRY_ENTRYAPPLYTIMEUNIT, ed.get("applyunit"), count);
                    model.setValue(KEY_ENTRY_ENTRYAPPLYSTARTTIME, ed.get("startdate"), count);
                    model.setValue(KEY_ENTRY_ENTRYAPPLYENDTIME, ed.get("enddate"), count);
                    model.setValue(KEY_ENTRY_ID, ed.get("billentryid"), count);
                    model.setValue("basedatafield", ed.get("deductrule"), count);
                    // The attendance file is repeated on every entry row, while name, bill number,
                    // operate type and status are written only on the bill's first row.
                    model.setValue(KEY_ENTRY_ATTFILEID, qd.get("attfileboid"), count);
                    count++;
                }
            }


        }


    }

    /*
    <p>Description: 点击单元格事件 </p>
    */
    @Override
    public void cellClick(CellClickEvent cellClickEvent) {

    }

    /*
      <p>Description: 双击事件</p>
    */
    @Override
    public void cellDoubleClick(CellClickEvent cellClickEvent) {

    }


}
