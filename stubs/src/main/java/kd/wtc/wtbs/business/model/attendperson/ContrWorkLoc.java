// Stand-in for the attendance base app's model of a person's current HR record of the contract work location: its id.
package kd.wtc.wtbs.business.model.attendperson;

public class ContrWorkLoc {

    private final long bid;

    public ContrWorkLoc(long bid) {
        this.bid = bid;
    }

    public long getBid() {
        return bid;
    }
}
