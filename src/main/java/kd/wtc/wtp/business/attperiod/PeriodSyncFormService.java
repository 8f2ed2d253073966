/*
 * Ends an attendance period sync task on the form that started it. When the task's progress form closes, the sync
 * of the attendance files chosen on the form runs under the task id kept in the form's page cache: the person
 * attendance periods (wtp_perattperiod) of each file are made again from the entries of the file's attendance period.
 */
package kd.wtc.wtp.business.attperiod;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.constants.attperiod.PerAttPeriodKDString;

public class PeriodSyncFormService {

    private static final PeriodSyncFormService INSTANCE = new PeriodSyncFormService();

    public static PeriodSyncFormService getInstance() {
        return INSTANCE;
    }

    /** Runs the sync of the task whose id the page cache holds ("taskId") and shows its result on the view. */
    public void periodTaskEndCloseBack(IPageCache pageCache, IFormView view, AbstractFormPlugin plugin, boolean fromList) {
        String taskId = pageCache.get("taskId");
        if (WTCStringUtils.isEmpty(taskId)) {
            return;
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_perattperiod");
        int files = 0;
        int periods = 0;
        int failed = 0;
        for (DynamicObject row : view.getModel().getDataEntity().getDynamicObjectCollection("attfilevid")) {
            DynamicObject file = row.getDynamicObject("fbasedataid");
            DynamicObject period = file.getDynamicObject("attperiod");
            if (period == null) {
                failed++;
                continue;
            }
            helper.deleteByFilter(new QFilter[]{new QFilter("attfilevid", "=", file.getPkValue())});
            for (DynamicObject entry : period.getDynamicObjectCollection("attperiodentry")) {
                DynamicObject perPeriod = helper.generateEmptyDynamicObject();
                perPeriod.set("attfilevid", file);
                perPeriod.set("attperiod", period);
                perPeriod.set("periodname", entry.getString("periodname"));
                perPeriod.set("begindate", entry.getDate("begindate"));
                perPeriod.set("enddate", entry.getDate("enddate"));
                perPeriod.set("taskid", Long.valueOf(taskId));
                helper.saveOne(perPeriod);
                periods++;
            }
            files++;
        }
        view.showSuccessNotification(PerAttPeriodKDString.periodSynResult(files, periods, failed));
    }
}
