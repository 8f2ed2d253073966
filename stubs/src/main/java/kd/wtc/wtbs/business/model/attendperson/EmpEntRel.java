// Stand-in for the attendance base app's model of a person's current HR record of the employment relation: its id.
package kd.wtc.wtbs.business.model.attendperson;

public class EmpEntRel {

    private final long bid;

    public EmpEntRel(long bid) {
        this.bid = bid;
    }

    public long getBid() {
        return bid;
    }
}
