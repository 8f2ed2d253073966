// Stand-in for the quota detail pages of the app "wtte" (opened from the quota line detail list): lists the quota
// accounting details (wtte_qtdetail) named by "detailIds" and their total.
package kd.wtc.wtte.formplugin.web;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class QTDetailPagePlugin extends AbstractFormPlugin {

    @Override
    public void beforeBindData(EventObject e) {
        List<Long> detailIds = getView().getFormShowParameter().getCustomParam("detailIds");
        BigDecimal total = BigDecimal.ZERO;
        for (DynamicObject detail : new HRBaseServiceHelper("wtte_qtdetail").query("id,value", new QFilter("id", "in", detailIds).toArray())) {
            int row = getModel().createNewEntryRow("entryentity");
            getModel().setValue("detail", detail, row);
            getModel().setValue("value", detail.getBigDecimal("value"), row);
            total = total.add(detail.getBigDecimal("value"));
        }
        getModel().setValue("total", total);
    }
}
