// Stand-in for the HR common service's privacy calls: the privacy relations of a business app and the
// anonymization status of data subjects, kept in the in-memory store.
package kd.wtc.wtbs.business.web.mservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class HRCSMServiceImpl {

    private static final HRCSMServiceImpl INSTANCE = new HRCSMServiceImpl();

    public static HRCSMServiceImpl getInstance() {
        return INSTANCE;
    }

    /** The privacy relations (hrcs_privacyrelation) of the app for subjects of that id type, with their entries and rule. */
    public DynamicObject[] getPrivacyRelation(String bizAppId, String dataSubjectIdType) {
        return new HRBaseServiceHelper("hrcs_privacyrelation").query("", subjects(bizAppId, dataSubjectIdType).toArray(new QFilter[0]));
    }

    /** Marks the anonymization (hrcs_anonymousexec) of each subject completed at the date; returns the subjects marked. */
    public Object[] setExecStatueCompletedBatch(String bizAppId, String dataSubjectIdType, List<String> dataSubjectIds, Date date) {
        Collection<QFilter> filters = subjects(bizAppId, dataSubjectIdType);
        filters.add(new QFilter("datasubjectid", "in", dataSubjectIds));
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrcs_anonymousexec");
        DynamicObject[] execs = helper.query("", filters.toArray(new QFilter[0]));
        for (DynamicObject exec : execs) {
            exec.set("execstatus", "B");
            exec.set("completetime", date);
            helper.updateOne(exec);
        }
        return Arrays.stream(execs).map(exec -> exec.getString("datasubjectid")).toArray();
    }

    private static Collection<QFilter> subjects(String bizAppId, String dataSubjectIdType) {
        return new ArrayList<>(Arrays.asList(new QFilter("bizappid", "=", bizAppId),
                new QFilter("datasubjectidtype", "=", dataSubjectIdType)));
    }
}
