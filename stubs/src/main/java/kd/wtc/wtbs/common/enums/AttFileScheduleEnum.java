// Stand-in for the attendance base app's schedules of an attendance file: the entity of each schedule's records (their
// file "attfile" and dates "bsed" to "bsled"), its name and whether its records are time-history versions. The schedule
// imports use the pages with the suffix "_dg", whose records name their file in "attfileid".
package kd.wtc.wtbs.common.enums;

public enum AttFileScheduleEnum {

    WS("wtp_attfilews", "Work schedule", true),
    AR("wtp_attfilear", "Attendance rule", false);

    private final String pageId;
    private final String scheduleName;
    private final boolean timeHis;

    AttFileScheduleEnum(String pageId, String scheduleName, boolean timeHis) {
        this.pageId = pageId;
        this.scheduleName = scheduleName;
        this.timeHis = timeHis;
    }

    public String getPageId() {
        return pageId;
    }

    public String getScheduleName() {
        return scheduleName;
    }

    public boolean isTimeHis() {
        return timeHis;
    }

    /** Whether the page, with or without "_dg", is that of a time-history schedule. */
    public static boolean getIsTimeHisByPageId(String pageId) {
        for (AttFileScheduleEnum value : values()) {
            if (value.pageId.equals(pageId) || (value.pageId + "_dg").equals(pageId)) {
                return value.timeHis;
            }
        }
        return false;
    }
}
