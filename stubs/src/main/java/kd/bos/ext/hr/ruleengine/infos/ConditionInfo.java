// Stand-in for the HR rule engine's single condition of a rule condition, as read from its JSON.
package kd.bos.ext.hr.ruleengine.infos;

public class ConditionInfo {
}
