// Stand-in for the attendance base app's attendance person service: the persons' current HR records, read through the
// HR person information service.
package kd.wtc.wtbs.business.web.attendperson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.model.attendperson.AttendPersonCurrModel;
import kd.wtc.wtbs.business.model.attendperson.AttendPersonCurrResult;
import kd.wtc.wtbs.business.model.attendperson.CmpEmp;
import kd.wtc.wtbs.business.model.attendperson.ContrWorkLoc;
import kd.wtc.wtbs.business.model.attendperson.EmpEntRel;
import kd.wtc.wtbs.business.model.attendperson.PerTsProp;
import kd.wtc.wtbs.business.model.attendperson.TrialPeriod;
import kd.wtc.wtbs.business.web.mservice.HRPIMServiceImpl;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class AttendPersonServiceImpl {

    private static final AttendPersonServiceImpl INSTANCE = new AttendPersonServiceImpl();

    public static AttendPersonServiceImpl getInstance() {
        return INSTANCE;
    }

    /**
     * The persons' HR records valid on the date (today when null; the custom "enddate" when the custom
     * "labrelstatusprd_stop" is true), the one starting last of each kind, and every management scope record.
     */
    public AttendPersonCurrResult getCurrentAttPersonByEmpRelCustom(List<Long> personIds, Date date, Map<String, Object> custom) {
        Date day = Boolean.TRUE.equals(custom.get("labrelstatusprd_stop")) ? (Date) custom.get("enddate") : date == null ? WTCDateUtils.getDayBegin() : date;
        List<AttendPersonCurrModel> models = new ArrayList<>();
        for (Long personId : personIds) {
            List<CmpEmp> cmpEmps = valid("hrpi_cmpemp", personId, day).stream()
                    .map(record -> new CmpEmp(record.getLong("id"), record.getDate("startdate"))).collect(Collectors.toList());
            models.add(new AttendPersonCurrModel(first("hrpi_pertsprop", personId, day, PerTsProp::new),
                    first("hrpi_empentrel", personId, day, EmpEntRel::new), first("hrpi_contrworkloc", personId, day, ContrWorkLoc::new),
                    first("hrpi_trialperiod", personId, day, TrialPeriod::new), cmpEmps));
        }
        return new AttendPersonCurrResult(models);
    }

    /** The model of the id of the person's record of the entity valid on the day that starts last, or null. */
    private static <T> T first(String entityNum, Long personId, Date day, Function<Long, T> model) {
        List<DynamicObject> records = valid(entityNum, personId, day);
        return records.isEmpty() ? null : model.apply(records.get(0).getLong("id"));
    }

    /** The person's records of the entity valid on the day, the one starting last first. */
    private static List<DynamicObject> valid(String entityNum, Long personId, Date day) {
        List<DynamicObject> records = new ArrayList<>(HRPIMServiceImpl.getInstance()
                .listIntersectBusinessInfo(entityNum, "", day, day, Collections.singletonList(personId), null, null));
        records.sort(Comparator.comparing((DynamicObject record) -> record.getDate("startdate")).reversed());
        return records;
    }
}
