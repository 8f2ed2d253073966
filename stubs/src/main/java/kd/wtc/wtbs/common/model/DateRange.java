// Stand-in for the attendance base app's date range: from one day to another, both included.
package kd.wtc.wtbs.common.model;

import java.util.Date;

import kd.bos.orm.query.QFilter;

public class DateRange {

    private final Date from;
    private final Date to;

    private DateRange(Date from, Date to) {
        this.from = from;
        this.to = to;
    }

    public static DateRange range(Date from, Date to) {
        return new DateRange(from, to);
    }

    /** Records whose range from startKey to endKey (both included) meets this one: start <= to and end >= from. */
    public QFilter getFilterIntersectionLCRC(String startKey, String endKey) {
        return new QFilter(startKey, "<=", to).and(new QFilter(endKey, ">=", from));
    }
}
