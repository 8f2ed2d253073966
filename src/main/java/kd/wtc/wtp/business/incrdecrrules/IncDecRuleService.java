/*
 * Builds the lookup conditions of the increase/decrease configurations an increase/decrease rule links.
 */
package kd.wtc.wtp.business.incrdecrrules;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class IncDecRuleService {

    /**
     * Configurations of the suit type ("1" day, "2" period) whose first effective date is on or before the rule's
     * bsed (any when bsed is empty), leaving out those already chosen in the entry's configField.
     */
    public List<QFilter> getIncDecConfCommonFilter(Date bsed, DynamicObjectCollection entry, String configField, String suitType) {
        List<QFilter> filters = new ArrayList<>(3);
        filters.add(new QFilter("suittype", "=", suitType));
        if (bsed != null) {
            filters.add(new QFilter("firstbsed", "<=", bsed));
        }
        Set<Object> chosenIds = new HashSet<>(entry.size());
        for (DynamicObject row : entry) {
            DynamicObject config = row.getDynamicObject(configField);
            if (config != null) {
                chosenIds.add(config.getPkValue());
            }
        }
        if (!chosenIds.isEmpty()) {
            filters.add(new QFilter("id", "not in", chosenIds));
        }
        return filters;
    }
}
