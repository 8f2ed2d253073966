// Stand-in for the HR rule engine's item of a condition expression, as read from the condition JSON
// ("conditionExpressList"); its members are read by no joined code.
package kd.bos.ext.hr.ruleengine.infos;

public class ConditionExpressInfo {
}
