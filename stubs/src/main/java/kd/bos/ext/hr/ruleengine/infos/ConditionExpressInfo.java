// Stand-in for the HR rule engine's named expression of one condition; its callers only count them.
package kd.bos.ext.hr.ruleengine.infos;

public class ConditionExpressInfo {
}
