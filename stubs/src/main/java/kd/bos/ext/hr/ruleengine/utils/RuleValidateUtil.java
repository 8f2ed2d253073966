// Stand-in for the HR rule engine's condition check: each condition needs a field, a known operator and a value,
// and, when the expression is checked, it may join only the conditions' ids with and/or and brackets.
package kd.bos.ext.hr.ruleengine.utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;

public class RuleValidateUtil {

    private static final List<String> OPERATORS = Arrays.asList("=", "!=", ">", ">=", "<", "<=", "in", "not in",
            "between", "like", "is null", "is not null", "is_or_isSub");

    /** Checks the conditions and the expression. */
    public static RuleValidateInfo validCondition(String json) {
        return validCondition(json, true);
    }

    public static RuleValidateInfo validCondition(String json, boolean checkExpress) {
        RuleValidateInfo info = new RuleValidateInfo();
        if (json == null || json.trim().isEmpty()) {
            return info;
        }
        JSONObject condition;
        try {
            condition = JSON.parseObject(json);
        } catch (JSONException e) {
            info.getMsgList().add("the condition is not valid JSON");
            return info;
        }
        JSONArray rows = condition.getJSONArray("conditionList");
        Set<String> ids = new HashSet<>();
        for (int i = 0; rows != null && i < rows.size(); i++) {
            JSONObject row = rows.getJSONObject(i);
            String id = row.containsKey("name") ? row.getString("name") : row.getString("id");
            ids.add(id);
            String operator = row.containsKey("operators") ? row.getString("operators") : row.getString("operator");
            if (row.getString("param") == null || row.getString("param").isEmpty()) {
                info.getMsgList().add("condition " + id + " has no field");
            } else if (!OPERATORS.contains(operator)) {
                info.getMsgList().add("condition " + id + " has no valid operator");
            } else if (!operator.startsWith("is ") && (row.get("value") == null || row.getString("value").isEmpty())) {
                info.getMsgList().add("condition " + id + " has no value");
            }
        }
        String express = condition.getString("conditionExpressStr");
        if (checkExpress && express != null) {
            int depth = 0;
            for (String word : express.replace("(", " ( ").replace(")", " ) ").trim().split("\\s+")) {
                depth += "(".equals(word) ? 1 : ")".equals(word) ? -1 : 0;
                if (depth < 0 || !word.isEmpty() && !"(".equals(word) && !")".equals(word)
                        && !"and".equalsIgnoreCase(word) && !"or".equalsIgnoreCase(word) && !ids.contains(word)) {
                    info.getMsgList().add("the expression \"" + express + "\" is not valid");
                    return info;
                }
            }
            if (depth != 0) {
                info.getMsgList().add("the expression \"" + express + "\" is not valid");
            }
        }
        return info;
    }
}
