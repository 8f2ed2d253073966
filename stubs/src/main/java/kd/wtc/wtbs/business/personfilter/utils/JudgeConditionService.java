// Stand-in for the attendance base app's check of a person-range condition: the rule engine's check of its
// conditions and expression, as a map of "isSucess" and "errorMsg".
package kd.wtc.wtbs.business.personfilter.utils;

import java.util.HashMap;
import java.util.Map;

import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;
import kd.bos.ext.hr.ruleengine.utils.RuleValidateUtil;

public class JudgeConditionService {

    public static Map<String, Object> checkConfigJson(String json) {
        RuleValidateInfo info = RuleValidateUtil.validCondition(json, true);
        Map<String, Object> result = new HashMap<>(2);
        result.put("isSucess", info.isSuccess());
        result.put("errorMsg", String.join(" ", info.getMsgList()));
        return result;
    }
}
