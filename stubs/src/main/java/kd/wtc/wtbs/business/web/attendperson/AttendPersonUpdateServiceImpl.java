// Stand-in for the attendance base app's attendance person update service: writes a person's other information
// (wtp_attperotherinfo) and keeps each change in its history (wtp_attperotherinfohis).
package kd.wtc.wtbs.business.web.attendperson;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AttendPersonUpdateServiceImpl {

    private static final AttendPersonUpdateServiceImpl INSTANCE = new AttendPersonUpdateServiceImpl();

    public static AttendPersonUpdateServiceImpl getInstance() {
        return INSTANCE;
    }

    /** Sets the fields of each attendance person's other information; fails for a person that is not stored. */
    public OperationResult updateOtherInfo(Map<Long, Map<String, Object>> personFields, Map<String, Object> option) {
        OperationResult result = new OperationResult();
        HRBaseServiceHelper infoHelper = new HRBaseServiceHelper("wtp_attperotherinfo");
        HRBaseServiceHelper hisHelper = new HRBaseServiceHelper("wtp_attperotherinfohis");
        for (Map.Entry<Long, Map<String, Object>> person : personFields.entrySet()) {
            if (new HRBaseServiceHelper("wtp_attendperson").loadSingle(person.getKey()) == null) {
                result.setSuccess(false);
                result.setMessage("No attendance person #" + person.getKey() + ".");
                return result;
            }
            DynamicObject info = infoHelper.queryOne("id", new QFilter("person", "=", person.getKey()));
            info = info == null ? infoHelper.generateEmptyDynamicObject() : info;
            DynamicObject his = hisHelper.generateEmptyDynamicObject();
            for (DynamicObject record : new DynamicObject[]{info, his}) {
                record.set("person", person.getKey());
                person.getValue().forEach(record::set);
            }
            infoHelper.saveOne(info);
            hisHelper.saveOne(his);
        }
        return result;
    }
}
