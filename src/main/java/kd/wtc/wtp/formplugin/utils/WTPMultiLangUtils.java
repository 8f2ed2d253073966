/*
 * Loads the user messages of the form plug-ins from the form plug-ins' resource project.
 */
package kd.wtc.wtp.formplugin.utils;

import kd.bos.dataentity.resource.ResManager;

public class WTPMultiLangUtils {

    private static final String PROJECT = "wtc-wtp-formplugin";

    public static String loadKDString(String text, String key, Object... args) {
        return ResManager.loadKDString(text, key, PROJECT, args);
    }
}
