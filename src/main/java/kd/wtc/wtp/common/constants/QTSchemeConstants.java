/*
 * Constants of the quota scheme form; its edit plug-in implements this interface. It holds no
 * member yet because the plug-in uses none.
 */
package kd.wtc.wtp.common.constants;

/**
 * @description: 定额方案常量
 */
public interface QTSchemeConstants {
}
