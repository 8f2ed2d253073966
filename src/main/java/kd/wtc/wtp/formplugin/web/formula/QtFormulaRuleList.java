/*
 * Plain list page for rule records; filter setup simply defers to the base list behaviour.
 */
package kd.wtc.wtp.formplugin.web.formula;

import kd.bos.form.events.SetFilterEvent;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

public class QtFormulaRuleList extends HRDataBaseList{

    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
    }

}
