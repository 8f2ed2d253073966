// Stand-in for the attendance base app's schedule types of an attendance file: the page (entity) of each and whether
// its records are time-history versions. The schedule imports use the pages with the suffix "_dg".
package kd.wtc.wtbs.common.enums;

public enum AttFileScheduleEnum {
    WS("wtp_workschedule", true),
    PS("wtp_periodschedule", false);

    private final String pageId;
    private final boolean timeHis;

    AttFileScheduleEnum(String pageId, boolean timeHis) {
        this.pageId = pageId;
        this.timeHis = timeHis;
    }

    public String getPageId() {
        return pageId;
    }

    public boolean isTimeHis() {
        return timeHis;
    }

    /** Whether the page, with or without "_dg", is that of a time-history schedule type. */
    public static boolean getIsTimeHisByPageId(String pageId) {
        for (AttFileScheduleEnum value : values()) {
            if (value.pageId.equals(pageId) || (value.pageId + "_dg").equals(pageId)) {
                return value.timeHis;
            }
        }
        return false;
    }
}
