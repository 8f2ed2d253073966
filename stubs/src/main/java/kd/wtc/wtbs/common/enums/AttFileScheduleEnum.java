// Stand-in for the attendance base app's schedules of an attendance file: the entity of each schedule's records (their
// file "attfile" and dates "bsed" to "bsled") and its name.
package kd.wtc.wtbs.common.enums;

public enum AttFileScheduleEnum {

    WS("wtp_attfilews", "Work schedule"),
    AR("wtp_attfilear", "Attendance rule");

    private final String pageId;
    private final String scheduleName;

    AttFileScheduleEnum(String pageId, String scheduleName) {
        this.pageId = pageId;
        this.scheduleName = scheduleName;
    }

    public String getPageId() {
        return pageId;
    }

    public String getScheduleName() {
        return scheduleName;
    }
}
