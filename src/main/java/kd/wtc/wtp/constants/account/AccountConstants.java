/*
 * Constants of the account step forms; the scheme phase dialog's plug-in implements this interface. It
 * holds no member yet because the plug-in uses none.
 */
package kd.wtc.wtp.constants.account;

public interface AccountConstants {
}
