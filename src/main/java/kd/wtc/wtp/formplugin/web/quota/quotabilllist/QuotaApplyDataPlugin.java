/*
 * Fills a form's large text field with the application structure stored for a bill. On
 * beforeBindData it reads the "billid" custom parameter set by the opening view and loads the
 * matching wtp_qtbillpackage record. It then deserializes that record's package_tag according to
 * its version and writes the resulting BillApply into "largetextfield".
 */
package kd.wtc.wtp.formplugin.web.quota.quotabilllist;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.util.WTCSerializationUtils;

public class QuotaApplyDataPlugin extends AbstractFormPlugin {

    private static final HRBaseServiceHelper packageDao = new HRBaseServiceHelper("wtp_qtbillpackage");


    /**
     * Only version "V0001" is understood, decoded from Base64. Any other version yields null, so
     * the text field is then set to null.
     */
    private static BillApply deSerialization(String version,String billStr) {
        if(version.equals("V0001")){
            return WTCSerializationUtils.deSerializeFromBase64(billStr);
        }else{
        	return null;
        }
    }

    @Override
    public void beforeBindData(EventObject e) {

        QFilter packageFilter = new QFilter("billid","=",this.getView().getFormShowParameter().getCustomParam("billid"));
        DynamicObject qtBillPackage = packageDao.loadDynamicObject(packageFilter);
        if(qtBillPackage != null){
            BillApply billApply = deSerialization(qtBillPackage.getString("version"),qtBillPackage.getString("package_tag"));
            this.getModel().setValue("largetextfield",billApply);
        }
    }
}
