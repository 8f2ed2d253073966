/*
 * Turns a rule condition JSON into the text shown to the user: each condition id in the expression
 * is replaced by "field operator value"; without an expression the conditions are joined by "and".
 */
package kd.wtc.wtp.business.ruleenging;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.hr.hbp.common.util.HRStringUtils;

/**
 * Turns the condition JSON into display text in two passes: first each entry of conditionList
 * becomes "name operator value" keyed by its id, then the ids in conditionExpressStr are replaced
 * by those texts.
 */
public class RulePreviewUtil {

    /**
     * 条件预览文本
     */
    public static String getConditionPreviewStr(String conditionJson) {
        // An empty condition gives an empty preview and is never parsed.
        if (HRStringUtils.isEmpty(conditionJson)) {
            return "";
        }
        JSONObject condition = JSON.parseObject(conditionJson);
        JSONArray rows = condition.getJSONArray("conditionList");
        // Insertion order keeps the "and" fallback in the order of conditionList. A repeated id
        // replaces the earlier text but keeps its first position.
        Map<String, String> texts = new LinkedHashMap<>();
        // A missing conditionList leaves no texts, so the result is either empty or the expression
        // unchanged.
        for (int i = 0; rows != null && i < rows.size(); i++) {
            JSONObject row = rows.getJSONObject(i);
            String name = HRStringUtils.isEmpty(row.getString("paramName")) ? row.getString("param") : row.getString("paramName");
            // Once the valueName key is present it wins even when its value is null, and then no
            // value is appended.
            Object value = row.containsKey("valueName") ? row.get("valueName") : row.get("value");
            String text = name + " " + row.getString("operator");
            if (value instanceof JSONArray) {
                // For example "Dept", "in" and ["A","B"] give "Dept in A, B".
                text += " " + String.join(", ", ((JSONArray) value).toJavaList(String.class));
            } else if (value != null) {
                text += " " + value;
            }
            texts.put(row.getString("id"), text);
        }
        String express = condition.getString("conditionExpressStr");
        if (HRStringUtils.isEmpty(express)) {
            return String.join(" and ", texts.values());
        }
        List<String> words = new ArrayList<>();
        // Padding the parentheses makes each one a token of its own, so "(1 or 2)" splits into
        // "(", "1", "or", "2" and ")". Ids are replaced and all other words are kept as they are.
        for (String word : express.replace("(", " ( ").replace(")", " ) ").trim().split("\\s+")) {
            words.add(texts.getOrDefault(word, word));
        }
        // Closes the padding again: with 1 -> "Age > 30" and 2 -> "Dept in A, B", the result is
        // "(Age > 30 or Dept in A, B)".
        return String.join(" ", words).replace("( ", "(").replace(" )", ")");
    }
}
