// Stand-in for one of the HR layer's anonymization rules: the field takes the fixed text its params give.
package kd.hr.hbp.formplugin.web.privacy.rule;

import kd.bos.dataentity.entity.DynamicObject;

public class FixedValuePrivacyRule implements IPrivacyRule {

    @Override
    public Object getPrivacyRuleResult(String params, DynamicObject row) {
        return params;
    }
}
