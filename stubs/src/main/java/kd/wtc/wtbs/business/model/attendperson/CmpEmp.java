// Stand-in for the attendance base app's model of a person's current management scope record: its id and start date.
package kd.wtc.wtbs.business.model.attendperson;

import java.util.Date;

public class CmpEmp {

    private final long bid;
    private final Date startDate;

    public CmpEmp(long bid, Date startDate) {
        this.bid = bid;
        this.startDate = startDate;
    }

    public long getBid() {
        return bid;
    }

    public Date getStartDate() {
        return startDate;
    }
}
