// Stand-in for the platform's code rule service: the code rule of an entity (bos_coderule: prefix, digits and the last
// serial number) gives the next number, and stores the serial it gave; no rule gives null.
package kd.bos.servicehelper.coderule;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class CodeRuleServiceHelper {

    public static String getNumber(String entityNumber, DynamicObject record, String orgId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("bos_coderule");
        DynamicObject rule = helper.queryOne("id", new QFilter("entity", "=", entityNumber));
        if (rule == null) {
            return null;
        }
        rule.set("serial", rule.getInt("serial") + 1);
        helper.updateOne(rule);
        return rule.getString("prefix") + String.format("%0" + Math.max(1, rule.getInt("digits")) + "d", rule.getInt("serial"));
    }
}
