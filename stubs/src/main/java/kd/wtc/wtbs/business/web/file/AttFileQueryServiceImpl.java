// Stand-in for the attendance base app's attendance file queries, on the store's wtp_attfilebase records.
package kd.wtc.wtbs.business.web.file;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;

public class AttFileQueryServiceImpl {

    private static final AttFileQueryServiceImpl INSTANCE = new AttFileQueryServiceImpl();

    private final HRBaseServiceHelper fileDao = new HRBaseServiceHelper("wtp_attfilebase");

    public static AttFileQueryServiceImpl getInstance() {
        return INSTANCE;
    }

    /** The file with this id, or null. */
    public DynamicObject queryOneAttFile(String properties, Object id) {
        return fileDao.queryOne(properties, new QFilter("id", "=", id));
    }

    /** The first file that meets the parameter's condition and has one of its usable statuses, or null. */
    public DynamicObject queryOneAttFiles(AttFileQueryParam param) {
        QFilter status = param.getUsableStatus() == null ? null : new QFilter("usablestatus", "in", param.getUsableStatus());
        return fileDao.queryOne(param.getProperties(), new QFilter[]{param.getqFilter(), status});
    }
}
