/*
 * Message texts of the increase/decrease configuration, each loaded through the resource manager.
 */
package kd.wtc.wtp.business.incrdecrrules;

import kd.bos.dataentity.resource.ResManager;

public class IncDecConfKDStringHelper {

    private static final String PROJECT = "wtc-wtp-business";

    /**
     * 条件逻辑中的“或”
     */
    public static String or() {
        return ResManager.loadKDString("或", "IncDecConfKDStringHelper_0", PROJECT);
    }

    /**
     * 条件逻辑中的“且”
     */
    public static String and() {
        return ResManager.loadKDString("且", "IncDecConfKDStringHelper_1", PROJECT);
    }
}
