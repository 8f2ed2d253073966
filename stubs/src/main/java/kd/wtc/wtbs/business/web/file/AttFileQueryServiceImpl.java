// Stand-in for the attendance base app's attendance file queries, on the store's wtp_attfilebase records.
package kd.wtc.wtbs.business.web.file;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AttFileQueryServiceImpl {

    private static final AttFileQueryServiceImpl INSTANCE = new AttFileQueryServiceImpl();

    private final HRBaseServiceHelper fileDao = new HRBaseServiceHelper("wtp_attfilebase");

    public static AttFileQueryServiceImpl getInstance() {
        return INSTANCE;
    }

    /** The files with these ids. */
    public List<DynamicObject> queryAttFileByIds(String properties, List<Long> ids) {
        return Arrays.asList(fileDao.query(properties, new QFilter("id", "in", ids).toArray()));
    }
}
