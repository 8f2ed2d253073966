/*
 * Sorts the rule list newest first, by creation time and then by modification time.
 */
package kd.wtc.wtp.formplugin.web.attperiod;

import kd.bos.form.events.SetFilterEvent;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * 考勤周期截止日规则
 */
public class PeriodDeadLineRuleList extends HRDataBaseList {

    @Override
    public void setFilter(SetFilterEvent event) {
		event.setOrderBy("createtime desc,modifytime desc");
    }

}
