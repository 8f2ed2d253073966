// Stand-in for the HR layer's anonymization rule: the new value of a privacy field of a row, from the rule's params.
package kd.hr.hbp.formplugin.web.privacy.rule;

import kd.bos.dataentity.entity.DynamicObject;

public interface IPrivacyRule {

    Object getPrivacyRuleResult(String params, DynamicObject row);
}
