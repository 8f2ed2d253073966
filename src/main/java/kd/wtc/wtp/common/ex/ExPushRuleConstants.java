/*
 * Constants of the exception push rule form; its plug-in implements this and reads none of them yet.
 */
package kd.wtc.wtp.common.ex;

public interface ExPushRuleConstants {
}
