// Stand-in for the HR person information service, on the HR records of the store (hrpi_*): as records, or as maps of
// their fields, a base data field as "<field>_id" holding the id.
package kd.wtc.wtbs.business.web.mservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class HRPIMServiceImpl {

    private static final HRPIMServiceImpl INSTANCE = new HRPIMServiceImpl();

    public static HRPIMServiceImpl getInstance() {
        return INSTANCE;
    }

    /**
     * The department employments (hrpi_depemp) of the persons that the parameters name ("number" of the person,
     * "employee" id when given), by person number; persons without one are left out.
     */
    public Map<String, List<DynamicObject>> listDepEmpInfo(List<Map<String, Object>> params) {
        Map<String, List<DynamicObject>> result = new LinkedHashMap<>();
        for (Map<String, Object> param : params) {
            QFilter filter = new QFilter("person.number", "=", param.get("number"));
            if (param.get("employee") != null) {
                filter.and(new QFilter("employee", "=", param.get("employee")));
            }
            for (DynamicObject depEmp : new HRBaseServiceHelper("hrpi_depemp").query("", filter.toArray())) {
                result.computeIfAbsent((String) param.get("number"), k -> new ArrayList<>()).add(depEmp);
            }
        }
        return result;
    }

    /** The records of an HR entity that meet the filter. */
    public DynamicObject[] listFieldsFilterInfo(String fields, QFilter filter, String entityNum) {
        return new HRBaseServiceHelper(entityNum).query(fields, filter.toArray());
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

    /** The records of an HR entity that belong to these employees ("employee"), as maps; every field is read. */
    public List<Map<String, Object>> listBatchEmployeeAttachs(List<Long> employeeIds, String selectFields, String entityNum) {
        return toMaps(new HRBaseServiceHelper(entityNum).query(selectFields, new QFilter("employee", "in", employeeIds).toArray()));
    }

    /** The records of an HR entity that belong to these persons ("person"), as maps; every field is read. */
    public List<Map<String, Object>> listBatchPersonAttachs(List<Long> personIds, String selectFields, String entityNum) {
        return toMaps(new HRBaseServiceHelper(entityNum).query(selectFields, new QFilter("person", "in", personIds).toArray()));
    }

    /** The persons' service length and social work age records (hrpi_perserlen) valid on some day between the dates, as maps. */
    public List<Map<String, Object>> listIntersectDataSocialworkageAndServicelengthInfo(Date startDate, Date endDate, List<Long> personIds) {
        return toMaps(listIntersectBusinessInfo("hrpi_perserlen", "", startDate, endDate, personIds, null, null).toArray(new DynamicObject[0]));
    }

    /** The person's base information (hrpi_person: name, portrait "headsculpture"), or null when there is none. */
    public Map<String, Object> getPersonBaseInfo(long personId) {
        DynamicObject person = new HRBaseServiceHelper("hrpi_person").loadSingle(personId);
        return person == null ? null : toMaps(person).get(0);
    }

    private static List<Map<String, Object>> toMaps(DynamicObject... records) {
        List<Map<String, Object>> maps = new ArrayList<>(records.length);
        for (DynamicObject record : records) {
            Map<String, Object> map = new HashMap<>();
            for (IDataEntityProperty property : record.getDataEntityType().getProperties()) {
                Object value = record.get(property.getOrdinal());
                map.put(value instanceof DynamicObject ? property.getName() + "_id" : property.getName(),
                        value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            }
            maps.add(map);
        }
        return maps;
    }
}
