// Stand-in for the attendance base app's punctuation of the user's language.
package kd.wtc.wtbs.common.util;

public class WTCSymbolMultiLanguageUtil {

    /** The separator between items of a list shown to the user. */
    public static String getCommonSymbol() {
        return "、";
    }
}
