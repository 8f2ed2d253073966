// Stand-in for the attendance base app's attendance file queries, on the store's wtp_attfilebase records.
package kd.wtc.wtbs.business.web.file;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;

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

    /** The file with this id, or null. */
    public DynamicObject queryOneAttFile(String properties, Object id) {
        return fileDao.queryOne(properties, new QFilter("id", "=", id));
    }

    /**
     * The files that meet the parameter: its files, numbers, employees, usable and attendance statuses and condition,
     * within the user's reach when asked.
     */
    public List<DynamicObject> queryAttFiles(AttFileQueryParam param) {
        List<QFilter> filters = new ArrayList<>();
        if (!param.isHis() || Boolean.TRUE.equals(param.getBeCurrent())) {
            filters.add(WTCHisServiceHelper.isCurrentVersion(true));
        }
        if (param.getSetBoIds() != null) {
            filters.add(new QFilter("boid", "in", param.getSetBoIds()));
        }
        if (param.getSetFileNumber() != null) {
            filters.add(new QFilter("number", "in", param.getSetFileNumber()));
        }
        if (param.getUsableStatus() != null) {
            filters.add(new QFilter("usablestatus", "in", param.getUsableStatus()));
        }
        if (param.getEmpPersonSetIds() != null) {
            filters.add(new QFilter("employee", "in", param.getEmpPersonSetIds()));
        }
        if (param.getAttStatus() != null) {
            filters.add(new QFilter("atttag.attendstatus", "in", param.getAttStatus()));
        }
        filters.add(param.getqFilter());
        if (param.isAuthCheck()) {
            filters.add(AttFileQueryHelper.getAttFileAuthQFilter());
        }
        return Arrays.asList(fileDao.query(param.getProperties(), filters.toArray(new QFilter[0])));
    }

    /** The first file that meets the parameter, or null. */
    public DynamicObject queryOneAttFiles(AttFileQueryParam param) {
        List<DynamicObject> files = queryAttFiles(param);
        return files.isEmpty() ? null : files.get(0);
    }
}
