/*
 * Filter conditions of exception rules, kept as rule-condition JSON: whether they are offered,
 * their check before save and their readable text.
 */
package kd.wtc.wtp.business.ex;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.hr.ruleengine.utils.RuleValidateUtil;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtp.business.ex.helper.ExKDStringHelper;

public class ExConditionFilterService {

    /**
     * Each match is a run of characters that are neither parentheses nor whitespace. "(c1 and c2)
     * or c3" gives the tokens c1, and, c2, or and c3, so brackets and spaces pass into the result
     * unchanged.
     */
    private static final Pattern WORD = Pattern.compile("[^()\\s]+");

    /**
     * 异常场景配置了可筛选的字段时，规则才提供筛选条件
     */
    public static boolean showCondition() {
        // True as soon as one scenario field configuration row has scene "ex". Only the id is
        // loaded because the row itself is not needed.
        QFilter sceneFilter = new QFilter("scene", "=", "ex");
        return new HRBaseServiceHelper("wtbd_scenefieldcfg").queryOne("id", new QFilter[]{sceneFilter}) != null;
    }

    /**
     * The localized text for an unrestricted condition, returned by getStrOfSettingCondition
     * whenever nothing is configured.
     */
    public static String getUnLimitStr() {
        return ResManager.loadKDString("不限", "ExConditionFilterService_0", "wtc-wtp-business");
    }

    /**
     * 条件的展示文本：各条件“【字段】比较符“值””按表达式以且/或连接；无条件时为“不限”
     */
    public static String getStrOfSettingCondition(String conditionJson) {
        // Null or empty JSON, a missing conditionList and an empty conditionList all end in the
        // unrestricted text.
        JSONObject conditionInfo = HRStringUtils.isEmpty(conditionJson) ? null : JSON.parseObject(conditionJson);
        JSONArray conditionList = conditionInfo == null ? null : conditionInfo.getJSONArray("conditionList");
        if (conditionList == null || conditionList.isEmpty()) {
            return getUnLimitStr();
        }
        Map<String, String> descMap = new LinkedHashMap<>();
        for (int index = 0; index < conditionList.size(); index++) {
            JSONObject condition = conditionList.getJSONObject(index);
            // paramName is preferred, and the raw param key is shown only when it is absent.
            String paramName = condition.getString("paramName") != null ? condition.getString("paramName") : condition.getString("param");
            // A missing value leaves the value part empty instead of printing quotes around
            // nothing.
            String value = condition.getString("value") == null ? "" : "“" + condition.getString("value") + "”";
            // Descriptions are keyed by condition id so the expression tokens can be looked up.
            // Insertion order is kept for the default expression, and a repeated id keeps the
            // later description.
            descMap.put(condition.getString("id"), String.format(Locale.ROOT,
                    ResManager.loadKDString("【%1$s】%2$s%3$s", "ExConditionFilterService_1", "wtc-wtp-business"),
                    paramName, condition.getString("operator"), value));
        }
        String express = conditionInfo.getString("conditionExpressStr");
        if (HRStringUtils.isEmpty(express)) {
            // Without a stored expression, every condition is joined with AND in list order. For
            // example, ids a and b give "a and b".
            express = String.join(" and ", descMap.keySet());
        }
        StringBuffer result = new StringBuffer();
        Matcher matcher = WORD.matcher(express);
        while (matcher.find()) {
            String word = matcher.group();
            // "and" and "or" are matched case-insensitively and become the localized connectives.
            // Tokens that are not a known condition id are kept verbatim.
            String text = "and".equalsIgnoreCase(word) ? ExKDStringHelper.getAndStr()
                    : "or".equalsIgnoreCase(word) ? ExKDStringHelper.getPerhapsStr() : descMap.getOrDefault(word, word);
            // quoteReplacement is needed because a description containing $ or \ would otherwise
            // be read by appendReplacement as a group reference or escape.
            matcher.appendReplacement(result, Matcher.quoteReplacement(text));
        }
        // Adds whatever follows the last token, such as a closing parenthesis.
        matcher.appendTail(result);
        return result.toString();
    }

    /**
     * 条件须完整有效，且不能使用“等于或下级”；否则提示并返回 false
     */
    public static boolean checkConditionJson(String conditionJson, IFormView view, String dtoError, String gradeError) {
        // No condition JSON means the rule has no filter, which is accepted.
        if (HRStringUtils.isEmpty(conditionJson)) {
            return true;
        }
        // Structural validation runs first, so the operator check below only ever sees condition
        // JSON that the rule engine accepts.
        if (!RuleValidateUtil.validCondition(conditionJson, true).isSuccess()) {
            view.showTipNotification(dtoError);
            return false;
        }
        // This is a plain text search over the whole JSON string for the "equal or subordinate"
        // comparison key.
        if (conditionJson.contains("is_or_isSub")) {
            view.showTipNotification(gradeError);
            return false;
        }
        return true;
    }
}
