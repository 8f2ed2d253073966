// Stand-in for the HR person information service, on the HR records of the store (hrpi_*): each record is handed on
// as a map of its fields, a base data field as "<field>_id" holding the id.
package kd.wtc.wtbs.business.web.mservice;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class HRPIMServiceImpl {

    private static final HRPIMServiceImpl INSTANCE = new HRPIMServiceImpl();

    public static HRPIMServiceImpl getInstance() {
        return INSTANCE;
    }

    /** The records of an HR entity that belong to these employees ("employee"); every field is read. */
    public List<Map<String, Object>> listBatchEmployeeAttachs(List<Long> employeeIds, String selectFields, String entityNum) {
        return attachs(entityNum, "employee", employeeIds);
    }

    /** The records of an HR entity that belong to these persons ("person"); every field is read. */
    public List<Map<String, Object>> listBatchPersonAttachs(List<Long> personIds, String selectFields, String entityNum) {
        return attachs(entityNum, "person", personIds);
    }

    /** The persons' service length and social work age records (hrpi_perserlen) valid on some day between the dates. */
    public List<Map<String, Object>> listIntersectDataSocialworkageAndServicelengthInfo(Date startDate, Date endDate, List<Long> personIds) {
        return attachs("hrpi_perserlen", "person", personIds).stream().filter(record -> intersects(record, startDate, endDate))
                .collect(Collectors.toList());
    }

    /** The person's base information (hrpi_person: name, portrait "headsculpture"), or null when there is none. */
    public Map<String, Object> getPersonBaseInfo(long personId) {
        DynamicObject person = new HRBaseServiceHelper("hrpi_person").loadSingle(personId);
        return person == null ? null : toMap(person);
    }

    /** Whether a record ("startdate" to "enddate", open when empty) is valid on some day between the dates. */
    public static boolean intersects(Map<String, Object> record, Date from, Date to) {
        Date start = (Date) record.get("startdate");
        Date end = (Date) record.get("enddate");
        return (start == null || !start.after(day(to))) && (end == null || !end.before(day(from)));
    }

    private static Date day(Date date) {
        return WTCDateUtils.str2Date(WTCDateUtils.date2Str(date, "yyyy-MM-dd"), null);
    }

    private static List<Map<String, Object>> attachs(String entityNum, String owner, List<Long> ownerIds) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (DynamicObject record : new HRBaseServiceHelper(entityNum).query("", new QFilter(owner, "in", ownerIds).toArray())) {
            result.add(toMap(record));
        }
        return result;
    }

    private static Map<String, Object> toMap(DynamicObject record) {
        Map<String, Object> map = new HashMap<>();
        for (IDataEntityProperty property : record.getDataEntityType().getProperties()) {
            Object value = record.get(property.getOrdinal());
            if (value instanceof DynamicObject) {
                map.put(property.getName() + "_id", ((DynamicObject) value).getPkValue());
            } else {
                map.put(property.getName(), value);
            }
        }
        return map;
    }
}
