/*
 * Constants of the quota qualification form; its edit plug-in implements this interface. It holds no
 * member yet because the plug-in uses none.
 */
package kd.wtc.wtp.constants.quota;

/**
 * @description: 考勤资格常量
 */
public interface QTQualificationConstants {
}
