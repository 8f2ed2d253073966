// Stand-in for the attendance base app's attendance file service: the app a file page belongs to.
package kd.wtc.wtbs.business.web;

public class WTCAttFileService {

    /** The vacation file pages (wtp_vafile...) belong to the vacation app, the others to the attendance app. */
    public static String getAppName(String pageId) {
        return pageId != null && pageId.startsWith("wtp_vafile") ? "wtabm" : "wtam";
    }
}
