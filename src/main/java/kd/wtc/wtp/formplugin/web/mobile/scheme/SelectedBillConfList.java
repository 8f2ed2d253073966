/*
 * Backs the list of application configurations: it sorts rows by workspace and then by index, and
 * opens system preset records read-only. After a delete it also removes the "wtbd_billtype"
 * records that share the ids the delete removed, which mirrors the sync done by the edit page.
 */
package kd.wtc.wtp.formplugin.web.mobile.scheme;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * 业务单据库列表页
 */
public class SelectedBillConfList extends HRDataBaseList {

    @Override
    public void setFilter(SetFilterEvent evt) {
        super.setFilter(evt);
        // 按工作台、序号排序
        evt.setOrderBy("workspace asc,index asc");
    }

    @Override
    public void beforeShowBill(BeforeShowBillFormEvent evt) {
        super.beforeShowBill(evt);
        Long pkId = (Long)evt.getParameter().getPkId();
        // 界面状态：编辑或查看
        if (pkId != null) {
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtp_selectedbillcnf");
            DynamicObject dynamicObject = serviceHelper.queryOriginalOne("id,issyspreset", pkId);
            if (dynamicObject != null) {
                // 系统预制则以浏览状态打开界面
                boolean isSysPreset = dynamicObject.getBoolean("issyspreset");
                if (isSysPreset) {
                    evt.getParameter().setStatus(OperationStatus.VIEW);
                    evt.getParameter().setBillStatus(BillOperationStatus.VIEW);
                }
            }
        }
    }

    /**
     * 删除应用配置时同步删除对应的业务单据类型
     * @param args
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args)  {
        super.afterDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        String key = operate.getOperateKey();
        if (WTCStringUtils.equals("delete", key)) {
            // 获取删除的选中行
            ListSelectedRowCollection listSelectedData = operate.getListSelectedData();
            if(WTCCollections.isNotEmpty(listSelectedData)){
                // Only configurations the delete removed take their bill types with them.
                List<Object> deletedIds = args.getOperationResult().getSuccessPkIds();
                List<Long> selectIdList = listSelectedData.stream().map(selectData -> Long.valueOf(selectData.getPrimaryKeyValue().toString())).filter(deletedIds::contains).distinct().collect( Collectors.toList() );
                HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtbd_billtype");
                serviceHelper.deleteByFilter(new QFilter[]{new QFilter("id", "in", selectIdList)});
            }
        }
    }
}
