// Stand-in for the attendance base app's result of a current-person query: one model a person found.
package kd.wtc.wtbs.business.model.attendperson;

import java.util.List;

public class AttendPersonCurrResult {

    private final List<AttendPersonCurrModel> attendPersonCurrModels;

    public AttendPersonCurrResult(List<AttendPersonCurrModel> attendPersonCurrModels) {
        this.attendPersonCurrModels = attendPersonCurrModels;
    }

    public List<AttendPersonCurrModel> getAttendPersonCurrModels() {
        return attendPersonCurrModels;
    }
}
