// Stand-in for the attendance base app's attendance person service: the persons' current HR records, read through the
// HR person information service.
package kd.wtc.wtbs.business.web.attendperson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.wtc.wtbs.business.model.attendperson.AttendPersonCurrModel;
import kd.wtc.wtbs.business.model.attendperson.AttendPersonCurrResult;
import kd.wtc.wtbs.business.model.attendperson.CmpEmp;
import kd.wtc.wtbs.business.model.attendperson.ContrWorkLoc;
import kd.wtc.wtbs.business.model.attendperson.EmpEntRel;
import kd.wtc.wtbs.business.model.attendperson.PerTsProp;
import kd.wtc.wtbs.business.model.attendperson.TrialPeriod;
import kd.wtc.wtbs.business.web.mservice.HRPIMServiceImpl;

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
        Date day = Boolean.TRUE.equals(custom.get("labrelstatusprd_stop")) ? (Date) custom.get("enddate") : date == null ? new Date() : date;
        List<AttendPersonCurrModel> models = new ArrayList<>();
        for (Long personId : personIds) {
            List<Map<String, Object>> perTsProp = valid("hrpi_pertsprop", personId, day);
            List<Map<String, Object>> empEntRel = valid("hrpi_empentrel", personId, day);
            List<Map<String, Object>> contrWorkLoc = valid("hrpi_contrworkloc", personId, day);
            List<Map<String, Object>> trialPeriod = valid("hrpi_trialperiod", personId, day);
            List<CmpEmp> cmpEmps = valid("hrpi_cmpemp", personId, day).stream()
                    .map(record -> new CmpEmp(id(record), (Date) record.get("startdate"))).collect(Collectors.toList());
            models.add(new AttendPersonCurrModel(perTsProp.isEmpty() ? null : new PerTsProp(id(perTsProp.get(0))),
                    empEntRel.isEmpty() ? null : new EmpEntRel(id(empEntRel.get(0))),
                    contrWorkLoc.isEmpty() ? null : new ContrWorkLoc(id(contrWorkLoc.get(0))),
                    trialPeriod.isEmpty() ? null : new TrialPeriod(id(trialPeriod.get(0))), cmpEmps));
        }
        return new AttendPersonCurrResult(models);
    }

    /** The person's records of the entity valid on the day, the one starting last first. */
    private static List<Map<String, Object>> valid(String entityNum, Long personId, Date day) {
        List<Map<String, Object>> records = HRPIMServiceImpl.getInstance().listBatchPersonAttachs(Collections.singletonList(personId), null, entityNum)
                .stream().filter(record -> HRPIMServiceImpl.intersects(record, day, day)).collect(Collectors.toList());
        records.sort(Comparator.comparing((Map<String, Object> record) -> (Date) record.get("startdate"), Comparator.nullsFirst(Comparator.naturalOrder())).reversed());
        return records;
    }

    private static long id(Map<String, Object> record) {
        return (Long) record.get("id");
    }
}
