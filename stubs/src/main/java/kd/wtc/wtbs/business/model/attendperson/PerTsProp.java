// Stand-in for the attendance base app's model of a person's current HR record of the person's global properties: its id.
package kd.wtc.wtbs.business.model.attendperson;

public class PerTsProp {

    private final long bid;

    public PerTsProp(long bid) {
        this.bid = bid;
    }

    public long getBid() {
        return bid;
    }
}
