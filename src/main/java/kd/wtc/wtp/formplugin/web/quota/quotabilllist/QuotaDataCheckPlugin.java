/*
 * Fills a modal grid with the quota lines behind one deduction entry. beforeBindData takes the
 * "billentryid" custom parameter and loads that wtp_qtbillentrydeal record with its entryentity
 * rows. It follows wtp_qtbeddetail through the entry's id to a summary detail id and loads the
 * matching wtp_qtlinedetail records. It then writes one grid row per line detail, combining the
 * entry's dates and each row's deduction source and applied value with that line's balances.
 */
package kd.wtc.wtp.formplugin.web.quota.quotabilllist;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IEntryOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtp.business.quota.QTLineDetailNumHelper;

public class QuotaDataCheckPlugin extends AbstractFormPlugin {

    private static final HRBaseServiceHelper quotaDeductionDao = new HRBaseServiceHelper("wtp_qtbilldeal");
    private static final HRBaseServiceHelper entryDao = new HRBaseServiceHelper("wtp_qtbillentrydeal");
    private static final HRBaseServiceHelper BODao = new HRBaseServiceHelper("wtp_attfilebase");
    private static final HRBaseServiceHelper bedDao = new HRBaseServiceHelper("wtp_qtbeddetail");
    private static final HRBaseServiceHelper lineDetailDao = new HRBaseServiceHelper("wtp_qtlinedetail");

    @Override
    public void beforeBindData(EventObject e) {
        /*
         获取扣减分录
         */
        QFilter entryFilter = new QFilter("billentryid", "=", this.getView().getFormShowParameter().getCustomParam("billentryid"));
        DynamicObject entryDeal = entryDao.loadDynamicObject(entryFilter);
        DynamicObjectCollection dealEntries = entryDeal.getDynamicObjectCollection("entryentity");
        /*
         获取对应额度明细
         */
        QFilter bedFilter = new QFilter("fid", "=", entryDeal.get("id"));
        DynamicObject bedDetail = bedDao.loadDynamicObject(bedFilter);

        /*
         获取对应汇总明细数据
         */
        QFilter lineFilter = new QFilter("id", "=", bedDetail == null ? null : bedDetail.get("qtsummarydetail.id"));
        DynamicObject[] lineDetail = lineDetailDao.loadDynamicObjectArray(new QFilter[]{lineFilter});

        IEntryOperate operate = this.getModel();
        IDataModel model = this.getModel();
        int count = 0;
        /*
         逐一填写数据
         */
        if (lineDetail.length != 0) {
            // 先批量创建新分录
            operate.batchCreateNewEntryRow("entryentity", lineDetail.length);
            for (DynamicObject ld : lineDetail) {
                model.setValue("timefield", entryDeal.get("startdate"), count);
                model.setValue("timefield1", entryDeal.get("enddate"), count);
                // The entry's entryentity rows are read with the same index as the line details,
                // so the i-th line pairs with the i-th deduction source row. dealEntries therefore
                // needs at least as many rows as lineDetail.
                model.setValue("combofield", dealEntries.get(count).get("deductsource"), count);
                long id = ld.getLong("id");
                // The displayed number is computed from the line's id by QTLineDetailNumHelper
                // rather than read from a stored field.
                String num = QTLineDetailNumHelper.convertNum(id);
                model.setValue("textfield", num, count);
                model.setValue("textfield1", ld.get("qttype.name").toString(), count);
                model.setValue("integerfield", dealEntries.get(count).get("dapplyvalue"), count);
                model.setValue("integerfield1", ld.get("ownvalue"), count);
                model.setValue("integerfield2", ld.get("usablevalue"), count);
                model.setValue("integerfield3", ld.get("usedvalue"), count);
                model.setValue("integerfield4", ld.get("freezevalue"), count);
                model.setValue("datefield", ld.get("usestartdate"), count);
                model.setValue("datefield1", ld.get("useenddate"), count);

                model.setValue("useodvalue", ld.get("useodvalue"), count);
                model.setValue("canbeodvalue", ld.get("canbeodvalue"), count);

                count++;
            }
        }
    }

}
