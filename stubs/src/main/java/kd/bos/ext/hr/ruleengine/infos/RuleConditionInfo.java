// Stand-in for the HR rule engine's condition, as read from its JSON (format in stubs/README.md).
package kd.bos.ext.hr.ruleengine.infos;

public class RuleConditionInfo {

    private String conditionExpressStr;

    public String getConditionExpressStr() {
        return conditionExpressStr;
    }

    public void setConditionExpressStr(String conditionExpressStr) {
        this.conditionExpressStr = conditionExpressStr;
    }
}
