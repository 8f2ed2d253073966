// Stand-in for the HR person information service, on the HR records of the store (hrpi_*).
package kd.wtc.wtbs.business.web.mservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class HRPIMServiceImpl {

    private static final HRPIMServiceImpl INSTANCE = new HRPIMServiceImpl();

    public static HRPIMServiceImpl getInstance() {
        return INSTANCE;
    }

    /** The records of an HR entity with these ids. */
    public List<DynamicObject> listInfoById(List<Long> ids, String entityNum) {
        return Arrays.asList(new HRBaseServiceHelper(entityNum).query("", new QFilter("id", "in", ids).toArray()));
    }

    /**
     * The records of an HR entity of these persons (and employees, when given) valid on some day between the dates
     * ("startdate" to "enddate"), that meet the further condition, if any.
     */
    public List<DynamicObject> listIntersectBusinessInfo(String entityNum, String selectFields, Date startDate, Date endDate,
                                                         List<Long> personIds, List<Long> employeeIds, QFilter filter) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("person", "in", personIds));
        if (employeeIds != null && !employeeIds.contains(0L)) {
            filters.add(new QFilter("employee", "in", employeeIds));
        }
        filters.add(new QFilter("startdate", "<=", endDate));
        filters.add(new QFilter("enddate", ">=", startDate).or("enddate", "is null", null));
        filters.add(filter);
        return Arrays.asList(new HRBaseServiceHelper(entityNum).query(selectFields, filters.toArray(new QFilter[0])));
    }
}
