/*
 * Texts and checks of one increase/decrease condition: the condition rows ("T1" ... by limitno) joined by the logic
 * type (A all, B any, C the custom logic string) and the results ("【item】relation value").
 */
package kd.wtc.wtp.business.incrdecrrules;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtp.business.ex.ExRuleService;

public class IncDecConfCondService {

    private static final IncDecConfCondService INSTANCE = new IncDecConfCondService();
    /**
     * Stored logic type codes: B joins every row with or, C uses the custom logic string; any
     * other value, null included, joins with and.
     */
    private static final String LOGIC_ANY = "B";
    private static final String LOGIC_CUSTOM = "C";

    public static IncDecConfCondService getInstance() {
        return INSTANCE;
    }

    /**
     * 条件描述：每行条件“【项目】关系 值 单位”，按逻辑类型用且、或连接，自定义时替换逻辑串中的条件编号
     */
    public String condShow(DynamicObjectCollection conds, String logicStr, String logicType) {
        // Insertion order keeps the rows in collection order for the plain join; a repeated
        // limitno keeps its first place but takes the later text.
        Map<String, String> texts = new LinkedHashMap<>();
        for (DynamicObject cond : conds) {
            String items = cond.getDynamicObjectCollection("condattitem").stream()
                    .map(item -> item.getString("fbasedataid.name")).collect(Collectors.joining("+"));
            // With relation caption > and unit caption h, items A and B and value 8.50 give 【A+B】>
            // 8.5 h; trim drops the trailing space of an empty unit.
            texts.put(cond.getString("limitno"), ("【" + items + "】" + ExRuleService.caption(cond, "condrel") + " "
                    + number(cond.getBigDecimal("condvalue")) + " " + ExRuleService.caption(cond, "unit")).trim());
        }
        if (!HRStringUtils.equals(LOGIC_CUSTOM, logicType) || HRStringUtils.isEmpty(logicStr)) {
            String join = HRStringUtils.equals(LOGIC_ANY, logicType) ? IncDecConfKDStringHelper.or() : IncDecConfKDStringHelper.and();
            return String.join(" " + join + " ", texts.values());
        }
        List<String> words = new ArrayList<>();
        // Tokens naming a limitno become that row's text, and English and/or become the localized
        // words; parentheses and other tokens stay as typed.
        for (String token : tokens(logicStr)) {
            words.add(texts.containsKey(token) ? texts.get(token) : "and".equalsIgnoreCase(token) ? IncDecConfKDStringHelper.and()
                    : "or".equalsIgnoreCase(token) ? IncDecConfKDStringHelper.or() : token);
        }
        // tokens padded the parentheses, so this pulls them back against their neighbours: "( x or
        // y )" becomes "(x or y)".
        return String.join(" ", words).replace("( ", "(").replace(" )", ")");
    }

    /**
     * 结果描述：结果分录每行“【结果项目】增减关系 值”
     */
    public String resultShow(IFormView view) {
        return resultShow(view.getModel().getEntryEntity("resultentryentity"));
    }

    public String resultShow(DynamicObjectCollection results) {
        return results.stream().map(result -> resultText(result, "resultitem", "resultrel", "resultvalue"))
                .collect(Collectors.joining("; "));
    }

    /**
     * 序列限制的结果描述：“【连续增减考勤项目】增减关系 增减值”
     */
    public String resultShow(DynamicObject dataEntity) {
        return resultText(dataEntity, "curattitem", "indecrrel", "indecrvalue");
    }

    /**
     * 校验条件逻辑：只能由已有条件编号、and/or（或其本地文字）和成对的括号组成，编号与连接词交替出现
     */
    public boolean isValidCondition(IFormView view, DynamicObjectCollection conds, String logicStr) {
        if (HRStringUtils.isEmpty(logicStr) || logicStr.trim().isEmpty()) {
            return true;
        }
        Set<String> limitNos = conds.stream().map(cond -> cond.getString("limitno")).collect(Collectors.toSet());
        // expectOperand is true where a condition number or opening parenthesis may come next and
        // false where a connector or closing parenthesis may; depth counts open parentheses.
        boolean expectOperand = true;
        boolean valid = true;
        int depth = 0;
        for (String token : tokens(logicStr)) {
            if ("(".equals(token)) {
                valid &= expectOperand;
                depth++;
            } else if (")".equals(token)) {
                // A close must follow an operand and may not outnumber the opens; because &&
                // short-circuits, depth only drops when an operand came before it.
                valid &= !expectOperand && --depth >= 0;
            } else if (isConnector(token)) {
                valid &= !expectOperand;
                expectOperand = true;
            } else {
                valid &= expectOperand && limitNos.contains(token);
                expectOperand = false;
            }
        }
        // The string may not end on a connector or open parenthesis. With rows T1 and T2, "T1 and
        // (T2" ends at depth 1 and fails, while "T1 or T2" passes.
        if (!valid || expectOperand || depth != 0) {
            view.showErrorNotification(IncDecConfKDStringHelper.logicStr(logicStr));
            return false;
        }
        return true;
    }

    private static boolean isConnector(String token) {
        // English and/or match in any case and the localized words exactly; condShow translates
        // only the English forms.
        return "and".equalsIgnoreCase(token) || "or".equalsIgnoreCase(token)
                || token.equals(IncDecConfKDStringHelper.and()) || token.equals(IncDecConfKDStringHelper.or());
    }

    private static String[] tokens(String logicStr) {
        // Full-width parentheses become ASCII ones and each is padded so the split makes it a
        // token: "（T1 or T2)and T3" gives (, T1, or, T2, ), and, T3.
        return logicStr.replace('（', '(').replace('）', ')').replace("(", " ( ").replace(")", " ) ").trim().split("\\s+");
    }

    private static String resultText(DynamicObject row, String itemKey, String relKey, String valueKey) {
        DynamicObject item = row.getDynamicObject(itemKey);
        return "【" + (item == null ? "" : item.getString("name")) + "】" + ExRuleService.caption(row, relKey) + " " + number(row.getBigDecimal(valueKey));
    }

    private static String number(BigDecimal value) {
        // Plain text without exponent: 8.50 shows as 8.5 and 100.00 as 100 rather than 1E+2; null
        // shows as empty.
        return value == null ? "" : value.stripTrailingZeros().toPlainString();
    }
}
