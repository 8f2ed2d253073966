// Stand-in for the attendance base app's model of a person's current HR record of the trial period: its id.
package kd.wtc.wtbs.business.model.attendperson;

public class TrialPeriod {

    private final long bid;

    public TrialPeriod(long bid) {
        this.bid = bid;
    }

    public long getBid() {
        return bid;
    }
}
